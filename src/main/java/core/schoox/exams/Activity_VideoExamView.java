/*
 * Runs a video exam: one video plays, and each question is tied to a position in it, given to the
 * player as bookmarks. Reaching a bookmark, seeking to one or pressing next moves the inherited
 * exam flow to that question, and updateQuestionVisibility switches the screen between video
 * controls and question controls depending on whether the current position matches a question. A
 * question with answer status 2 that requires a retry has its answer cleared and the video rewound
 * to the previous question's position, and when the exam disallows seeking the player's max seek
 * follows the progress reached. Playback position and playing state are captured in onPause and
 * saved, so initViews can restore them; back presses during an unfinished attempt ask before
 * leaving.
 */
package core.schoox.exams;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import core.pelviria.players.VideoPlayer;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

public class Activity_VideoExamView extends Activity_ExamView implements VideoPlayer.PlayerListener, AlertDialogFragment.AlertClickListener {
    /**
     * Built in the constructor because the field is final, and registered with the back dispatcher
     * in onCreate.
     */
    protected final androidx.activity.OnBackPressedCallback backCallback;
    private VideoPlayer videoPlayer;
    private TextView introText, wrongAnswerText, restartText;
    private LinearLayout feedbackLayout;
    private RelativeLayout questionListPanel, contentLayout;
    private boolean wasFullScreen = false;
    private int savedProgress;
    private boolean wasPlaying;
    private final String progressKey = "video_progress";
    private final String playingKey = "video_is_playing";
    private Toolbar toolbar;
    private View panelContainer;

    public Activity_VideoExamView() {
        backCallback = new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The video is paused before either branch, so it stays paused if the leave dialog
                // is cancelled.
                videoPlayer.pause();
                if (!examFinished) {
                    // still in progress
                    AlertDialogFragment si = new AlertDialogFragment.Builder()
                            .setTargetId("PelviriaAlertDialogFragment")
                            .setMessage(AppUtils.translate("Attempt will remain unfinished. Leave exam?"))
                            .setOkText(AppUtils.translate("OK"))
                            .setCancelText(AppUtils.translate("Cancel"))
                            .build();
                    // The dialog's tag and target id match the check in onAlertClick, which
                    // finishes on OK.
                    si.show(getSupportFragmentManager(), "PelviriaAlertDialogFragment");
                } else {
                    // simply go back
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        };

    }

    @Override
    public void onAlertClick(String targetId, boolean clickedOk, Serializable data) {
        // OK on the leave dialog closes the unfinished exam. Cancel keeps it, with the video paused.
        if (clickedOk && "PelviriaAlertDialogFragment".equals(targetId))
            finish();
    }

    @Override
    public void onUserSeek(int progress) {
        // Scans from the last question down, so when two questions share a position the one with
        // the higher index wins; with questions at 30 and 60, seeking to 60 selects index 1 and
        // its answer is checked.
        for (int i = exam.getQuestions().size() - 1; i >= 0; i--) {
            if (exam.getQuestions().get(i).getVideoPosition() == progress) {
                advanceToQuestion(false, true, i);
                break;
            }
        }
        // A seek always closes the question list overlay and recomputes which controls to show.
        setQuestionMode(false);
    }

    @Override
    public void onEnterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setQuestionMode(false);
    }

    @Override
    public void onExitFullScreen() {
        // Without a side panel the screen is locked to portrait, as initViews does; with one, it
        // follows the sensor.
        if (sidePanel == null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        setQuestionMode(false);
    }

    @Override
    public void onMediaError(int which) {
        AppUtils.showErrorMessage(this);
    }
    @Override
    protected void initViews() {
        super.initViews();
        videoPlayer = (VideoPlayer) findViewById(R.id.video_player);
        introText = (TextView) findViewById(R.id.video_intro_text);
        feedbackLayout = (LinearLayout) findViewById(R.id.wrong_answer_layout);
        wrongAnswerText = (TextView) findViewById(R.id.wrong_answer_text);
        restartText = (TextView) findViewById(R.id.restart_text);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        questionListPanel = (RelativeLayout) findViewById(R.id.question_list_panel);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        panelContainer = findViewById(R.id.divider);
        // On layouts with a side panel, that panel and its divider are hidden for video exams.
        if (sidePanel != null) {
            sidePanel.setVisibility(View.GONE);
            panelContainer.setVisibility(View.GONE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        introText.setText(AppUtils.translate("This video will pause at key moments so we can ask you questions.\n\nTap play to start or skip to the first question"));
        wrongAnswerText.setText(AppUtils.translate("That answer wasn't right"));
        restartText.setText(AppUtils.translate("Press play to restart the section and try again."));

        introText.setVisibility(View.VISIBLE);
        feedbackLayout.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.VISIBLE);

        videoPlayer.setPlayerListener(this);
        videoPlayer.setDataSource(exam.getVideoUrl());

        if (exam.getQuestions() != null){
            // One bookmark per question, in question order, each at that question's video
            // position.
            List<Integer> bookmarks = new ArrayList<>();
            for (int i = 0; i < exam.getQuestions().size(); i++)
                bookmarks.add(exam.getQuestions().get(i).getVideoPosition());
            videoPlayer.setBookmarks(bookmarks);
        }
        if (!exam.canSeek()) {
            // When seeking is disallowed, the furthest seekable point starts at the saved
            // progress, which is 0 on a fresh start.
            videoPlayer.setCanSeek(exam.canSeek());
            videoPlayer.setMaxSeek(savedProgress);
        }

        // savedProgress and wasPlaying hold the values captured in onPause and read back in
        // onCreate.
        if (savedProgress > 0)
            videoPlayer.setProgress(savedProgress);
        if (wasPlaying)
            videoPlayer.play();;
    }
    @Override
    protected void resetVideoState() {
        // Hides the whole video area and calls the inherited section end directly, skipping this
        // class's retry handling in onVideoSectionEnd.
        videoPlayer.pause();
        videoPlayer.setVisibility(View.GONE);
        introText.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.GONE);
        super.onVideoSectionEnd();
        setQuestionMode(false);
    }
    @Override
    protected void setQuestionMode(boolean showQuestion) {
        // true shows the full question list in place of the video, with the toggle arrow flipped
        // and the label set to "Close"; false goes back to the video or, after it ended, to the
        // question view without it.
        if (showQuestion) {
            toggleView.setRotation(180);
            videoPlayer.pause();
            videoPlayer.setVisibility(View.GONE);
            introText.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);
            highlightText.setText(AppUtils.translate("Close"));
            progressOverallTitle.setVisibility(View.GONE);
            progressSectionIndex.setVisibility(View.GONE);
            timer.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Refreshes the list so it reflects answers given since it was last shown.
            questionAdapter.notifyDataSetChanged();
        } else {
            toggleView.setRotation(0);
            highlightText.setText(AppUtils.translate("See All"));
            progressSectionIndex.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (isVideoEnded) {
                videoPlayer.setVisibility(View.GONE);
                introText.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                progressOverallTitle.setVisibility(View.GONE);
            } else {
                videoPlayer.setVisibility(View.VISIBLE);
                // Decides from the exact current progress whether question or video controls are
                // shown.
                updateForPosition(videoPlayer.getProgress());
            }

        }
    }

    @Override
    public void onBookmarkReached(int progress) {
        // The value reported by the player is passed as the target index, without answer checking,
        // and the question overlay is then closed.
        advanceToQuestion(false, false, progress);
        setQuestionMode(false);
    }
    private void updateForPosition(int position) {
        updateQuestionVisibility(position, false);
    }

    // Shows the question controls when the position is a question's bookmark, otherwise the video controls
    private void updateQuestionVisibility(int position, boolean isWrong) {
        boolean isQuestion = false;
        // The loop stops at the first match; only exact equality counts, so a position one step
        // away from a bookmark is treated as plain video.
        for (int i = exam.getQuestions().size() - 1; i >= 0 && !isQuestion; i--) {
            if (exam.getQuestions().get(i).getVideoPosition() == position) {
                isQuestion = true;
            }
        }
        if (isQuestion) {
            videoPlayer.setControlsVisible(false);
            videoPlayer.setShowFullScreenToggle(false);
            timer.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            progressSectionIndex.setVisibility(View.VISIBLE);
            progressOverallTitle.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            questionListPanel.setVisibility(View.VISIBLE);
            introText.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);
        } else {
            videoPlayer.setControlsVisible(true);
            videoPlayer.setShowFullScreenToggle(true);
            timer.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            progressSectionIndex.setVisibility(View.GONE);
            progressOverallTitle.setVisibility(View.GONE);
            // In full screen only the player stays visible, with no toolbar, list panel or text.
            if (videoPlayer.getFullScreenMode()) {
                toolbar.setVisibility(View.GONE);
                questionListPanel.setVisibility(View.GONE);
                introText.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                questionListPanel.setVisibility(View.VISIBLE);
                // isWrong is true only on the retry paths, where the wrong-answer note replaces
                // the intro text.
                if (isWrong) {
                    introText.setVisibility(View.GONE);
                    feedbackLayout.setVisibility(View.VISIBLE);
                } else {
                    introText.setVisibility(View.VISIBLE);
                    feedbackLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPlaybackCompleted() {
        if (videoPlayer.getFullScreenMode())
            videoPlayer.setFullScreenMode(false);
        // When the last question sits exactly at the video's end, completion opens that question
        // instead of ending the section; otherwise the video area is hidden once the section ends.
        int lastIndex = exam.getQuestions().size() - 1;
        int qPos = exam.getQuestions().get(lastIndex).getVideoPosition();
        int videoLength = videoPlayer.getVideoLength();
        if (qPos != videoLength) {
            super.onVideoSectionEnd();
            setQuestionMode(false);
            videoPlayer.setVisibility(View.GONE);
            introText.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);
        } else {
            goToQuestion(lastIndex, false);
        }
    }

    @Override
    public void onPlaybackStarted(int i) {
        // Restores full screen when playback resumes after a pause that left full screen.
        if (wasFullScreen)
            videoPlayer.setFullScreenMode(true);
        // Progress is checked one step ahead: progress 59 is checked as 60, so a question
        // bookmarked at 60 shows its controls.
        updateForPosition(i + 1);

    }
    @Override
    public void onPlaybackPaused(int i) {
        // Remembers whether the pause happened in full screen so onPlaybackStarted can return to
        // it; leaving full screen replaces the control update in that case.
        wasFullScreen = videoPlayer.getFullScreenMode();
        if (wasFullScreen)
            videoPlayer.setFullScreenMode(false);
        else
            updateForPosition(i + 1);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        if (savedInstanceState != null)  {
            // Values written by onSaveInstanceState; without a saved state both stay at their
            // defaults of 0 and false.
            savedProgress = savedInstanceState.getInt(progressKey);
            wasPlaying = savedInstanceState.getBoolean(playingKey);

        }
    }

    @Override protected void onStop() {
        super.onStop();
        videoPlayer.stop();
    }

    @Override public void onPause() {
        // Capture current state before suspending
        savedProgress = videoPlayer.getProgress();
        wasPlaying = videoPlayer.isPlaying2();
        super.onPause();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(progressKey, savedProgress);
        outState.putBoolean(playingKey, wasPlaying);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
    }
    @Override protected void handlePrevious(boolean showDialog) {
        // The confirm dialog appears only for an unanswered question whose next button is visible
        // and enabled, and the question overlay is closed first.
        if (!isAnswerProvided() && showDialog && nextTextbutton.getVisibility() == View.VISIBLE && nextTextbutton.isEnabled()) {
            setQuestionMode(false);
            AlertDialogFragment si = new AlertDialogFragment.Builder()
                    .setTargetId("question_unsubmitted")
                    .setMessage(AppUtils.translate("You’ll leave this question unanswered. Continue?"))
                    .setOkText(AppUtils.translate("OK"))
                    .setCancelText(AppUtils.translate("Cancel"))
                    .build();
            si.show(getSupportFragmentManager(), "question_unsubmitted");

        } else {
            // Nothing happens on the first question.
            if (getCurrentSection() == 0) {
                return;
            }
            setHighlightQuestion(true);
            goToQuestion(getCurrentSection() - 1, false);
        }

    }
    @Override protected void handleNext(boolean showDialog) {
        if (!isAnswerProvided() && showDialog && nextTextbutton.getVisibility() == View.VISIBLE && nextTextbutton.isEnabled()) {
            setQuestionMode(false);
            String tag = "question_unsubmitted";
            // On the last question the dialog's tag and target id get a "_finish" suffix, so the
            // response can be told apart from other questions.
            if (getCurrentSection() == exam.getQuestions().size() - 1)
                tag += "_finish";
            AlertDialogFragment si = new AlertDialogFragment.Builder()
                    .setTargetId(tag)
                    .setMessage(AppUtils.translate("You’ll leave this question unanswered. Continue?"))
                    .setOkText(AppUtils.translate("OK"))
                    .setCancelText(AppUtils.translate("Cancel"))
                    .build();
            si.show(getSupportFragmentManager(), tag);

        } else if (getCurrentSection() == exam.getQuestions().size() - 1) {
            // After the last question, an exam with auto submit is submitted before the remaining
            // video is handled.
            if (exam.hasAutoSubmit())
                submitExam();
            // If video is left after the last question, the controls follow the position one step
            // ahead and, only for exams that allow seeking, -1 goes to setMaxSeek.
            if (videoPlayer.getProgress() < videoPlayer.getVideoLength()) {
                updateForPosition(videoPlayer.getProgress() + 1);

                if (exam.canSeek()) {
                    videoPlayer.setMaxSeek(-1);
                }
                videoPlayer.updatePlayButton();

            } else {
                onVideoSectionEnd();
            }

        } else {
            setHighlightQuestion(true);
            if (getCurrentSection() < exam.getQuestions().size() - 1) {
                int index = getCurrentSection() + 1;
                // Exams without seeking always go through advanceToQuestion; seekable exams do so
                // only while the questions container is shown, and otherwise jump the video with
                // goToQuestion.
                if (!exam.canSeek())
                    advanceToQuestion(false, showDialog, index);
                else {
                    if (questionsContainer.getVisibility() == View.VISIBLE)
                        advanceToQuestion(false, showDialog, index);
                    else
                        goToQuestion(index, false);
                }
            }
        }

    }

    @Override public boolean isSeekAllowed() {
        // Seeking is allowed only while the next button is visible and enabled, the same state
        // that makes navigation ask for confirmation.
        return nextTextbutton.getVisibility() == View.VISIBLE && nextTextbutton.isEnabled();
    }

    @Override public void goToQuestion(final int index, final boolean updateBackground) {
        // Leaving an unanswered question with an active next button asks first, and nothing else
        // happens until the dialog is answered.
        if (!isAnswerProvided() && nextTextbutton.getVisibility() == View.VISIBLE && nextTextbutton.isEnabled()) {
            setQuestionMode(false);
            AlertDialogFragment si = new AlertDialogFragment.Builder()
                    .setTargetId("question_unsubmitted")
                    .setMessage(AppUtils.translate("You’ll leave this question unanswered. Continue?"))
                    .setOkText(AppUtils.translate("OK"))
                    .setCancelText(AppUtils.translate("Cancel"))
                    .build();
            si.show(getSupportFragmentManager(), "question_unsubmitted");
            return;

        } else if (updateBackground && !exam.canSeek() && videoPlayer.getMaxSeek() < exam.getQuestions().get(index).getVideoPosition()) {
            setQuestionMode(false);
            videoPlayer.setVisibility(View.VISIBLE);
            introText.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);
            advanceToQuestion(false, false, index);
            return;

        } else if (index == getCurrentSection() && !isAnswerProvided()){
            setQuestionMode(false);
            if (updateBackground)
                advanceToQuestion(false, false, index);

        } else {
            if (updateBackground)
                setQuestionMode(false);
            advanceToQuestion(false, false, index);
        }

        videoPlayer.setVisibility(View.VISIBLE);
        introText.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.GONE);
        // The video jumps to the question's exact position, and the controls are checked at that
        // same position so the question controls show.
        int progress = exam.getQuestions().get(index).getVideoPosition();
        if (videoPlayer.getProgress() != progress)
            videoPlayer.setProgress(progress);

        updateForPosition(progress);
    }
    @Override protected boolean advanceToQuestion(boolean showAnswers, boolean checkAnswer, int index) {

        // The retry check uses the current question, not the target index.
        final int answerIndex = getCurrentSection();
        if (exam.getQuestions().get(answerIndex).getAnswer() != null && exam.getQuestions().get(answerIndex).getAnswer().getStatus() == 2 && exam.getQuestions().get(answerIndex).isRetryRequired()) {
            // Wrong answer: clear it and rewind to the start of the section
            exam.getQuestions().get(answerIndex).setAnswer(null);
            videoPlayer.applyPendingSeek();
            // Rewinds to the previous question's position, or to 0 for the first question; with
            // question 1 at 40 and current section 2, playback restarts at 40.
            int playTime = answerIndex == 0? 0: exam.getQuestions().get(answerIndex - 1).getVideoPosition();
            videoPlayer.setProgress(playTime);
            // Without seeking, the furthest seekable point drops back to the rewind position, so
            // the user must replay the section.
            if (!exam.canSeek())
            videoPlayer.setMaxSeek(playTime);

            // Calls the inherited flow with the current index, so the same question is shown
            // again.
            super.advanceToQuestion(showAnswers, checkAnswer, answerIndex);
            // Shows the wrong-answer note instead of the intro text.
            updateQuestionVisibility(videoPlayer.getProgress() + 1, true);
            return false;
        }
        if (!checkAnswer) {
            // An index of -1 discards the player's pending seek; any other index applies it.
            if (index == -1) {
                videoPlayer.resetPendingSeek();
            } else {
                videoPlayer.applyPendingSeek();
            }
        }
        if (!super.advanceToQuestion(showAnswers, checkAnswer, index))  {

            // When the inherited flow returns false and the video is not already at the target, it
            // moves to the previous question's position, with max seek one step past it when
            // seeking is disallowed; index 0 is left where it is.
            if (index != -1 && videoPlayer.getProgress() != exam.getQuestions().get(index).getVideoPosition() && index != 0) {
                videoPlayer.setProgress(exam.getQuestions().get(index - 1).getVideoPosition());
                if (!exam.canSeek()) {
                    videoPlayer.setMaxSeek(exam.getQuestions().get(index - 1).getVideoPosition() + 1);
                }
            }
            updateForPosition(videoPlayer.getProgress() + 1);
        }
        if (!exam.canSeek()) {
            videoPlayer.updatePlayButton();
        }
        // Returns false on every path.
        return false;
    }

    @Override protected void onVideoSectionEnd() {
        final int answerIndex = getCurrentSection();
        // Uses the same retry rule as advanceToQuestion, so a section ending after a wrong answer
        // also rewinds.
        if (exam.getQuestions().get(answerIndex).getAnswer() != null && exam.getQuestions().get(answerIndex).getAnswer().getStatus() == 2 && exam.getQuestions().get(answerIndex).isRetryRequired()) {
            // Wrong answer: clear it and rewind to the start of the section
            exam.getQuestions().get(answerIndex).setAnswer(null);
            videoPlayer.applyPendingSeek();
            int playTime = answerIndex == 0? 0: exam.getQuestions().get(answerIndex - 1).getVideoPosition();
            videoPlayer.setProgress(playTime);
            if (!exam.canSeek())
                videoPlayer.setMaxSeek(playTime);

            super.advanceToQuestion(false, false, answerIndex);
            updateQuestionVisibility(videoPlayer.getProgress() + 1, true);
        } else {
            // With video still left, the next button is disabled and the controls follow the
            // position one step ahead.
            if (videoPlayer.getProgress() < videoPlayer.getVideoLength()) {

                nextTextbutton.setEnabled(false);
                updateForPosition(videoPlayer.getProgress() + 1);
                // After the last question, -1 goes to setMaxSeek and the play button is refreshed.
                if (answerIndex == exam.getQuestions().size() - 1) {
                    videoPlayer.setMaxSeek(-1);
                    videoPlayer.updatePlayButton();
                }
            } else {
                // At the video's end the inherited section end runs and the video area is hidden.
                super.onVideoSectionEnd();
                videoPlayer.setVisibility(View.GONE);
                introText.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.GONE);
            }
        }
    }

}
