package ojt;

import org.json.JSONObject;

/**
 * The answer to saving a support document: the document, or only the server's message when it
 * refused it.
 */
public class DocumentResult {

    private String message;
    private JSONObject document;

    public static DocumentResult fromJson(JSONObject document) {
        DocumentResult result = new DocumentResult();
        result.document = document;
        return result;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
