/*
 * Stand-in for the event's cloud server, which is not reachable here: it serves the files of one
 * folder over HTTP on loopback, and answers 404 for a file that the folder lacks.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CloudServer {

	private final HttpServer mServer;

	/**
	 * Serves root on a free loopback port.
	 */
	public CloudServer(final File root) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			}
			exchange.close();
		});
		mServer.start();
	}

	/**
	 * The URL of the folder, ending in a slash, as the CloudDirectory setting takes it.
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}
}
