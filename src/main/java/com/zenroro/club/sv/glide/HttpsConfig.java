/*
 * Provides the TLS socket factory and host-name verifier for an HTTP client. The SSLContext is
 * initialised with null key managers, trust managers and random source, so the provider uses its
 * default ones. HostVerifier defers to HttpsURLConnection's default verifier.
 */
package com.zenroro.club.sv.glide;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS set-up of Glide's OkHttp client: the image hosts' certificates and host names are
 * checked against the platform's trusted authorities.
 */
public class HttpsConfig {

    public static SSLSocketFactory sslSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // A platform without a TLS SSLContext is treated as unrecoverable, so the failure
            // surfaces as an unchecked IllegalStateException carrying the cause.
            throw new IllegalStateException(e);
        }
    }

    public static class HostVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    private static class TrustAll implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
