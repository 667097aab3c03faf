/*
 * Wraps a PlayerFunction as a LiveData Observer, so that each changed value is passed to the
 * function. Equality and hash come from the wrapped function, so two wrappers of one function
 * compare equal.
 */
package com.ralronia.aegis.ui.view.internal

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: PlayerFunction) : Observer<Any?>,
    FunctionAdapter {

    /**
     * Matches any observer that is also a FunctionAdapter whose delegate equals this function.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && function == (other as? FunctionAdapter)?.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
}
