// Stand-in for the frame download server behind Consts.imagesUrl: the JDK's own HTTP server on
// 127.0.0.1 answers GET <url()>/<resFolder>/<name> with stubs/frames/<resFolder>/<name>, a
// placeholder frame, and 404 for any other path.
package pl.oblevia.mountainsfree.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FrameServer {
	private static final String BASE = "/wp-mountains/";
	private static final File FRAMES = new File("stubs/frames");
	private final HttpServer server;

	public FrameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(BASE, exchange -> {
			String path = exchange.getRequestURI().getPath().substring(BASE.length());
			File frame = new File(FRAMES, path);
			if (path.matches("[\\w-]+/[\\w-]+\\.jpg") && frame.isFile()) {
				exchange.sendResponseHeaders(200, frame.length());
				try (OutputStream body = exchange.getResponseBody()) {
					Files.copy(frame.toPath(), body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	/** The base address, to be set as Consts.imagesUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE.substring(0, BASE.length() - 1);
	}

	public void stop() {
		server.stop(0);
	}
}
