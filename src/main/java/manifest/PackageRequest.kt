/*
 * A package manager and package name; kind 99 returns that package's metadata Bundle, or null for
 * an unknown package.
 */
package manifest

import android.content.pm.PackageManager

class PackageRequest(val packageManager: PackageManager, val packageName: String)
