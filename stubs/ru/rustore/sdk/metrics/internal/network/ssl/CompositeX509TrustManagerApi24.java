// Stand-in for the trust manager of the RuStore metrics SDK (ru.rustore.sdk.metrics), which can't
// be had here. It parses the certificates it is given as PEM text.
package ru.rustore.sdk.metrics.internal.network.ssl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public final class CompositeX509TrustManagerApi24 {
    public final List<X509Certificate> certificates = new ArrayList<>();

    /** Each PEM must hold one X.509 certificate; a malformed one throws IllegalArgumentException. */
    public CompositeX509TrustManagerApi24(List<String> pems) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (String pem : pems) {
                certificates.add((X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII))));
            }
        } catch (CertificateException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
