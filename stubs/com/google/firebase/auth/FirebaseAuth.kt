// Stand-in for Firebase's sign-in service (not rebuilt): one per app, signing in records the custom token.
package com.google.firebase.auth

import apps.App
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FirebaseAuth private constructor() {
    @JvmField
    var token: String? = null

    fun m(tenant: String?, token: String?): Task<String?> {
        this.token = token
        return TaskCompletionSource<String?>().apply { setResult(token) }.task
    }

    companion object {
        private val instances = HashMap<App, FirebaseAuth>()

        @Synchronized
        fun getInstance(app: App): FirebaseAuth = instances.getOrPut(app) { FirebaseAuth() }
    }
}
