/*
 * Checks the self exam from offline data. After storeOfflineData, a lesson and then a lecture are
 * picked from list views. The exam is answered and scored locally, and the corrections are shown.
 * The server degree stays "-1", so nothing was sent. A lesson without stored questions gives the
 * problem toast and an empty lecture list.
 */
package one.hrf.hewreferge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import Fragments.SelfExamFragment;

@RunWith(RobolectricTestRunner.class)
public class SelfExamTest extends AppTestSupport {

    private static void pick(ListView list, int position) {
        // A ListView item click needs a view, so the adapter's view for the position is built and
        // passed in, with the position reused as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void selfExamShowsTheResultThenTheCorrectionsAndSendsNothing() {
        loginAs("zana", false);
        // Stores the questions in prefs; without this, the lesson has no lectures to pick, as in
        // the second test.
        storeOfflineData();
        drawer(R.id.menu_self_exam);
        assertTrue(current() instanceof SelfExamFragment);
        pick(view(R.id.self_exam_lessons), 0);
        ListView lectures = view(R.id.self_exam_lectures);
        assertEquals(1, lectures.getAdapter().getCount());
        assertEquals("Numbers", lectures.getAdapter().getItem(0).toString());
        pick(lectures, 0);
        waitFor(() -> questionsShown());

        answer(0, 3);
        click(R.id.next_question);
        answer(1, 1);
        click(R.id.send_quiz);
        press(DialogInterface.BUTTON_POSITIVE);
        // Answers 3 and 1 score 3 of 5, the same as the online exam for this lecture.
        assertEquals(app.getString(R.string.quiz_user_degree, "3", "5"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        // After the result closes, a positive press on the next dialog brings the pages back in
        // review.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(this::questionsShown);
        Drawable wrong = ((TextView) question(0).findViewById(R.id.third_answer)).getCompoundDrawables()[2];
        Drawable right = ((TextView) question(0).findViewById(R.id.second_answer)).getCompoundDrawables()[2];
        assertEquals(R.drawable.ic_wrong, shadowOf(wrong).getCreatedFromResId());
        assertEquals(R.drawable.ic_correct, shadowOf(right).getCreatedFromResId());
        assertEquals(View.GONE, view(R.id.send_quiz).getVisibility());
        // User "7", lecture "101" still reads "-1" on the server, so the self exam sent nothing.
        assertEquals("-1", serverDegree("7", "101"));
    }

    @Test
    public void lessonWithoutStoredQuestionsIsSaid() {
        loginAs("zana", false);
        drawer(R.id.menu_self_exam);
        pick(view(R.id.self_exam_lessons), 1);
        assertEquals(app.getString(R.string.problem_happening), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) view(R.id.self_exam_lectures)).getAdapter().getCount());
    }
}
