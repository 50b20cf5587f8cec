package com.zenrelor.quran.native_

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * يجلب أوقات الصلاة ليوم الغد من الإنترنت ويحفظها ثم يعيد جدولة الأذان.
 */
class RefreshReceiver : BroadcastReceiver() {
    /**
     * Each index pairs an API timing key with the label stored for it, so both lists must keep the
     * same length and order.
     */
    private val names = listOf("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha")
    private val labels = listOf("الفجر", "الظهر", "العصر", "المغرب", "العشاء")

    override fun onReceive(context: Context, intent: Intent) {
        // goAsync keeps the broadcast alive after onReceive returns, which lets the network work
        // run on a background thread; finish must then run on every path, which the finally block
        // guarantees.
        val pending = goAsync()
        val app = context.applicationContext
        Thread {
            try {
                // أوقات الغد
                val tomorrow = Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, 1)
                }
                // Locale.US keeps the digits ASCII, giving a two-digit day and month and a
                // four-digit year.
                val datePath = SimpleDateFormat("dd-MM-yyyy", Locale.US)
                    .format(tomorrow.time)
                val url =
                    "${AthanStore.apiBase(app)}/v1/timings/$datePath?" +
                        "latitude=${AthanStore.cityLat(app)}&" +
                        "longitude=${AthanStore.cityLon(app)}&" +
                        "method=5&school=0"
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.connectTimeout = 15000
                conn.readTimeout = 20000
                // Any connection, timeout or parse failure throws, ends the refresh early and
                // leaves the previously saved times untouched.
                val body = try {
                    conn.inputStream.bufferedReader().use { it.readText() }
                } finally { conn.disconnect() }
                val timings = JSONObject(body)
                    .getJSONObject("data").getJSONObject("timings")
                val times = JSONArray()
                for (i in names.indices) {
                    val raw = timings.optString(names[i], "")
                    if (raw.isEmpty()) continue
                    // Only the part before the first space is split, so "04:37 x" gives hour 4 and
                    // minute 37; a non-numeric part makes toInt throw and abandons every prayer.
                    val hhmm = raw.split(" ")[0].split(":")
                    if (hhmm.size < 2) continue
                    // Cloning leaves tomorrow unchanged, so each prayer starts from the same date.
                    val d = (tomorrow.clone() as Calendar).apply {
                        set(Calendar.HOUR_OF_DAY, hhmm[0].toInt())
                        set(Calendar.MINUTE, hhmm[1].toInt())
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    times.put(AthanStore.timeJson(labels[i], d.timeInMillis))
                }
                // Prayers whose times were skipped are absent, so the saved array may be empty.
                AthanStore.saveTimes(app, times.toString())
                AthanStore.scheduleAll(app)
            } catch (e: Exception) {
                // الخطأ يُتجاهل
            } finally {
                pending.finish()
            }
        }.start()
    }
}
