/*
 * Checks the student's lesson list. Tapping a lesson stores it as current and opens its lectures.
 * The auto-download offer appears only once, after a wait following the first login, and leaving
 * during that wait neither crashes nor shows it. The last test runs the offline store and checks
 * what ends up in prefs and in the download queue.
 */
package one.hrf.hewreferge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import Fragments.LectureFragment;
import Fragments.MyLessonsFragment;
import Models.Lecture;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest extends AppTestSupport {

    @Test
    public void tappingALessonStoresItAndOpensItsLectures() {
        loginAs("sara", false);
        clickItem(view(R.id.class_recycler), 1);
        assertEquals("Kurdish", prefs().getCurrentLesson().getLessonName());
        assertTrue(current() instanceof LectureFragment);
    }

    @Test
    public void firstUseOffersAutoDownloadsOnceAfterTheWait() {
        launch(true);
        logIn("sara", "1234", true);
        // The offer comes only after a delay, so the test waits for the dialog; by then the
        // first-use flag is already cleared.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AutoDownloadsDialog);
        assertFalse(prefs().getFirstUse());

        // The activity is destroyed and launched again with Robolectric's dialog record reset. The
        // user is still stored, and the offer is not shown again.
        controller.pause().stop().destroy();
        ShadowDialog.reset();
        launch(true);
        assertEquals("sara", prefs().getUser().getUsername());
        RecyclerView lessons = view(R.id.class_recycler);
        assertEquals(2, lessons.getAdapter().getItemCount());
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingDuringTheFirstUseWaitOffersNothingAndDoesNotCrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Collects uncaught errors from any thread, because a crash in delayed work after destroy
        // would not otherwise fail the test. The previous handler is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            launch(true);
            logIn("sara", "1234", false);
            waitFor(() -> current() instanceof MyLessonsFragment);
            controller.pause().stop().destroy();
            // Sleeps past the first-use wait so that the delayed work runs after the activity is
            // gone.
            Thread.sleep(3500);
            idle();
            assertEquals(new ArrayList<Throwable>(), crashes);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void offlineServiceQueuesCoversAndStoresLecturesWithQuestions() throws Exception {
        loginAs("sara", false);
        storeOfflineData();

        List<Lecture> lectures = prefs().getLectures("11");
        // The first lecture keeps its two questions and total. Only the cover image is queued,
        // into the level-7 Mathematics folder.
        assertEquals(2, lectures.get(0).getQuestions().size());
        assertEquals("5", lectures.get(0).getTotalDegree());
        List<String> queued = queuedDownloads();
        assertEquals(1, queued.size());
        assertTrue(queued.get(0), queued.get(0).startsWith(link("media/math.jpg")));
        assertTrue(queued.get(0), queued.get(0).endsWith("/.HewreFerge/7/Mathematics/math.jpg"));
    }
}
