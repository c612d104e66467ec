/*
 * Exercises the teacher's lesson picker. A level and a lesson are chosen in spinners and added to
 * a ranked list, a row is deleted, and finishing shows the chosen lessons. An empty list is
 * refused, and adding stops at ten lessons. add waits on the lesson spinner because its items load
 * from the server after each level change. Finishing is also tried with the server failing, once
 * staying on the screen and once leaving it.
 */
package one.hrf.hewreferge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import Fragments.MyLessonsFragment;
import Fragments.TeacherAddLessonFragment;

@RunWith(RobolectricTestRunner.class)
public class TeacherTest extends AppTestSupport {

    /**
     * Picks a level, waits for its lessons from the server, picks one and adds it. The first
     * level's lessons, fetched whenever the level list is set, arrive first.
     */
    private void add(int level, int lesson) {
        add(level, lesson, 1);
    }

    /** As add, with Add tapped this many times in a row. */
    private void add(int level, int lesson, int taps) {
        Spinner levels = view(R.id.teacher_level_spinner);
        Spinner lessons = view(R.id.teacher_lesson_spinner);
        // Waits until the first level's lessons are in, so that later reply is not taken for the
        // chosen level's.
        waitFor(lessons::isEnabled);
        levels.setSelection(level);
        // The first item tells which level's lessons arrived: level 3 starts with Physics, the
        // others with Mathematics.
        waitFor(() -> lessons.isEnabled() && lessons.getAdapter() != null
                && lessons.getAdapter().getItem(0).toString().equals(level == 3 ? "Physics" : "Mathematics"));
        lessons.setSelection(lesson);
        // Extra taps use performClick with no idling between them, so they all land before the
        // last tap is processed by click.
        for (int tap = 1; tap < taps; tap++) {
            view(R.id.teacher_add_lesson).performClick();
        }
        click(R.id.teacher_add_lesson);
    }

    @Test
    public void teacherChoosesLessonsAndThenSeesThem() throws Exception {
        loginAs("omer", false);
        assertTrue(current() instanceof TeacherAddLessonFragment);
        waitFor(() -> ((Spinner) view(R.id.teacher_level_spinner)).getAdapter().getCount() == 4);
        add(3, 0);
        add(3, 1, 2);
        // The double tap adds one more entry, giving two, and the toast shown is
        // select_lesson_alert.
        assertEquals(app.getString(R.string.select_lesson_alert), ShadowToast.getTextOfLatestToast());
        RecyclerView chosen = view(R.id.teacher_lesson_recycle);
        assertEquals(2, chosen.getAdapter().getItemCount());
        layout(chosen);
        // Deleting the first row leaves Chemistry, renumbered to rank 1.
        row(chosen, 0, R.id.teacher_item_delete).performClick();
        idle();
        layout(chosen);
        assertEquals(1, chosen.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.item_rank_pattern, 1), ((TextView) row(chosen, 0, R.id.item_rank)).getText().toString());
        assertTrue(((TextView) row(chosen, 0, R.id.item_name)).getText().toString().endsWith("Chemistry"));

        click(R.id.teacher_finish_add_lesson);
        waitFor(() -> current() instanceof MyLessonsFragment);
        // After finishing, the user's level is the teacher string, and the lessons are read back
        // under that key.
        assertEquals(app.getString(R.string.teacher), prefs().getUser().getLevel());
        RecyclerView lessons = view(R.id.class_recycler);
        layout(lessons);
        assertEquals(1, lessons.getAdapter().getItemCount());
        assertEquals("Chemistry", ((TextView) row(lessons, 0, R.id.lesson_title)).getText().toString());
        assertEquals(new FileAndUrlHandling(app).lessonLevelName(prefs().getLessons(app.getString(R.string.teacher)).get(0)),
                ((TextView) row(lessons, 0, R.id.teacher_level_info)).getText().toString());

        drawer(R.id.menu_choose_lessons);
        // With the server failing, its error text is toasted and the add screen stays.
        withServerFailing(() -> click(R.id.teacher_finish_add_lesson),
                () -> "Internal Server Error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current() instanceof TeacherAddLessonFragment);
        // Finishing and pressing back at once. The wait only lets a second pass so the failed
        // reply lands after leaving, and the lessons screen remains.
        long settled = System.currentTimeMillis() + 1000;
        withServerFailing(() -> {
            view(R.id.teacher_finish_add_lesson).performClick();
            activity.onBackPressed();
        }, () -> System.currentTimeMillis() > settled);
        assertTrue(current() instanceof MyLessonsFragment);
    }

    @Test
    public void noLessonIsRefusedAndTheTenthEndsAdding() {
        loginAs("hana", false);
        click(R.id.teacher_finish_add_lesson);
        assertEquals(app.getString(R.string.select_lesson_alert), ShadowToast.getTextOfLatestToast());
        waitFor(() -> ((Spinner) view(R.id.teacher_level_spinner)).getAdapter().getCount() == 4);
        // Adds the first level-3 lesson ten times. The tenth fills the list, disables Add and
        // shows the cap toast with 10.
        for (int i = 0; i < 10; i++) {
            add(3, 0);
        }
        assertEquals(10, ((RecyclerView) view(R.id.teacher_lesson_recycle)).getAdapter().getItemCount());
        assertFalse(view(R.id.teacher_add_lesson).isEnabled());
        assertEquals(app.getString(R.string.reach_max_teacher_lesson_message, 10), ShadowToast.getTextOfLatestToast());
    }
}
