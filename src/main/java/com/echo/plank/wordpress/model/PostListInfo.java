package com.echo.plank.wordpress.model;

import java.util.List;

/**
 * A reply of the WordPress JSON API: get_recent_posts fills posts and pages (the page count),
 * get_post fills post.
 */
public class PostListInfo {
    private int pages;
    private List<Post> posts;
    private Post post;

    public int getPages() {
        return pages;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public Post getPost() {
        return post;
    }
}
