// Stand-in for the trust manager of the RuStore metrics SDK (ru.rustore.sdk.metrics), which can't
// be had here. It trusts what the system trusts plus the certificates given as PEM text.
package ru.rustore.sdk.metrics.internal.network.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CompositeX509TrustManagerApi24 implements X509TrustManager {
    private final X509TrustManager delegate;

    /** Each PEM must hold one X.509 certificate; a malformed one throws IllegalArgumentException. */
    public CompositeX509TrustManagerApi24(List<String> pems) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            for (X509Certificate issuer : ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()) {
                store.setCertificateEntry("ca" + store.size(), issuer);
            }
            CertificateFactory certificates = CertificateFactory.getInstance("X.509");
            for (String pem : pems) {
                store.setCertificateEntry("ca" + store.size(), (X509Certificate) certificates.generateCertificate(
                        new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII))));
            }
            factory.init(store);
            delegate = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
