package standin;

import static standin.StandIn.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in server (see StandIn): the WordPress JSON API on the hosts the app names,
 * ?json=get_recent_posts&page=N (newest first, ten a page) and ?json=get_post&post_id=N, answered
 * from the posts it holds. Seed: twelve blog posts (101 to 112) and the pages that the app opens by
 * id: the guide (13), about (207), help (1614) and the plank action descriptions (301 to 305).
 */
public final class WordPress {
    public static final String HOSTS = "blog.example blog-feed.example plank.example guide.example plank-posts.example posts-host.example";
    private static final int PAGE = 10;

    /** The posts, newest first. */
    public final List<Map<String, Object>> posts = new CopyOnWriteArrayList<>();

    WordPress(StandIn server) {
        for (int id = 101; id <= 112; id++) {
            add(id, "post", "Plank tip " + (id - 100), "Hold a straight line from head to heels and breathe evenly. Tip " + (id - 100) + ".");
        }
        add(301, "page", "Standard plank", "Forearms under the shoulders, body straight, belly tight.");
        add(302, "page", "Side plank", "Lie on one side, lift the hips on one forearm and hold them level.");
        add(303, "page", "Reverse plank", "Face up, hands under the shoulders, lift the hips until the body is straight.");
        add(304, "page", "Plank jack", "From a plank, jump the feet apart and back together.");
        add(305, "page", "Crunch", "Lie on your back, knees bent, and curl the shoulders up towards the hips.");
        add(13, "page", "How to train", "Train every day: each set holds the plank for the set time, then rests. Add time as it gets easy.");
        add(207, "page", "About Plank", "Plank helps you train the plank every day, time your challenges and compare them with others.");
        add(1614, "page", "Help", "Sign in to sync your records and see the rankings. Write to us from the about page.");
        server.on("GET", HOSTS, "/", this::answer);
    }

    /** Adds a post or page as the newest one. */
    public void add(int id, String type, String title, String content) {
        // Each post gets a made-up date from its position in the list: the n-th added gets day n,
        // wrapping after 28. The same value is used as modified, where WordPress gives the post's
        // real publication and edit times.
        String date = String.format("2024-01-%02d 08:00:00", 1 + posts.size() % 28);
        // comment_count is fixed at 0 here, while WordPress reports the post's actual comments,
        // and the excerpt repeats the whole content instead of a shortened one.
        posts.add(0, map("id", id, "type", type, "slug", "post-" + id, "url", "http://blog.example/?json=get_post&post_id=" + id,
                "status", "publish", "title", title, "title_plain", title, "content", "<p>" + content + "</p>",
                "excerpt", "<p>" + content + "</p>", "date", date, "modified", date, "comment_count", 0, "comment_status", "open"));
    }

    private Object answer(Call call) {
        if ("get_recent_posts".equals(call.param("json"))) {
            List<Map<String, Object>> recent = new ArrayList<>();
            for (Map<String, Object> post : posts) {
                if (post.get("type").equals("post")) {
                    recent.add(post);
                }
            }
            int page = (int) Math.max(1, call.number("page", 1));
            List<Map<String, Object>> found = recent.subList(Math.min(recent.size(), (page - 1) * PAGE), Math.min(recent.size(), page * PAGE));
            return map("status", "ok", "count", found.size(), "count_total", recent.size(),
                    "pages", (recent.size() + PAGE - 1) / PAGE, "posts", found);
        }
        if ("get_post".equals(call.param("json"))) {
            for (Map<String, Object> post : posts) {
                if (post.get("id").equals((int) call.number("post_id", -1))) {
                    return map("status", "ok", "post", post);
                }
            }
            call.status = 404;
            return map("status", "error", "error", "Not found.");
        }
        call.status = 400;
        return map("status", "error", "error", "Unknown method.");
    }
}
