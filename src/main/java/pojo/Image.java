package pojo;

import java.io.Serializable;

/**
 * An image of the pager: its address (URL or file path) and its watermark text, if any.
 */
public class Image implements Serializable {
    private String url;
    private String text;

    public Image(String url, String text) {
        this.url = url;
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }
}
