/*
 * Supplies TLS sockets to the Apache HTTP client. Each socket comes from this class's own TLS
 * context rather than from the parent's. Layered sockets over an existing connection also have
 * their host name checked by the parent's verifier before they are returned.
 */
package app.security;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
	/**
	 * Runs after super(truststore) returns and before the constructor body, so init below sees a
	 * non-null context.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TlsSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// null trust managers: the platform's default certificate validation is used
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		// A host name mismatch throws here, so the caller never receives an unverified layered
		// socket.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

}
