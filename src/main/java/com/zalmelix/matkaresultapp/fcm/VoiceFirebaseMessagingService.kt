/*
 * Turns incoming Firebase Cloud Messaging messages into a notification that opens MainActivity,
 * or, for a title of exactly "refresh", into an in-app broadcast instead. onMessageReceived takes
 * the title and body from the data payload when it has entries, otherwise from the notification
 * block, and passes them to sendNotification. onCreate must run first, since it sets the lateinit
 * notificationManager that sendNotification uses.
 */
package com.zalmelix.matkaresultapp.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalmelix.matkaresultapp.R
import com.zalmelix.matkaresultapp.activity.MainActivity
import com.zalmelix.matkaresultapp.util.PreferenceHelper

class VoiceFirebaseMessagingService : FirebaseMessagingService() {
    private lateinit var helper : PreferenceHelper
    private val TAG = "VoiceFCMService"
    private lateinit var notificationManager: NotificationManager
    /**
     * The channel and the builder both use this id. If the two ids differed, nothing would be
     * shown on Android 8 and later.
     */
    private val NOTIFICATION_CHANNEL_ID = "101"

    override fun onCreate() {
        super.onCreate()
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            helper = PreferenceHelper(this)
    }
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "Received onMessageReceived()")
        Log.d(TAG, "Bundle data: " + remoteMessage.data)
        Log.d(TAG, "Notification data: " + remoteMessage.notification)
        Log.d(TAG, "From: " + remoteMessage.from)
        // Data wins when a message carries both, and data["title"] or data["body"] is null if that
        // key is missing.
        if (remoteMessage.data != null && !remoteMessage.data.isEmpty()) {
            val data = remoteMessage.data
            sendNotification(data["title"], data["body"])
        } else if (remoteMessage.notification != null) {
            sendNotification(
                remoteMessage.notification!!.title,
                remoteMessage.notification!!.body)
        }
    }
    private fun sendNotification( title: String?,message: String?){
        Log.e(TAG, "sendNotification:  "+title )
            val intent = Intent(applicationContext, MainActivity::class.java)
            // A "refresh" message only tells the running app to reload the balance
            if(title.equals("refresh" , false))
            {
                // The check is case-sensitive and a null title never matches, so "Refresh" still
                // posts a notification. The REFRESH_BALANCE broadcast reaches only receivers
                // registered in this app.
                intent.action = "REFRESH_BALANCE"
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                return
            }
        val contentIntent = Intent(applicationContext , MainActivity::class.java)
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        Log.e(TAG, "sendNotification: "+contentIntent )
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
			
        // Once a channel exists, creating it again does not change its importance, lights or
        // vibration, so edits here reach only devices where the channel does not exist yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, getResources().getString(
                R.string.app_name), NotificationManager.IMPORTANCE_MAX)
            notificationChannel.description = "Notifiation"
            notificationChannel.enableLights(true)
            // In milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            notificationChannel.lightColor = getColor(R.color. colorAccent)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notifications)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setOngoing(false)
            .setContentText(message)
            .setSound(defaultSoundUri)
            .setColor(resources.getColor(R.color.colorAccent))
            .setContentIntent(pendingIntent)
            .setWhen(System.currentTimeMillis())
            .setTimeoutAfter(1000)
            .setPriority(NotificationCompat.PRIORITY_MAX)
        // Fixed id 1 makes each new notification replace the previous one.
        notificationManager.notify(1, builder.build())
    }
}
