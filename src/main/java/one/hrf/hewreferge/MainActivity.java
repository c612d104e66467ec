/*
 * Runs the app's single screen: a navigation drawer plus one fragment container whose content
 * depends on login state, user role and the storage permission. onCreate wires the views, then
 * asks for write-storage access; once access is granted, or on older platforms, the splash is
 * hidden and loadFirstPage shows either the start page or the lessons. A finished login arrives as
 * a local broadcast, which fetches the user's classes. getClassesCallback then saves the lessons
 * through MyPreferenceManager, shows them and starts ReadyForOfflineUseService. Logout can first
 * upload stored quiz answers before every saved preference is wiped.
 */
package one.hrf.hewreferge;

import Data.GetClassesController;
import Data.HewreFergeAPI;
import Data.SendQuizAnswerController;

import Fragments.AboutUsFragment;
import Fragments.MyLessonsFragment;
import Fragments.SelfExamFragment;
import Fragments.StartFragment;
import Fragments.SupportFragment;
import Fragments.TeacherAddLessonFragment;
import Fragments.UserInfoFragment;

import Models.Lesson;
import Models.MyClasses;
import Models.QuizAnswer;
import Models.Response;
import Models.User;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code that ties the request in runtimePermissionAndStartFirstPage to its answer in
     * onRequestPermissionsResult; only the equality check matters.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 35502;

    private DrawerLayout drawer;
    /**
     * Built in configures and used throughout for the user's role, the user ID and network checks,
     * so it must exist before any menu or login handling runs.
     */
    private FileAndUrlHandling fileHandling;
    private NavigationView navigationView;
    private ProgressBar mainProgress;
    private ImageView iLearn;
    /**
     * The splash group and start button stay visible until storage access is granted, so a refused
     * user can tap startLearning to ask again.
     */
    private Group splashGroup;
    private Button startLearning;

    /**
     * Registered in onResume and unregistered in onPause, so a login broadcast sent while this
     * activity is paused never reaches it.
     */
    private BroadcastReceiver broadcastLoginDone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //login finished: pop the login fragment and load the user's lessons.
            getSupportFragmentManager().popBackStack();
            // The role is known only after login, so the menu titles are refreshed before the
            // class request starts.
            setTeacherChooseMenuItemTitle();
            takeLessonsAndContinue();
        }
    };

    /**
     * An empty class list sends the user to the add-lesson screen; any other size goes to
     * startShowLessons. On failure the progress bar is hidden and the message shown.
     */
    HewreFergeAPI.GetClassesCallback getClassesCallback = new HewreFergeAPI.GetClassesCallback() {
        @Override
        public void onResponse(List<MyClasses> myClasses) {
            // The progress bar shown by takeLessonsAndContinue is hidden on both paths before the
            // next screen is chosen.
            mainProgress.setVisibility(View.GONE);
            if (myClasses.size() == 0) {
                loadTeacherAddLessonFragment();
            } else {
                startShowLessons(myClasses);
            }
        }

        @Override
        public void onFailure(String message) {
            Log.d("get class",message);
            mainProgress.setVisibility(View.GONE);
            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Views must be looked up before configures and the drawer toggle, since both use these
        // fields.
        findViews();
        configures();
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R
                .string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Runs on every creation, including after a rotation, so the first page is chosen again
        // each time.
        runtimePermissionAndStartFirstPage();
    }

    private void loadFirstPage(){
        // A stored user means a previous session is still saved; otherwise the start page lets the
        // user log in.
        User currentUser = getCurrentUser();
        if(currentUser == null){
            loadStartPage();
        }else {
            setTeacherChooseMenuItemTitle();
            loadMyLessons();
        }
    }

    private void loadStartPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new StartFragment();
        // replace without addToBackStack, so pressing back here leaves the activity instead of
        // returning to the splash.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    private void loadMyLessons() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new MyLessonsFragment();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    private void loadTeacherAddLessonFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Shown when the class request returns an empty list; like the other load methods it keeps
        // no back-stack entry.
        Fragment fragment = new TeacherAddLessonFragment();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only pops a fragment or leaves when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void findViews() {
        iLearn = findViewById(R.id.iLearn);
        splashGroup = findViewById(R.id.splash_group);
        startLearning = findViewById(R.id.start_learning);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        mainProgress = findViewById(R.id.main_progress);
    }

    private void configures() {
        // Levels and cities are saved once for each activity creation, before any screen that
        // might need them is shown.
        fileHandling = new FileAndUrlHandling(MainActivity.this);
        fileHandling.saveLevelsAndCities();
        navigationView.setNavigationItemSelectedListener(this);
        // Tapping the logo goes straight to the first page without checking the storage permission
        // again.
        iLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });
        startLearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runtimePermissionAndStartFirstPage();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Read once per tap; support, about, logout and exit work without a stored user, while the
        // other items need one.
        User user = getCurrentUser();
        switch (item.getItemId()) {
            case R.id.menu_user_info:
                if (user == null) {
                    Toast.makeText(MainActivity.this, getString(R.string.did_not_login_message),
                            Toast.LENGTH_SHORT).show();
                } else {
                    loadFragment(new UserInfoFragment());
                }
                break;
            case R.id.menu_self_exam:
                if(user == null){
                    showLoginFirstToast();
                }else {
                    loadFragment(new SelfExamFragment());
                }
                break;
            case R.id.menu_auto_download:
                if(user == null){
                    showLoginFirstToast();
                }else {
                    AutoDownloadsDialog autoDownloadsDialog = new AutoDownloadsDialog(MainActivity.this, false, null);
                    autoDownloadsDialog.show();
                }
                break;
            case R.id.menu_choose_lessons:
                if (user == null) {
                    showLoginFirstToast();
                } else {
                    // Teachers edit their lessons in the app; students only get a message.
                    if (fileHandling.isUserTeacher()) {
                        loadFragment(new TeacherAddLessonFragment());
                    } else {
                        //students change their lessons on the site, so just tell them.
                        Toast.makeText(MainActivity.this, getString(R.string
                                        .student_change_lesson_in_site),
                                Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case R.id.menu_support:
                loadFragment(new SupportFragment());
                break;
            case R.id.menu_about_us:
                loadFragment(new AboutUsFragment());
                break;
            case R.id.menu_logout:
                startLogout();
                break;
            case R.id.menu_exit:
                finish();
                break;
            default:
                break;
        }
        // The drawer closes and the tap is reported as handled for every item, including unknown
        // IDs.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showLoginFirstToast(){
        Toast.makeText(MainActivity.this, getString(R.string.did_not_login_message), Toast
                .LENGTH_SHORT).show();
    }

    private void loadFragment(Fragment fragment) {
        // Unlike the load methods, this adds a back-stack entry, so back returns to the screen
        // that was showing before.
        getSupportFragmentManager().
                beginTransaction().replace(R.id.fragment_container, fragment).
                addToBackStack(null).
                commit();
    }

    private void setTeacherChooseMenuItemTitle() {
        // The listener is set again here, besides in configures, before titles are changed to
        // match the role.
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        MenuItem teacherChooseLesson = menu.findItem(R.id.menu_choose_lessons);
        MenuItem studentSelfExam = menu.findItem(R.id.menu_self_exam);
        // Two items change title by role: a teacher sees the teacher versions of choose-lessons
        // and self-exam.
        if (fileHandling.isUserTeacher()) {
            teacherChooseLesson.setTitle(getString(R.string.change_level_teacher_title));
            studentSelfExam.setTitle(getString(R.string.self_exam_teacher));
        } else {
            teacherChooseLesson.setTitle(getString(R.string.change_level_student_title));
            studentSelfExam.setTitle(getString(R.string.self_exam_student));
        }
    }

    private void takeLessonsAndContinue() {
        // Without a network nothing happens: no progress bar, no request and no screen change
        // after login.
        if (fileHandling.isNetworkAvailable()) {
            mainProgress.setVisibility(View.VISIBLE);
            String userID = fileHandling.getUserID();
            new GetClassesController(getClassesCallback).start(userID);
        }
    }

    private void startShowLessons(List<MyClasses> myClasses) {
        // Teachers get one lesson per class, taken from that class's first lesson and tagged with
        // the class's branch ID and level, all filed under the teacher label. Students get every
        // lesson of their first class, filed under that class's title. For example, a teacher with
        // three classes ends up with three lessons saved under the teacher label.
        List<Lesson> paperLessons = new ArrayList<>();
        String levelName;
        if (fileHandling.isUserTeacher()) {
            levelName = getString(R.string.teacher);
            for (MyClasses classes : myClasses) {
                Lesson lesson = classes.getMyLessons().get(0);
                lesson.setBranchID(classes.getBranchID());
                lesson.setLevel(classes.getLevel());
                paperLessons.add(lesson);
            }
        } else {
            levelName = myClasses.get(0).getTitle();
            paperLessons = myClasses.get(0).getMyLessons();
        }
        // The level name is stored on the user and reused as the key suffix for the lesson list,
        // so both must be written with the same value.
        updateUserLevel(levelName);
        MyPreferenceManager preferenceManager = MyPreferenceManager.getInstance(this);
        // Lessons are saved before the lessons screen and the offline service start, so the list
        // is already stored when they run.
        preferenceManager.putLessons(paperLessons, levelName);
        loadMyLessons();

        //start service to download the data needed for offline use of the app.
        startReadyForOfflineUseService();

    }

    private void updateUserLevel(String userLevel) {
        MyPreferenceManager preferenceManager = MyPreferenceManager.getInstance(this);
        // Read, change, write back: the stored user is rewritten with only its level changed.
        User user = preferenceManager.getUser();
        user.setLevel(userLevel);
        preferenceManager.putUser(user);
    }

    private User getCurrentUser() {
        return MyPreferenceManager.getInstance(this).getUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyPreferenceManager preferenceManager = MyPreferenceManager.getInstance(this);
        // Not ticked or never set reads as false, so by default closing the app for good wipes the
        // whole session.
        Boolean rememberMe = preferenceManager.getRememberMe();
        // A rotation recreates the activity and keeps the session.
        if (!rememberMe && !isChangingConfigurations()) {
            // clearData removes every key in the preference file, including levels, cities and any
            // quiz answers not yet sent.
            preferenceManager.clearData();
        }
    }

    private void runtimePermissionAndStartFirstPage(){
        // Below API 23 storage access is granted at install, so the first page loads at once; from
        // 23 up a denied permission is requested and the flow goes on in
        // onRequestPermissionsResult.
        if(android.os.Build.VERSION.SDK_INT >= 23){
            if(ContextCompat.checkSelfPermission(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }else {
                splashGroup.setVisibility(View.GONE);
                startLearning.setVisibility(View.GONE);
                loadFirstPage();
            }
        }else {
            splashGroup.setVisibility(View.GONE);
            startLearning.setVisibility(View.GONE);
            loadFirstPage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE ){
            // An empty result array means the request was cancelled; it is handled like a refusal,
            // leaving the splash and retry button on screen.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                splashGroup.setVisibility(View.GONE);
                startLearning.setVisibility(View.GONE);
                loadFirstPage();
            }else {
                splashGroup.setVisibility(View.VISIBLE);
                startLearning.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * super is not called, so the saved Bundle carries no fragment state and a recreated activity
     * always rebuilds its screen through onCreate.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        //dont save fragment states!
    }

    private void startReadyForOfflineUseService(){
        // Started each time classes are loaded after login; the service stops itself after its
        // work.
        Intent intent = new Intent(getBaseContext(),ReadyForOfflineUseService.class);
        startService(intent);
    }

    private void startLogout(){
        MyPreferenceManager myPreferenceManager = MyPreferenceManager.getInstance(this);
        // A null list means no answers have been queued, so logout goes ahead without asking.
        List<QuizAnswer> answeredQuiz = myPreferenceManager.getAnsweredQuiz();
        if(answeredQuiz == null){
            doLogoutAndContinue();
        }else {
            showSendPastQuizDialog(answeredQuiz.size());
        }
    }

    private void doLogoutAndContinue(){
        // Wiping the preferences removes the user, so loadFirstPage and the menu guards treat the
        // app as logged out from here on.
        MyPreferenceManager.getInstance(this).clearData();
        // The logged-out user's screens are dropped, so back can't bring them back.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        loadStartPage();
    }

    private void showSendPastQuizDialog(int answersSize){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // The message is formatted with the number of stored answers. Sending uploads them and
        // then logs out; refusing logs out and clearData drops them.
        builder.setTitle(getString(R.string.past_quiz_title))
                .setMessage(getString(R.string.past_quiz_message, answersSize))
                .setPositiveButton(getString(R.string.past_quiz_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendPastQuizzesAndLogout();
                    }
                })
                .setNegativeButton(getString(R.string.past_quiz_negative_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLogoutAndContinue();
                    }
                })
                .show();
    }

    private void sendPastQuizzesAndLogout(){
        // Offline, only a toast is shown and the user stays logged in; the dialog is already
        // closed, so logout must be chosen again.
        if(fileHandling.isNetworkAvailable()){

            MyPreferenceManager myPreferenceManager = MyPreferenceManager.getInstance(this);
            List<QuizAnswer> answeredQuiz = myPreferenceManager.getAnsweredQuiz();

            // One request per stored answer set. The loop only starts the requests and does not
            // wait for replies, so logout and the data wipe follow at once.
            for(QuizAnswer quizAnswer : answeredQuiz){
                sendQuizAnswerToServer(quizAnswer.getLectureID(),quizAnswer.getAnswersMap());
            }
            doLogoutAndContinue();
        }else {
            fileHandling.showNoNetworkToast();
        }
    }

    ///////////////// send quiz answers of a lecture to server /////////////////
    private void sendQuizAnswerToServer(String lectureID,HashMap<String, String> answersMap) {
        // A success reply is ignored; a failure only shows the server message.
        SendQuizAnswerController sendQuizAnswerController = new SendQuizAnswerController(new
                HewreFergeAPI.SendQuizCallback() {
                    @Override
                    public void onResponse(Response response) {
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
        // The user ID is read at call time, which is before doLogoutAndContinue clears the stored
        // data.
        sendQuizAnswerController.start(fileHandling.getUserID(), lectureID, answersMap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastLoginDone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter matches only the login-done action defined in Constants.
        IntentFilter intentFilter = new IntentFilter(Constants.BROADCAST_LOGIN_DONE);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastLoginDone, intentFilter);
    }
}
