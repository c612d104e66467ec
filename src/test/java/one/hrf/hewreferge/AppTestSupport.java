/*
 * Gives Robolectric tests one SchoolServer, created on first use with port 0 and published through
 * the api.base_url system property. Before each test, MyPreferenceManager's singleton is reset so
 * stored users, lessons and answers do not carry over. Helpers launch MainActivity, log in through
 * the real screens, tap drawer items, list rows, quiz answers and dialog buttons, and poll the
 * main looper until asynchronous work has finished. The server is static and shared by every test
 * in the run, while the controller and activity belong to one test and closeApp tears them down.
 * withServerFailing briefly swaps the server for one that answers 500 and then restarts it as
 * seeded, and serverDegree reads a result straight from the server.
 */
package one.hrf.hewreferge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import server.SchoolServer;

/**
 * Shared set-up: the school server stand-in on a loopback port, a fresh preference singleton per
 * test, and helpers that drive MainActivity as a person would.
 */
public abstract class AppTestSupport {
    /**
     * Static so every test class in the run shares one server and one base URL; it is created by
     * the first baseUrl call.
     */
    private static SchoolServer server;

    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * synchronized so two callers cannot both see null and start two servers. The property is set
     * only when the first server is made; withServerFailing restarts the server on the same port,
     * so the URL stays valid.
     */
    static synchronized String baseUrl() throws IOException {
        if (server == null) {
            server = new SchoolServer(0, "stubs/server/school.json");
            System.setProperty("api.base_url", server.getBaseUrl());
        }
        return server.getBaseUrl();
    }

    @Before
    public void setUpApp() throws Exception {
        // Makes sure the server runs before anything in the test talks to it.
        baseUrl();
        // Clears the private static singleton by reflection, so getInstance cannot hand back the
        // previous test's manager.
        Field instance = MyPreferenceManager.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Makes Environment.getExternalStorageState report MEDIA_MOUNTED during the test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void closeApp() {
        // Skipped when the test never launched the activity or has already destroyed it. For
        // example, a test that calls closeApp before launching again has its first activity
        // destroyed, so the second call does nothing.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected MyPreferenceManager prefs() {
        return MyPreferenceManager.getInstance(app);
    }

    protected MainActivity launch(boolean granted) {
        // Granted before setup(), because onCreate runs inside setup() and would otherwise see the
        // permission missing.
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drains the main looper so work posted during start-up has run before the test looks at
        // the screen.
        idle();
        return activity;
    }

    /** Opens LoginFragment from StartFragment and logs in with these credentials. */
    protected void logIn(String username, String password, boolean rememberMe) {
        // Each click idles the looper, so the login page is on screen before its fields are typed
        // into. Typing does not idle, and the final click sends the request, whose reply callers
        // must wait for.
        click(R.id.start_login);
        type(R.id.login_username, username);
        type(R.id.login_password, password);
        if (rememberMe) {
            click(R.id.login_remember_me);
        }
        click(R.id.login_login);
    }

    /** Logs in past the first use and waits for My lessons (or a teacher's lesson choice). */
    protected MainActivity loginAs(String username, boolean rememberMe) {
        // Cleared before launch; every loginAs login uses the password 1234.
        prefs().putFirstUse(false);
        launch(true);
        logIn(username, "1234", rememberMe);
        // Either screen counts, so teachers and students can share this helper.
        waitFor(() -> current() instanceof Fragments.MyLessonsFragment
                || current() instanceof Fragments.TeacherAddLessonFragment);
        return activity;
    }

    /** Taps a drawer item. */
    protected void drawer(int itemId) {
        NavigationView navigation = view(R.id.nav_view);
        // Runs the menu item's action as a tap would, without opening the drawer.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Runs the offline-data service that the login started, and waits for its lectures. */
    protected void storeOfflineData() {
        Intent started = shadowOf(app).getNextStartedService();
        // The login must have started ReadyForOfflineUseService as the next recorded service, or
        // the test fails here.
        assertEquals(ReadyForOfflineUseService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the service is built with
        // the recorded intent and onStartCommand is called by hand.
        Robolectric.buildService(ReadyForOfflineUseService.class, started).create().startCommand(0, 1);
        // Waits until lectures are stored for both lesson ids 11 and 12.
        waitFor(() -> prefs().getLectures("11") != null && prefs().getLectures("12") != null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for server replies and background work. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds. Between checks it sleeps 20 ms so server threads and
        // background tasks can progress, then idles again to run what they posted.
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

    /**
     * A RecyclerView binds view holders only after layout. The 1080 by 4000 pixel size is tall
     * enough that every row of these short lists is bound, so findViewHolderForAdapterPosition
     * does not return null.
     */
    protected static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    protected static void clickItem(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Opens the n-th lesson of My lessons and waits for its lectures. */
    protected RecyclerView openLesson(int position, int lectureCount) {
        clickItem(view(R.id.class_recycler), position);
        RecyclerView lectures = view(R.id.lecture_recycler);
        // Lectures arrive after a server reply, so the adapter count is polled; a wrong expected
        // count times out.
        waitFor(() -> lectures.getAdapter().getItemCount() == lectureCount);
        // Laid out again once rows exist, so row() can find their holders.
        layout(lectures);
        return lectures;
    }

    protected static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The page of the question with this index, in the pager of the quiz on screen. */
    protected View question(int index) {
        // The quiz pager can hold several pages at once. The wanted one is the QuestionFragment
        // whose view sits directly in this pager and whose question_index_key argument equals
        // index.
        View pager = current().getView().findViewById(R.id.quiz_pager);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Fragments.QuestionFragment && fragment.getView() != null
                    && fragment.getView().getParent() == pager
                    && fragment.getArguments().getInt("question_index_key") == index) {
                return fragment.getView();
            }
        }
        // Also thrown while the page is not yet created, which questionsShown treats as not shown.
        throw new AssertionError("no page for question " + index);
    }

    protected boolean questionsShown() {
        try {
            return current() instanceof Fragments.QuizFragment && question(0) != null;
        } catch (AssertionError notYet) {
            return false;
        }
    }

    /** Ticks the answer (1 to 4) of a question as a person would. */
    protected void answer(int index, int choice) {
        // choice is 1-based: choice 3 picks ids[2], third_answer.
        int[] ids = {R.id.first_answer, R.id.second_answer, R.id.third_answer, R.id.forth_answer};
        question(index).findViewById(ids[choice - 1]).performClick();
        idle();
    }

    protected static void press(int button) {
        // Acts only on the most recent AlertDialog; button is a DialogInterface.BUTTON_* constant.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    protected void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null means no active network; otherwise a connected Wi-Fi network is reported.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The links of every file queued with DownloadManager so far, each with its destination. */
    protected List<String> queuedDownloads() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        List<String> queued = new ArrayList<>();
        // Probes request ids from 0 upward until as many requests as the shadow counts have been
        // found, capped at 1000 ids. Each entry reads "uri -> destination".
        for (long id = 0; queued.size() < downloads.getRequestCount() && id < 1000; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request != null) {
                queued.add(shadowOf(request).getUri() + " -> " + shadowOf(request).getDestination());
            }
        }
        return queued;
    }

    protected static String link(String path) throws IOException {
        // Replaces the api/ segment of the base URL with the path, e.g. a base ending in /api/
        // with path media/ gives a URL ending in /media/.
        return baseUrl().replace("api/", path);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Runs the steps while the stand-in's port holds every call, then answers those calls with
     * "500 Internal Server Error", as a failing server does, and waits for the condition. The
     * stand-in then starts again, as seeded, on the same port.
     */
    protected static void withServerFailing(Runnable steps, BooleanSupplier afterwards) throws Exception {
        // The private httpServer field is read by reflection and stopped, which frees the port for
        // the failing server bound below.
        int port = new URL(baseUrl()).getPort();
        Field http = SchoolServer.class.getDeclaredField("httpServer");
        http.setAccessible(true);
        ((HttpServer) http.get(server)).stop(0);
        // The latch holds each call's handler until steps has finished, so requests made during
        // steps stay pending instead of failing at once.
        CountDownLatch stepsDone = new CountDownLatch(1);
        // A cached pool gives every held call its own thread, so one waiting handler cannot block
        // the others.
        ExecutorService calls = Executors.newCachedThreadPool();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        failing.createContext("/", exchange -> {
            try {
                stepsDone.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Length -1 sends status 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.setExecutor(calls);
        failing.start();
        try {
            steps.run();
            // Released only after steps returns; every held call then gets its 500, and the app's
            // reaction is polled for.
            stepsDone.countDown();
            waitFor(afterwards);
        } finally {
            // Runs even when steps or the wait fails, so later tests find a server on the same
            // port; the static field then holds the new one.
            failing.stop(0);
            calls.shutdown();
            server = new SchoolServer(port, "stubs/server/school.json");
        }
    }

    /** The degree the server holds for a user's exam of a lecture, read as GetQuizController does. */
    protected static String serverDegree(String userId, String lectureId) {
        try {
            // POSTs to class.php with op=quiz and both ids in the query, and returns the reply's
            // UserDegree as a string; any I/O error fails the test.
            URL url = new URL(baseUrl() + "class.php?op=quiz&userid=" + userId + "&lessonid=" + lectureId);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, JsonObject.class).get("UserDegree").getAsString();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
