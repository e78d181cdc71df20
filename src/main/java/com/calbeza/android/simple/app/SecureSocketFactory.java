package com.calbeza.android.simple.app;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Creates SSL sockets for the Apache HTTP client, using the platform's
 * default certificate checks.
 */
class SecureSocketFactory implements LayeredSocketFactory, SocketFactory {

	private SSLContext sslContext = null;

	/**
	 * Create a TLS SSLContext with the default trust managers.
	 */
	private static SSLContext createSslContext() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers, trust managers and random source select the platform defaults, so
			// no client certificate is sent.
			context.init(null, null, null);
			return context;
		} catch (Exception ex) {
			// Setup failures are rethrown as IOException carrying only the message text.
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Get the SSLContext singleton.
	 */
	public SSLContext getSslContext() throws IOException {
		// The context is created on first use and reused afterwards.
		if (sslContext == null) {
			sslContext = null;
			sslContext = createSslContext();
		}
		return sslContext;
	}

	@SuppressWarnings("deprecation")
	public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddr, int localPort, HttpParams params) throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
		// A socket passed in must already be an SSLSocket, otherwise the cast throws
		// ClassCastException.
		SSLSocket sslSock = (SSLSocket) ((socket != null) ? socket : createSocket());

		// Binds only when a local address or a positive local port is given. A negative port is
		// turned into 0, meaning any port.
		if ((localAddr != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"
			InetSocketAddress isa = new InetSocketAddress(localAddr, localPort);
			sslSock.bind(isa);
		}

		// The connect timeout and read timeout both come from the HTTP params. The read timeout is
		// applied only after the connection is made.
		sslSock.connect(remoteAddr, connTimeout);
		sslSock.setSoTimeout(soTimeout);
		return sslSock;
	}

	/**
	 * 返回一个新的未连接的socket。
	 */
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	/**
	 * 在已有socket之上创建SSL socket。
	 */
	public Socket createSocket(Socket sock, String host, int port, boolean autoClose) throws IOException {
		return getSslContext().getSocketFactory().createSocket(sock, host, port, autoClose);
	}

	/**
	 * All instances of this factory are equal.
	 */
	public boolean equals(Object that) {
		// Equality depends only on the class, so any two instances are equal; hashCode matches
		// this.
		return that == null ? false : that.getClass().equals(SecureSocketFactory.class);
	}

	public int hashCode() {
		return SecureSocketFactory.class.hashCode();
	}

	/**
	 * Always reports the socket as secure.
	 */
	public boolean isSecure(Socket socket) {
		// Returns true for any socket argument.
		return true;
	}
}
