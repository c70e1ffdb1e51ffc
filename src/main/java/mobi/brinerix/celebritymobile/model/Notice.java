/*
 * Getter and setter bean for a news item. It is Serializable so NewsDetail can receive it as an
 * intent extra. NewsDetail shows title, source, data and content as text, shares shorUrl, and
 * NewsDetailWeb loads idLink as a URL.
 */
package mobi.brinerix.celebritymobile.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One news item. It travels as an intent extra and is cached as JSON, so it stays Serializable.
 */
public class Notice implements Serializable {
    /**
     * Has only a setter; this class never reads it back.
     */
    private String id;

    private String title;

    private String content;

    /**
     * NewsDetail shows this String as it is in the news_date view, while data2 keeps a Date
     * alongside it.
     */
    private String data;

    private Date data2;

    /**
     * NewsDetailWeb passes this straight to WebView.loadUrl, so it must be a full URL.
     */
    private String idLink;

    private String source;

    /**
     * NewsDetail's share action sends this value as the shared text.
     */
    private String shorUrl;

    public void setId(String id) {
        this.id = id;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Date getData2() {
        return data2;
    }

    public void setData2(Date data2) {
        this.data2 = data2;
    }

    public String getIdLink() {
        return idLink;
    }

    public void setIdLink(String idLink) {
        this.idLink = idLink;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getShorUrl() {
        return shorUrl;
    }

    public void setShorUrl(String shorUrl) {
        this.shorUrl = shorUrl;
    }
}
