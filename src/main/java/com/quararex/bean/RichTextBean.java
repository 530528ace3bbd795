/*
 * Serializable record of a published article: author details, title, cover, publish time, content,
 * counters and flags. The class only has setters, so values can be put in but not read back
 * through its own methods. Unset ints stay 0, booleans false and strings null.
 */
package com.quararex.bean;

import java.io.Serializable;

/**
 * A published article as the server answers it.
 */
public class RichTextBean implements Serializable {
    /**
     * The article id is an int, while author_id below is a String.
     */
    private int id;
    private String author_id;
    private String author_name;
    private String author_picture;
    private String department;
    private String title;
    private String cover_image;
    /**
     * Kept as the text it arrives in; nothing here parses it into a date.
     */
    private String publish_time;
    private String content;
    /**
     * The counters are plain ints with no range checks; a negative value is stored as given.
     */
    private int comment_count;
    private int like_count;
    private boolean has_liked;
    private int visit_count;
    private int collection_count;
    private boolean has_collected;
    private int word_count;
    /**
     * A single String rather than a list of comment objects.
     */
    private String comments;

    public void setId(int id) {
        this.id = id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public void setAuthor_picture(String author_picture) {
        this.author_picture = author_picture;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }

    public void setVisit_count(int visit_count) {
        this.visit_count = visit_count;
    }

    public void setCollection_count(int collection_count) {
        this.collection_count = collection_count;
    }

    public void setHas_collected(boolean has_collected) {
        this.has_collected = has_collected;
    }

    public void setWord_count(int word_count) {
        this.word_count = word_count;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
