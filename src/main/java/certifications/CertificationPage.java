/*
 * Holds one certifications section parsed from JSON. An optional showMore object supplies a title
 * and a link, and an optional data array is turned into Certification items through
 * Certification.parseList. It extends Section, from which the fragment reads the page title.
 */
package certifications;

import sections.Section;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CertificationPage extends Section {
    /**
     * Starts as an empty list so that getCertifications returns a usable list when the JSON has no
     * data array; parseList does not return null either.
     */
    private List certifications = new ArrayList();

    private String showMoreTitle;
    private boolean hasShowMore;
    private String showMoreUrl;

    public static CertificationPage parse(String object) {
        if (object == null) {
            return null;
        }

        CertificationPage page = new CertificationPage();
        try {
            JSONObject o = new JSONObject(object);

            // hasShowMore becomes true only when showMore is an object; a missing title or url
            // inside it reads as an empty string.
            if (o.optJSONObject("showMore") != null) {
                page.setHasShowMore(true);
                page.setShowMoreTitle(o.optJSONObject("showMore").optString("title"));
                page.setShowMoreUrl(o.optJSONObject("showMore").optString("url"));
                page.setHasShowMore(true);
            }

            if (o.optJSONArray("data") != null) {
                // The array is written back to text because parseList accepts a string.
                page.setCertifications(Certification.parseList(o.optJSONArray("data").toString()));
            }

            return page;
        } catch (Exception e) {
        }

        // Null input and invalid JSON both give null, and the exception is discarded.
        return null;
    }

    public List getCertifications() {
        return certifications;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public boolean hasShowMore() {
        return hasShowMore;
    }

    public void setCertifications(List certifications) {
        this.certifications = certifications;
    }

    public void setHasShowMore(boolean hasShowMore) {
        this.hasShowMore = hasShowMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }
}
