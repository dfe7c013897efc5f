package com.prilalix.xqd.common.download;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Makes the HTTP client that the downloads and form posts use (30 s to connect and for each read);
 * each caller shuts its own client down. Its https goes through the JDK's TLS sockets: the
 * framework carries older copies of org.apache.http.conn.ssl, which replace httpclient's.
 */
public class HttpClientFactory {

	public static HttpClient create(Context context) {
		return HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(30000)
				.setSocketTimeout(30000).build()).setConnectionManager(new PoolingHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory())
								.register("https", new TlsSocketFactory()).build())).build();
	}

	public HttpClient createClient(Context context) {
		return create(context);
	}

	static class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			return createLayeredSocket(super.connectSocket(timeout, socket, host, remote, local, context),
					host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters parameters = tls.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(parameters);
			tls.startHandshake();
			return tls;
		}
	}
}
