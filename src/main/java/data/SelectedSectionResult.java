/*
 * Turns a session form's JSON object into three lists: sections from _embedded.sections, answers
 * from _embedded.responses and attachments from _embedded.attachments, with each Section reading
 * its own _embedded.questions. Parsing is lenient, so a missing object or array leaves the
 * matching list empty rather than failing. The getters hand out the live lists held in the fields,
 * so a caller's changes show in this object. The selected section is never read from JSON; callers
 * set it after fromJson.
 */
package data;

import core.pelviria.utils.FileEntry;

import core.schoox.coaching.coaching_card.Question;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A session's form: its sections (_embedded.sections, each with id, title and its questions),
 * the answers given (_embedded.responses) and the attachments (_embedded.attachments); and the
 * section to show.
 */
public class SelectedSectionResult extends FileEntry {

    private ArrayList<Section> sections = new ArrayList<>();
    private ArrayList responses = new ArrayList();
    private ArrayList attachments = new ArrayList();
    /**
     * Stays 0 until setSelectedSection is called, and nothing here checks it against the size of
     * sections.
     */
    private int selectedSection;

    public static SelectedSectionResult fromJson(JSONObject json) {
        SelectedSectionResult result = new SelectedSectionResult();
        // Set before any parsing, so even the early return below yields a result that FileEntry
        // marks as not enabled.
        result.setEnabled(false);
        JSONObject embedded = json.optJSONObject("_embedded");
        // With no _embedded object all three lists stay empty and selectedSection stays 0.
        if (embedded == null) return result;
        JSONArray sections = embedded.optJSONArray("sections");
        // Testing for null inside the loop condition lets an absent or non-array "sections" value
        // skip the loop, leaving the list empty, without a separate if.
        for (int i = 0; sections != null && i < sections.length(); i++) {
            result.sections.add(Section.fromJson(sections.optJSONObject(i)));
        }
        JSONArray responses = embedded.optJSONArray("responses");
        for (int i = 0; responses != null && i < responses.length(); i++) {
            result.responses.add(FormItemResponse.fromJson(responses.optJSONObject(i)));
        }
        JSONArray attachments = embedded.optJSONArray("attachments");
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            result.attachments.add(Attachment.fromJson(attachments.optJSONObject(i)));
        }
        return result;
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    public ArrayList getResponses() {
        return responses;
    }

    public ArrayList getAttachments() {
        return attachments;
    }

    public int getSelectedSection() {
        return selectedSection;
    }

    public void setSelectedSection(int selectedSection) {
        this.selectedSection = selectedSection;
    }

    /** A form section: id, title and questions (_embedded.questions). */
    public static class Section {
        private int id;
        private String title;
        private final ArrayList questions = new ArrayList();

        /**
         * Missing fields fall back to org.json defaults: id becomes 0 and title becomes "".
         */
        static Section fromJson(JSONObject json) {
            Section section = new Section();
            section.id = json.optInt("id");
            section.title = json.optString("title");
            JSONObject embedded = json.optJSONObject("_embedded");
            // A section without _embedded gets a null array here, which the loop condition turns
            // into an empty question list.
            JSONArray questions = embedded == null ? null : embedded.optJSONArray("questions");
            for (int i = 0; questions != null && i < questions.length(); i++) {
                section.questions.add(Question.fromJson(questions.optJSONObject(i)));
            }
            return section;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public ArrayList getQuestions() {
            return questions;
        }
    }
}
