/*
 * Serializable holder for a fetched draft with an int id, a title, HTML content and a cover image
 * URL. Title and content can only be set, while id and cover image can be both set and read.
 */
package com.quararex.bean;

import java.io.Serializable;

/**
 * A fetched article draft: its id, title, HTML content and cover image URL.
 */
public class RichDraftBean implements Serializable {
    private int id;
    private String title;
    private String content;
    private String cover_image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }
}
