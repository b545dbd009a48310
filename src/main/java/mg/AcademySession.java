package mg;

import org.json.JSONObject;

import tickets.ContactForm;

/**
 * What the academy gives the signed-in user's session: the help section and the forms that its
 * topics open (null when the academy has none).
 */
public class AcademySession implements java.io.Serializable {

    private Help help;
    private ContactForm contactForm;
    private AccessibilityForm accessibilityForm;

    /** Reads "help", "contactForm" and "accessibilityForm"; a null session has an empty help section. */
    public static AcademySession fromJson(JSONObject json) {
        AcademySession session = new AcademySession();
        session.help = Help.fromJson(json == null ? null : json.optJSONObject("help"));
        if (json != null && json.optJSONObject("contactForm") != null)
            session.contactForm = ContactForm.fromJson(json.optJSONObject("contactForm"));
        if (json != null && json.optJSONObject("accessibilityForm") != null)
            session.accessibilityForm = new AccessibilityForm();
        return session;
    }

    public Help getHelp() {
        return help;
    }

    public ContactForm getContactForm() {
        return contactForm;
    }

    public AccessibilityForm getAccessibilityForm() {
        return accessibilityForm;
    }
}
