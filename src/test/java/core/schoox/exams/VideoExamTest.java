/*
 * Drives a video exam in which playback pauses at each question's time and shows that question
 * over the video. `openExam` registers a 15-second media file with Robolectric's media player
 * shadow and builds the activity from an Exam extra. It then signals surface creation so the video
 * can start. `play` moves the main looper clock forward, which carries playback across the 5 s and
 * 10 s question marks. Tests set answers directly on `activity.exam` and press Next, then check
 * the layouts, the texts and the section index.
 */
package core.schoox.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import examdata.Answer;
import examdata.Exam;
import examdata.Question;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class VideoExamTest {

    /**
     * `ShadowMediaPlayer` looks media info up by data source, so the URL given to the Exam must
     * equal the one registered here.
     */
    private static final String VIDEO = "https://cdn.example/forklift.mp4";

    /** Opens a video exam with questions at 5 s and 10 s of a 15 s video, and lets the video start. */
    private static Activity_VideoExamView openExam() {
        // The MediaInfo arguments are the duration in milliseconds and the preparation delay. Here
        // that is 15000 ms with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(15000, 0));
        Exam exam = new Exam(VIDEO, false, false, new ArrayList<>(List.of(new Question(1, 10, "Are the forks level?", 5, true),
                new Question(2, 10, "Is the horn working?", 10, false))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_VideoExamView.class).putExtra("exam", exam);
        Activity_VideoExamView activity = Robolectric.buildActivity(Activity_VideoExamView.class, intent).setup().get();
        // The holder's callbacks are called by hand with `surfaceCreated`, which per the javadoc
        // lets the video start.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.fI)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return activity;
    }

    /**
     * Advances the main looper by the given time. Successive calls add up, so two calls of 5500 ms
     * reach 11 s, past the 10 s question.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity_VideoExamView activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity_VideoExamView activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void videoStopsAtEachQuestionAndNextPlaysOnToTheNext() {
        Activity_VideoExamView activity = openExam();
        // Before the first stop, the intro text shows and the question layout is GONE.
        assertTrue(text(activity, R.id.video_intro_text).startsWith("This video will pause at key moments"));
        assertEquals(View.GONE, visibility(activity, R.id.content_layout));

        // At 5.5 s playback has passed question 1's 5-second mark. The question layout shows with
        // "Question 1 / 2" and the intro text is hidden.
        play(5500);
        assertEquals(View.VISIBLE, visibility(activity, R.id.content_layout));
        assertEquals("Are the forks level?", text(activity, R.id.question_text));
        assertEquals("Question 1 / 2", text(activity, R.id.progress_section_index));
        assertEquals(View.GONE, visibility(activity, R.id.video_intro_text));

        // The answer goes straight into the exam model, so Next sees an answered question without
        // any UI input.
        activity.exam.getQuestions().get(0).setAnswer(new Answer(1));
        activity.findViewById(R.id.next_button).performClick();
        // Next hides the question and resumes the video, which stops again when the clock passes
        // 10 s.
        assertEquals(View.GONE, visibility(activity, R.id.content_layout));
        play(5500);
        assertEquals(View.VISIBLE, visibility(activity, R.id.content_layout));
        assertEquals("Is the horn working?", text(activity, R.id.question_text));
        assertEquals("Question 2 / 2", text(activity, R.id.progress_section_index));
    }

    @Test
    public void unansweredOrWrongAnswersKeepTheUserOnTheQuestion() {
        Activity_VideoExamView activity = openExam();
        play(5500);

        // Next without an answer asks first.
        activity.findViewById(R.id.next_button).performClick();
        // The confirmation is a DialogFragment shown through the fragment manager, so the looper
        // must run before it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("question_unsubmitted")).getDialog();
        assertEquals("You’ll leave this question unanswered. Continue?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        // A wrong answer to a question that needs it right replays its part of the video.
        activity.exam.getQuestions().get(0).setAnswer(new Answer(2));
        activity.findViewById(R.id.next_button).performClick();
        // The wrong answer is cleared from the model, the wrong-answer layout shows and the
        // section index stays 0.
        assertNull(activity.exam.getQuestions().get(0).getAnswer());
        assertEquals(View.VISIBLE, visibility(activity, R.id.wrong_answer_layout));
        assertEquals("That answer wasn't right", text(activity, R.id.wrong_answer_text));
        assertEquals(0, activity.getCurrentSection());
        // Another 5.5 s of play reaches question 1's stop again, so its part of the video was
        // replayed.
        play(5500);
        assertEquals("Are the forks level?", text(activity, R.id.question_text));
        assertEquals(View.VISIBLE, visibility(activity, R.id.content_layout));

        // Back asks before it leaves the unfinished attempt; OK leaves.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        AlertDialog leave = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PelviriaAlertDialogFragment")).getDialog();
        assertEquals("Attempt will remain unfinished. Leave exam?", ((TextView) leave.findViewById(android.R.id.message)).getText().toString());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
