/*
 * Serializable holder for what postArticle sends. article_id, title, content, cover_image and
 * communities become JSON keys of the same names, while token travels separately in the
 * Authorization header.
 */
package com.quararex.bean;

import org.json.JSONArray;

import java.io.Serializable;

/**
 * What the editor sends for an article or a draft, and the token it is sent with.
 */
public class RichFileDataBean implements Serializable {
    /**
     * Stays 0 unless set, and postArticle sends it as it is.
     */
    private int article_id;
    private String title;
    private String content;
    private String cover_image;
    /**
     * Not part of the JSON body; postArticle puts it in the request header.
     */
    private String token;
    /**
     * Kept as a JSONArray so it can go into the request JSON unchanged.
     */
    private JSONArray communities;

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public JSONArray getCommunities() {
        return communities;
    }

    public void setCommunities(JSONArray communities) {
        this.communities = communities;
    }
}
