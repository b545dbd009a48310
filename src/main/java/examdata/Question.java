package examdata;

import java.io.Serializable;

/**
 * A question of an exam, in its section. In a video exam it sits at a bookmark of the video, and a
 * wrong answer may require the user to watch its part again.
 */
public class Question implements Serializable {
    private final long id;
    private final long sectionId;
    private final String text;
    private final int videoPosition;
    private final boolean retryRequired;
    private Answer answer;
    private boolean selected;

    public Question(long id, long sectionId, String text, int videoPosition, boolean retryRequired) {
        this.id = id;
        this.sectionId = sectionId;
        this.text = text;
        this.videoPosition = videoPosition;
        this.retryRequired = retryRequired;
    }

    public long getSectionId() {
        return sectionId;
    }

    public String getText() {
        return text;
    }

    public int getVideoPosition() {
        return videoPosition;
    }

    public boolean isRetryRequired() {
        return retryRequired;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "Question " + id + ": " + text;
    }
}
