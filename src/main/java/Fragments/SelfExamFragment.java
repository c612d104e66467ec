/*
 * Builds a two-step picker. The lesson list is filled once, from the lessons FileAndUrlHandling
 * returns. A tap on a lesson refills the lecture list with only those of its lectures that hold
 * questions, and a tap on a lecture hands that lecture to a new QuizFragment. Both lists are kept
 * as fields so the click listeners can map a tapped position back to the object the adapter shows.
 * onViewCreated has to find the views and create fileHandling before showLessons runs.
 */
package Fragments;

import Models.Lecture;
import Models.Lesson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.FileAndUrlHandling;
import one.hrf.hewreferge.MyPreferenceManager;
import one.hrf.hewreferge.R;

/**
 * Lets the user pick one of their lessons, then one of its stored lectures that has questions,
 * and runs that lecture's questions in QuizFragment as a self exam, which sends nothing.
 */
public class SelfExamFragment extends Fragment {

    private ListView lessonList, lectureList;
    /**
     * Created in onViewCreated; showLessons reads the user's lessons through it.
     */
    private FileAndUrlHandling fileHandling;
    /**
     * Backs the lesson adapter, so a position tapped in lessonList indexes straight into it.
     */
    private List<Lesson> lessons = new ArrayList<>();
    /**
     * Reused across lesson taps: showLectures clears and refills it, and lectureList's listener
     * reads the tapped position from it.
     */
    private List<Lecture> lecturesWithQuestions = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_self_exam, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views come first, because showLessons and configs both use lessonList and lectureList.
        findViews(view);
        fileHandling = new FileAndUrlHandling(getActivity());
        showLessons();
        configs();
    }

    private void showLessons() {
        List<Lesson> myLessons = fileHandling.getMyLessons();
        // A null result leaves the list empty, so the screen shows no rows instead of failing.
        if (myLessons != null) {
            lessons.addAll(myLessons);
        }
        // ArrayAdapter with simple_list_item_1 shows each Lesson by its toString().
        lessonList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lessons));
    }

    private void configs() {
        lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showLectures(lessons.get(position));
            }
        });

        lectureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startSelfExam(lecturesWithQuestions.get(position));
            }
        });
    }

    /**
     * Lists the lectures stored for the lesson by ReadyForOfflineUseService that have questions,
     * and makes the lesson the current one, where the question pages look for their files.
     */
    private void showLectures(Lesson lesson) {
        MyPreferenceManager.getInstance(getActivity()).putCurrentLesson(lesson);
        // May be null when nothing was stored for this lesson id; that case falls through to the
        // empty-list toast below.
        List<Lecture> lectures = MyPreferenceManager.getInstance(getActivity()).getLectures(lesson.getId());
        // Cleared first so that lectures of a previously tapped lesson never stay in the list.
        lecturesWithQuestions.clear();
        if (lectures != null) {
            for (Lecture lecture : lectures) {
                // A lecture is kept only when its question list is non-null and non-empty. For
                // example, of three stored lectures with 2, 0 and null questions, only the first
                // is listed.
                if (lecture.getQuestions() != null && lecture.getQuestions().size() > 0) {
                    lecturesWithQuestions.add(lecture);
                }
            }
        }
        // With nothing to list, the problem_happening toast is shown, and the adapter set below
        // still replaces the old rows with an empty list.
        if (lecturesWithQuestions.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.problem_happening), Toast.LENGTH_SHORT).show();
        }
        lectureList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lecturesWithQuestions));
    }

    private void startSelfExam(Lecture lecture) {
        Bundle bundle = new Bundle();
        // The lecture travels as Gson JSON under SEND_LECTURE_SELF_EXAM, beside two flags under
        // SEND_IS_SELF_EXAM and SEND_START_NEW_EXAM, both set to true.
        bundle.putBoolean(Constants.SEND_IS_SELF_EXAM, true);
        bundle.putString(Constants.SEND_LECTURE_SELF_EXAM, new Gson().toJson(lecture));
        bundle.putBoolean(Constants.SEND_START_NEW_EXAM, true);

        QuizFragment quizFragment = new QuizFragment();
        quizFragment.setArguments(bundle);
        // add rather than replace keeps this fragment's lists under the quiz, and addToBackStack
        // lets Back remove the quiz and show them again.
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, quizFragment).addToBackStack(null)
                .commit();
    }

    private void findViews(View view) {
        lessonList = view.findViewById(R.id.self_exam_lessons);
        lectureList = view.findViewById(R.id.self_exam_lectures);
    }
}
