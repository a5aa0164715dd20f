// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push as a Bundle, its data keys as
// sent, "from" for the sender, and "gcm.notification.title"/"gcm.notification.body" for a
// notification message.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {
    val from: String?
        get() = bundle.getString("from")

    val data: Map<String, String>
        get() = bundle.keySet()
            .filter { it != "from" && !it.startsWith("gcm.") && !it.startsWith("google.") }
            .associateWith { bundle.getString(it).orEmpty() }

    val notification: Notification?
        get() = if (bundle.containsKey(TITLE) || bundle.containsKey(BODY)) Notification(bundle) else null

    class Notification internal constructor(bundle: Bundle) {
        val title: String? = bundle.getString(TITLE)
        val body: String? = bundle.getString(BODY)
    }

    private companion object {
        const val TITLE = "gcm.notification.title"
        const val BODY = "gcm.notification.body"
    }
}
