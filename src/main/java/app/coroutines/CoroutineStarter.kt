/*
 * Both functions start a suspend lambda on the calling thread without dispatching it, so the code
 * runs synchronously until its first real suspension. `undispatchedResult` uses this scope
 * coroutine as the continuation and turns the outcome into a return value.
 * `startCoroutineUndispatched` instead delivers the outcome to the given completion. In both, a
 * thrown exception becomes a failure, and `COROUTINE_SUSPENDED` means the result will arrive later
 * through the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs [block] in the current thread on this scope coroutine and returns its result,
 * or [COROUTINE_SUSPENDED] when it suspends or still waits for children.
 */
internal fun <T, R> ScopeCoroutine<T>.undispatchedResult(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    // A throw is wrapped in `CompletedExceptionally` so it passes through `makeCompletingOnce`
    // like any other state before it is rethrown.
    val result = try {
        // Compiled suspend lambdas (`BaseContinuationImpl`) are invoked directly as two-argument
        // functions; other blocks go through `startCoroutineUninterceptedOrReturn`.
        if (block !is BaseContinuationImpl) {
            block.startCoroutineUninterceptedOrReturn(receiver, this)
        } else {
            @Suppress("UNCHECKED_CAST")
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
        }
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> {
            // `makeCompletingOnce` hands the result to the job; while children are still running
            // it returns `COMPLETING_WAITING_CHILDREN`, so the caller sees a suspension.
            val state = makeCompletingOnce(result)
            if (state === COMPLETING_WAITING_CHILDREN) {
                COROUTINE_SUSPENDED
            } else {
                if (state is CompletedExceptionally) {
                    // A failed final state, including one caught above, is rethrown to the caller
                    // instead of returned.
                    throw state.cause
                }
                // `unboxState` turns the job's internal state back into the plain result value.
                state.unboxState()
            }
        }
    }
}

/**
 * Starts [block] in the current thread without dispatching and resumes [completion]
 * with its result unless it suspends.
 */
fun <R, T> startCoroutineUndispatched(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>
) {
    // From here on, every resumption goes through the probed completion, not the raw one.
    val probedCompletion = probeCoroutineCreated(completion)
    var blockResult: Any? = null
    try {
        val context = completion.context
        // The completion's context is installed on this thread for the synchronous part and
        // restored in `finally`, even when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            blockResult = if (block !is BaseContinuationImpl) {
                block.startCoroutineUninterceptedOrReturn(receiver, probedCompletion)
            } else {
                @Suppress("UNCHECKED_CAST")
                (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, probedCompletion)
            }
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // An exception from the synchronous start fails the completion, and the return skips the
        // success path below.
        val result = Result.failure<T>(e)
        probedCompletion.resumeWith(result)
        return
    }
    // When the block suspended, it resumes the completion itself later, so nothing is sent here.
    if (blockResult !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        val result = Result.success(blockResult as T)
        probedCompletion.resumeWith(result)
    }
}
