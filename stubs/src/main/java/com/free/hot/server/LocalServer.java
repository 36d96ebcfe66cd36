// The local server that stands in for the app's backend (its API server and SMS service, which
// can't be reached here), on the JDK's com.sun.net.httpserver. Not outside code: it lives in stubs/
// because it stands in for outside servers, and runs both alone (main) and inside tests.
package com.free.hot.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The app's backend on 127.0.0.1: routes by path to the handlers of each area (accounts, config,
 * ...), which answer from what was stored (users, SMS codes) or from the data folder
 * (resources under server/). Each area is a class with register(LocalServer), called in
 * {@link #registerAreas()}.
 */
public class LocalServer {
    /** Port of main when none is given. */
    public static final int DEFAULT_PORT = 8765;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /**
     * The port of the server started last in this JVM. start() takes it again when it is free, so
     * URLs the app built once into static fields stay good from one test to the next.
     */
    private static int lastPort;

    /** One endpoint: answers a request with a JsonElement or a {@link Reply}. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Route> prefixRoutes = new ConcurrentHashMap<>();
    private final Users users = new Users();
    private final SmsCodes smsCodes = new SmsCodes();
    private final UpdateHandlers updates = new UpdateHandlers();
    private HttpServer http;
    private ExecutorService executor;
    private String url;
    private Data data;

    private LocalServer() {
    }

    /** Every area of endpoints, one line each. */
    private void registerAreas() {
        new AccountHandlers().register(this);
        new ConfigHandlers().register(this);
        new BookCityHandlers().register(this);
        new ShelfHandlers().register(this);
        new AdHandlers().register(this);
        new JokeHandlers().register(this);
        new RankingHandlers().register(this);
        new ReaderHandlers().register(this);
        new ReaderCmdHandlers().register(this);
        new ThirdPartyHandlers().register(this);
        new UserHandlers().register(this);
        updates.register(this);
    }

    /** Starts a server on a free port (the last one used in this JVM when it is free). */
    public static LocalServer start() {
        if (lastPort != 0) {
            try {
                return start(lastPort);
            } catch (IllegalStateException e) {
                // taken: any free port
            }
        }
        return start(0);
    }

    /** Starts a server on port (0: any free port). */
    public static LocalServer start(int port) {
        LocalServer server = new LocalServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            throw new IllegalStateException("port " + port + " is taken", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        lastPort = server.http.getAddress().getPort();
        server.url = "http://127.0.0.1:" + lastPort;
        server.data = new Data(server.url);
        server.route("/img/*", request -> Reply.png(png(request.rest())));
        server.registerAreas();
        server.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-server");
            thread.setDaemon(true);
            return thread;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.http.start();
        log("started at " + server.url);
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        log("stopped " + url);
    }

    /** "http://127.0.0.1:PORT". */
    public String url() {
        return url;
    }

    /** The absolute URL of path (which starts with "/") on this server. */
    public String url(String path) {
        return url + path;
    }

    public Data data() {
        return data;
    }

    public Users users() {
        return users;
    }

    public SmsCodes smsCodes() {
        return smsCodes;
    }

    /** The app's newest release (a test may publish another). */
    public UpdateHandlers updates() {
        return updates;
    }

    /** The SMS code sent last to phone, or null (what the user would read on the phone). */
    public String lastSmsCode(String phone) {
        return smsCodes.last(phone);
    }

    /**
     * Adds an endpoint. path is exact, or ends in "/*" to take every path under it
     * ({@link Request#rest()} is the part after the "/"). An exact path wins over a prefix.
     */
    public void route(String path, Route route) {
        if (path.endsWith("/*")) {
            prefixRoutes.put(path.substring(0, path.length() - 1), route);
        } else {
            routes.put(path, route);
        }
    }

    /** {"st":1,"dt":dt}; dt is a JsonElement or any object Gson turns into JSON. */
    public static JsonObject ok(Object dt) {
        JsonObject reply = new JsonObject();
        reply.addProperty("st", 1);
        reply.add("dt", GSON.toJsonTree(dt));
        return reply;
    }

    /** {"st":0,"em":msg,"msg":msg}: account code shows em, joke code msg. */
    public static JsonObject error(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("st", 0);
        reply.addProperty("em", msg);
        reply.addProperty("msg", msg);
        return reply;
    }

    public static Gson gson() {
        return GSON;
    }

    static void log(String message) {
        System.out.println("[server] " + message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            String prefix = "";
            if (route == null) {
                for (Map.Entry<String, Route> entry : prefixRoutes.entrySet()) {
                    if (path.startsWith(entry.getKey()) && entry.getKey().length() > prefix.length()) {
                        prefix = entry.getKey();
                        route = entry.getValue();
                    }
                }
            }
            if (route == null) {
                reply = new Reply(404, Reply.JSON, GSON.toJson(error("no such path: " + path)).getBytes(StandardCharsets.UTF_8));
            } else {
                Object answer = route.handle(new Request(exchange, path.substring(prefix.length())));
                reply = answer instanceof Reply ? (Reply) answer : Reply.json((JsonElement) answer);
            }
            log(exchange.getRequestMethod() + " " + path + " -> " + reply.status);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, Reply.JSON, GSON.toJson(error("server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A 96x96 PNG in one colour picked by name: the covers, avatars and ad images it serves. */
    static byte[] png(String name) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Runs a server until the process is killed. Argument: the port (default 8765). */
    public static void main(String[] args) {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println(server.url());
    }
}
