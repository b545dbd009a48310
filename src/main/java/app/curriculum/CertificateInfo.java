package app.curriculum;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A certificate the user earned in the curriculum: its title, date (UTC) and the PDF's URL.
 */
public class CertificateInfo implements Serializable {

    private String title;
    private String date;
    private String url;

    public static CertificateInfo fromJson(JSONObject json) {
        CertificateInfo certificate = new CertificateInfo();
        certificate.title = json.optString("title", "");
        certificate.date = json.optString("date", "");
        certificate.url = json.optString("url", "");
        return certificate;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }
}
