/*
 * Builds an Apache HttpClient SSLSocketFactory whose trust store holds only the certificate read
 * from the cers/server.crt asset, so server certificates are checked against it. create returns a
 * plain SSLSocketFactory, not this subclass. The subclass's own socket methods go through its
 * sslContext field. For a socket layered over an existing one, they first write the target host
 * into that socket's InetAddress.
 */
package com.quavovo.kushow.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SecureSocketFactory extends SSLSocketFactory {
	private SSLContext sslContext;

	private static final String fileSeparator = System
			.getProperty("file.separator");

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		setHostName(socket, host);
		return sslContext.getSocketFactory().createSocket(socket, host,
				port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * Reflectively sets the private hostName field of InetAddress; any exception, such as the
	 * field being absent, is swallowed.
	 */
	private void setHostName(Socket socket, String host) {
		try {
			if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 4) {
				Field hostName = InetAddress.class
						.getDeclaredField("hostName");
				hostName.setAccessible(true);
				hostName.set(socket.getInetAddress(), host);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when the asset can't be opened or parsed or the key store fails, after logging
	 * the error.
	 */
	public static SSLSocketFactory create(Context context) {
		SSLSocketFactory factory = null;
		InputStream isCert = null;

		try {
			isCert = context.getAssets().open(
					"cers" + fileSeparator + "server.crt");

			Certificate ca = CertificateFactory.getInstance("X.509")
					.generateCertificate(isCert);

			KeyStore keyStore = KeyStore
					.getInstance(KeyStore.getDefaultType());
			// Loading with nulls starts an empty store, which must happen before an entry can be
			// added.
			keyStore.load(null, null);
			// Defining the CA Certificate
			keyStore.setCertificateEntry("cer", ca);

			// Adding SSL Factory with self certificate to httpClient
			factory = new SSLSocketFactory(keyStore);
		} catch (Exception e) {
			Log.e("SecureSocketFactory", "Unable to initialize key store", e);
		} finally {
			// Close errors are printed and ignored, including when the stream was never opened.
			try {
				isCert.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return factory;
	}

	protected SecureSocketFactory() {
		super((javax.net.ssl.SSLSocketFactory) null);
	}

}
