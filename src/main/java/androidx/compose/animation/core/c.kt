/*
 * Runs one of several lambda bodies as a single Function2, picking the body by the tag in a and
 * casting the captured b and both arguments to that body's types. Tags 0 and 2 restart
 * composables, tag 1 updates a pointer drag, and tag 3 applies a text-inclusion test to two
 * rectangles. Tag 4 is a saver, tag 5 delivers the address sheet result, and tags 6 to 14 forward
 * to comparators and card-widget helpers. Every other tag checks a flow collector's coroutine
 * context: it takes an Int and one context element and returns the updated Int.
 */
package androidx.compose.animation.core

import android.graphics.RectF

import androidx.compose.material.pullrefresh.PullRefreshIndicatorKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.RectHelper_androidKt
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.text.TextInclusionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.SavedStateHandleSaverKt

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.UIManagerHelper
import com.reactnativestripesdk.addresssheet.AddressSheetEvent
import com.reactnativestripesdk.addresssheet.AddressSheetView
import com.stripe.android.core.model.Country
import com.stripe.android.core.model.CountryUtils
import com.stripe.android.customersheet.util.CustomerSheetUtilsKt
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata
import com.stripe.android.model.PaymentMethod
import com.stripe.android.paymentelement.embedded.content.DefaultEmbeddedContentHelper
import com.stripe.android.paymentelement.embedded.content.DefaultEmbeddedWalletsHelper
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import com.stripe.android.paymentsheet.model.PaymentSelection
import com.stripe.android.paymentsheet.verticalmode.DefaultManageScreenInteractor
import com.stripe.android.view.CardFormView
import com.stripe.android.view.CardInputWidget
import com.stripe.android.view.CardMultilineWidget
import com.stripe.android.view.CardNumberEditText
import com.stripe.android.view.CardWidgetViewModel

import java.text.Collator
import java.util.AbstractMap

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine

// Function2 shared by several lambdas; [a] selects which body runs, [b] is the captured value.
class c(o: Any?, i: Int) : Function2<Any?, Any?, Any?> {
    @JvmField val a: Int = i
    @JvmField val b: Any? = o

    /**
     * Discards its second argument; the first becomes the captured value and the third becomes the
     * tag.
     */
    constructor(o: Any?, i: Int, i1: Int) : this(o, i1)

    override fun invoke(o: Any?, o1: Any?): Any? {
        val captured = this.b
        when (this.a) {
            0 -> {
                val transition = captured as InfiniteTransition
                // o1 is not used here; only the composer is passed on.
                transition.a(o as Composer, RecomposeScopeImplKt.a(1))
                return Unit
            }
            1 -> {
                val positionRef = captured as Ref.LongRef
                val change = o as PointerInputChange
                val offset = o1 as Offset
                // change.a() runs before the position is stored; positionRef receives the Long
                // held in the Offset's field a.
                change.a()
                positionRef.element = offset.a
                return Unit
            }
            2 -> {
                PullRefreshIndicatorKt.a(captured as Modifier, o as Composer, RecomposeScopeImplKt.a(385))
                return Unit
            }
            3 -> {
                val strategy = captured as TextInclusionStrategy
                // Both RectF arguments pass through RectHelper_androidKt.e before the strategy
                // receives them, and its result is returned directly.
                return strategy.a(RectHelper_androidKt.e(o as RectF), RectHelper_androidKt.e(o1 as RectF))
            }
            4 -> return SavedStateHandleSaverKt.b(captured as Saver<*, *>, o as SaverScope, o1 as MutableState<*>)
            5 -> {
                // Takes an error map and nullable details. If a launcher manager is set, it is
                // posted to the UI thread wrapped in a tag-0 utils a_2, and view.k is then cleared
                // so a later call does not reuse it.
                val view = captured as AddressSheetView
                val errorMap = o as WritableMap
                val details = o1 as AddressDetails?
                val launcherManager = view.k
                if (launcherManager != null) {
                    UiThreadUtil.Companion.a(com.reactnativestripesdk.utils.a_2(launcherManager, 0))
                }
                view.k = null
                // Non-null details become an OnSubmit event whose result map mirrors the address
                // fields. A null address still writes every key with a null value, and a null
                // checkbox flag becomes false.
                if (details != null) {
                    val event: WritableMap = Arguments.a()
                    val result: AbstractMap<String, Any?> = Arguments.a()
                    result.put("name", details.name)
                    val address: AbstractMap<String, Any?> = Arguments.a()
                    address.put("city", details.address?.city)
                    address.put("country", details.address?.country)
                    address.put("line1", details.address?.line1)
                    address.put("line2", details.address?.line2)
                    address.put("postalCode", details.address?.postalCode)
                    address.put("state", details.address?.state)
                    result.put("address", address)
                    result.put("phone", details.phoneNumber)
                    val checkboxSelected = details.isCheckboxSelected()
                    result.put("isCheckboxSelected", checkboxSelected ?: false)
                    event.put("result", result)
                    val context = view.a
                    UIManagerHelper.Companion.a(context)
                        .a(AddressSheetEvent(view.id, AddressSheetEvent.EventType.OnSubmit, event))
                } else {
                    // Without details, the error map goes to view.a instead of an event being
                    // sent.
                    view.a(errorMap)
                }
                // view.b is reset on both paths.
                view.b = false
                return Unit
            }
            // Tags 6 to 14 forward the captured value and both arguments to one helper and return
            // its result.
            6 -> return CountryUtils.b(captured as Collator, o as Country, o1 as Country)
            7 -> return CustomerSheetUtilsKt.a(captured as PaymentMethod, o as PaymentMethod, o1 as PaymentMethod)
            8 -> return DefaultEmbeddedContentHelper.l(
                captured as DefaultEmbeddedContentHelper, o as PaymentSelection,
                o1 as Boolean
            )
            9 -> return DefaultEmbeddedWalletsHelper.b(captured as PaymentMethodMetadata, o as Boolean, o1 as String)
            10 -> return DefaultManageScreenInteractor.a(captured as DefaultManageScreenInteractor, o as List<*>, o1 as String)
            11 -> return CardFormView.g(captured as CardFormView, o as LifecycleOwner, o1 as CardWidgetViewModel)
            12 -> return CardInputWidget.m(captured as CardInputWidget, o as LifecycleOwner, o1 as CardWidgetViewModel)
            13 -> return CardMultilineWidget.f(captured as CardMultilineWidget, o as LifecycleOwner, o1 as CardWidgetViewModel)
            14 -> return CardNumberEditText.e(captured as CardNumberEditText, o as LifecycleOwner, o1 as CardWidgetViewModel)
            else -> {
                // collector.b is looked up by the element's key to find the collector's own
                // element for the comparison.
                val collector = captured as SafeCollector<*>
                var count = o as Int
                val element = o1 as CoroutineContext.Element
                val key = element.key
                val collectElement = collector.b[key]
                // Job elements are compared by ancestry rather than identity: the emitting job
                // passes when walking up its ScopeCoroutine parents reaches collectJob.
                if (key === Job.Key) {
                    val collectJob = collectElement as Job?
                    var emissionParent: Job? = null
                    // Walk up through scope coroutines to find the job that emitted
                    var current = element as Job?
                    while (current != null) {
                        // The walk stops at collectJob or at the first job that is not a
                        // ScopeCoroutine; if it runs out of parents, emissionParent stays null.
                        if (current === collectJob || current !is ScopeCoroutine<*>) {
                            emissionParent = current
                            break
                        }
                        current = (current as ScopeCoroutine<*>).parent
                    }
                    // Throws when the walk ends anywhere other than collectJob, which includes
                    // ending at null while collectJob is non-null.
                    if (emissionParent !== collectJob) {
                        throw IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                + emissionParent + ", expected child of " + collectJob
                                + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                            .toString())
                    }
                    // A matching job adds to the count only when the collector has a job; two null
                    // jobs pass the check without counting.
                    if (collectJob != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // Int.MIN_VALUE marks a non-job element that is not the same instance as the
                    // collector's element.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                return count
            }
        }
    }
}
