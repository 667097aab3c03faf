/*
 * Runs one of twenty unrelated actions, chosen by the integer id given at construction, over up to
 * three captured objects. Each branch casts the captured objects to the types it needs, so the id
 * and the argument types must agree or invoke throws ClassCastException. A few branches hold their
 * own logic: draining bring-into-view requests, joining compose stack frames, saving work
 * progress, opening a custom browser tab and cleaning a pinned certificate chain. The rest cast
 * the three values, hand them to a static helper and return its result. Effect-only branches
 * return Unit, except the work-progress branch, which returns null.
 */
package androidx.compose.foundation.gestures;

import android.net.Uri;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.relocation.BringIntoViewResponderNode;
import androidx.compose.runtime.Anchor;
import androidx.compose.runtime.SlotWriter;
import androidx.compose.runtime.State;
import androidx.compose.runtime.changelist.OperationErrorContext;
import androidx.compose.runtime.collection.MutableVector;
import androidx.compose.runtime.tooling.ComposeStackTraceBuilderKt;
import androidx.compose.runtime.tooling.ComposeStackTraceFrame;
import androidx.compose.ui.focus.FocusManager;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.node.NodeCoordinator;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.compose.DropUnlessLifecycleKt;
import androidx.work.Data;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkProgress;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.WorkProgressUpdater;

import com.facebook.react.bridge.Promise;
import com.payu.base.models.ErrorResponse;
import com.payubiz.payu_checkoutpro_flutter.PayuCheckoutproFlutterPlugin;
import com.reactnativestripesdk.utils.ErrorsKt;
import com.reactnativestripesdk.utils.StripeUIManager;
import com.stripe.android.core.networking.DefaultStripeNetworkClient;
import com.stripe.android.core.networking.StripeRequest;
import com.stripe.android.financialconnections.features.common.AccountItemKt;
import com.stripe.android.financialconnections.features.institutionpicker.InstitutionPickerScreenKt;
import com.stripe.android.financialconnections.model.FinancialConnectionsInstitution;
import com.stripe.android.financialconnections.model.PartnerAccount;
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata;
import com.stripe.android.paymentelement.WalletButtonsViewClickHandler;
import com.stripe.android.paymentsheet.CustomerStateHolder;
import com.stripe.android.paymentsheet.DisplayableSavedPaymentMethod;
import com.stripe.android.paymentsheet.ui.WalletButtonsContent;
import com.stripe.android.paymentsheet.ui.WalletButtonsInteractor;
import com.stripe.android.paymentsheet.verticalmode.DefaultPaymentMethodVerticalLayoutInteractor;
import com.stripe.android.paymentsheet.verticalmode.ManageScreenInteractor;
import com.stripe.android.paymentsheet.verticalmode.ManageScreenUIKt;
import com.stripe.android.paymentsheet.viewmodels.BaseSheetViewModel;
import com.stripe.android.uicore.utils.StateFlowsKt;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.StateFlow;

import okhttp3.Address;
import okhttp3.CertificatePinner;
import okhttp3.Handshake;
import okhttp3.internal.connection.ConnectPlan;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class e implements Function0 {
    /**
     * Branch selector read on each invoke; 0 to 18 pick a case and any other value runs the
     * certificate-chain branch.
     */
    public final int a;
    /**
     * First captured value, whose type depends on a, for example the ContentInViewNode for branch
     * 0 or the URL string for branch 6.
     */
    public final Object b;
    public final Object c;
    public final Object d;

    /**
     * Parameters arrive as first, second, id, third but are stored as b, c, a, d, so callers pass
     * the id as the third argument, not the first.
     */
    public e(Object first, Object second, int id, Object third) {
        this.a = id;
        this.b = first;
        this.c = second;
        this.d = third;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object channel = null;
        boolean inView = false;
        int id = this.a;
        Unit unit = Unit.a;
        Object third = this.d;
        Object second = this.c;
        Object first = this.b;
        switch (id) {
            case 0:
                ContentInViewNode contentInViewNode = (ContentInViewNode) first;
                UpdatableAnimationState updatableAnimationState = (UpdatableAnimationState) second;
                BringIntoViewSpec bringIntoViewSpec = (BringIntoViewSpec) third;
                // Branch 0 reads and writes the node's t and v fields, which the
                // layout-coordinates branch of o also uses.
                BringIntoViewRequestPriorityQueue bringIntoViewRequestPriorityQueue = contentInViewNode.r;
                // Resume queued requests, newest first, until one is found that stops the loop.
                while (true) {
                    MutableVector mutableVector = bringIntoViewRequestPriorityQueue.a;
                    // When c is 0 the loop ends; otherwise the element at index c − 1 is examined.
                    if (mutableVector.c == 0) {
                        break;
                    }
                    ContentInViewNode.Request request = (ContentInViewNode.Request) mutableVector.a[mutableVector.c - 1];
                    Rect rect = (Rect) request.a.invoke();
                    // A request whose rect is null, or for which w2 on v and that rect returns
                    // true, is removed and resumed; the first one for which w2 returns false stays
                    // queued and stops the loop, so entries below it in the vector stay too.
                    if (rect != null && !contentInViewNode.w2(contentInViewNode.v, rect)) {
                        break;
                    }
                    // Removal uses k at index c − 1, the same element just checked, so the resumed
                    // b belongs to the checked request.
                    MutableVector mutableVector2 = bringIntoViewRequestPriorityQueue.a;
                    ((ContentInViewNode.Request) mutableVector2.k(mutableVector2.c - 1)).b.resumeWith(unit);
                }
                // t is cleared only when v2 yields a rect and w2 returns true for it; a null rect
                // leaves t set.
                if (contentInViewNode.t) {
                    Rect rect2 = contentInViewNode.v2();
                    if (rect2 != null && contentInViewNode.w2(contentInViewNode.v, rect2)) {
                        inView = true;
                    }
                    if (inView) {
                        contentInViewNode.t = false;
                    }
                }
                // This runs on every call, even when the loop removed nothing, so e is always
                // recomputed from the node and the spec.
                updatableAnimationState.e = ContentInViewNode.u2(contentInViewNode, bringIntoViewSpec);
                return unit;
            case 1:
                // Branch 1 returns null without touching o when u2 yields no rect; otherwise it
                // returns o's t1 result for that rect.
                Rect targetRect = BringIntoViewResponderNode.u2((BringIntoViewResponderNode) first, (NodeCoordinator) second, (Function0) third);
                if (targetRect != null) {
                    return ((BringIntoViewResponderNode) first).o.t1(targetRect);
                }
                return null;
            case 2:
                Anchor anchor = (Anchor) first;
                SlotWriter slotWriter = (SlotWriter) second;
                OperationErrorContext operationErrorContext = (OperationErrorContext) third;
                // With an anchor, the writer's a gets the value c gives for the anchor minus t,
                // for example 12 with t at 9 passes 3, and 12 with t at 12 passes 0.
                if (anchor != null) {
                    slotWriter.a(slotWriter.c(anchor) - slotWriter.t);
                }
                // Frames are built from the writer at its t field, after any move made just above.
                List frames = ComposeStackTraceBuilderKt.a(slotWriter, null, slotWriter.t, null);
                ComposeStackTraceFrame firstFrame = (ComposeStackTraceFrame) CollectionsKt.H(frames);
                Integer frameOffset = null;
                // frameOffset stays null when H yields no frame, and operationErrorContext.a is
                // still called with that null.
                if (firstFrame != null) {
                    frameOffset = firstFrame.b;
                }
                List list = (List) operationErrorContext.a(frameOffset);
                // The context list is rebuilt only with an offset and a non-empty list: a new
                // frame pairs field a of the element w picks with the offset, and O joins it with
                // what s(list, 1) returns.
                if (frameOffset != null && (!list.isEmpty())) {
                    ComposeStackTraceFrame composeStackTraceFrame = (ComposeStackTraceFrame) CollectionsKt.w(list);
                    list = CollectionsKt.O(Collections.singletonList(new ComposeStackTraceFrame(composeStackTraceFrame.a, frameOffset)), CollectionsKt.s(list, 1));
                }
                // O receives the writer's frames first and the context's frames second.
                return CollectionsKt.O(frames, list);
            case 3:
                // Branch 3 and branches 8 to 18 only cast their three values and return the
                // helper's result.
                return DropUnlessLifecycleKt.a((LifecycleOwner) first, (Lifecycle.State) second, (Function0) third);
            case 4:
                WorkProgressUpdater workProgressUpdater = (WorkProgressUpdater) first;
                UUID uuid = (UUID) second;
                Data data = (Data) third;
                String progressTag = WorkProgressUpdater.c;
                String workSpecId = uuid.toString();
                Logger logger = Logger.e();
                String logTag = WorkProgressUpdater.c;
                logger.a(logTag, "Updating progress for " + uuid + " (" + data + ")");
                WorkDatabase workDatabase = workProgressUpdater.a;
                workDatabase.c();
                try {
                    // The spec is looked up by the UUID's string form; a missing spec throws
                    // inside the try, so it is logged and rethrown like any other failure.
                    WorkSpec workSpec = workDatabase.u().k(workSpecId);
                    if (workSpec == null) {
                        throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                    }
                    // Progress is stored only for a RUNNING spec; any other state logs a warning
                    // and writes nothing, yet still reaches m and i.
                    if (workSpec.b == WorkInfo.State.RUNNING) {
                        workDatabase.t().c(new WorkProgress(workSpecId, data));
                    } else {
                        Logger.e().h(logTag, "Ignoring setProgressAsync(...). WorkSpec (" + workSpecId + ") is not in a RUNNING state.");
                    }
                    workDatabase.m();
                } catch (Throwable error) {
                    try {
                        Logger.e().d(logTag, "Error updating Worker progress", error);
                        throw error;
                    } finally {
                        workDatabase.i();
                    }
                }
                workDatabase.i();
                // Null is returned here rather than Unit.
                return null;
            case 5:
                PayuCheckoutproFlutterPlugin payuCheckoutproFlutterPlugin = (PayuCheckoutproFlutterPlugin) first;
                String methodName = (String) second;
                try {
                    // Branch 5 sends the method name with the third value as arguments over the
                    // plugin's channel a; any exception from that call becomes an ErrorResponse
                    // with message "Invalid method name" and code 101, passed to the plugin's a,
                    // and Unit is still returned.
                    MethodChannel methodChannel = payuCheckoutproFlutterPlugin.a;
                    if (methodChannel != null) {
                        channel = methodChannel;
                    }
                    methodChannel.invokeMethod(methodName, third);
                } catch (Exception ignored) {
                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage("Invalid method name");
                    errorResponse.setErrorCode(101);
                    payuCheckoutproFlutterPlugin.a(errorResponse);
                }
                return unit;
            case 6:
                String url = (String) first;
                FragmentActivity fragmentActivity = (FragmentActivity) second;
                Promise promise = (Promise) third;
                try {
                    // Branch 6 opens the URL in a custom tab with title visibility set to 1 and
                    // URL-bar hiding on, then passes null to the promise's a; any exception from
                    // parsing or launching passes ErrorsKt.a's result for that exception and
                    // "Failed" instead, so a is called once either way.
                    Uri uri = Uri.parse(url);
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.a.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                    builder.a.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", true);
                    builder.a().a(fragmentActivity, uri);
                    promise.a(null);
                    return unit;
                } catch (Exception exception) {
                    promise.a(ErrorsKt.a(exception, "Failed"));
                    return unit;
                }
            case 7:
                StripeUIManager stripeUIManager = (StripeUIManager) first;
                Promise promise2 = (Promise) second;
                Long longArg = (Long) third;
                // Branch 7 stores the promise in c and the Long in d before calling d(), so d()
                // runs with both already set.
                stripeUIManager.c = promise2;
                stripeUIManager.d = longArg;
                stripeUIManager.d();
                return unit;
            case 8:
                return DefaultStripeNetworkClient.a((DefaultStripeNetworkClient) first, (StripeRequest) second, (File) third);
            case 9:
                return AccountItemKt.c((View) first, (Function1) second, (PartnerAccount) third);
            case 10:
                return InstitutionPickerScreenKt.b((CoroutineScope) first, (FocusRequester) second, (LazyListState) third);
            case 11:
                return InstitutionPickerScreenKt.j((FocusManager) first, (Function1) second, (FinancialConnectionsInstitution) third);
            case 12:
                return WalletButtonsContent.b((WalletButtonsContent) first, (WalletButtonsInteractor.WalletButton.GooglePay) second, (WalletButtonsViewClickHandler) third);
            case 13:
                return WalletButtonsContent.h((WalletButtonsContent) first, (WalletButtonsInteractor.WalletButton.Link) second, (WalletButtonsViewClickHandler) third);
            case 14:
                return WalletButtonsContent.i((WalletButtonsContent) first, (WalletButtonsInteractor.WalletButton.ShopPay) second, (WalletButtonsViewClickHandler) third);
            case 15:
                return DefaultPaymentMethodVerticalLayoutInteractor.Companion.a((BaseSheetViewModel) first, (PaymentMethodMetadata) second, (CustomerStateHolder) third);
            case 16:
                return ManageScreenUIKt.d((State) first, (ManageScreenInteractor) second, (DisplayableSavedPaymentMethod) third);
            case 17:
                return StateFlowsKt.b((Function2) first, (StateFlow) second, (StateFlow) third);
            case 18:
                return CertificatePinner.a((CertificatePinner) first, (List) second, (String) third);
            default:
                CertificatePinner certificatePinner = (CertificatePinner) first;
                Handshake handshake = (Handshake) second;
                Address address = (Address) third;
                // Default branch: the pinner's chain cleaner gets, through a, the host of the
                // address URL and the handshake's peer certificates, and its result is returned.
                int connectPlanConstant = ConnectPlan.x;
                CertificateChainCleaner cleaner = certificatePinner.getCertificateChainCleaner$okhttp();
                List<Certificate> peerCertificates = handshake.peerCertificates();
                return cleaner.a(address.url().host(), peerCertificates);
        }
    }
}
