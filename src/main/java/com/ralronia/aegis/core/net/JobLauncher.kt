/*
 * Throttles a stream of values so that `view` gets at most one call per 100 ms window, always with
 * the newest value. Values that arrive while a delayed job is pending only overwrite
 * `latestValue`.
 */
package com.ralronia.aegis.core.net

import com.ralronia.aegis.ui.view.internal.PlayerFunction

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class JobLauncher<T>(
        val latestValue: Ref.ObjectRef<Any?>,
        val job: Ref.ObjectRef<Any?>,
        val scope: CoroutineScope,
        val view: PlayerFunction,
) : (T) -> Unit {

    override fun invoke(value: T) {
        latestValue.element = value
        val existingJob = job.element as Job?
        if (existingJob == null || existingJob.isCompleted) {
            job.element = scope.launch {
                delay(100)
                view(latestValue.element)
            }
        }
    }
}
