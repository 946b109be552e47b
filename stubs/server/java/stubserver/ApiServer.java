// Stand-in for the app's API server (test stub): HTTP front end on 127.0.0.1, JDK HttpServer + gson only.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's API paths (see Handlers) with ServerData-shaped replies ({"status","msg",
 * "fields"}), decoding each request body and encoding each reply the way the app's HttpApiClient
 * does, and serves the line rule templates at rules/&lt;name&gt; as plain text.
 * <pre>
 *   ApiServer server = ApiServer.start(0);   // port 0 = any free port
 *   String host = server.baseUrl();         // "http://127.0.0.1:&lt;port&gt;/"
 *   server.setLinePort(1, fakeLinePort);
 *   server.stop();
 * </pre>
 */
public final class ApiServer {

    /** One API path. Throw {@link Fail} for an error status. */
    public interface Handler {
        Reply handle(Request request);
    }

    /** A decoded request: its path, the flat params object and the base URL it was sent to. */
    public static final class Request {
        public final String path;
        public final JsonObject params;
        public final String baseUrl;

        Request(String path, JsonObject params, String baseUrl) {
            this.path = path;
            this.params = params;
            this.baseUrl = baseUrl;
        }

        public boolean has(String name) {
            JsonElement e = params.get(name);
            return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isEmpty());
        }

        public JsonElement get(String name) {
            return has(name) ? params.get(name) : null;
        }

        public String str(String name) {
            JsonElement e = get(name);
            return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public long num(String name, long dflt) {
            try {
                return has(name) ? (long) Double.parseDouble(str(name)) : dflt;
            } catch (NumberFormatException e) {
                throw new Fail(-7, "bad parameter " + name);
            }
        }
    }

    /** The reply object, serialized as the app's ServerData. */
    public static final class Reply {
        final int status;
        final String msg;
        final Object fields;

        public Reply(int status, String msg, Object fields) {
            this.status = status;
            this.msg = msg;
            this.fields = fields;
        }

        public static Reply ok(Object fields) {
            return new Reply(1, "success", fields);
        }
    }

    /** Ends a handler with this status and message (no fields). */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        public Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerState state;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    private ApiServer(HttpServer http, ServerState state) {
        this.http = http;
        this.state = state;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api-server");
            t.setDaemon(true);
            return t;
        });
        new Handlers(state).register(this);
        new FindHandlers(state).register(this);
        new PayHandlers(state).register(this);
        new ShopHandlers(state).register(this);
        new MineHandlers(state).register(this);
        new AccountHandlers(state).register(this);
        new AdHandlers(state).register(this);
        new NetTestHandlers(state).register(this);
        new ShareHandlers(state).register(this);
        http.createContext("/", this::exchange);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = choose) with the data files found by {@link #findDataDir()}. */
    public static ApiServer start(int port) {
        return start(port, findDataDir());
    }

    public static ApiServer start(int port, File dataDir) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ApiServer server = new ApiServer(http, new ServerState(dataDir));
            log("started at " + server.baseUrl() + " with data from " + dataDir);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** System property "stubserver.data", else stubs/server/data under the working directory or a parent of it. */
    public static File findDataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) {
            return new File(prop);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/server/data");
            if (new File(candidate, "accounts.json").isFile()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstubserver.data=<dir>");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public ServerState state() {
        return state;
    }

    /** Adds or replaces the handler of an API path such as "v4/coupon/list.do". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler registered for a path so far, or null (lets a later handler pass requests on). */
    public Handler handler(String path) {
        return routes.get(path);
    }

    /** Serves a path prefix such as "ad/img/" with its own handler, beside the API paths (images, pages). */
    public void context(String prefix, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext("/" + prefix, handler);
    }

    public void setLinePort(int lineId, int port) {
        state.setLinePort(lineId, port);
    }

    public void setAllLinePorts(int port) {
        state.setAllLinePorts(port);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        log("stopped " + baseUrl());
    }

    /** Prints one line with the "[server]" prefix. */
    public static void log(String text) {
        System.out.println("[server] " + text);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("rules/")) {
                File file = new File(new File(state.dataDir, "rules"), path.substring("rules/".length()));
                if (path.contains("..") || !file.isFile()) {
                    send(ex, 404, "not found");
                } else {
                    send(ex, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                log(ex.getRequestMethod() + " " + path + " -> 404");
                send(ex, 404, "not found");
                return;
            }
            boolean gzip = ex.getRequestURI().toString().contains("?gzip");
            String body = read(ex.getRequestBody()).trim();
            JsonObject params = null;
            int encrypt = 1;
            if (body.isEmpty()) {
                params = new JsonObject();
            } else {
                // The app's HttpApiClient encrypts with type 1; a body posted with type 0 (plain) is accepted too.
                for (int type : new int[]{1, 0}) {
                    params = parseObject(BodyCodec.decodeBody(body, gzip, type));
                    if (params != null) {
                        encrypt = type;
                        break;
                    }
                }
            }
            if (params == null) {
                log(path + " -> 400 (body not in the app's encoding)");
                send(ex, 400, "bad body");
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Reply reply;
            try {
                reply = handler.handle(new Request(path, params, host == null ? baseUrl() : "http://" + host + "/"));
            } catch (Fail f) {
                reply = new Reply(f.status, f.getMessage(), null);
            }
            log(path + " -> status " + reply.status + (reply.status == 1 ? "" : " (" + reply.msg + ")"));
            send(ex, 200, BodyCodec.encodeBody(GSON.toJson(reply), gzip, encrypt));
        } catch (RuntimeException e) {
            log("error: " + e);
            e.printStackTrace(System.out);
            send(ex, 500, "server error");
        } finally {
            ex.close();
        }
    }

    private static JsonObject parseObject(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts the server (optional first argument: port, default 0), prints its base URL and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }
}
