// Stand-in for the OK Tracer lite crash-report SDK (ru.ok.tracer), which can't be had here.
// It logs the report instead of sending it.
package ru.ok.tracer.lite.crash.report;

import android.util.Log;

public class TracerCrashReportLite {
    public static void b(TracerCrashReportLite owner, String message, Throwable error, String detail) {
        Log.e("TracerCrashReport", message + " " + detail, error);
    }
}
