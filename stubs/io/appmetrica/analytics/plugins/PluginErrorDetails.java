// Stand-in for the error details type of the AppMetrica analytics SDK (io.appmetrica.analytics),
// which can't be had here.
package io.appmetrica.analytics.plugins;

public class PluginErrorDetails {
}
