/*
 * Drives the exam screen through a full attempt. Questions are answered page by page, a warning
 * lists unanswered ones, and the score is stored locally and on the test server. A taken exam can
 * then be reopened to show its marked answers. Answers sent offline wait in the answered-quiz
 * queue and go out with the next online send, and sends that fail are queued again once the quiz
 * is left. The helpers need a lecture list already on screen, and answerBothAndSend needs a
 * two-question exam opened by openExam. The last test uses ShadowMediaPlayer to check where
 * question sound comes from, online and offline.
 */
package one.hrf.hewreferge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import Fragments.LectureFragment;
import Models.QuizAnswer;

@RunWith(RobolectricTestRunner.class)
public class QuizTest extends AppTestSupport {

    /**
     * Message of the latest alert, used here for the warning that lists unanswered questions.
     */
    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void openExam(RecyclerView lectures, int position) {
        // Waits for the question pages themselves, since idling once is not enough for them to
        // appear.
        row(lectures, position, R.id.start_exam).performClick();
        idle();
        waitFor(this::questionsShown);
    }

    /** Reopens a taken exam from the lecture list and chooses to show its answers. */
    private void showAnswers(RecyclerView lectures, int position) {
        row(lectures, position, R.id.start_exam).performClick();
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(this::questionsShown);
    }

    /** Answers a two-question exam, the second question on the last page, and sends it. */
    private void answerBothAndSend(int first, int second) {
        answer(0, first);
        click(R.id.next_question);
        answer(1, second);
        click(R.id.send_quiz);
        // Positive confirms the send dialog.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void examIsScoredStoredSentAndShownThenItsAnswersMarked() throws Exception {
        loginAs("sara", false);
        RecyclerView lectures = openLesson(0, 2);
        openExam(lectures, 0);

        // Only question 1 is answered, so the send warning names question 2. Neutral closes the
        // warning and returns to the exam.
        answer(0, 3);
        click(R.id.next_question);
        assertEquals(View.VISIBLE, view(R.id.send_quiz).getVisibility());
        click(R.id.send_quiz);
        assertEquals(app.getString(R.string.not_answered_list_pattern, "2"), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        answer(1, 1);
        click(R.id.send_quiz);
        press(DialogInterface.BUTTON_POSITIVE);

        // Answers 3 and 1 score 3 of 5. The score is stored on the first lecture under "11" and
        // reaches the server for user "1", lecture "101".
        assertEquals(app.getString(R.string.quiz_user_degree, "3", "5"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("3", prefs().getLectures("11").get(0).getUserDegree());
        waitFor(() -> serverDegree("1", "101").equals("3"));
        // Neutral closes the result and returns to the list, where the row now shows the user's
        // degree.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(current() instanceof LectureFragment);
        RecyclerView shown = view(R.id.lecture_recycler);
        layout(shown);
        assertEquals(app.getString(R.string.user_lecture_degree, "3", "5"),
                ((TextView) row(shown, 0, R.id.degree)).getText().toString());

        showAnswers(shown, 0);
        View first = question(0);
        // The chosen third answer gets the wrong mark and the correct second answer the right
        // mark. The help text is shown, and Send is hidden while reviewing.
        assertEquals(R.drawable.ic_wrong, markOf(first, R.id.third_answer));
        assertEquals(R.drawable.ic_correct, markOf(first, R.id.second_answer));
        assertEquals(View.VISIBLE, first.findViewById(R.id.answer_help).getVisibility());
        assertEquals(View.GONE, view(R.id.send_quiz).getVisibility());
    }

    @Test
    public void oneQuestionExamShowsOnlySendAndIsScoredStoredAndSent() {
        loginAs("dana", false);
        RecyclerView lectures = openLesson(1, 2);
        openExam(lectures, 1);
        // With a single question, Send is the only navigation button shown.
        assertEquals(View.VISIBLE, view(R.id.send_quiz).getVisibility());
        assertEquals(View.GONE, view(R.id.next_question).getVisibility());
        assertEquals(View.GONE, view(R.id.previous_question).getVisibility());
        answer(0, 2);
        click(R.id.send_quiz);
        press(DialogInterface.BUTTON_POSITIVE);

        // The one answer scores the full 4 of 4, stored on the second lecture under "12".
        assertEquals(app.getString(R.string.quiz_user_degree, "4", "4"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("4", prefs().getLectures("12").get(1).getUserDegree());
        waitFor(() -> serverDegree("6", "202").equals("4"));
        press(DialogInterface.BUTTON_NEUTRAL);
        RecyclerView shown = view(R.id.lecture_recycler);
        layout(shown);
        showAnswers(shown, 1);
        assertEquals(View.GONE, view(R.id.send_quiz).getVisibility());
        assertEquals(View.GONE, view(R.id.next_question).getVisibility());
    }

    private static int markOf(View page, int answerId) {
        // Index 2 of getCompoundDrawables is the end drawable. The method returns 0 when no mark
        // is set, otherwise the resource the drawable was created from.
        Drawable end = ((TextView) page.findViewById(answerId)).getCompoundDrawables()[2];
        return end == null ? 0 : shadowOf(end).getCreatedFromResId();
    }

    /** Sends Kurdish's first exam offline, where it is queued, then opens Mathematics' online. */
    private void queueAnExamAndOpenAnotherOnline(String user) {
        loginAs(user, false);
        RecyclerView lectures = openLesson(1, 2);
        openExam(lectures, 0);
        // Going offline before sending puts the answers in the queue. The local degree of 10 is
        // still stored.
        setOnline(false);
        answerBothAndSend(3, 2);
        assertEquals(1, prefs().getAnsweredQuiz().size());
        assertEquals("10", prefs().getLectures("12").get(0).getUserDegree());
        press(DialogInterface.BUTTON_NEUTRAL);
        activity.onBackPressed();
        idle();
        // The test goes back to the lessons and online again before opening Mathematics' exam, so
        // that exam's send also carries the queued answers.
        setOnline(true);

        lectures = openLesson(0, 2);
        openExam(lectures, 0);
    }

    @Test
    public void offlineAnswersAreQueuedAndSentWithTheNextOnlineExam() throws Exception {
        queueAnExamAndOpenAnotherOnline("rebin");
        answerBothAndSend(2, 1);
        // The queue is cleared once sent, and both degrees reach the server for user "5": 10 for
        // lecture 201 and 5 for lecture 101.
        assertNull(prefs().getAnsweredQuiz());
        waitFor(() -> serverDegree("5", "201").equals("10")
                && serverDegree("5", "101").equals("5"));
    }

    @Test
    public void sendsThatFailAreQueuedAgainAfterTheQuizIsLeft() throws Exception {
        queueAnExamAndOpenAnotherOnline("zana");
        // The first lambda runs while the server fails. The second is the condition awaited: both
        // answers back in the queue.
        withServerFailing(() -> {
            answerBothAndSend(2, 1);
            press(DialogInterface.BUTTON_NEUTRAL);
            assertTrue(current() instanceof LectureFragment);
        }, () -> prefs().getAnsweredQuiz() != null && prefs().getAnsweredQuiz().size() == 2);
        Set<String> queued = new HashSet<>();
        for (QuizAnswer answer : prefs().getAnsweredQuiz()) {
            queued.add(answer.getLectureID());
        }
        // The requeued answers are compared as a set of lecture ids, so their order does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList("101", "201")), queued);
    }

    @Test
    public void questionMediaComeFromTheExamFolderOrTheLink() throws Exception {
        // Keeps every MediaPlayer created, so each play's player can be inspected afterwards.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        loginAs("zana", false);
        RecyclerView lectures = openLesson(0, 2);
        openExam(lectures, 0);
        // The first question has a picture and a sound; the second has neither.
        assertEquals(View.VISIBLE, question(0).findViewById(R.id.question_pic).getVisibility());
        assertEquals(View.GONE, question(1).findViewById(R.id.question_pic).getVisibility());
        assertEquals(View.GONE, question(1).findViewById(R.id.question_sound).getVisibility());

        // Online, the sound plays from its link. Registering media info lets the shadow prepare
        // that source, and the progress view is hidden afterwards.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link("media/q1001.mp3")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        question(0).findViewById(R.id.question_sound).performClick();
        idle();
        assertEquals(View.GONE, question(0).findViewById(R.id.sound_progress).getVisibility());

        // Offline, the same tap uses the file in the exam folder, and the first player ends in the
        // END state.
        setOnline(false);
        String saved = new FileAndUrlHandling(app).getSavedExamPath(prefs().getCurrentLesson()) + File.separator + "q1001.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved), new ShadowMediaPlayer.MediaInfo(1000, 0));
        question(0).findViewById(R.id.question_sound).performClick();
        idle();
        assertEquals(View.GONE, question(0).findViewById(R.id.sound_progress).getVisibility());
        assertNotNull(ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(saved)));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // When the saved source throws, the problem toast appears, progress is hidden, and the
        // second player still reaches END.
        ShadowMediaPlayer.addException(DataSource.toDataSource(saved), new IOException("not saved"));
        question(0).findViewById(R.id.question_sound).performClick();
        idle();
        assertEquals(app.getString(R.string.problem_happening), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, question(0).findViewById(R.id.sound_progress).getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }
}
