/*
 * Wraps a version string, such as the app's version name that kind 19 returns.
 */
package metrics

class AppVersion(val value: String)
