package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls, which cannot be reached here (issue 7): the plank API,
 * the WordPress JSON API hosts, the workout API, the media hosts and Qiniu's upload. One
 * in-process server listens on 127.0.0.1 port 80 (http) and 443 (https) and tells the hosts apart
 * by the Host header. The JVM resolves the app's host names to this machine through
 * -Djdk.net.hosts.file and trusts the key in -Djavax.net.ssl.keyStore through
 * -Djavax.net.ssl.trustStore; pom.xml generates both files and sets these properties for the tests.
 * State lives in memory: every answer is computed from the seed data of each part and what the
 * app sent. Parts add their handlers with {@link #on}.
 */
public final class StandIn {

    /** Answers one request. A String is sent as text, a byte[] as is, anything else as JSON. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StandIn running;

    private final List<Object[]> routes = new CopyOnWriteArrayList<>();
    /** Each request received, in order, as method, host and path with its query: "GET host/path?query". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    public final Media media = new Media(this);
    public final Plank plank = new Plank(this);
    public final WordPress wordPress = new WordPress(this);
    public final Workout workout = new Workout(this);
    public final Social social = new Social(this);

    private StandIn() {
    }

    /** Starts the server unless it runs already, and returns it. */
    public static synchronized StandIn start() throws IOException {
        if (running == null) {
            StandIn server = new StandIn();
            server.listen();
            running = server;
        }
        return running;
    }

    /** The running server, or null. */
    public static synchronized StandIn get() {
        return running;
    }

    /** Stops the server and drops its state. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running = null;
        }
    }

    /**
     * Adds a handler. hosts is a space-separated list of host names; in path, "*" matches one
     * segment and a final "**" the rest, both read back through {@link Call#arg}. The first
     * matching handler in the order added answers.
     */
    public void on(String method, String hosts, String path, Handler handler) {
        for (String host : hosts.split(" ")) {
            routes.add(new Object[]{method, host, path.split("/"), handler});
        }
    }

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "standin");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private static SSLContext sslContext() throws IOException {
        try {
            char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("no key for https in -Djavax.net.ssl.keyStore", e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        received.add(exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        Handler handler = null;
        List<String> args = null;
        for (Object[] route : routes) {
            args = match((String[]) route[2], path);
            if (args != null && route[0].equals(exchange.getRequestMethod()) && route[1].equals(host)) {
                handler = (Handler) route[3];
                break;
            }
        }
        Call call = new Call(exchange, host, args);
        Object reply;
        try {
            if (handler == null) {
                call.status = 404;
                reply = "no such address: " + call.method + " " + host + exchange.getRequestURI();
            } else {
                reply = handler.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            call.status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes;
        String type;
        if (reply instanceof byte[]) {
            bytes = (byte[]) reply;
            type = "application/octet-stream";
        } else if (reply instanceof String) {
            bytes = ((String) reply).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(call.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The segments that the wildcards of pattern matched, or null when path does not match. */
    private static List<String> match(String[] pattern, String[] path) {
        List<String> args = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("**")) {
                args.add(Call.decode(String.join("/", Arrays.copyOfRange(path, Math.min(i, path.length), path.length))));
                return args;
            }
            if (i >= path.length) {
                return null;
            }
            if (pattern[i].equals("*")) {
                args.add(Call.decode(path[i]));
            } else if (!pattern[i].equals(path[i])) {
                return null;
            }
        }
        return pattern.length == path.length ? args : null;
    }

    /** A JSON object from alternating keys and values. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The reply {code, msg} that the app's clients read as a result. */
    public static Map<String, Object> result(int code, String msg) {
        return map("code", code, "msg", msg);
    }
}
