/*
 * Tests the boot-triggered refresh under Robolectric. It points the stored API base at a local
 * stub server, broadcasts BOOT_COMPLETED and waits for RefreshReceiver to finish. It then checks
 * the scheduled alarms and the notification from the first alarm, and finally that a failing
 * refresh leaves the saved times unchanged.
 */
package com.zenrelor.quran.native_

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefreshReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("athan", 0)

    private fun boot(port: String) {
        prefs.edit().putString("api", "http://127.0.0.1:$port").commit()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(app.mainLooper).idle()
        val receiver = shadowOf(app).registeredReceivers.first { it.broadcastReceiver is RefreshReceiver }
        // Waits on the receiver's pending result, so the assertions run only after its work has
        // finished.
        shadowOf(shadowOf(receiver.broadcastReceiver).originalPendingResult).future.get()
    }

    @Test
    fun refreshSchedulesTheAthanAndKeepsTimesOnFailure() {
        val stub = ProcessBuilder("node", "stubs/aladhan.js").start()
        // The stub's first line of output is read as the port to call.
        boot(stub.inputStream.bufferedReader().readLine())
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertEquals(6, alarms.scheduledAlarms.size)
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
        shadowOf(app.mainLooper).idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("الفجر", shadowOf(posted).contentTitle)

        val saved = prefs.getString("times", null)
        // The refresh is pointed at port 1 on localhost, where this test expects the request to
        // fail.
        boot("1")
        assertEquals(saved, prefs.getString("times", null))
    }
}
