package examdata;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An exam to take: its questions and, for a video exam, the video that they sit in.
 */
public class Exam implements Serializable {
    private final String videoUrl;
    private final boolean canSeek;
    private final boolean autoSubmit;
    private final ArrayList<Question> questions;

    public Exam(String videoUrl, boolean canSeek, boolean autoSubmit, ArrayList<Question> questions) {
        this.videoUrl = videoUrl;
        this.canSeek = canSeek;
        this.autoSubmit = autoSubmit;
        this.questions = questions;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** Whether the user may seek freely in the video. */
    public boolean canSeek() {
        return canSeek;
    }

    /** Whether the exam is submitted once its last question is passed. */
    public boolean hasAutoSubmit() {
        return autoSubmit;
    }
}
