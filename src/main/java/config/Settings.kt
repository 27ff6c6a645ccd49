/*
 * Groups a TLS socket factory, trust manager and hostname verifier; the tests expect kind 7 to
 * copy them into ssl.FactoryConfig.
 */
package config

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class Settings(
    val socketFactory: SSLSocketFactory,
    val trustManager: X509TrustManager,
    val hostnameVerifier: HostnameVerifier
)
