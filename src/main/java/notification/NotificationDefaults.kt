/*
 * Default notification icon, colour and channel id, each null when the manifest metadata leaves it
 * unset.
 */
package notification

class NotificationDefaults(val icon: Int?, val color: Int?, val channelId: String?)
