package tickets;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The academy's contact support form. Type "information" only shows informationText; any other
 * type is a form with a description, the subjects to pick from, whether a file may be attached,
 * and the user's name, email and subject to fill in.
 */
public class ContactForm implements Serializable {

    private String title;
    private String type;
    private String informationText;
    private String description;
    private boolean hasAttachments;
    private ArrayList subjects = new ArrayList();
    private String name;
    private String email;
    private String subject;

    /** Text fields that are missing become "". */
    public static ContactForm fromJson(JSONObject json) {
        ContactForm form = new ContactForm();
        form.title = json.optString("title");
        form.type = json.optString("type");
        form.informationText = json.optString("informationText");
        form.description = json.optString("description");
        form.hasAttachments = json.optBoolean("hasAttachments");
        JSONArray jSubjects = json.optJSONArray("subjects");
        for (int i = 0; jSubjects != null && i < jSubjects.length(); i++) {
            form.subjects.add(SubjectOption.fromJson(jSubjects.optJSONObject(i)));
        }
        form.name = json.optString("name");
        form.email = json.optString("email");
        form.subject = json.optString("subject");
        return form;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getInformationText() {
        return informationText;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasAttachments() {
        return hasAttachments;
    }

    public ArrayList getSubjects() {
        return subjects;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getSubject() {
        return subject;
    }
}
