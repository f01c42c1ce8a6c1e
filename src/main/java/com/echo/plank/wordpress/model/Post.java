/*
 * Holds one post's fields as plain values, with one getter and one setter for each field and no
 * other logic. Field names keep the reply's own snake_case keys, such as title_plain and
 * comment_count, and the getters and setters copy those names. Being Serializable, a whole post
 * can be put into an Intent or Bundle. A field the reply does not fill stays at its Java default:
 * 0 for the ints and null for the Strings.
 */
package com.echo.plank.wordpress.model;

import java.io.Serializable;

/**
 * Model class for WordPress posts, as the JSON API's get_recent_posts and get_post replies hold them
 */
public class Post implements Serializable {
    private int id;
    private String type;
    private String slug;
    private String url;
    private String status;
    private String title;
    private String title_plain;
    private String content;
    private String excerpt;
    /**
     * Dates are kept as the raw strings from the reply and are not parsed into date objects.
     */
    private String date;
    private String modified;
    /**
     * Stays 0 when the reply has no count.
     */
    private int comment_count;
    private String comment_status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_plain() {
        return title_plain;
    }

    public void setTitle_plain(String title_plain) {
        this.title_plain = title_plain;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public String getComment_status() {
        return comment_status;
    }

    public void setComment_status(String comment_status) {
        this.comment_status = comment_status;
    }
}
