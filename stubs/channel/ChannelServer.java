/* Stand-in for the channel server (a game's server, not rebuilt): an HTTP server on 127.0.0.1 that answers
 * getchannel with the library version of its setting, the url of the library file it serves and that file's md5
 * (computed when it starts), and serves that file. Without a file, the answer has no sourl and no somd5. */
package channel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChannelServer {
	public static final String API = "/cg_channel/crossgate/server/api/client.php";

	private final HttpServer server;
	private final File library;
	private final String answer;
	public volatile String lastQuery;

	public ChannelServer(File library, int soversion) throws IOException, NoSuchAlgorithmException {
		this.library = library;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String json = "{\"soversion\":" + soversion;
		if (library != null) {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(library.toPath()));
			json += ",\"sourl\":\"http://" + address() + "/" + library.getName() + "\""
					+ ",\"somd5\":\"" + String.format("%032x", new BigInteger(1, md5)) + "\"";
		}
		answer = json + "}";
		server.createContext("/", this::handle);
		server.start();
	}

	/** host:port, for the launcher's server setting. */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] body = null;
		if (path.equals(API) && query != null && query.startsWith("operation=getchannel&")) {
			lastQuery = query;
			body = answer.getBytes("UTF-8");
		} else if (library != null && path.equals("/" + library.getName())) {
			body = Files.readAllBytes(library.toPath());
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
