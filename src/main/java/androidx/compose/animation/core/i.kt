/*
 * Passes each frame time, together with the AnimationScope held in the ref and the four captured
 * values, to SuspendAnimationKt.h; the ref must hold a scope by then, or the cast fails.
 */
package androidx.compose.animation.core

import kotlin.jvm.internal.Ref

// Per-frame callback that advances the animation held in [a].
class i(
    @JvmField val a: Ref.ObjectRef<*>,
    @JvmField val b: Float,
    @JvmField val c: Animation<*, *>,
    @JvmField val d: AnimationState<*, *>,
    @JvmField val e: Function1<*, *>
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        val frameTimeNanos = o as Long
        SuspendAnimationKt.h(a.element as AnimationScope<*, *>, frameTimeNanos, b, c, d, e)
        return Unit
    }
}
