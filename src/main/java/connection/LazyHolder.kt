package connection

import java.security.cert.Certificate

class LazyHolder(val handshake: Handshake?) {
    /** The TLS handshake of a connection: the certificates the peer presented. */
    fun interface Handshake {
        fun certificates(): List<Certificate>
    }
}
