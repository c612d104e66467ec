/*
 * Drives drawer items through MainActivity against the seeded server: user info, password change,
 * support mail, about, login-only items, logout with queued answers, and exit. A last test
 * registers and logs in through the controllers directly. Results are read from the screen,
 * toasts, started intents, the preference manager, or the server through serverDegree. Each test
 * starts from AppTestSupport's fresh preferences and shared server.
 */
package one.hrf.hewreferge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import Data.HewreFergeAPI;
import Data.LoginUserController;
import Data.RegisterUserController;
import Fragments.AboutUsFragment;
import Fragments.StartFragment;
import Fragments.UserInfoFragment;
import Models.QuizAnswer;
import Models.User;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest extends AppTestSupport {

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Polled because the toast follows a server reply; only the latest toast is compared.
     */
    private void waitForToast(int message) {
        waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userInfoShowsTheStoredUser() {
        loginAs("sara", false);
        drawer(R.id.menu_user_info);
        assertTrue(current() instanceof UserInfoFragment);
        assertEquals("sara", text(R.id.username_info));
        assertEquals("Sara Ahmed", text(R.id.full_name_info));
        assertEquals(app.getString(R.string.student), text(R.id.user_type_info));
        // level_info_pattern is filled with this user's level, 7.
        assertEquals(app.getString(R.string.level_info_pattern, "7"), text(R.id.level_info));
        assertEquals("Hewler", text(R.id.city_info));
    }

    @Test
    public void userWithoutCityHasNoCityRow() {
        loginAs("ali", false);
        drawer(R.id.menu_user_info);
        assertEquals(View.GONE, view(R.id.city_container).getVisibility());
    }

    private void changePassword(String old, String fresh, String repeat) {
        type(R.id.change_pass_old_password, old);
        type(R.id.change_pass_new_password, fresh);
        type(R.id.change_pass_new_password_repeat, repeat);
        click(R.id.change_password_button);
    }

    @Test
    public void passwordChangesOnlyWithAMatchingRepeatAndTheRightOldOne() throws Exception {
        // The order matters. A mismatched repeat is refused at once, a wrong old password fails on
        // the server, and the right one succeeds and returns to My lessons. After that, 1234 no
        // longer works.
        loginAs("sherko", false);
        drawer(R.id.menu_user_info);
        click(R.id.change_password);
        // The repeat differs from the new password, so the toast is already there without waiting.
        changePassword("1234", "abcd", "abce");
        assertEquals(app.getString(R.string.not_confirm_password), ShadowToast.getTextOfLatestToast());
        changePassword("4321", "abcd", "abcd");
        waitForToast(R.string.change_password_failed);
        changePassword("1234", "abcd", "abcd");
        waitForToast(R.string.change_password_success);
        waitFor(() -> current() instanceof Fragments.MyLessonsFragment);
        drawer(R.id.menu_user_info);
        click(R.id.change_password);
        // Resets toasts so the wait below matches only a toast from this attempt.
        ShadowToast.reset();
        changePassword("1234", "dcba", "dcba");
        waitForToast(R.string.change_password_failed);

        type(R.id.change_pass_old_password, "abcd");
        type(R.id.change_pass_new_password, "dcba");
        type(R.id.change_pass_new_password_repeat, "dcba");
        // Sends the change with abcd and presses Back before the reply is handled. After 500 ms
        // and an idle, the screen must still be UserInfoFragment, so the late reply must not move
        // away from it.
        view(R.id.change_password_button).performClick();
        activity.onBackPressed();
        Thread.sleep(500);
        idle();
        assertTrue(current() instanceof UserInfoFragment);
    }

    @Test
    public void supportBuildsAMailChooserAndAboutShowsItsText() {
        launch(true);
        drawer(R.id.menu_support);
        type(R.id.subject, "Video");
        type(R.id.email_text, "It does not play");
        click(R.id.send_email);
        // The mail is wrapped in a chooser; the ACTION_SENDTO intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Video", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It does not play", mail.getStringExtra(Intent.EXTRA_TEXT));

        drawer(R.id.menu_about_us);
        assertTrue(current() instanceof AboutUsFragment);
        assertTrue(text(R.id.about_us_show).startsWith("HewreFerge brings"));
    }

    @Test
    public void itemsNeedingAUserAskForLoginAndStudentsChooseLessonsOnTheSite() {
        launch(true);
        // Without a login, self exam shows did_not_login_message and StartFragment stays on
        // screen.
        drawer(R.id.menu_self_exam);
        assertEquals(app.getString(R.string.did_not_login_message), ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof StartFragment);
        // Closed so loginAs can launch a second activity in the same test.
        closeApp();
        loginAs("sara", false);
        drawer(R.id.menu_choose_lessons);
        assertEquals(app.getString(R.string.student_change_lesson_in_site), ShadowToast.getTextOfLatestToast());
    }

    private void queueAnswerAndLogOut(int button) {
        loginAs("dana", false);
        QuizAnswer queued = new QuizAnswer();
        queued.setLectureID("101");
        HashMap<String, String> answers = new HashMap<>();
        // Queues answers for lecture 101, keyed by answer_key_pattern with question ids 1001 and
        // 1002, both answered 2.
        answers.put(app.getString(R.string.answer_key_pattern, "1001"), "2");
        answers.put(app.getString(R.string.answer_key_pattern, "1002"), "2");
        queued.setAnswersMap(answers);
        prefs().putAnsweredQuiz(queued);
        drawer(R.id.menu_logout);
        // past_quiz_message with count 1, for the one queued QuizAnswer.
        assertEquals(app.getString(R.string.past_quiz_message, 1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(button);
        // Either button ends with no user, no queued answers and StartFragment on screen.
        assertNull(prefs().getUser());
        assertNull(prefs().getAnsweredQuiz());
        assertTrue(current() instanceof StartFragment);
        activity.onBackPressed();
        // Back from StartFragment then finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutDropsQueuedAnswersOnNoAndSendsThemOnYes() throws Exception {
        queueAnswerAndLogOut(DialogInterface.BUTTON_NEGATIVE);
        // After No, the server's degree for user 6 and lecture 101 stays -1.
        Thread.sleep(300);
        assertEquals("-1", serverDegree("6", "101"));
        closeApp();
        queueAnswerAndLogOut(DialogInterface.BUTTON_POSITIVE);
        // After Yes, the queued answers reach the server and the degree becomes 2.
        waitFor(() -> serverDegree("6", "101").equals("2"));
    }

    @Test
    public void exitFinishesAndForgetsAUserNotRememberedWhomARotationKeeps() {
        loginAs("sara", false);
        // recreate acts like a rotation: the controller now holds a new activity, and the user who
        // was not remembered must still be stored.
        controller.recreate();
        activity = controller.get();
        assertEquals("sara", prefs().getUser().getUsername());
        assertTrue(current() instanceof Fragments.MyLessonsFragment);
        drawer(R.id.menu_exit);
        assertTrue(activity.isFinishing());
        closeApp();
        // With remember-me off, exiting and closing the activity leaves no stored user.
        assertNull(prefs().getUser());
    }

    @Test
    public void registeredUserCanLogInAndItsNameIsThenTaken() {
        User user = new User();
        user.setUsername("newcomer");
        user.setPassword("pass1");
        user.setFullName("New Comer");
        user.setUserType(Constants.USER_TYPE_STUDENT);
        user.setLevel("8");
        user.setCityID("2");
        AtomicReference<User> registered = new AtomicReference<>();
        AtomicReference<User> again = new AtomicReference<>();
        AtomicReference<User> loggedIn = new AtomicReference<>();
        // Registers through the controller, with no screen involved; the first registration
        // answers LoginResult "1".
        new RegisterUserController(callback(registered)).start(user);
        waitFor(() -> registered.get() != null);
        assertEquals("1", registered.get().getLoginResult());
        // The same user is registered again while a login runs with the same credentials, and both
        // replies are awaited together.
        new RegisterUserController(callback(again)).start(user);
        new LoginUserController(new HewreFergeAPI.LoginUserCallback() {
            @Override
            public void onResponse(Boolean isSuccess, String token, User body) {
                loggedIn.set(body);
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        }).start(user);
        waitFor(() -> again.get() != null && loggedIn.get() != null);
        // The repeat registration gets REPEATED_USERNAME, and the login returns the id the first
        // registration assigned.
        assertEquals(Constants.REPEATED_USERNAME, again.get().getLoginResult());
        assertEquals(registered.get().getUserID(), loggedIn.get().getUserID());
        assertEquals("New Comer", loggedIn.get().getFullName());
    }

    /**
     * Stores the user from a reply; onFailure throws an AssertionError carrying the message.
     */
    private static HewreFergeAPI.RegisterUserCallback callback(AtomicReference<User> result) {
        return new HewreFergeAPI.RegisterUserCallback() {
            @Override
            public void onResponse(Boolean isSuccess, String token, User user) {
                result.set(user);
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        };
    }
}
