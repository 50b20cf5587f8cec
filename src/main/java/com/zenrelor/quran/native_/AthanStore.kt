/*
 * Keeps the athan settings and saved prayer times in the private "athan" preferences and turns
 * those times into exact wake-up alarms. saveTimes stores a JSON array of objects shaped by
 * timeJson. scheduleAll reads that array back and sets one AthanReceiver alarm per entry, plus a
 * RefreshReceiver alarm at the last entry's time.
 */
package com.zenrelor.quran.native_

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import org.json.JSONArray
import org.json.JSONObject

object AthanStore {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("athan", Context.MODE_PRIVATE)

    // Cairo unless a city is saved
    fun cityLat(ctx: Context) = prefs(ctx).getFloat("lat", 30.0444f)
    fun cityLon(ctx: Context) = prefs(ctx).getFloat("lon", 31.2357f)
    fun apiBase(ctx: Context) = prefs(ctx).getString("api", "https://api.aladhan.com")
    fun timeJson(label: String, millis: Long) = JSONObject().put("label", label).put("time", millis)
    fun saveTimes(ctx: Context, json: String) = prefs(ctx).edit().putString("times", json).apply()

    fun scheduleAll(ctx: Context) {
        val am = ctx.getSystemService(AlarmManager::class.java)!!
        // The request code is the entry index. The refresh alarm reuses the last index but targets
        // another receiver class, so it stays a separate alarm.
        val set = { code: Int, at: Long, intent: Intent ->
            val pending = PendingIntent.getBroadcast(ctx, code, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending)
        }
        // With no saved times this parses as an empty array and nothing is scheduled.
        val times = JSONArray(prefs(ctx).getString("times", "[]"))
        for (i in 0 until times.length()) {
            val t = times.getJSONObject(i)
            set(i, t.getLong("time"), Intent(ctx, AthanReceiver::class.java).putExtra("label", t.getString("label")))
            // ثم تحديث الغد عند آخرها
            if (i == times.length() - 1) set(i, t.getLong("time"), Intent(ctx, RefreshReceiver::class.java))
        }
    }
}
