package ojt;

/**
 * A job-training action's status as text: null when the answer was not JSON, "" when it had no
 * status.
 */
public class StatusResult {

    private final String data;

    public StatusResult(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
