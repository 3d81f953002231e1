// Stand-in for the maker's servers that can't be had here (ad config, function config, SSP pings;
// the feed route joins them): one JDK HttpServer answering from the data files under
// stubs/stubserver/data/ by the request's parameters. Tests and the start command run it on a
// free local port and set the system property server.base.url to getBaseUrl().
package stubserver;

import com.eldedor.android.mediation.http.HttpCmd;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** What a route answers to one request: the query parameters and the body. */
    public interface Route {
        Reply handle(Map<String, String> params, String body) throws IOException;
    }

    public static class Reply {
        final int code;
        final String body;

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final File dataDir;
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public StubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/ad/config", configRoute("ad_config"));
        route("/func/config", configRoute("func_config"));
        server.createContext("/feed", new FeedRoute(dataDir));
        route("/ssp", new Route() {
            @Override
            public Reply handle(Map<String, String> params, String body) {
                return new Reply(200, "{\"error_code\":0}");
            }
        });
    }

    /** Starts a server on a free port with the project's data files. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer(new File("stubs/stubserver/data"), 0);
        stub.server.start();
        return stub;
    }

    /**
     * The url of one of the placeholder images this server serves (data/feed/images/NAME) on the
     * app's server base url, for an ad stand-in's image asset; the ad's id goes with it as "ad".
     */
    public static String imageUrl(String name, String adId) {
        return HttpCmd.getBaseUrl() + "/feed/images/" + name + "?ad=" + adId;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request received so far, each as its parameters plus "path". */
    public List<Map<String, String>> getReceived() {
        return received;
    }

    public void route(final String path, final Route route) {
        server.createContext(path, exchange -> {
            Reply reply;
            try {
                Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
                String body = read(exchange.getRequestBody());
                Map<String, String> record = new HashMap<>(params);
                record.put("path", path);
                received.add(record);
                reply = route.handle(params, body);
            } catch (Exception e) {
                reply = new Reply(500, String.valueOf(e));
            }
            send(exchange, reply);
        });
    }

    /**
     * Answers with data/DIR/<ad_space_id>.json, or data/DIR/default.json; 304 when the request's
     * trans_back equals the file's, 404 when there is no file.
     */
    public Route configRoute(final String dir) {
        return new Route() {
            @Override
            public Reply handle(Map<String, String> params, String body) throws IOException {
                File file = new File(new File(dataDir, dir), params.get("ad_space_id") + ".json");
                if (!file.isFile()) {
                    file = new File(new File(dataDir, dir), "default.json");
                }
                if (!file.isFile()) {
                    return new Reply(404, "");
                }
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                JsonObject config = new JsonParser().parse(json).getAsJsonObject();
                JsonElement version = config.get("trans_back");
                if (version != null && version.getAsString().equals(params.get("trans_back"))) {
                    return new Reply(304, "");
                }
                return new Reply(200, json);
            }
        };
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server on the port given (default 8765) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer stub = new StubServer(new File("stubs/stubserver/data"), port);
        stub.server.start();
        System.out.println("StubServer on " + stub.getBaseUrl());
    }
}
