package mobi.brinerix.celebritymobile.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One video. It travels as an intent extra and is cached as JSON, so it stays Serializable.
 */
public class Video implements Serializable {
    private String idLink;

    private String title;

    private String data;

    private Date data2;

    public String getIdLink() {
        return idLink;
    }

    public void setIdLink(String idLink) {
        this.idLink = idLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
}
