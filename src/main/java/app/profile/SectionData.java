/*
 * Holds a titled section with a subtitle and a list of string entries. getEntries returns the live
 * list, so anything that changes it changes this object too. Title and subtitle stay null until
 * set.
 */
package app.profile;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionData implements Serializable {
    private String title;
    private String subtitle;
    private ArrayList entries = new ArrayList();

    public SectionData() {
    }

    public void addEntry(String entry) {
        // Entries keep insertion order, and duplicates are kept.
        entries.add(entry);
    }

    public ArrayList getEntries() {
        return entries;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
