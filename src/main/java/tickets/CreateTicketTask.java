package tickets;

import org.json.JSONObject;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

/**
 * Files a support ticket: POST api/v2/tickets with the form's fields as JSON. It carries the
 * user's token when signed in, so the login screen's form can send it too.
 */
public class CreateTicketTask extends HttpHelper.JsonCallbackTask {

    private final JSONObject body = new JSONObject();

    /** ref is the attached file's key: "" when none is attached, null when the form takes no files. */
    public CreateTicketTask(String ref, String email, String message, String name, String origin, long academyId,
                            String subject, HttpHelper.ResponseCallback callback) {
        super(callback);
        try {
            body.put("name", name);
            body.put("email", email);
            body.put("subject", subject);
            body.put("message", message);
            body.put("origin", origin);
            body.put("academyId", academyId);
            body.put("attachment", ref);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    protected String runInBackground(Void... params) {
        return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + "api/v2/tickets", HttpHelper.TYPE_JSON, null,
                body.toString(), !AppUtils.loggedOut);
    }
}
