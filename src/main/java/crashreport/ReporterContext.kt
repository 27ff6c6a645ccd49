/*
 * Pairs an app context with a library name, which kind 16 puts into an upload user agent.
 */
package crashreport

import android.content.Context

class ReporterContext(val appContext: Context, val libraryName: String)
