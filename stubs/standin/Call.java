package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stand-in server (see StandIn): its host, path arguments, query and form
 * parameters, body and cookies, and the status and headers of the reply.
 */
public final class Call {
    public final String method;
    public final String host;
    public final byte[] body;
    /** Status of the reply, 200 unless a handler sets another. */
    public int status = 200;

    private final HttpExchange exchange;
    private final List<String> args;
    private final Map<String, String> params = new HashMap<>();

    Call(HttpExchange exchange, String host, List<String> args) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.host = host;
        this.args = args;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        body = out.toByteArray();
        parse(exchange.getRequestURI().getRawQuery());
        if (String.valueOf(header("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            params.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** The text that the i-th wildcard of the handler's path matched. */
    public String arg(int i) {
        return args.get(i);
    }

    /** A query or form parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** A whole-number parameter, or fallback when it is absent or no number. */
    public long number(String name, long fallback) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Sets a header of the reply. */
    public void reply(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
    }

    /** The value of a request cookie, or null. */
    public String cookie(String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair[0].equals(name) && pair.length == 2) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }
}
