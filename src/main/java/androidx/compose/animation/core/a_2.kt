/*
 * Runs one of several lambda bodies as a single Function1, picking the body by the integer tag.
 * Tag 0 handles an Animatable frame and tag 1 an InfiniteTransition frame. Tag 2 is a mouse-wheel
 * scroll step. Tags 3 and 4 are disposable effects for lazy-layout prefetch and a legacy text
 * input session, tag 5 is a text context menu click and tag 6 is a drag offset clamp. Tags 7 to 15
 * and every other tag forward to a payment, Link or financial-connections helper. Each body casts
 * the four captured fields and the argument to the types it expects, so a tag paired with the
 * wrong captures fails with a ClassCastException.
 */
package androidx.compose.animation.core

import android.content.Context

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.gestures.MouseWheelScrollableKt
import androidx.compose.foundation.gestures.MouseWheelScrollingLogic
import androidx.compose.foundation.gestures.NestedScrollScope
import androidx.compose.foundation.gestures.l
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.layout.LazyLayoutItemContentFactory
import androidx.compose.foundation.lazy.layout.`LazyLayoutKt$LazyLayout$2$invoke$lambda$5$lambda$4$$inlined$onDispose$1`
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState
import androidx.compose.foundation.lazy.layout.PrefetchHandleProvider
import androidx.compose.foundation.lazy.layout.PrefetchScheduler
import androidx.compose.foundation.text.`CoreTextFieldKt$CoreTextField$lambda$36$lambda$35$$inlined$onDispose$1`
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.input.internal.selection.TextToolbarState
import androidx.compose.foundation.text.m0
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutableStateImpl
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TextInputService
import androidx.compose.ui.text.input.TextInputSession
import androidx.lifecycle.viewmodel.CreationExtras

import com.stripe.android.challenge.confirmation.ConfirmationChallengeBridgeHandler
import com.stripe.android.challenge.confirmation.IntentConfirmationChallengeUIKt
import com.stripe.android.financialconnections.features.consent.ConsentScreenKt
import com.stripe.android.financialconnections.features.consent.ConsentState
import com.stripe.android.financialconnections.features.linkaccountpicker.LinkAccountPickerScreenKt
import com.stripe.android.financialconnections.features.networkinglinkverification.NetworkingLinkVerificationScreenKt
import com.stripe.android.financialconnections.features.networkinglinkverification.NetworkingLinkVerificationState
import com.stripe.android.financialconnections.features.networkingsavetolinkverification.NetworkingSaveToLinkVerificationScreenKt
import com.stripe.android.financialconnections.features.networkingsavetolinkverification.NetworkingSaveToLinkVerificationState
import com.stripe.android.financialconnections.presentation.Async
import com.stripe.android.financialconnections.ui.TextResource
import com.stripe.android.link.LinkConfiguration
import com.stripe.android.link.LinkControllerInteractor
import com.stripe.android.link.LinkScreen
import com.stripe.android.link.injection.NativeLinkComponent
import com.stripe.android.link.model.LinkAccount
import com.stripe.android.link.ui.signup.SignUpViewModel
import com.stripe.android.link.ui.updatecard.UpdateCardScreenViewModel
import com.stripe.android.link.verification.DefaultLinkInlineInteractor
import com.stripe.android.link.verification.LinkInlineState
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata
import com.stripe.android.paymentsheet.CustomerStateHolder
import com.stripe.android.paymentsheet.verticalmode.BankFormInteractor
import com.stripe.android.paymentsheet.verticalmode.DefaultPaymentMethodVerticalLayoutInteractor
import com.stripe.android.paymentsheet.viewmodels.BaseSheetViewModel

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

// Function1 shared by several lambdas; [a] selects which body runs, [b]..[e] are the captured values.
@Suppress("UNCHECKED_CAST")
class a_2(o: Any?, o1: Any?, o2: Any?, o3: Any?, i: Int) : Function1<Any?, Any?> {
    /**
     * Fixed at construction, so an instance runs the same body on every invoke.
     */
    @JvmField val a: Int = i
    @JvmField val b: Any? = o
    /**
     * Takes the third constructor argument (o2) while c takes the second (o1); the declaration
     * order of these fields does not change which argument each one receives.
     */
    @JvmField val d: Any? = o2
    @JvmField val c: Any? = o1
    @JvmField val e: Any? = o3

    /**
     * Puts component in b, function in d, o in c and o1 in e, which is how the tag 13 and tag 14
     * bodies read them back.
     */
    constructor(component: NativeLinkComponent, function: Function1<*, *>, o: Any?, o1: Any?, i: Int) :
        this(component, o, function, o1, i)

    /**
     * Always builds a tag-7 instance, and each parameter lands in the field of the same name, as
     * the tag-7 body expects.
     */
    constructor(d: Function1<*, *>, b: Function0<*>, c: ConfirmationChallengeBridgeHandler, e: String) :
        this(b, c, d, e, 7)

    /**
     * The argument o means something different for each tag. It is an AnimationScope for tags 0
     * and 2, a frame time Long for tag 1, a session for tag 5 and a Float delta for tag 6, and it
     * is ignored by tags 3 and 4. Handler bodies return Unit, tags 3 and 4 return a disposable
     * object, and the forwarding tags return whatever their helper returns.
     */
    override fun invoke(o: Any?): Any? {
        when (a) {
            0 -> {
                val animatable = b as Animatable<*, *>
                val targetState = c as AnimationState<*, *>
                val block = d as Function1<Any?, Any?>?
                val clampedRef = e as Ref.BooleanRef
                val scope = o as AnimationScope<*, *>
                // SuspendAnimationKt.j runs on the scope and the Animatable's state before the
                // scope's value is read, so the comparison below sees the value as it stands after
                // that call.
                val internalState = animatable.c
                SuspendAnimationKt.j(scope, internalState)
                val valueState = scope.e as SnapshotMutableStateImpl<Any?>
                // When Animatable.a returns something other than the scope's current value, that
                // returned value is written into both the internal state and targetState. The
                // block then sees the Animatable, scope.a() is called, and clampedRef is set so
                // the caller can tell this path ran.
                val clamped = Animatable.a(animatable, valueState.value)
                if (clamped != valueState.value) {
                    (internalState.b as SnapshotMutableStateImpl<Any?>).value = clamped
                    (targetState.b as SnapshotMutableStateImpl<Any?>).value = clamped
                    // block is nullable; when present it runs exactly once per frame on either
                    // branch, and on this branch only after both states hold the new value.
                    if (block != null) {
                        block.invoke(animatable)
                    }
                    // Called after the block, so the block observes the adjusted value before
                    // scope.a() takes effect.
                    scope.a()
                    clampedRef.element = true
                } else if (block != null) {
                    block.invoke(animatable)
                }
                return Unit
            }
            1 -> {
                // playTimeState may hold a State override; when that is non-null, its value
                // replaces the frame time in the play-time calculation.
                val playTimeState = b as MutableState<*>
                val transition = c as InfiniteTransition
                val durationScaleRef = d as Ref.FloatRef
                val coroutineScope = e as CoroutineScope
                val frameTimeNanos = o as Long
                val playTimeOverride = playTimeState.value as State<*>?
                val playTimeNanos =
                    if (playTimeOverride != null) (playTimeOverride.value as Number).toLong() else frameTimeNanos
                // Long.MIN_VALUE in transition.c is treated as no start recorded, so the first
                // frame always takes the restart branch.
                val startTimeNanos = transition.c
                val animations = transition.a
                // Restart every animation when playback starts or the duration scale changed
                if (startTimeNanos == Long.MIN_VALUE ||
                    durationScaleRef.element != SuspendAnimationKt.i(coroutineScope.coroutineContext)
                ) {
                    // The start time is always the real frame time, even when an override supplies
                    // playTimeNanos.
                    transition.c = frameTimeNanos
                    val content = animations.a
                    val size = animations.c
                    // Setting h on every state makes each one reset its own offset i on the next
                    // frame where it is stepped.
                    for (index in 0 until size) {
                        (content[index] as InfiniteTransition.TransitionAnimationState<*, *>).h = true
                    }
                    // Stores the current scale so that later frames compare against it and restart
                    // only when it changes.
                    durationScaleRef.element = SuspendAnimationKt.i(coroutineScope.coroutineContext)
                }
                val durationScale = durationScaleRef.element
                // A zero scale is handled separately, which keeps the division below from running
                // with a zero divisor. Each state's d jumps straight to f.c, and h stays set so
                // the animation restarts once the scale becomes non-zero.
                if (durationScale == 0.0f) {
                    val content = animations.a
                    val size = animations.c
                    for (index in 0 until size) {
                        val state = content[index] as InfiniteTransition.TransitionAnimationState<*, *>
                        val targetValue = state.f.c
                        (state.d as SnapshotMutableStateImpl<Any?>).value = targetValue
                        state.h = true
                    }
                } else {
                    // Elapsed time since the start, divided by the scale, so a larger scale slows
                    // playback. For example, 200_000_000 ns elapsed at scale 0.5 gives 400_000_000
                    // ns, while at scale 2 it gives 100_000_000 ns.
                    val scaledPlayTimeNanos = ((playTimeNanos - transition.c) / durationScale).toLong()
                    val content = animations.a
                    val size = animations.c
                    var allFinished = true
                    for (index in 0 until size) {
                        val state = content[index] as InfiniteTransition.TransitionAnimationState<*, *>
                        // A state with g set is skipped and keeps its last value; only unfinished
                        // states are stepped.
                        if (!state.g) {
                            (transition.b as SnapshotMutableStateImpl<Any?>).value = false
                            // A pending restart makes the current scaled time the state's new
                            // origin, so its own play time starts from zero.
                            if (state.h) {
                                state.h = false
                                state.i = scaledPlayTimeNanos
                            }
                            // playTime is measured from the state's own origin i. For example, a
                            // scaled time of 500 ms with i at 300 ms steps the animation at 200
                            // ms.
                            val playTime = scaledPlayTimeNanos - state.i
                            val value = state.f.f(playTime)
                            (state.d as SnapshotMutableStateImpl<Any?>).value = value
                            state.g = state.f.c(playTime)
                        }
                        if (!state.g) {
                            allFinished = false
                        }
                    }
                    (transition.d as SnapshotMutableStateImpl<Any?>).value = !allFinished
                }
                return Unit
            }
            2 -> {
                val consumedRef = b as Ref.FloatRef
                val scrollingLogic = c as MouseWheelScrollingLogic
                val nestedScrollScope = d as NestedScrollScope
                val shouldStop = e as l
                val scope = o as AnimationScope<*, *>
                // delta is the part of the scope's animated value that has not yet been consumed;
                // consumedRef carries the running total from one frame to the next.
                val delta = ((scope.e as SnapshotMutableStateImpl<*>).value as Number).toFloat() - consumedRef.element
                // When MouseWheelScrollableKt.a(delta) is true, scrolling is skipped and only the
                // stop check runs. Otherwise delta is offered to scrollingLogic.c. If a() is false
                // for the leftover, scope.a() is called and the frame ends without adding delta to
                // consumedRef.
                if (!MouseWheelScrollableKt.a(delta)) {
                    if (!MouseWheelScrollableKt.a(delta - scrollingLogic.c(nestedScrollScope, delta))) {
                        scope.a()
                        return Unit
                    }
                    consumedRef.element += delta
                }
                // shouldStop receives the total consumed so far, and a true result calls
                // scope.a().
                if (shouldStop.invoke(consumedRef.element) as Boolean) {
                    scope.a()
                }
                return Unit
            }
            3 -> {
                val prefetchState = b as LazyLayoutPrefetchState
                val itemContentFactory = c as LazyLayoutItemContentFactory
                val subcomposeLayoutState = d as SubcomposeLayoutState
                val prefetchScheduler = e as PrefetchScheduler
                // Each time this effect runs, a new PrefetchHandleProvider replaces
                // prefetchState.d; the returned onDispose object is built with prefetchState.
                prefetchState.d = PrefetchHandleProvider(itemContentFactory, subcomposeLayoutState, prefetchScheduler)
                return `LazyLayoutKt$LazyLayout$2$invoke$lambda$5$lambda$4$$inlined$onDispose$1`(prefetchState)
            }
            4 -> {
                val textFieldState = b as LegacyTextFieldState
                val textInputService = c as TextInputService
                val textFieldValue = d as TextFieldValue
                val imeOptions = e as ImeOptions
                // A session is started only when textFieldState.b() is true; otherwise nothing is
                // set up, but the disposable is still returned.
                if (textFieldState.b()) {
                    val editProcessor = textFieldState.d
                    val onValueChange = textFieldState.v
                    val onImeActionPerformed = textFieldState.w
                    // sessionRef goes into m0 while it is still empty, and it receives the session
                    // only after platformService.f has been called with onEditCommand. Anything
                    // reading the ref before that point sees null.
                    val sessionRef = Ref.ObjectRef<TextInputSession>()
                    val onEditCommand = m0(editProcessor, onValueChange, 4, sessionRef)
                    val platformService = textInputService.a
                    platformService.f(textFieldValue, imeOptions, onEditCommand, onImeActionPerformed)
                    val session = TextInputSession(textInputService, platformService)
                    // The same session object is stored in textInputService.b, sessionRef and
                    // textFieldState.e.
                    textInputService.b.set(session)
                    sessionRef.element = session
                    textFieldState.e = session
                }
                return `CoreTextFieldKt$CoreTextField$lambda$36$lambda$35$$inlined$onDispose$1`()
            }
            5 -> {
                val onClick = b as Function0<*>
                val shouldClose = c as Function0<*>?
                val selectionState = d as TextFieldSelectionState
                val toolbarState = e as TextToolbarState
                val session = o as TextContextMenuSession
                // onClick always runs first. The session is closed when shouldClose is null or
                // returns true, and selectionState.z(toolbarState) runs in every case.
                onClick.invoke()
                if (shouldClose == null || shouldClose.invoke() as Boolean) {
                    session.close()
                }
                selectionState.z(toolbarState)
                return Unit
            }
            6 -> {
                val offsetState = b as MutableFloatState
                val pendingState = c as MutableFloatState
                val minRef = d as Ref.FloatRef
                val maxRef = e as Ref.FloatRef
                val delta = o as Float
                // Adds delta and any pending amount to the offset, clears the pending amount, then
                // keeps the offset within minRef..maxRef; coerceIn throws if min exceeds max. For
                // example, offset 10, pending 5, delta 20 and a range of 0..30 give 35, which is
                // then clamped to 30.
                val sum = offsetState.a() + delta
                offsetState.r(pendingState.a() + sum)
                pendingState.r(0.0f)
                offsetState.r(offsetState.a().coerceIn(minRef.element, maxRef.element))
                return Unit
            }
            // From here on, each body only passes its captures and argument to a single helper and
            // returns that helper's result.
            7 -> return IntentConfirmationChallengeUIKt.a(
                d as Function1<*, *>, b as Function0<*>,
                c as ConfirmationChallengeBridgeHandler, e as String, o as Context
            )
            8 -> return ConsentScreenKt.e(
                b as ConsentState.Payload, c as TextResource.Text, d as Function1<*, *>,
                e as List<*>, o as LazyListScope
            )
            9 -> return LinkAccountPickerScreenKt.f(
                b as Async<*>, c as Async<*>, d as Function1<*, *>,
                e as Function0<*>, o as LazyListScope
            )
            10 -> return NetworkingLinkVerificationScreenKt.i(
                b as Async<*>,
                c as NetworkingLinkVerificationState.Payload, d as FocusRequester,
                e as MutableState<*>, o as LazyListScope
            )
            11 -> return NetworkingSaveToLinkVerificationScreenKt.h(
                b as Async<*>,
                c as NetworkingSaveToLinkVerificationState.Payload, d as FocusRequester,
                e as MutableState<*>, o as LazyListScope
            )
            12 -> return LinkControllerInteractor.q(
                b as LinkControllerInteractor, c as String,
                d as Function2<*, *, *>, e as ActivityResultLauncher<*>, o as LinkConfiguration
            )
            // Passes d before c, which undoes the swap made by the NativeLinkComponent
            // constructor. The helper therefore receives component, function, o and o1 in
            // constructor order.
            13 -> return SignUpViewModel.Companion.a(
                b as NativeLinkComponent, d as Function1<*, *>, c as Function1<*, *>,
                e as Function1<*, *>, o as CreationExtras
            )
            // Uses the same order as tag 13: d holds the constructor's function and c holds its
            // String.
            14 -> return UpdateCardScreenViewModel.Companion.a(
                b as NativeLinkComponent, d as Function1<*, *>,
                c as String, e as LinkScreen.UpdateCard.BillingDetailsUpdateFlow, o as CreationExtras
            )
            15 -> return DefaultLinkInlineInteractor.g(
                b as DefaultLinkInlineInteractor, c as LinkAccount,
                d as LinkConfiguration, e as PaymentMethodMetadata, o as LinkInlineState
            )
            else -> return DefaultPaymentMethodVerticalLayoutInteractor.Companion.e(
                b as BaseSheetViewModel,
                c as PaymentMethodMetadata, d as CustomerStateHolder, e as BankFormInteractor,
                o as String
            )
        }
    }
}
