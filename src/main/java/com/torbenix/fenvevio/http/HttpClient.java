/*
 * Runs one blocking HTTP or HTTPS request with HttpURLConnection and reports its lifecycle to an
 * HttpResponseHandler. The order is onStart after setup, then the body is written for POST and
 * PUT, then processResponse and onFinish. Any exception goes to onFailure(Throwable), and the
 * connection is disconnected in every case. Custom CA certificates added through addCert live in a
 * static map shared by all instances, and createCACertContext builds a cached TLS context that
 * tries those CAs before the system defaults.
 */
package com.torbenix.fenvevio.http;

import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.torbenix.fenvevio.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public abstract class HttpClient {
    private static final String tag = "fenvevioHttp";
    
    public static final String DEFAULT_USER_AGENT = "FenveVio-http-client";

    public static boolean followRedirects = true;
    public static int connectionTimeout = 20 * 1000;
    public static int dataRetrievalTimeout = 20 * 1000;

    private static Map<String, X509TrustManager> trustManagers;
    private static SSLContext sslContext;

    /**
     * The headers argument is an options object, not only headers. It must be non-null, and it may
     * carry connectionTimeout, dataRetrievalTimeout, followRedirects, Content-Type and a nested
     * headers object; missing keys fall back to the static defaults (20 * 1000 ms). For POST and
     * PUT, body must be non-null.
     */
    public void request(final HttpRequestMethod method, String url, final JSONObject headers, final byte[] body, HttpResponseHandler httpResponse) {
        HttpURLConnection urlConnection = null;
        try {
            final URL snapshot = new URL(url);

            if (URLUtil.isHttpsUrl(url)) {
                HttpsURLConnection https = (HttpsURLConnection) snapshot.openConnection();
                urlConnection = https;

                // A null context, as when no CA has been added, leaves the connection on the
                // platform's default socket factory.
                SSLContext context = createCACertContext();
                if (context != null) {
                    SSLSocketFactory ls = null;
                    // On API level 19 and below, the factory is wrapped in TLSKitKatSocketFactory;
                    // above that, the context's factory is used as is.
                    if (Build.VERSION.SDK_INT > 19) {
                        ls = context.getSocketFactory();
                    } else {
                        ls = new TLSKitKatSocketFactory(context.getSocketFactory());
                    }

                    if (ls != null) {
                        https.setSSLSocketFactory(ls);
                    }
                }
            } else {
                HttpURLConnection http = (HttpURLConnection) snapshot.openConnection();
                urlConnection = http;
            }

            urlConnection.setConnectTimeout(headers.optInt("connectionTimeout", connectionTimeout));
            urlConnection.setReadTimeout(headers.optInt("dataRetrievalTimeout", dataRetrievalTimeout));
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(headers.optBoolean("followRedirects", followRedirects));
            urlConnection.setRequestMethod(method.toString());
            urlConnection.setDoInput(true);

            this.addHeaders(urlConnection, headers.optJSONObject("headers"));

            // onStart receives the connection before any body is written or the response is read.
            httpResponse.onStart(urlConnection);

            if (method == HttpRequestMethod.POST || method == HttpRequestMethod.PUT) {

                urlConnection.setDoOutput(true);
                // Content-Type comes from the top-level options, not the nested headers object;
                // addHeaders skips that name, so it is set only here.
                urlConnection.setRequestProperty("Content-Type", headers.optString("Content-Type"));
                urlConnection.setRequestProperty("Content-Length", Long.toString(body.length));

                // Fixed-length mode streams the body without buffering, and its length must match
                // the bytes written on the next line.
                urlConnection.setFixedLengthStreamingMode(body.length);
                urlConnection.getOutputStream().write(body);
            }
            httpResponse.processResponse(urlConnection);
            // onFinish runs only when no exception occurred; on failure, only onFailure(Throwable)
            // is called.
            httpResponse.onFinish(urlConnection);

        } catch (final IOException e) {
            httpResponse.onFailure(e);
            e.printStackTrace();
        } catch (final Throwable th) {
            httpResponse.onFailure(th);
            th.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * Copies every key of the nested headers object onto the connection except Content-Type, then
     * adds the default User-Agent if the caller supplied none. A null object yields only that
     * default.
     */
    private void addHeaders(final URLConnection urlConnection, JSONObject requestParams) {
        boolean hasUserAgent = false;
        if (requestParams != null) {
            Iterator<String> it = requestParams.keys();
            while (it.hasNext()) {
                String name = it.next();
                String val = requestParams.optString(name);

                if (val != null && !name.equals("Content-Type")) {
                    urlConnection.setRequestProperty(name, val);
                }

                if (name.equals("User-Agent")) hasUserAgent = true;
            }
        }

        if (!hasUserAgent) {
            urlConnection.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
        }
    }

    /**
     * Returns null when no CA has been added. Otherwise it builds the context on first use and
     * caches it. Later addCert calls still take effect because the trust manager reads the static
     * map at each check. If building fails, it returns null and tries again on the next call.
     */
    private static SSLContext createCACertContext() {
        final X509TrustManager finalDefaultTm;

        if (trustManagers == null || trustManagers.size() == 0) return null;

        if (sslContext == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);

                X509TrustManager defaultTm = null;
                // Takes the first X509TrustManager from a factory initialised with the platform's
                // default trust store.
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        defaultTm = (X509TrustManager) tm;
                        break;
                    }
                }

                if (defaultTm == null) {
                    Log.e(tag, "defaultTm is null");
                    return null;
                }

                finalDefaultTm = defaultTm;
                X509TrustManager myManager = new X509TrustManager() {

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return finalDefaultTm.getAcceptedIssuers();
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String s)
                            throws CertificateException {
                        boolean valid = false;
                        Set<String> keys = trustManagers.keySet();

                        // Tries each added CA in turn. The first one that accepts the chain ends
                        // the search, and a CertificateException just moves on to the next.
                        for (String key : keys) {
                            try {
                                X509TrustManager caTm = trustManagers.get(key);

                                caTm.checkServerTrusted(certs, s);
                                LogUtil.i(tag, "use custom cert");
                                valid = true;

                                break;
                            } catch (CertificateException e) {
                                // not trusted by this custom CA, try the next one
                            }
                        }

                        // When no custom CA accepts the chain, the system trust manager decides,
                        // and its CertificateException rejects the handshake.
                        if (!valid) {
                            LogUtil.i(tag, "use default cert");
                            finalDefaultTm.checkServerTrusted(certs, s);
                        }
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String s)
                            throws CertificateException {
                        // Client certificates are checked only against the system defaults.
                        finalDefaultTm.checkClientTrusted(certs, s);
                    }
                };
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{myManager}, null);

                sslContext = context;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(tag, "createCACertContext fail");
            }

        }
        return sslContext;
    }

    /**
     * Parses one X.509 certificate from data, wraps it in a trust manager built on a key store
     * holding just that certificate, and stores it under cert_id. Null or empty data and any
     * parsing error call handler.onFailure. An id already present returns without calling either
     * callback.
     */
    public void addCert(String cert_id, byte[] data, AddCAHandler handler) {
        if (data == null || data.length == 0) {
            handler.onFailure();
            return;
        }

        try {
            if (trustManagers == null) {
                trustManagers = new HashMap<String, X509TrustManager>();
            }

            if (trustManagers.containsKey(cert_id)) {
                Log.i(tag, "duplicate ca");
                return;
            }

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            if (bis.available() < 0) {
                handler.onFailure();
                return;
            }
            Certificate caCert = cf.generateCertificate(bis);

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty key store, which then holds only the one entry
            // under the alias ca.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", caCert);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            X509TrustManager defaultTm = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTm = (X509TrustManager) tm;
                    break;
                }
            }

            if (defaultTm != null) {
                trustManagers.put(cert_id, defaultTm);
                handler.onSuccess();
            } else {
                handler.onFailure();
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.onFailure();
        }

    }
}
