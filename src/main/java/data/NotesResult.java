/*
 * Parses a notes reply into an ordered list of Note values and an optional PDF link. fromJson
 * walks _embedded.notes and reads _actions.downloadPdf, and the getters expose the results. A
 * missing _embedded or _actions wrapper gives an empty list or a null link rather than an
 * exception.
 */
package data;

import core.pelviria.utils.FileEntry;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A session's notes (_embedded.notes, each with id, text and creationTime, as the notes link is
 * asked for them) and the link of their PDF (_actions.downloadPdf.url).
 */
public class NotesResult extends FileEntry {

    /**
     * Starts empty and is returned itself by getNotes, so callers see and can change this very
     * list.
     */
    private ArrayList<Note> notes = new ArrayList<>();
    private String downloadUrl;

    public static NotesResult fromJson(JSONObject json) {
        NotesResult result = new NotesResult();
        result.setEnabled(false);
        JSONObject embedded = json.optJSONObject("_embedded");
        JSONArray notes = embedded == null ? null : embedded.optJSONArray("notes");
        // The null check sits in the loop condition, so an absent notes array skips the loop.
        for (int i = 0; notes != null && i < notes.length(); i++) {
            JSONObject note = notes.optJSONObject(i);
            // Keys missing from a note become 0 or an empty string, in the order the array lists
            // them.
            result.notes.add(new Note(note.optLong("id"), note.optString("text"), note.optString("creationTime")));
        }
        JSONObject actions = json.optJSONObject("_actions");
        JSONObject download = actions == null ? null : actions.optJSONObject("downloadPdf");
        // downloadUrl stays null when the action is absent, but becomes "" when the action has no
        // url.
        if (download != null) result.downloadUrl = download.optString("url");
        return result;
    }

    public ArrayList<Note> getNotes() {
        return notes;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public static class Note implements Serializable {
        private final long id;
        private final String text;
        private final String creationTime;

        Note(long id, String text, String creationTime) {
            this.id = id;
            this.text = text;
            this.creationTime = creationTime;
        }

        public long getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getCreationTime() {
            return creationTime;
        }
    }
}
