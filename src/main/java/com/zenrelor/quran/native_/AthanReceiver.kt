/*
 * Posts a high-importance notification on the "athan" channel whenever an alarm set by
 * AthanStore.scheduleAll fires, titled with the broadcast's "label" extra.
 */
package com.zenrelor.quran.native_

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AthanReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val nm = context.getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(NotificationChannel("athan", "الأذان", NotificationManager.IMPORTANCE_HIGH))
        // A fixed id of 1 means each new athan replaces the previous notification.
        nm.notify(1, Notification.Builder(context, "athan")
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(intent.getStringExtra("label"))
            .build())
    }
}
