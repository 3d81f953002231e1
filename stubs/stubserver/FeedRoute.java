// Stand-in for the news feed server's route (feeds, images, article pages), on the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for the news feed server (the feed SDK's HttpCmd.GET_FEEDS). POST /feeds takes a feed
 * request (JSON: f = feed key, g = first card, h = page size) and answers that page of the key's
 * data file, data/feed/KEY.json (404 for a key without one), as {"a":0,"b":[cards]}; urls in the
 * file that start with "/" are answered as urls of this server. It also serves
 * /feed/images/NAME (the feed's placeholder images, and the ad stand-ins' icon and image) and
 * /feed/article?id=ID, a page made of that news item's texts.
 */
class FeedRoute implements HttpHandler {

    private final File dir;

    FeedRoute(File dataDir) {
        dir = new File(dataDir, "feed");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/feed/images/")) {
            File image = new File(dir, "images/" + new File(path).getName());
            send(exchange, image.isFile() ? 200 : 404, "image/png",
                    image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0]);
        } else if (path.equals("/feed/article")) {
            String id = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^id=", "");
            JsonObject item = findItem(id);
            String html = item == null ? null : "<html><body><h1>" + text(item, "b") + "</h1><p><b>"
                    + text(item, "s") + "</b></p><p>" + text(item, "c") + "</p></body></html>";
            send(exchange, html == null ? 404 : 200, "text/html",
                    html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
        } else {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(
                    exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String key = text(request, "f");
            File data = new File(dir, key + ".json");
            if (!key.matches("[\\w.]+") || !data.isFile()) {
                send(exchange, 404, "application/json", new byte[0]);
                return;
            }
            JsonArray cards = read(data);
            int start = request.has("g") ? request.get("g").getAsInt() : 0;
            int size = request.has("h") ? request.get("h").getAsInt() : cards.size();
            JsonArray page = new JsonArray();
            for (int i = Math.max(start, 0); i < Math.min(start + size, cards.size()); i++) {
                page.add(absolute(cards.get(i), base));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("a", 0);
            reply.add("b", page);
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject findItem(String id) throws IOException {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(".json")) {
                for (JsonElement card : read(file)) {
                    for (JsonElement item : card.getAsJsonObject().getAsJsonArray("f")) {
                        if (id.equals(text(item.getAsJsonObject(), "i"))) {
                            return item.getAsJsonObject();
                        }
                    }
                }
            }
        }
        return null;
    }

    private static JsonArray read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + element.getAsString());
        } else if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement child : element.getAsJsonArray()) {
                array.add(absolute(child, base));
            }
            return array;
        } else if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), absolute(entry.getValue(), base));
            }
            return object;
        }
        return element;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
