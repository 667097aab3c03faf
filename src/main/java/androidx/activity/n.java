/*
 * Kotlin no-argument function whose invoke builds or returns one value chosen by the kind given at
 * construction. Kinds cover an input-method leak cleaner, random IDs and ints, Compose default
 * values that are null or zero offsets, a snapshot observer, ViewModel and lifecycle lookups,
 * image-pipeline helpers, and card, card-form, pay-button and debit-form view managers. The node
 * constructor ignores its argument and fixes kind 13.
 */
package androidx.activity;

import android.view.inputmethod.InputMethodManager;

import androidx.activity.compose.LocalActivityResultRegistryOwner;
import androidx.activity.compose.LocalFullyDrawnReporterOwner;
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner;
import androidx.compose.animation.core.TransitionKt;
import androidx.compose.foundation.text.BasicText_androidKt;
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuProviderKt;
import androidx.compose.foundation.text.handwriting.HandwritingDetectorNode;
import androidx.compose.material.internal.ExposedDropdownMenuPopup_androidKt;
import androidx.compose.material.pullrefresh.PullRefreshIndicatorKt;
import androidx.compose.runtime.DynamicProvidableCompositionLocal;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.runtime.snapshots.SnapshotStateObserver;
import androidx.compose.runtime.tooling.CompositionErrorContextKt;
import androidx.compose.runtime.tooling.InspectionTablesKt;
import androidx.compose.ui.unit.IntOffset;
import androidx.core.util.Pools;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.compose.LocalLifecycleOwnerKt;
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner;
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner;
import androidx.savedstate.compose.LocalSavedStateRegistryOwnerKt;

import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.common.BytesRange;
import com.facebook.imageutils.BitmapUtil;
import com.reactnativestripesdk.AuBECSDebitFormViewManager;
import com.reactnativestripesdk.CardFieldViewManager;
import com.reactnativestripesdk.CardFormViewManager;
import com.reactnativestripesdk.GooglePayButtonManager;

import java.util.UUID;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.random.Random;

public final class n implements Function0 {

    public final int a;

    public n(int kind) {
        this.a = kind;
    }

    public n(HandwritingDetectorNode node) {
        this.a = 13;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.a) {
            case 0:
                // Kind 0 probes three hidden InputMethodManager fields by reflection; only if all
                // three exist and are made accessible is a working cleaner returned. Only
                // NoSuchFieldException is caught, and it yields the shared failed-initialization
                // object. The Field objects are not kept.
                Lazy cleanerLazy = ImmLeaksCleaner.a;
                ImmLeaksCleaner.Cleaner cleaner;
                try {
                    InputMethodManager.class.getDeclaredField("mServedView").setAccessible(true);
                    InputMethodManager.class.getDeclaredField("mNextServedView").setAccessible(true);
                    InputMethodManager.class.getDeclaredField("mH").setAccessible(true);
                    cleaner = new ImmLeaksCleaner.ValidCleaner();
                } catch (NoSuchFieldException e) {
                    cleaner = ImmLeaksCleaner.FailedInitialization.a;
                }
                return cleaner;
            case 1:
                // Each call returns a fresh random UUID string.
                return UUID.randomUUID().toString();
            case 2:
                return Unit.INSTANCE;
            case 3:
                // Kinds 3, 4, 5, 9, 12, 16, 17 and 21 read a static of another class and then
                // return null as the default value.
                DynamicProvidableCompositionLocal activityResultLocal = LocalActivityResultRegistryOwner.a;
                return null;
            case 4:
                int fullyDrawnValue = LocalFullyDrawnReporterOwner.a;
                return null;
            case 5:
                DynamicProvidableCompositionLocal onBackPressedLocal = LocalOnBackPressedDispatcherOwner.a;
                return null;
            case 6:
                // nextInt(2147418112) yields 0 to 2147418111, and adding 65536 gives 65536 to
                // 2147483647, so the result never falls below 65536 and never overflows: a draw of
                // 0 maps to 65536 and the top draw to Integer.MAX_VALUE.
                return Integer.valueOf(Random.b.e().nextInt(2147418112) + 65536);
            case 7:
                androidx.activity.compose.g changeExecutor = TransitionKt.a;
                // Kind 7 builds a snapshot observer from g(3) and, before handing it out, stores
                // in its h field what Snapshot.Companion.d returns for the observer's d.
                SnapshotStateObserver snapshotStateObserver = new SnapshotStateObserver(new androidx.activity.compose.g(3));
                snapshotStateObserver.h = Snapshot.Companion.d(snapshotStateObserver.d);
                return snapshotStateObserver;
            case 8:
                return null;
            case 9:
                StaticProvidableCompositionLocal basicTextLocal = BasicText_androidKt.a;
                return null;
            case 10:
                // Kinds 10 and 11 return an offset whose packed long 0 means x 0 and y 0.
                return new IntOffset(0L);
            case 11:
                return new IntOffset(0L);
            case 12:
                DynamicProvidableCompositionLocal textContextMenuLocal = TextContextMenuProviderKt.a;
                return null;
            case 13:
                // Kinds 13 and 15 end in throw null, which raises NullPointerException.
                throw null;
            case 14:
                int dropdownValue = ExposedDropdownMenuPopup_androidKt.a;
                return "DEFAULT_TEST_TAG";
            case 15:
                float refreshValue = PullRefreshIndicatorKt.a;
                throw null;
            case 16:
                StaticProvidableCompositionLocal compositionErrorLocal = CompositionErrorContextKt.a;
                return null;
            case 17:
                StaticProvidableCompositionLocal inspectionTablesLocal = InspectionTablesKt.a;
                return null;
            case 18:
                return ViewModelLazy.a();
            case 19:
                return LocalLifecycleOwnerKt.a();
            case 20:
                return LocalViewModelStoreOwner.a();
            case 21:
                DynamicProvidableCompositionLocal navigationEventLocal = LocalNavigationEventDispatcherOwner.a;
                return null;
            case 22:
                ProvidableCompositionLocal providableCompositionLocal = LocalSavedStateRegistryOwnerKt.a;
                // Kind 22 always throws, so a lookup with no provider fails with this message
                // instead of getting a default.
                throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            case 23:
                return new ImageFormatChecker();
            case 24:
                Lazy bytesRangeLazy = BytesRange.a;
                // Matches one hyphen, slash or space.
                return Pattern.compile("[-/ ]");
            case 25:
                Lazy bitmapUtilLazy = BitmapUtil.a;
                // Pool keeps at most 12 released instances and guards acquire and release with a
                // lock.
                return new Pools.SynchronizedPool<>(12);
            case 26:
                return new CardFieldViewManager();
            case 27:
                return new CardFormViewManager();
            case 28:
                return new GooglePayButtonManager();
            default:
            // Any kind above 28, and any negative kind, lands here.
            return new AuBECSDebitFormViewManager();
        }
    }
}
