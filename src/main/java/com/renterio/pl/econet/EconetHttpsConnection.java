/*
 * An HttpsURLConnection subclass whose constructor builds a TLS context that trusts only the
 * certificate in the app asset econet.cer. It installs that context's socket factory together with
 * a hostname verifier that defers to the platform default. The remaining overrides return fixed
 * values, and connect and disconnect have empty bodies.
 */
package com.renterio.pl.econet;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * Klasa opisująca połączenie HTTPS
 */
public class EconetHttpsConnection extends HttpsURLConnection {

    protected EconetHttpsConnection(URL url, Context ctx)
            throws KeyManagementException, NoSuchAlgorithmException,
            CertificateException, IOException, KeyStoreException {
        super(url);

        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The stream is closed in the finally block even if parsing fails; a missing asset makes
        // the constructor throw IOException.
        InputStream caInput = ctx.getAssets().open("econet.cer");
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }

// Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) creates an empty keystore, so the asset certificate under alias "ca" is
        // its only trust anchor.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

// Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

// Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random source
        // selects the default SecureRandom.
        context.init(null, tmf.getTrustManagers(), null);

        // Fetches the current default verifier on each check and returns its verdict unchanged.
        HostnameVerifier verifier = new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(host, session);
            }
        };

        setSSLSocketFactory(context.getSocketFactory());
        setHostnameVerifier(verifier);
    }

    /**
     * The session accessors here return fixed values: null for the cipher suite and empty arrays
     * for both certificate lists.
     */
    @Override
    public String getCipherSuite() {
        return null;
    }

    @Override
    public Certificate[] getLocalCertificates() { return new Certificate[0]; }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return new Certificate[0]; }

    @Override
    public void connect() throws IOException { }

    @Override
    public void disconnect() { }

    @Override
    public boolean usingProxy() { return false; }
}
