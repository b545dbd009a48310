package tickets;

import org.json.JSONObject;

/**
 * Reads the server's answer to a new ticket.
 */
public class ResponseParser {

    /** The created ticket's id, or null when the answer has none. */
    public static Object parse(JSONObject response) {
        return response.opt("id");
    }
}
