package standin;

import static standin.StandIn.map;
import static standin.StandIn.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in server (see StandIn): the social feed of the plank API (Plank.HOST). Maopao
 * with their comments, and the notifications that a comment on someone's maopao leaves for its
 * author. Everything starts empty and holds what the signed-in users (Plank.user) post.
 */
public final class Social {
    /** The page size of the feed, as the app reads it: a shorter page is the last. */
    public static final int PAGE = 20;

    private final Plank plank;
    private final List<Map<String, Object>> maopao = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> notifications = new CopyOnWriteArrayList<>();
    private int lastId;

    Social(StandIn server) {
        plank = server.plank;
        String host = Plank.HOST;
        server.on("GET", host, "/api/maopao", this::feed);
        server.on("POST", host, "/api/maopao", this::post);
        server.on("GET", host, "/api/maopao/*", this::detail);
        server.on("POST", host, "/api/maopao/*/comment", this::comment);
        server.on("POST", host, "/api/maopao/*/delete", this::delete);
        server.on("GET", host, "/api/notification", this::notifications);
        server.on("POST", host, "/api/notification/read", this::read);
    }

    /** ?last_id: the page older than that maopao (0: the newest); ?user_id: only that user's. */
    private Object feed(Call call) {
        long before = call.number("last_id", 0);
        long user = call.number("user_id", 0);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> one : maopao) {
            boolean older = before <= 0 || (int) one.get("id") < before;
            if (older && (user <= 0 || (int) one.get("owner_id") == user) && page.size() < PAGE) {
                Map<String, Object> row = new LinkedHashMap<>(one);
                row.remove("comment_list");
                page.add(row);
            }
        }
        return map("code", 0, "data", page);
    }

    /** One maopao with all its comments. */
    private Object detail(Call call) {
        Map<String, Object> one = find(call.arg(0));
        return one == null ? result(1, "no such maopao") : map("code", 0, "data", one);
    }

    /** Form fields content and image (a URL), optionally location and coord ("lat,lng"). */
    private synchronized Object post(Call call) {
        Plank.User user = plank.user(call);
        if (user == null) {
            return result(Plank.UN_LOGIN, "sign in to post");
        }
        String content = text(call.param("content"));
        String image = text(call.param("image"));
        if (content.isEmpty() && image.isEmpty()) {
            return result(1, "content or image is needed");
        }
        Map<String, Object> one = map("id", ++lastId, "content", content, "image", image,
                "location", text(call.param("location")), "coord", text(call.param("coord")),
                "created_at", System.currentTimeMillis(), "owner_id", user.id, "owner", owner(user),
                "comments", 0, "comment_list", new CopyOnWriteArrayList<Map<String, Object>>());
        maopao.add(0, one);
        return map("code", 0, "data", one);
    }

    /** Form field content; the maopao's author is told unless it is the commenter. */
    @SuppressWarnings("unchecked")
    private synchronized Object comment(Call call) {
        Plank.User user = plank.user(call);
        if (user == null) {
            return result(Plank.UN_LOGIN, "sign in to comment");
        }
        Map<String, Object> one = find(call.arg(0));
        String content = text(call.param("content"));
        if (one == null || content.isEmpty()) {
            return result(1, one == null ? "no such maopao" : "content is needed");
        }
        List<Map<String, Object>> comments = (List<Map<String, Object>>) one.get("comment_list");
        Map<String, Object> comment = map("id", ++lastId, "content", content, "created_at", System.currentTimeMillis(),
                "owner_id", user.id, "owner", owner(user));
        comments.add(comment);
        one.put("comments", comments.size());
        int author = (int) one.get("owner_id");
        if (author != user.id) {
            notifications.add(0, map("id", ++lastId, "content", user.name + ": " + content,
                    "created_at", comment.get("created_at"), "owner_id", author, "target_id", one.get("id"),
                    "target_type", "maopao", "type", 1, "status", 0));
        }
        return map("code", 0, "data", comment);
    }

    /** Only the author deletes a maopao. */
    private synchronized Object delete(Call call) {
        Plank.User user = plank.user(call);
        Map<String, Object> one = find(call.arg(0));
        if (user == null) {
            return result(Plank.UN_LOGIN, "sign in to delete");
        }
        if (one == null || (int) one.get("owner_id") != user.id) {
            return result(1, "not your maopao");
        }
        maopao.remove(one);
        return result(0, "deleted");
    }

    /** The signed-in user's notifications, newest first; status 0 is unread. */
    private Object notifications(Call call) {
        Plank.User user = plank.user(call);
        if (user == null) {
            return result(Plank.UN_LOGIN, "sign in to see notifications");
        }
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> notification : notifications) {
            if ((int) notification.get("owner_id") == user.id) {
                mine.add(notification);
            }
        }
        return map("code", 0, "data", mine);
    }

    /** Marks all the signed-in user's notifications read. */
    private Object read(Call call) {
        Plank.User user = plank.user(call);
        if (user == null) {
            return result(Plank.UN_LOGIN, "sign in to see notifications");
        }
        for (Map<String, Object> notification : notifications) {
            if ((int) notification.get("owner_id") == user.id) {
                notification.put("status", 1);
            }
        }
        return result(0, "read");
    }

    private Map<String, Object> find(String id) {
        for (Map<String, Object> one : maopao) {
            if (String.valueOf(one.get("id")).equals(id)) {
                return one;
            }
        }
        return null;
    }

    private static Map<String, Object> owner(Plank.User user) {
        return map("id", user.id, "global_key", user.global_key, "name", user.name, "avatar", user.avatar);
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }
}
