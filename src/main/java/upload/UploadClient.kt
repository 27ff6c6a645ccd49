/*
 * A context and the user agent that kind 16 builds from a ReporterContext.
 */
package upload

import android.content.Context

class UploadClient(val context: Context, val userAgent: String)
