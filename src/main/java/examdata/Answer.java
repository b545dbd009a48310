package examdata;

import java.io.Serializable;

/**
 * The answer given to a question; status 2 marks a wrong answer.
 */
public class Answer implements Serializable {
    private final int status;

    public Answer(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
