/*
 * Shows the lessons stored for the user's level as a list and opens a lecture screen when one is
 * tapped. When the view is created, the views are looked up, the keyboard is hidden, the stored
 * lessons are copied into myLessons, and only then is the adapter built over that list. If no
 * lessons are stored, the saved data is cleared and a start screen is added on top of this one. On
 * first use, a progress bar covers the list for a set wait, and then an auto-download dialog is
 * offered.
 */
package Fragments;

import Adapters.ClassAdapter;

import Models.Lesson;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import one.hrf.hewreferge.AutoDownloadsDialog;
import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.FileAndUrlHandling;
import one.hrf.hewreferge.MyPreferenceManager;
import one.hrf.hewreferge.R;

public class MyLessonsFragment extends Fragment implements ClassAdapter.OnItemClickListener {

    private TextView myLevel;
    private RecyclerView classRecycler;
    private ClassAdapter classAdapter;
    /**
     * Filled by takeLessons and handed to the adapter. onLessonClick reads from it by the index
     * the adapter reports, so both must see the same order.
     */
    private List<Lesson> myLessons = new ArrayList<>();
    private ProgressBar progressBar;
    private LinearLayout myLevelContainer;
    private FileAndUrlHandling fileHandling;

    public MyLessonsFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_lessons, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because takeLessons (through showMyLevel) and handleFirstRun
        // change views held in the fields it sets.
        findViews(view);
        // takeLessons and showMyLevel read the user's level and role through fileHandling, so it
        // is created before them.
        fileHandling = new FileAndUrlHandling(getActivity());
        hideKeyboard();
        takeLessons();
        // Runs even when takeLessons found no stored lessons. On a new fragment the list is then
        // empty, and the adapter shows nothing under the start screen.
        initMyClasses();
        handleFirstRun();

    }


    private void takeLessons() {
        String userLevel = fileHandling.getUserLevel();
        List<Lesson> lessons = MyPreferenceManager.getInstance(getActivity()).getLessons(userLevel);
        if (lessons != null) {
            showMyLevel();
            // Lessons with a lecture count of zero are dropped before display. For example, counts
            // "3", "0", "5" keep the first and third lessons.
            lessons = clearZeroLectureLesson(lessons);
            // Cleared before adding, so calling takeLessons again replaces the entries instead of
            // duplicating them.
            myLessons.clear();
            myLessons.addAll(lessons);
        } else {
            // local data is missing: clear the stored data and load the start fragment from scratch
            Toast.makeText(getActivity(), getString(R.string.problem_happening), Toast.LENGTH_SHORT).show();
            MyPreferenceManager.getInstance(getActivity()).clearData();
            loadStartFragment();
        }
    }

    /**
     * Builds a new list in the same order. The count is stored as a string and parsed, so it must
     * be a decimal integer, or parseInt throws NumberFormatException.
     */
    private List<Lesson> clearZeroLectureLesson(List<Lesson> lessons) {
        List<Lesson> lessonList = new ArrayList<>();
        for (Lesson lesson : lessons) {
            if (Integer.parseInt(lesson.getNumLessons()) != 0) {
                lessonList.add(lesson);
            }
        }
        return lessonList;
    }

    /**
     * The first-use flag is cleared right after the thread starts, not after the dialog shows, so
     * the dialog is offered at most once, and not at all if the fragment's view goes away during
     * the wait.
     */
    private void handleFirstRun() {
        Log.d("auto download", "handle first");
        // Only the stored flag decides. It is set to false below, so the next view creation skips
        // this block.
        if (MyPreferenceManager.getInstance(getActivity()).getFirstUse()) {
            progressBar.setVisibility(View.VISIBLE);
            classRecycler.setVisibility(View.GONE);
            // on first use, show the progress for a moment before offering the download dialog
            new Thread() {
                @Override
                public void run() {
                    try {
                        // After the wait the fragment may be detached, so the main thread
                        // is reached through the view, which drops the work once it is gone.
                        sleep(Constants.WAIT_FOR_DOWNLOAD_IN_FIRST_RUN);
                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                classRecycler.setVisibility(View.VISIBLE);
                                showDownloadDialog();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            MyPreferenceManager.getInstance(getActivity()).putFirstUse(false);
        }


    }

    private void loadStartFragment() {
        StartFragment startFragment = new StartFragment();
        // Added rather than replaced, and with no back stack entry, so the start screen sits over
        // this fragment in the same container.
        getFragmentManager().beginTransaction().add(R.id.fragment_container, startFragment).commit();
    }

    private void initMyClasses() {
        Log.d("auto download", "init class");
        // This fragment is passed as the click listener, so taps on rows come back to
        // onLessonClick.
        classAdapter = new ClassAdapter(myLessons, getActivity(), this);
        classRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        classRecycler.setAdapter(classAdapter);
    }

    private void findViews(View view) {
        classRecycler = view.findViewById(R.id.class_recycler);
        progressBar = view.findViewById(R.id.lesson_progress);
        myLevel = view.findViewById(R.id.my_level);
        myLevelContainer = view.findViewById(R.id.my_lessons_text_container);
    }


    private void hideKeyboard() {
        // The keyboard can only be hidden through the window token of a focused view. With no
        // focus, nothing happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onLessonClick(int lessonsIndex) {
        // The tapped lesson is stored as the current lesson before the lecture screen is added.
        Lesson lesson = myLessons.get(lessonsIndex);
        MyPreferenceManager.getInstance(getActivity()).putCurrentLesson(lesson);
        LectureFragment lectureFragment = new LectureFragment();
        // addToBackStack lets Back remove the lecture screen and return to this list, which stays
        // underneath because add is used.
        getFragmentManager().beginTransaction().add(R.id.fragment_container, lectureFragment).addToBackStack(null).commit();

    }


    private void showDownloadDialog() {
        AutoDownloadsDialog dialog = new AutoDownloadsDialog(getContext(), false, null);
        dialog.show();
    }

    private void showMyLevel() {
        myLevelContainer.setVisibility(View.VISIBLE);
        // Teachers see the level text alone. Others see it formatted into level_info_pattern.
        if (fileHandling.isUserTeacher())
            myLevel.setText(getMyLevel());
        else
            myLevel.setText(getResources().getString(R.string.level_info_pattern, getMyLevel()));
    }

    private String getMyLevel() {
        // Reads the level from the stored user. This is a separate read from the fileHandling
        // level that takeLessons used to pick the lessons.
        return MyPreferenceManager.getInstance(getActivity()).getUser().getLevel();
    }


}
