/*
 * Replaces the default SSL socket factory and the default host name verifier of HttpsURLConnection
 * for the whole JVM, so the change reaches every such connection opened later, not just one
 * object's.
 */
package com.jalrolix.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Building one makes the HTTPS connections opened after it accept the server's certificate and
 * host name, whatever they are.
 */
public class VLoadHttps {

    public VLoadHttps() {
        try {
            // Each check method returns without throwing, which is how any chain is accepted, and
            // the manager names no accepted issuers.
            TrustManager[] trustAll = {new X509TrustManager() {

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
                }};
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustAll, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception ex) {
            // Both defaults are set only after the steps that can throw, so when TLS is
            // unavailable or init fails the error is logged and the earlier defaults stay.
            VGenLog.vlogger.error(ex);
        }
    }
}
