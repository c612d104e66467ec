/*
 * Covers start and login. Tests check the storage permission request and splash screen, and the
 * bundled level and city lists being replaced by the server's. They also check a student landing
 * on the lessons of their level, and a wrong password storing nothing even when the screen is left
 * mid-request. A teacher without lessons lands on the add-lessons screen with the teacher drawer
 * titles.
 */
package one.hrf.hewreferge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import Fragments.LoginFragment;
import Fragments.MyLessonsFragment;
import Fragments.StartFragment;
import Fragments.TeacherAddLessonFragment;
import Models.User;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTestSupport {

    @Test
    public void deniedPermissionKeepsSplashAndAsksAgainOnTap() {
        launch(false);
        assertEquals(View.VISIBLE, view(R.id.start_learning).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iLearn).getVisibility());
        // Launched without the grant, the splash stays, and the write-storage request is read back
        // from the shadow activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // After a denial the splash stays with no fragment. Tapping start asks again, shown by a
        // new request object.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, view(R.id.start_learning).getVisibility());
        assertNull(current());
        click(R.id.start_learning);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void grantedWithoutUserOpensStartAndItsLoginButtonOpensLogin() {
        launch(true);
        assertEquals(View.GONE, view(R.id.start_learning).getVisibility());
        assertTrue(current() instanceof StartFragment);
        assertNotNull(prefs().getLevels());
        click(R.id.start_login);
        assertTrue(current() instanceof LoginFragment);
        // Login is pushed on the back stack above Start.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void startStoresBundledListsThenTheServers() {
        // The bundled lists are stored at once, 15 levels and 6 cities. The server's lists, 4 and
        // 3, replace them later, so the wait is on the new sizes.
        new FileAndUrlHandling(app).saveLevelsAndCities();
        assertEquals(15, prefs().getLevels().size());
        assertEquals(6, prefs().getCities().size());
        waitFor(() -> prefs().getLevels().size() == 4 && prefs().getCities().size() == 3);
        assertEquals("Hewler", prefs().getCities().get(0).getCityName());
    }

    @Test
    public void studentLogsInToHisLevelsLessons() {
        loginAs("sara", true);
        User user = prefs().getUser();
        assertEquals("1", user.getUserID());
        assertEquals("7", user.getLevel());
        assertTrue(prefs().getRememberMe());
        // After login the back stack is empty, and the lessons screen shows level 7 with two
        // lessons.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(current() instanceof MyLessonsFragment);
        assertEquals(app.getString(R.string.level_info_pattern, "7"), ((android.widget.TextView) view(R.id.my_level)).getText().toString());
        RecyclerView lessons = view(R.id.class_recycler);
        assertEquals(2, lessons.getAdapter().getItemCount());
    }

    @Test
    public void wrongPasswordShowsErrorAndStoresNothingEvenAfterTheScreenIsLeft() throws Exception {
        launch(true);
        logIn("sara", "wrong", false);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getUser());
        assertTrue(current() instanceof LoginFragment);

        // Taps login again and leaves at once. The sleep lets the reply arrive after the screen is
        // gone, yet no user is stored and Start stays.
        view(R.id.login_login).performClick();
        activity.onBackPressed();
        Thread.sleep(500);
        idle();
        assertNull(prefs().getUser());
        assertTrue(current() instanceof StartFragment);
    }

    @Test
    public void teacherWithoutLessonsLandsOnAddLessons() {
        loginAs("hana", false);
        assertTrue(current() instanceof TeacherAddLessonFragment);
        assertNotNull(prefs().getUser());
        android.view.Menu drawer = ((NavigationView) view(R.id.nav_view)).getMenu();
        // A teacher's drawer shows the teacher titles for choosing lessons and for the self exam.
        assertEquals(app.getString(R.string.change_level_teacher_title), drawer.findItem(R.id.menu_choose_lessons).getTitle().toString());
        assertEquals(app.getString(R.string.self_exam_teacher), drawer.findItem(R.id.menu_self_exam).getTitle().toString());
    }
}
