package standin;

import static standin.StandIn.map;
import static standin.StandIn.result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in server (see StandIn): the plank API at Global.HOST, http://api.plank.example.
 * Sign-in with a session cookie, users by global key, challenge and train records synced per
 * table and the rankings and counts computed from them, collected posts, the upload token. The
 * social screens add their handlers on {@link #HOST} and find the signed-in user with
 * {@link #user(Call)}.
 */
public final class Plank {
    public static final String HOST = "api.plank.example";
    /** The code of a reply that needs a signed-in user (com.echo.plank.util.Constant.UN_LOGIN). */
    public static final int UN_LOGIN = 1000;
    private static final int COLLECTION_PAGE = 20;

    /** A user; password and email are never sent. */
    public static final class User {
        public int id;
        public String global_key;
        public String name;
        public String avatar;
        public String slogan;
        transient String email;
        transient String password;
    }

    public final List<User> users = new CopyOnWriteArrayList<>();
    /** Synced records: user, then table, then the records as sent. */
    private final Map<User, Map<String, List<JsonObject>>> records = new ConcurrentHashMap<>();
    private final Map<User, List<Map<String, Object>>> collections = new ConcurrentHashMap<>();
    private int collected;

    Plank(StandIn server) {
        User user = new User();
        user.id = 1;
        user.global_key = "plank_user";
        user.name = "Plank User";
        user.avatar = "http://cdn.example/avatar-plank_user.png";
        user.slogan = "One more minute";
        user.email = "user@plank.example";
        user.password = "plank123";
        users.add(user);

        server.on("POST", HOST, "/api/login", this::login);
        server.on("GET", HOST, "/api/user/key/*", call -> {
            User found = user(call.arg(0));
            return found == null ? result(1, "no such user") : map("code", 0, "data", found);
        });
        server.on("GET", HOST, "/api/challenge_count", call -> String.valueOf(since("t_challenge", today()).size()));
        server.on("GET", HOST, "/api/train_count", call -> String.valueOf(since("t_train", today()).size()));
        server.on("GET", HOST, "/api/challenge/week/*", call -> rank("t_challenge", week(), call.arg(0)));
        server.on("GET", HOST, "/api/challenge/*", call -> rank("t_challenge", today(), call.arg(0)));
        server.on("GET", HOST, "/api/train/week/*", call -> rank("t_train", week(), call.arg(0)));
        server.on("GET", HOST, "/api/train/*", call -> rank("t_train", today(), call.arg(0)));
        server.on("POST", HOST, "/api/sync/upload", this::upload);
        server.on("GET", HOST, "/api/sync/download/*", this::download);
        server.on("POST", HOST, "/api/post/collect", this::collect);
        server.on("GET", HOST, "/api/post/*", this::collection);
        server.on("GET", HOST, "/api/token", call -> server.media.token());
    }

    /** The user signed in through this call's session cookie (global key, dot, signature), or null. */
    public User user(Call call) {
        String session = String.valueOf(call.cookie("sid"));
        int dot = session.lastIndexOf('.');
        return dot < 0 || !session.substring(dot + 1).equals(Media.sign(session.substring(0, dot))) ? null : user(session.substring(0, dot));
    }

    /** The user with this global key, or null. */
    public User user(String globalKey) {
        for (User user : users) {
            if (user.global_key.equals(globalKey)) {
                return user;
            }
        }
        return null;
    }

    /** Form fields account (global key or email) and password; sets the session cookie. */
    private Object login(Call call) {
        for (User user : users) {
            boolean account = user.global_key.equals(call.param("account")) || user.email.equals(call.param("account"));
            if (account && user.password.equals(call.param("password"))) {
                call.reply("Set-Cookie", "sid=" + user.global_key + "." + Media.sign(user.global_key) + "; Path=/");
                return map("code", 0, "data", user);
            }
        }
        return result(1, "wrong account or password");
    }

    /** Body: the JSON of a SyncRecordList, {table, records: [...]}. */
    private Object upload(Call call) {
        User user = user(call);
        if (user == null) {
            return result(UN_LOGIN, "sign in to sync");
        }
        JsonObject list = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!list.has("table") || !list.has("records")) {
            return result(1, "table and records are needed");
        }
        List<JsonObject> table = table(user, list.get("table").getAsString());
        for (JsonElement record : list.getAsJsonArray("records")) {
            if (!table.contains(record)) {
                table.add(record.getAsJsonObject());
            }
        }
        return map("code", 0, "table", list.get("table").getAsString(), "records", new JsonArray());
    }

    /** The user's newest records of a table, at most ?limit of them. */
    private Object download(Call call) {
        User user = user(call);
        if (user == null) {
            return result(UN_LOGIN, "sign in to sync");
        }
        List<JsonObject> table = table(user, call.arg(0));
        int limit = (int) Math.max(0, Math.min(table.size(), call.number("limit", table.size())));
        return map("code", 0, "table", call.arg(0), "records", table.subList(table.size() - limit, table.size()));
    }

    private List<JsonObject> table(User user, String table) {
        return records.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).computeIfAbsent(table, t -> new CopyOnWriteArrayList<>());
    }

    /** Every user's records of a table that started at from or later, as Record objects. */
    private List<Map<String, Object>> since(String table, long from) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map.Entry<User, Map<String, List<JsonObject>>> entry : records.entrySet()) {
            User user = entry.getKey();
            for (JsonObject record : entry.getValue().getOrDefault(table, new ArrayList<>())) {
                long start = record.get("startMillis").getAsLong();
                if (start >= from) {
                    found.add(map("code", 0, "owner", map("global_key", user.global_key, "name", user.name, "avatar", user.avatar),
                            "startMillis", start, "endMillis", record.get("endMillis").getAsLong()));
                }
            }
        }
        found.sort(Comparator.comparingLong(record -> (long) record.get("startMillis") - (long) record.get("endMillis")));
        return found;
    }

    /** The longest records since from, at most top of them: a RecordList. */
    private Object rank(String table, long from, String top) {
        List<Map<String, Object>> found = since(table, from);
        return map("code", 0, "recordList", found.subList(0, Math.min(found.size(), Integer.parseInt(top))));
    }

    private static long today() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long week() {
        return LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Form fields url, title, date and content of the post to keep. */
    private synchronized Object collect(Call call) {
        User user = user(call);
        if (user == null) {
            return result(UN_LOGIN, "sign in to collect");
        }
        if (call.param("url") == null) {
            return result(1, "url is needed");
        }
        List<Map<String, Object>> posts = collections.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>());
        for (Map<String, Object> post : posts) {
            if (post.get("url").equals(call.param("url"))) {
                return result(0, "already collected");
            }
        }
        posts.add(0, map("id", ++collected, "title", call.param("title"), "date", call.param("date"),
                "content", call.param("content"), "url", call.param("url")));
        return result(0, "collected");
    }

    /** The user's collected posts older than the id in the path, newest first: a PostListInfo. */
    private Object collection(Call call) {
        User user = user(call);
        if (user == null) {
            return map("code", UN_LOGIN, "posts", new JsonArray());
        }
        List<Map<String, Object>> page = new ArrayList<>();
        List<Map<String, Object>> posts = collections.getOrDefault(user, new ArrayList<>());
        for (Map<String, Object> post : posts) {
            if ((int) post.get("id") < Long.parseLong(call.arg(0)) && page.size() < COLLECTION_PAGE) {
                page.add(post);
            }
        }
        return map("code", 0, "posts", page, "pages", (posts.size() + COLLECTION_PAGE - 1) / COLLECTION_PAGE);
    }
}
