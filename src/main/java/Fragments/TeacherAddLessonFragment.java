/*
 * Lets a teacher build a list of up to MAX_NUMBER_OF_TEACHER_LESSON lessons and submit it. The
 * teacher picks a level, that level's lessons are downloaded into a second spinner, and one is
 * picked and added. Two lists are kept index-aligned: teacherLessenList holds the records sent on
 * finish, and selectedLessonToShow holds the display lines the recycler adapter shows. Every add
 * appends to both, and every delete removes the same index from both. On view creation the views
 * are found, the spinners are wired, the adapter is built, and then lessons stored in preferences
 * for the user's level are preloaded. Finish sends the list to the server and, on success,
 * broadcasts BROADCAST_LOGIN_DONE.
 */
package Fragments;

import Adapters.TeacherLessonsAdapter;

import Data.GetLessonByLevelController;
import Data.HewreFergeAPI;
import Data.SetTeacherLessonsController;

import Models.Lesson;
import Models.Level;
import Models.Response;
import Models.TeacherLessen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.FileAndUrlHandling;
import one.hrf.hewreferge.MyPreferenceManager;
import one.hrf.hewreferge.R;

public class TeacherAddLessonFragment extends Fragment implements TeacherLessonsAdapter.onDeleteClickListener {

    private Spinner levelSpinner , lessonSpinner;
    private Button add , finish;
    private ProgressBar progressBar;
    private RecyclerView teacherLessonRecycler;

    private String selectedLevelString , selectedLessonString;
    private Level selectedLevel;
    private Lesson selectedLesson;

    private List<String> selectedLessonToShow;

    private FileAndUrlHandling fileHandling;
    private TeacherLessonsAdapter adapter;
    /**
     * The cap is checked before each add and again after each delete to decide whether the
     * controls are re-enabled.
     */
    private final int MAX_NUMBER_OF_TEACHER_LESSON = 10;

    /**
     * Entry i here always matches display line i in selectedLessonToShow, so onDeleteClick can
     * remove the same position from both.
     */
    private List<TeacherLessen> teacherLessenList = new ArrayList<TeacherLessen>();
    public TeacherAddLessonFragment() {
        // Created here so initAdapter can hand the adapter this same list; later adds and deletes
        // change it in place and only need a notify.
        selectedLessonToShow = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_teacher_level, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        config();
        // The adapter must exist before takeUserLessons, because addSelectedItemsAndShow calls
        // adapter.notifyDataSetChanged.
        initAdapter();
        takeUserLessons();
    }

    private void takeUserLessons() {
        String level = fileHandling.getUserLevel();
        // There may be no stored lessons for this level; a null list simply preloads nothing.
        List<Lesson> lessons = MyPreferenceManager.getInstance(getActivity()).getLessons(level);

        if (lessons != null){
            for (Lesson lesson : lessons){

                addToTeacherLesson(lesson);
                // Preloaded lessons take their level text from fileHandling, while lessons added
                // by hand use the text of the selected level spinner item.
                String levelName = fileHandling.lessonLevelName(lesson);
                addSelectedItemsAndShow(levelName , lesson.getLessonName());

            }
        }
    }

    private void initAdapter() {
        adapter = new TeacherLessonsAdapter(selectedLessonToShow , getActivity() , this);
        teacherLessonRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        teacherLessonRecycler.setAdapter(adapter);
    }

    private void config() {
        fileHandling = new FileAndUrlHandling(getActivity());
        adaptLevelSpinner();
        // Stays disabled until a level's lessons have been downloaded.
        lessonSpinner.setEnabled(false);

        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedLevelString = parent.getItemAtPosition(position).toString();

                // Items are shown by their text. The item whose text equals the
                // teacher_choose_level string acts as a prompt: it clears the level text and
                // starts no download, and selectedLevel keeps its previous value.
                if (selectedLevelString.equals(getString(R.string.teacher_choose_level))){
                    selectedLevelString = "";
                } else {
                    selectedLevel = (Level) parent.getItemAtPosition(position);
                    progressBar.setVisibility(View.VISIBLE);
                    downloadLessonAndContinue(selectedLevel);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // readLessonSpinner returns null, after showing a toast, when no lesson is
                // selected.
                selectedLesson = readLessonSpinner();
                // The check is done before adding, so a list that already holds 10, such as 10
                // stored lessons, takes no more.
                if (selectedLesson != null && teacherLessenList.size() < MAX_NUMBER_OF_TEACHER_LESSON){
                    addToTeacherLesson(selectedLesson);
                    // The level part of the display line is the text of the last real level
                    // selected.
                    addSelectedItemsAndShow(selectedLevelString , selectedLessonString);
                    resetSpinners();

                    // On reaching the cap the inputs are locked, and only a delete that drops
                    // below the cap unlocks them. For example, adding the 10th lesson locks them,
                    // and deleting one leaves 9 and re-enables them.
                    if (teacherLessenList.size() >= MAX_NUMBER_OF_TEACHER_LESSON){
                        Toast.makeText(getActivity() , getString(R.string.reach_max_teacher_lesson_message,
                                MAX_NUMBER_OF_TEACHER_LESSON) , Toast.LENGTH_LONG).show();
                        DisableItems();
                    }

                }

            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty list is never sent; the user is asked to select a lesson first.
                if (teacherLessenList.size() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.select_lesson_alert), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!fileHandling.isNetworkAvailable()) {
                    fileHandling.showNoNetworkToast();
                    return;
                }

                progressBar.setVisibility(View.VISIBLE);
                // Locks editing so the list cannot change while the request is in flight.
                DisableItems();
                sendTeacherLessons();

            }
        });

    }

    private void sendTeacherLessons() {

        // On success the screen signals completion via local broadcast; on failure only a toast is
        // shown and the controls stay disabled and the progress bar visible, unless the screen was
        // left before the answer came.
        new SetTeacherLessonsController(new HewreFergeAPI.SetTeacherLevelCallback() {
            @Override
            public void onResponse(Response response) {
                progressBar.setVisibility(View.GONE);
                callBroadcastLoginDone();
            }

            @Override
            public void onFailure(String message) {
                if (!isAdded()) return;
                Toast.makeText(getActivity() , message , Toast.LENGTH_SHORT).show();
            }
        })
                .start(fileHandling.getUserID() , teacherLessenList);

    }

    private void callBroadcastLoginDone() {
        // Sent through LocalBroadcastManager, so only receivers registered with it inside this
        // app's process get it.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(Constants.BROADCAST_LOGIN_DONE));
    }

    private void DisableItems() {
        add.setEnabled(false);
        lessonSpinner.setEnabled(false);
        levelSpinner.setEnabled(false);
    }

    /**
     * The lesson spinner is not re-enabled here; it comes back only when a level's lessons finish
     * downloading.
     */
    private void enableItems() {
        add.setEnabled(true);
        levelSpinner.setEnabled(true);
    }

    private void resetSpinners() {
        lessonSpinner.setEnabled(false);
        // The added lesson is no longer selected, so Add takes nothing until a level's lessons load.
        lessonSpinner.setAdapter(null);
        // Rebuilding the level adapter moves the level choice back to its first item, so the next
        // lesson needs a fresh level selection.
        adaptLevelSpinner();
    }

    private void addSelectedItemsAndShow(String level , String lesson) {
        // Combines the level and lesson texts into one line through the level_lesson_pattern
        // format string.
        String showString = getString(R.string.level_lesson_pattern , level , lesson);
        selectedLessonToShow.add(showString);
        adapter.notifyDataSetChanged();
        // The new line is the last one, at size - 1, so the list scrolls to show it.
        teacherLessonRecycler.smoothScrollToPosition(selectedLessonToShow.size() - 1);
    }

    private void addToTeacherLesson(Lesson selectedLesson) {
        TeacherLessen teacherLessen = new TeacherLessen();
        // The level-branch value is built from the lesson's level and branch ID through
        // level_branch_pattern, and the class ID is the lesson's id.
        teacherLessen.setLessonLevelBranch
                (getString(R.string.level_branch_pattern,
                        selectedLesson.getLevel() ,
                        selectedLesson.getBranchID()));
        teacherLessen.setClassID(selectedLesson.getId());

        teacherLessenList.add(teacherLessen);
    }

    private Lesson readLessonSpinner() {
        // This is null when the spinner has no adapter or no selection, for example right after
        // resetSpinners.
        Lesson selectedLesson = (Lesson) lessonSpinner.getSelectedItem();

        if (selectedLesson != null) {
            // Kept for the display line built in the Add handler.
            selectedLessonString = selectedLesson.toString();
        } else {
            Toast.makeText(getActivity(), getString(R.string.select_lesson_alert), Toast.LENGTH_SHORT).show();
        }

        return selectedLesson;

    }

    private void downloadLessonAndContinue(Level level) {
        // The lessons of an earlier level can't be added under this one, so the spinner stays
        // empty until this level's lessons arrive.
        lessonSpinner.setAdapter(null);
        // Each callback checks isAdded first, because the answer can arrive after the fragment has
        // left its activity, and getString or getActivity would then fail.
        new GetLessonByLevelController(new HewreFergeAPI.GetLessonsByLevelCallback() {
            @Override
            public void onResponse(List<Lesson> lessons) {

                if (!isAdded()) return;
                lessonSpinner.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // An empty lesson list is treated as a problem and leaves the lesson spinner empty.
                if (lessons.size() > 0) {
                    adaptLessonSpinner(lessons);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.problem_happening), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(String message) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }).start(level.getLevel(), level.getBranchID());
    }

    private void adaptLevelSpinner() {
        // The levels come from preferences, and the plain ArrayAdapter shows each Level by its
        // toString.
        List<Level> levelList = MyPreferenceManager.getInstance(getActivity()).getLevels();
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, levelList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelSpinner.setAdapter(arrayAdapter);
    }

    private void adaptLessonSpinner(List<Lesson> lessons) {
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, lessons);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lessonSpinner.setAdapter(arrayAdapter);
    }

    private void findViews(View view) {
        teacherLessonRecycler = view.findViewById(R.id.teacher_lesson_recycle);
        levelSpinner = view.findViewById(R.id.teacher_level_spinner);
        lessonSpinner = view.findViewById(R.id.teacher_lesson_spinner);
        add = view.findViewById(R.id.teacher_add_lesson);
        finish = view.findViewById(R.id.teacher_finish_add_lesson);
        progressBar = view.findViewById(R.id.get_teacher_lesson_progress);
    }

    @Override
    public void onDeleteClick(int place) {

        // The index given by the adapter is removed from both lists so they stay aligned.
        teacherLessenList.remove(place);
        selectedLessonToShow.remove(place);
        adapter.notifyDataSetChanged();

        // Below the cap, Add and the level spinner come back on. The lesson spinner waits for a
        // new level choice.
        if (teacherLessenList.size() < MAX_NUMBER_OF_TEACHER_LESSON) {
            enableItems();
        }


    }
}
