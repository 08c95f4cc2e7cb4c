package app.quavifen;

import java.net.URI;
import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import app.security.TlsSocketFactory;
import kr.co.rennovel.common.AppConfig;

public class HttpRequester {
    /**
     * Both timeouts are in milliseconds, 10 seconds each. The plain client and the HTTPS client
     * get them, but the fallback client in createHttpsClient gets neither.
     */
    private int connectionTimeout = 10000;
    private int socketTimeout = 10000;

    private HttpClient createHttpsClient() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and a null password leaves an empty key store, which is
            // then passed to TlsSocketFactory.
            keyStore.load(null, null);
            SSLSocketFactory factory = new TlsSocketFactory(keyStore);
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", factory, 443));
            SingleClientConnManager manager = new SingleClientConnManager(params, registry);
            return new DefaultHttpClient(manager, params);
        } catch (Exception e) {
            // Any failure while building the custom client returns a default client, which has
            // neither the timeouts nor the custom socket factory.
            AppConfig.logger.debug("dana", "HttpClient getHttpClient() error : " + e.getMessage());
            return new DefaultHttpClient();
        }
    }

    /**
     * Performs a GET request and returns the response body.
     */
    public String get(String url) throws Exception {
        HttpClient client = null;
        try {
            if (url.startsWith("http://")) {
                HttpGet request = new HttpGet(url);
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
                HttpConnectionParams.setSoTimeout(params, socketTimeout);
                client = new DefaultHttpClient(params);
                // No charset is passed here, so the body is decoded with the charset the response
                // declares. The branch below passes UTF-8 instead.
                return EntityUtils.toString(client.execute(request).getEntity());
            }
            client = createHttpsClient();
            URI uri = new URI(url);
            HttpGet request = new HttpGet();
            request.setURI(uri);
            return EntityUtils.toString(client.execute(request).getEntity(), "UTF-8");
        } finally {
            // This runs on both return and exception, after the body has already been read into a
            // string. client stays null only when the failure came before any client was made,
            // such as with a null url.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }
}
