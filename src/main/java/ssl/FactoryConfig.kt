/*
 * The same three TLS parts as config.Settings, which kind 7 copies into this class unchanged.
 */
package ssl

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class FactoryConfig(
    val socketFactory: SSLSocketFactory,
    val trustManager: X509TrustManager,
    val hostnameVerifier: HostnameVerifier
)
