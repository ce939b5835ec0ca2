/*
 * Stand-in for the back-office server, which cannot be had here; written from the app's calls.
 * The HTTP side: the 22 routes the app calls under /api (ApiDestination, HttpManager, MainService,
 * DataInserter, ImageManager), with the headers, envelope and raw bodies the app reads.
 * It answers nothing else: not the licence hosts, not the time host.
 *
 * Start: java -cp <classes>:<gson.jar> mplusserver.Server [port] [seed.json]
 * In a test: Server server = Server.start(0); ... server.port() ... server.stop();
 */
package mplusserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server {
    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final boolean log;

    private Server(int port, File seed, boolean log) throws IOException {
        this.store = new Store(seed);
        this.log = log;
        this.http = HttpServer.create(new InetSocketAddress(port), 0);
        this.executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    /** Starts on the given port (0 = any free port) with the seed beside the sources. */
    public static Server start(int port) throws IOException {
        return new Server(port, defaultSeed(), false);
    }

    public static Server start(int port, File seed) throws IOException {
        return new Server(port, seed, false);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port] [seed file]. Port defaults to -Dmplus.port or 8080, seed to -Dmplus.seed or stubs/server/data/seed.json. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("mplus.port", 8080);
        File seed = args.length > 1 ? new File(args[1]) : defaultSeed();
        Server server = new Server(port, seed, true);
        System.out.println("Back-office stand-in listening on port " + server.port() + " (seed " + seed.getPath() + ")");
    }

    static File defaultSeed() {
        String property = System.getProperty("mplus.seed");
        if (property != null) return new File(property);
        File relative = new File("stubs/server/data/seed.json");
        if (relative.isFile()) return relative;
        try {
            File dir = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/server/data/seed.json");
                if (candidate.isFile()) return candidate;
            }
        } catch (Exception ignored) {
        }
        return relative;
    }

    // ---------------------------------------------------------------- routing

    private void route(HttpExchange exchange) throws IOException {
        List<String> path = segments(exchange.getRequestURI().getRawPath());
        byte[] body = readAll(exchange.getRequestBody());
        if (path.size() < 3 || !path.get(0).equalsIgnoreCase("api")) {
            notFound(exchange);
            return;
        }
        String route = (path.get(1) + "/" + path.get(2)).toLowerCase(Locale.ROOT);
        List<String> args = path.subList(3, path.size());
        boolean post = exchange.getRequestMethod().equalsIgnoreCase("POST");
        String key = exchange.getRequestHeaders().getFirst("key");

        if (route.equals("image/download") && !post && args.size() == 1) {
            image(exchange, args.get(0));
            return;
        }
        if (!post && args.size() == 1 && (route.equals("core/exportdata") || route.equals("core/getsettings")
                || route.equals("core/getexitfromsystem") || route.equals("core/getsystemblockedvalue")
                || route.equals("print/getprintformats"))) {
            String agent = args.get(0);
            String refused = refuse(agent, key);
            if (refused != null) {
                envelope(exchange, false, "", refused);
            } else if (route.equals("core/exportdata")) {
                envelope(exchange, true, store.export(agent).toString(), null);
            } else if (route.equals("core/getsettings")) {
                envelope(exchange, true, store.settings(agent).toString(), null);
            } else if (route.equals("core/getexitfromsystem")) {
                envelope(exchange, true, String.valueOf(store.exitFlag(agent)), null);
            } else if (route.equals("core/getsystemblockedvalue")) {
                envelope(exchange, true, String.valueOf(store.blockedFlag(agent)), null);
            } else {
                envelope(exchange, true, store.printFormats().toString(), null);
            }
            return;
        }
        if (!post && route.equals("core/getproducts") && args.size() == 1) {
            if (refuse(args.get(0), key) != null) raw(exchange, 401, "[]");
            else raw(exchange, 200, store.productRows(args.get(0)).toString());
            return;
        }
        if (!post && route.equals("core/getclientextra") && args.size() == 3) {
            String agent = headerAgent(exchange);
            JsonObject client = store.clientByCode(args.get(0));
            if (agent.isEmpty() && client != null) agent = Store.str(client, "a");
            if (refuse(agent, key) != null) raw(exchange, 401, "[]");
            else raw(exchange, 200, store.statement(args.get(0), args.get(1), args.get(2)).toString());
            return;
        }
        if (!post && route.equals("core/getclientextraline") && args.size() == 1) {
            String agent = headerAgent(exchange);
            JsonObject doc = store.document(args.get(0));
            if (agent.isEmpty() && doc != null) agent = Store.str(doc, "_agent");
            if (refuse(agent, key) != null) raw(exchange, 401, "[]");
            else raw(exchange, 200, store.statementLines(args.get(0)).toString());
            return;
        }
        if (post && route.equals("auth/getauthorizationkey") && args.size() == 1) {
            // How an agent gets its key: any seed agent is answered, whatever key the app still holds.
            if (store.agent(args.get(0)) == null) envelope(exchange, false, "", "Unknown agent: " + args.get(0));
            else envelope(exchange, true, store.issueKey(args.get(0)), null);
            return;
        }
        if (post && route.equals("core/addquestionanswerwithphoto") && args.isEmpty()) {
            photoAnswer(exchange, body, key);
            return;
        }
        if (post && args.isEmpty() && (route.startsWith("core/add") || route.equals("report/getreport")
                || route.equals("auth/registertoken") || route.equals("location/savecoordinates"))) {
            JsonObject json;
            try {
                json = JsonParser.parseString(text(body)).getAsJsonObject();
            } catch (RuntimeException e) {
                envelope(exchange, false, "", "Unreadable request body");
                return;
            }
            String agent = headerAgent(exchange);
            if (agent.isEmpty()) agent = Store.str(json, "AgentCode");
            if (agent.isEmpty()) agent = Store.str(json, "agentCode");
            String refused = refuse(agent, key);
            if (refused != null) {
                envelope(exchange, false, "", refused);
                return;
            }
            posted(exchange, route, agent, json);
            return;
        }
        notFound(exchange);
    }

    private void posted(HttpExchange exchange, String route, String agent, JsonObject json) throws IOException {
        if (route.equals("report/getreport")) {
            JsonObject parameters = json.has("parameterValues") && json.get("parameterValues").isJsonObject()
                    ? json.getAsJsonObject("parameterValues") : new JsonObject();
            try {
                envelope(exchange, true, store.report(agent, Store.str(json, "name"), parameters).toString(), null);
            } catch (IllegalArgumentException e) {
                envelope(exchange, false, "", e.getMessage());
            }
        } else if (route.equals("auth/registertoken")) {
            store.registerToken(agent, json);
            envelope(exchange, true, "true", null);
        } else if (route.equals("location/savecoordinates")) {
            String clientCode = Store.str(json, "clientCode");
            if (store.saveCoordinate(clientCode, Store.str(json, "latitude"), Store.str(json, "longitude")))
                envelope(exchange, true, "true", null);
            else
                envelope(exchange, false, "", "Unknown client: " + clientCode);
        } else if (route.equals("core/addcash")) {
            JsonArray list = list(json, "Cashes");
            envelope(exchange, list != null, list == null ? "" : String.valueOf(store.postCashes(agent, list)),
                    list == null ? "No cash list in the request" : null);
        } else if (route.equals("core/addquestionanswer")) {
            JsonArray list = list(json, "QuestionAnswers");
            envelope(exchange, list != null, list == null ? "" : String.valueOf(store.postAnswers(agent, list)),
                    list == null ? "No answer list in the request" : null);
        } else {
            int trCode = route.equals("core/addsale") ? 8 : route.equals("core/addorder") ? 6
                    : route.equals("core/addarrival") ? 3 : route.equals("core/addmove") ? 25
                    : route.equals("core/addvisit") ? 10 : route.equals("core/addcounting") ? 11 : -1;
            if (trCode < 0) {
                notFound(exchange);
                return;
            }
            JsonArray list = list(json, "Invoices");
            envelope(exchange, list != null, list == null ? "" : String.valueOf(store.postInvoices(agent, trCode, list)),
                    list == null ? "No document list in the request" : null);
        }
    }

    private void photoAnswer(HttpExchange exchange, byte[] body, String key) throws IOException {
        String agent = headerAgent(exchange);
        String refused = refuse(agent, key);
        if (refused != null) {
            envelope(exchange, false, "", refused);
            return;
        }
        String guid = header(exchange, "guid");
        if (guid.isEmpty()) {
            envelope(exchange, false, "", "No guid header");
            return;
        }
        store.postPhotoAnswer(agent, guid, toLong(header(exchange, "questionId")), header(exchange, "answer"),
                header(exchange, "date"), header(exchange, "clientCode"), toLong(header(exchange, "variantId")), body);
        envelope(exchange, true, "1", null);
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        File file = store.image(name);
        if (file == null) {
            notFound(exchange);
            return;
        }
        String type = file.getName().toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg";
        send(exchange, 200, type, readAll(new FileInputStream(file)));
    }

    /** Null when the agent exists and the key is one it may use, else the message for the app. */
    private String refuse(String agent, String key) {
        if (store.agent(agent) == null) return "Unknown agent: " + agent;
        if (!store.keyAccepted(agent, key)) return "Authorization failed for agent " + agent;
        return null;
    }

    // ---------------------------------------------------------------- wire helpers

    /** The list of a Sending* envelope: the expected key, another spelling of it, or the one array in it. */
    private static JsonArray list(JsonObject json, String key) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && e.getValue().isJsonArray()) return e.getValue().getAsJsonArray();
        }
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getValue().isJsonArray()) return e.getValue().getAsJsonArray();
        }
        return null;
    }

    private void envelope(HttpExchange exchange, boolean succeeded, String data, String failure) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("isSucceed", succeeded);
        o.addProperty("data", data);
        JsonArray failures = new JsonArray();
        if (failure != null) failures.add(failure);
        o.add("failureResult", failures);
        raw(exchange, 200, o.toString());
    }

    private void raw(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        if (log) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String headerAgent(HttpExchange exchange) {
        return header(exchange, "agentCode");
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Path segments, each percent-decoded ("+" kept as is). */
    static List<String> segments(String rawPath) {
        List<String> list = new ArrayList<String>();
        for (String segment : rawPath.split("/")) {
            if (segment.isEmpty()) continue;
            try {
                list.add(URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8"));
            } catch (Exception e) {
                list.add(segment);
            }
        }
        return list;
    }

    /** The app writes JSON bodies as UTF-8, as its header says; a body with a byte-order mark (UTF-16 or UTF-8) is read too. */
    static String text(byte[] body) {
        if (body.length >= 2 && (body[0] & 0xFF) == 0xFE && (body[1] & 0xFF) == 0xFF)
            return new String(body, 2, body.length - 2, Charset.forName("UTF-16BE"));
        if (body.length >= 2 && (body[0] & 0xFF) == 0xFF && (body[1] & 0xFF) == 0xFE)
            return new String(body, 2, body.length - 2, Charset.forName("UTF-16LE"));
        if (body.length >= 3 && (body[0] & 0xFF) == 0xEF && (body[1] & 0xFF) == 0xBB && (body[2] & 0xFF) == 0xBF)
            return new String(body, 3, body.length - 3, StandardCharsets.UTF_8);
        return new String(body, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
