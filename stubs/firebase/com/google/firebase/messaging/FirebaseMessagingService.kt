// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service that the host
// creates and then hands each push to as onMessageReceived(RemoteMessage).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
