/*
 * Wraps a trust manager, whose accepted issuers kind 12 groups by subject.
 */
package ssl

import javax.net.ssl.X509TrustManager

class TrustManagerHolder(val systemTrustManager: X509TrustManager)
