/*
 * Stand-in for the DoStuff sign-in server, which is not reachable here: on loopback it accepts the
 * one user and password it is started with, sent by HTTP basic auth, and refuses any other.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class DoStuffServer {

	private final HttpServer mServer;

	public DoStuffServer(String user, String password) throws IOException {
		final String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/login", exchange -> {
			boolean accepted = expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
			byte[] body = (accepted ? "{\"status\":\"ok\"}" : "{\"status\":\"denied\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(accepted ? 200 : 401, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
	}

	/**
	 * The login URL, as the DoStuffLoginUrl setting takes it.
	 */
	public String getLoginUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/login";
	}

	public void stop() {
		mServer.stop(0);
	}
}
