// Stand-in for Play services' tasks: a result set once through its source.
package com.google.android.gms.tasks

/**
 * Unlike the Play services Task, it holds only one result, with no failures or listeners.
 */
class Task<T> {
    private var done = false
    private var value: T? = null

    @Suppress("UNCHECKED_CAST")
    val result: T
        get() {
            check(done) { "Task is not yet complete" }
            return value as T
        }

    internal fun complete(result: T) {
        check(!done) { "Task is already complete" }
        value = result
        done = true
    }
}

class TaskCompletionSource<T> {
    @JvmField
    val task = Task<T>()

    fun setResult(result: T) {
        task.complete(result)
    }
}

interface Continuation<T, R> {
    fun then(task: Task<T>): R
}
