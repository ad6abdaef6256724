package stubs.msrc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the MSRC CVRF API (https://api.msrc.microsoft.com/cvrf/v3.0) that the agent's CVE
 * worker downloads from: serves the CVRF JSON documents of a folder, each a file <id>.json
 * (e.g. 2024-Jan.json), under any base path, ids matched ignoring case:
 *   <base>/Updates('<id>')  {"value":[{"ID", "Alias", "CurrentReleaseDate", "CvrfUrl"}]} of that document
 *                           (its DocumentTracking.CurrentReleaseDate; CvrfUrl is <base>/document/<id> here)
 *   <base>/document/<id>    the document; 404 when the folder has none.
 * Run: mvn -q compile exec:java -Dexec.mainClass=stubs.msrc.MsrcCvrfServer -Dexec.args="<folder> 8095"
 * and point the agent at it with -Dmsrc.cvrf.url=http://127.0.0.1:8095/cvrf/v3.0
 */
public class MsrcCvrfServer
{
	private static final ObjectMapper JSON = new ObjectMapper();

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8095;
		start(new File(args[0]), port);
		System.out.println("MSRC CVRF stand-in on port " + port + " serving " + args[0]);
	}

	/** Starts the server on the loopback address; port 0 takes a free port (server.getAddress()). */
	public static HttpServer start(File folder, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> serve(folder, exchange));
		server.start();
		return server;
	}

	private static void serve(File folder, HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		int at;
		if ((at = path.indexOf("/Updates('")) >= 0)
		{
			String id = path.substring(at + 10, path.lastIndexOf("')"));
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, at);
			ObjectNode updates = JSON.createObjectNode().put("@odata.context", base + "/$metadata#Updates");
			File file = find(folder, id);
			if (file != null)
			{
				String name = file.getName().replace(".json", "");
				String released = JSON.readTree(file).path("DocumentTracking").path("CurrentReleaseDate").asText();
				updates.putArray("value").addObject().put("ID", name).put("Alias", name)
						.put("CurrentReleaseDate", released.endsWith("Z") ? released : released + "Z")
						.put("CvrfUrl", base + "/document/" + name);
			}
			else
			{
				updates.putArray("value");
			}
			body = JSON.writeValueAsBytes(updates);
		}
		else if ((at = path.indexOf("/document/")) >= 0)
		{
			File file = find(folder, path.substring(at + 10));
			if (file != null) body = Files.readAllBytes(file.toPath());
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			if (body != null) out.write(body);
		}
	}

	private static File find(File folder, String id)
	{
		File[] files = folder.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.getName().equalsIgnoreCase(id + ".json")) return file;
			}
		}
		return null;
	}
}
