package net.pelratix.client

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Crash-report uploader for the Android build.
 *
 * [collect] reads the OS-kept exit records of earlier processes of this package and turns native
 * crashes and ANRs that were not reported yet into JSON report files; [uploadPending] posts those
 * files to [crashApiUrl] and deletes each one once the server has taken it.
 */
object CrashReporter {

    var crashApiUrl: String = "https://reports.example/api/crash-logs"

    private const val PREFS = "cs16_crash"
    private const val KEY_LAST_TS = "last_exit_ts"

    // Directory the report files are written to; has to be set before any report is filed or sent.
    lateinit var dir: File

    var appVersion: String = "unknown"

    var deviceInfo: String = ""

    private const val CRASH_HEADER_PREFIX = "Combat Skirmish "

    // ApplicationExitInfo reason codes.
    private const val REASON_ANR = 6
    private const val REASON_CRASH = 4
    private const val REASON_CRASH_NATIVE = 5

    // Builds the JSON payload of one report; every report carries the app version and device in its
    // full_dump, build_hash and user_agent.
    fun buildReport(
        kind: String,
        message: String,
        stack: String,
        extra: String,
    ): JSONObject = JSONObject()
        .put("kind", kind)
        .put("message", message.take(2000))
        .put("stack", stack.take(16000))
        .put("full_dump", "${CRASH_HEADER_PREFIX}$appVersion (android)\ndevice: $deviceInfo\n$extra".take(60000))
        .put("build_hash", "android $appVersion")
        .put("user_agent", "PelraTix/$appVersion ($deviceInfo)")
        .put("url", "app://android")

    fun post(payload: ByteArray): Int {
        val connection = URL(crashApiUrl).openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // A fixed length sends the body in one known-size request instead of chunked, and
            // needs the exact byte count of the payload.
            connection.setFixedLengthStreamingMode(payload.size)
            connection.outputStream.use { it.write(payload) }
            connection.responseCode
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Scans the OS-kept historical exit reasons for crashes/ANRs newer than the last reported
     * timestamp (kept in [KEY_LAST_TS]) and turns each native crash or ANR into a report file.
     * Native crashes additionally get a capped tombstone attached; ANRs get a capped trace as
     * their stack. getHistoricalProcessExitReasons only exists on R/API 30+, so older devices
     * report nothing here.
     */
    fun collect(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return

        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val seenThrough = prefs.getLong(KEY_LAST_TS, 0L)
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return

        // 0, 0: every recorded exit of this package, no pid or count filter; walked oldest-first.
        val reasons = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 0)
            .sortedBy { it.timestamp }

        var newestSeen = seenThrough
        for (info in reasons) {
            // Exits at or before the stored timestamp were already handled on an earlier start;
            // the records stay in the OS list, so this check is what keeps each one from being
            // filed twice.
            if (info.timestamp <= seenThrough) continue
            newestSeen = maxOf(newestSeen, info.timestamp)

            // Only ANR and native-crash records produce a file below; other reasons, including
            // Java crashes, still move newestSeen forward and are never revisited.
            val kind = when (info.reason) {
                REASON_ANR -> "ANR"
                REASON_CRASH -> "CRASH"
                REASON_CRASH_NATIVE -> "CRASH_NATIVE"
                else -> info.reason.toString()
            }
            val extra = buildString {
                append("reason: $kind (status ${info.status})\n")
                append("description: ${info.description.orEmpty()}\n")
                append("at: ${java.time.Instant.ofEpochMilli(info.timestamp)} ")
                append("(reported on the next start, by $appVersion)\n")
                append("importance: ${info.importance}, pss: ${info.pss} KB, rss: ${info.rss} KB")
            }
            when (info.reason) {
                REASON_CRASH_NATIVE -> {
                    // Bounded read of the tombstone; the stream is closed either way.
                    val tombstone = runCatching { readCapped(info.traceInputStream, 600 * 1024) }.getOrNull()
                    val report = buildReport(
                        kind = "native_crash",
                        message = "native crash: ${info.description ?: "no description"}",
                        stack = "",
                        extra = extra,
                    )
                    if (tombstone != null && tombstone.isNotEmpty()) {
                        // Base64 without line wrapping keeps the binary tombstone on one line
                        // inside the JSON string.
                        report.put("tombstone_b64", Base64.encodeToString(tombstone, Base64.NO_WRAP))
                    }
                    file("tombstone", report)
                }
                REASON_ANR -> {
                    val trace = runCatching { readCapped(info.traceInputStream, 200 * 1024) }.getOrNull()
                        ?.toString(Charsets.UTF_8)
                    file(
                        "anr",
                        buildReport(
                            kind = "native_anr",
                            message = "ANR: ${info.description ?: "not responding"}",
                            stack = trace.orEmpty().take(16000),
                            extra = "$extra\n\n${trace.orEmpty()}",
                        ),
                    )
                }
            }
        }
        // The new timestamp is stored only after every report file has been written, so a failure
        // before this point rescans the same exits on the next start.
        if (newestSeen != seenThrough) {
            prefs.edit().putLong(KEY_LAST_TS, newestSeen).apply()
        }
    }

    // Reads at most limitBytes of the stream (the rest stays unread) and closes it; null for no stream.
    fun readCapped(stream: InputStream?, limitBytes: Int): ByteArray? = stream?.use { input ->
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(16 * 1024)
        while (out.size() < limitBytes) {
            // Each read asks only for what is left under the cap: with a 600 KB cap and 590 KB
            // already read, the next call asks for at most 10 KB.
            val read = input.read(buffer, 0, minOf(buffer.size, limitBytes - out.size()))
            if (read < 0) break
            out.write(buffer, 0, read)
        }
        out.toByteArray()
    }

    fun file(suffix: String, report: JSONObject) {
        var now = System.currentTimeMillis()
        // A name already taken in this millisecond moves on to the next free one.
        while (File(dir, "$now-$suffix.json").exists()) now++
        // Written to a .tmp file and renamed into place only once the full JSON is on disk, so
        // uploadPending() never sees a half-written report.
        val tmp = File(dir, "$now-$suffix.json.tmp")
        tmp.writeText(report.toString(), Charsets.UTF_8)
        // The pending scan lists only names ending in ".json", so a .tmp left by an interrupted
        // write is never sent.
        tmp.renameTo(File(dir, "$now-$suffix.json"))
    }

    private const val MAX_PENDING = 20
    /**
     * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which is why it is a
     * Long.
     */
    private const val MAX_AGE_MS = 30L * 24 * 60 * 60 * 1000

    /**
     * Sends the pending crash-report files, oldest first, and stops at the first one that fails.
     * Files past [MAX_AGE_MS] are dropped unsent, and past [MAX_PENDING] files the oldest are
     * dropped first.
     */
    fun uploadPending() {
        val all = dir.listFiles { f -> f.name.endsWith(".json") }?.sortedBy { it.name } ?: return
        val pending = all.toMutableList()
        val now = System.currentTimeMillis()
        // Names start with the millisecond timestamp, so name order is age order and removeAt(0)
        // drops the oldest; 25 files trim to the newest 20.
        while (pending.size > MAX_PENDING) pending.removeAt(0).delete()
        for (file in pending) {
            // Age is taken from the file's modification time, not from the timestamp in its name.
            if (now - file.lastModified() > MAX_AGE_MS) {
                file.delete()
                continue
            }
            // A thrown error such as a timeout or no network ends the whole pass, leaving this
            // file and every newer one for the next start.
            val responseCode = runCatching { post(file.readBytes()) }
                .getOrElse { error ->
                    Log.w("CS16Crash", "upload of ${file.name} failed (${error.message}); kept for the next start")
                    return
                }
            // Only a success (2xx) or a rejection (4xx other than 429) deletes the file; anything
            // else is kept for the next start.
            if (responseCode !in 200..299 && (responseCode !in 400..499 || responseCode == 429)) {
                Log.w("CS16Crash", "${file.name} not accepted ($responseCode); kept for the next start")
                return
            }
            Log.i("CS16Crash", "sent ${file.name} ($responseCode)")
            file.delete()
        }
    }
}
