package standin;

import static standin.StandIn.map;

import com.qiniu.android.utils.Etag;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Part of the stand-in server (see StandIn): the media hosts and Qiniu's upload as the
 * qiniu-android-sdk reaches it from a token (zone query at uc.qbox.me, form upload at
 * upload.qiniup.com, upload log at uplog.qbox.me). One bucket backs every media host: a path
 * answers with the file uploaded under that key, else with a small plain file made from its name
 * (an image of one colour for png, jpg and gif, a line of text for audio and video).
 */
public final class Media {
    public static final String HOSTS = "plank-media.example gif-host.example cdn.example uploads.example media.trainer.example";
    public static final String ACCESS_KEY = "standin-access-key";
    public static final String BUCKET = "standin";
    private static final String UP_HOST = "upload.qiniup.com";
    private static final byte[] SECRET = "standin-secret-key".getBytes(StandardCharsets.UTF_8);

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();

    Media(StandIn server) {
        server.on("GET", HOSTS, "/**", call -> {
            byte[] file = file(call.arg(0));
            if (file == null) {
                call.status = 404;
                return "no such file";
            }
            return file;
        });
        server.on("GET", "uc.qbox.me", "/v2/query", call -> {
            if (!ACCESS_KEY.equals(call.param("ak")) || !BUCKET.equals(call.param("bucket"))) {
                call.status = 631;
                return map("error", "no such bucket");
            }
            Map<String, Object> hosts = map("main", new String[]{UP_HOST});
            return map("ttl", 86400, "up", map("acc", hosts, "src", hosts, "old_acc", hosts, "old_src", hosts));
        });
        server.on("POST", UP_HOST, "/", this::upload);
        server.on("POST", "uplog.qbox.me", "/log/3", call -> "");
    }

    /** An upload token for the bucket, valid for an hour: access key, signature, put policy. */
    public String token() {
        String policy = StandIn.GSON.toJson(map("scope", BUCKET, "deadline", System.currentTimeMillis() / 1000 + 3600));
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** The URL that serves name on the workout media host. */
    public String url(String name) {
        return "http://media.trainer.example/" + name;
    }

    /** Qiniu's Etag of what a media path serves, or "" when it serves nothing. */
    public String etag(String name) {
        byte[] file = file(name);
        return file == null ? "" : Etag.data(file);
    }

    /** The uploaded file under key, else the plain file made for that name, else null. */
    public byte[] file(String key) {
        byte[] file = files.get(key);
        if (file != null) {
            return file;
        }
        String type = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
        if (type.matches("mp3|mp4|m4a|aac|wav|ogg")) {
            return ("stand-in media file " + key + "\n").getBytes(StandardCharsets.UTF_8);
        }
        if (!type.matches("png|jpg|jpeg|gif")) {
            return null;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.45f, 0.95f));
        graphics.fillRect(0, 0, 64, 64);
        graphics.setColor(Color.DARK_GRAY);
        graphics.fillOval(16, 16, 32, 32);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, type.equals("jpg") ? "jpeg" : type, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private Object upload(Call call) {
        Map<String, byte[]> parts = multipart(call);
        call.reply("X-Reqid", "standin-" + requests.incrementAndGet());
        String scope = scope(text(parts.get("token")));
        byte[] data = parts.get("file");
        if (scope == null) {
            call.status = 401;
            return map("error", "bad token");
        }
        if (data == null) {
            call.status = 400;
            return map("error", "file is empty");
        }
        String hash = Etag.data(data);
        String key = parts.containsKey("key") ? text(parts.get("key")) : hash;
        if (!scope.equals(BUCKET) && !scope.equals(BUCKET + ":" + key)) {
            call.status = 401;
            return map("error", "key does not match scope");
        }
        byte[] old = files.putIfAbsent(key, data);
        if (old != null && !Arrays.equals(old, data)) {
            call.status = 614;
            return map("error", "file exists");
        }
        return map("key", key, "hash", hash);
    }

    /** The scope of a token this server signed and that has not expired, else null. */
    private String scope(String token) {
        String[] parts = String.valueOf(token).split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(sign(parts[2]))) {
            return null;
        }
        Map<?, ?> policy = StandIn.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8), Map.class);
        Object deadline = policy.get("deadline");
        boolean valid = deadline instanceof Number && ((Number) deadline).longValue() > System.currentTimeMillis() / 1000;
        return valid ? String.valueOf(policy.get("scope")) : null;
    }

    /** The signature of text with the stand-in's secret (Qiniu tokens, session cookies). */
    static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(call.header("Content-Type"));
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(call.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher matcher = name.matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
            if (matcher.find() && part.endsWith("\r\n")) {
                parts.put(matcher.group(1), part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
