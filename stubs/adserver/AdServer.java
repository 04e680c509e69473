// Stand-in for the outside ad server (not the real service): serves the files of the folder
// "files" beside it (the app list, icons, screenshots, a package) and answers "report" with 200.
// Start by hand from the project root: java stubs/adserver/AdServer.java [port] [folder]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AdServer implements HttpHandler {

	private final File folder;

	private AdServer(File folder) {
		this.folder = folder;
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new AdServer(folder));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		System.out.println("AdServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		String name = exchange.getRequestURI().getPath().substring(1);
		File file = new File(folder, name);
		byte[] body = "not found".getBytes("UTF-8");
		int status = 404;
		if (name.equals("report")) {
			body = "ok".getBytes("UTF-8");
			status = 200;
		} else if (!name.contains("..") && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			status = 200;
		}
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port, new File(args.length > 1 ? args[1] : "stubs/adserver/files"));
		System.out.println("AdServer: listening on 127.0.0.1:" + port);
	}
}
