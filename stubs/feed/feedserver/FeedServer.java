/*
 * Stand-in for the channels' feed server, which cannot be had here: a static file server on
 * loopback port 8765, the port that raw/channel.xml names, serving the files of stubs/feed/www
 * (the channels' JSON feeds, their audio clips and an RSS answer for the search task). A query
 * string is ignored. Run it with: java -cp target/test-classes feedserver.FeedServer
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class FeedServer {

	public static final int PORT = 8765;
	private static HttpServer server;

	/**
	 * Starts serving unless this or another process already serves the port.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		} catch (BindException e) {
			return;
		}
		final File root = new File("stubs/feed/www");
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				File file = new File(root, path);
				if (path.contains("..") || !file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				String type = path.endsWith(".json") ? "application/json"
						: path.endsWith(".xml") ? "text/xml" : "audio/wav";
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, file.length());
				InputStream in = new FileInputStream(file);
				OutputStream out = exchange.getResponseBody();
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				in.close();
				exchange.close();
			}
		});
		// each request on its own thread, so a client that stops reading holds up no other
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Serving stubs/feed/www on http://localhost:" + PORT + "/");
	}
}
