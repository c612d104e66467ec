package one.hrf.hewreferge;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.SchoolServer;

/**
 * Shared set-up: the school server stand-in on a loopback port, a fresh preference singleton per
 * test, and helpers that drive MainActivity as a person would.
 */
public abstract class AppTestSupport {
    private static SchoolServer server;

    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    static synchronized String baseUrl() throws IOException {
        if (server == null) {
            server = new SchoolServer(0, "stubs/server/school.json");
            System.setProperty("api.base_url", server.getBaseUrl());
        }
        return server.getBaseUrl();
    }

    @Before
    public void setUpApp() throws Exception {
        baseUrl();
        Field instance = MyPreferenceManager.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    protected MyPreferenceManager prefs() {
        return MyPreferenceManager.getInstance(app);
    }

    protected MainActivity launch(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Logs in through StartFragment and LoginFragment and waits for My lessons. */
    protected MainActivity loginAs(String username, boolean rememberMe) {
        prefs().putFirstUse(false);
        launch(true);
        click(R.id.start_login);
        type(R.id.login_username, username);
        type(R.id.login_password, "1234");
        if (rememberMe) {
            click(R.id.login_remember_me);
        }
        click(R.id.login_login);
        waitFor(() -> current() instanceof Fragments.MyLessonsFragment
                || current() instanceof Fragments.TeacherAddLessonFragment);
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for server replies and background work. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Reads a lecture's quiz straight from the server, as the app's GetQuizController would. */
    protected static JsonObject serverQuiz(String userId, String lectureId) throws IOException {
        URL url = new URL(baseUrl() + "class.php?op=quiz&userid=" + userId + "&lessonid=" + lectureId);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }
}
