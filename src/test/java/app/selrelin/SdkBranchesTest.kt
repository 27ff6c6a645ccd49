/*
 * Robolectric checks of small helpers: a key-indexed reader and writer over a Parcel, a set of
 * preset paints, builder helpers for jobs and notification actions, and task objects that pass
 * their arguments on to SDK-side targets. Each test builds its objects directly. Where a target
 * gives nothing back, its calls are observed through ShadowLog under the AppMetrica and
 * TracerCrashReport tags.
 */
package app.selrelin

import android.app.Notification
import android.app.job.JobInfo
import android.content.ComponentName
import android.graphics.Paint
import android.net.NetworkRequest
import android.os.Parcel
import app.drawing.ShadowPaints
import app.parcel.ParcelMapWriter
import callback.IntCallback
import io.appmetrica.analytics.impl.Ha
import io.appmetrica.analytics.impl.I0_2
import io.appmetrica.analytics.impl.O0_2
import io.appmetrica.analytics.plugins.PluginErrorDetails
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import ru.ok.tracer.lite.crash.report.TracerCrashReportLite

@RunWith(RobolectricTestRunner::class)
class SdkBranchesTest {
    @Test
    fun parcelEntriesAreFoundByKey() {
        val p = Parcel.obtain()
        val w = ParcelMapWriter(p)
        // Each entry is a key written by beginEntry, followed by whatever payload the test writes
        // straight to the parcel. Key 4 ends the data with no payload.
        w.beginEntry(1); p.writeString("one")
        w.beginEntry(3); p.writeInt(33)
        w.beginEntry(4)
        // Rewinding to 0 lets a second instance read the same bytes from the start.
        p.setDataPosition(0)
        val r = ParcelMapWriter(p)
        assertTrue(r.seekKey(1)); assertEquals("one", p.readString())
        assertTrue(r.seekKey(3)); assertEquals(33, p.readInt())
        // With the position already past key 3, key 1 lies behind it and is reported missing, so
        // seeking only moves forward.
        assertFalse(r.seekKey(1))
        p.setDataPosition(0)
        // From the start again, a key that was never written gives false rather than landing on
        // its neighbour 1 or 3.
        assertFalse(ParcelMapWriter(p).seekKey(2))
        p.recycle()
    }

    @Test
    fun shadowPaintsAndJobCompat() {
        val s = ShadowPaints()
        // The colours are ARGB ints. The strong and medium shadows differ only in alpha, and the
        // soft one is 0, fully transparent.
        assertEquals(listOf(0x44000000, 0x14000000, 0), listOf(s.shadowColorStrong, s.shadowColorMedium, s.shadowColorSoft))
        assertEquals(listOf(0x44000000, 0), listOf(s.darkPaint.color, s.clearPaint.color))
        for (p in listOf(s.blurPaint, s.strokePaint)) {
            assertEquals(Paint.Style.FILL, p.style); assertTrue(p.flags and Paint.DITHER_FLAG != 0)
        }

        val req = NetworkRequest.Builder().build()
        val b = JobInfo.Builder(1, ComponentName("games.kuznetsova.selrelin", "J"))
        // The helpers change the builder in place, so the built job must carry both settings.
        JobCompat.setImportantInForeground(b); JobCompat.requireNetwork(b, req)
        val job = b.build()
        assertTrue(job.isImportantWhileForeground); assertEquals(req, job.requiredNetwork)
        val a = Notification.Action.Builder(null, "t", null).setSemanticAction(Notification.Action.SEMANTIC_ACTION_REPLY)
        // Clearing must reset an action that was already set back to SEMANTIC_ACTION_NONE.
        JobCompat.clearSemanticAction(a)
        assertEquals(Notification.Action.SEMANTIC_ACTION_NONE, a.build().semanticAction)
    }

    @Test
    fun sdkBranchesReachTheirTargets() {
        // With an Ha target, this run is seen only through the first log line checked below.
        BackgroundColorTask(7, 1, Ha()).run()
        var got = 0
        // With an IntCallback target, the first constructor argument, 9, reaches the callback.
        BackgroundColorTask(9, 2, IntCallback { got = it }).run()
        assertEquals(9, got)
        DeferredCall(I0_2(), "m4", "d4", "x4", 4).run()
        DeferredCall(O0_2(), "m5", "d5", PluginErrorDetails(), 5).run()
        val error = RuntimeException()
        DeferredCall(TracerCrashReportLite(), "m6", error, "d6").run()
        // Log order follows call order: index 0 comes from the first task, and 1 and 2 come from
        // the two DeferredCall runs. startsWith allows more text after the arguments.
        val logs = ShadowLog.getLogsForTag("AppMetrica").map { it.msg }
        assertEquals("Ha.a 7", logs[0]); assertTrue(logs[1].startsWith("I0_2.a m4 d4 x4"))
        assertTrue(logs[2].startsWith("O0_2.a m5 d5"))
        // The crash call logs once under its own tag, with the two strings joined by a space and
        // the same exception instance attached.
        val crash = ShadowLog.getLogsForTag("TracerCrashReport").single()
        assertEquals("m6 d6", crash.msg); assertSame(error, crash.throwable)
    }
}
