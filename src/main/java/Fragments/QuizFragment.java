/*
 * Shows one lecture's quiz as a tabbed ViewPager with one page per question, then scores and
 * submits the chosen answers. The arguments give the lecture and the mode. A self exam uses the
 * questions passed in. A real exam reloads the lecture from stored preferences and fetches its
 * questions from the server when none are stored. Question pages send their choices by local
 * broadcast, and answersMap collects them. On send, checkAnswers scores them, and a real exam
 * saves the degree and sends the answers, or queues them while offline. isFragmentRunning, cleared
 * in onDestroyView, stops late callbacks from touching the destroyed view.
 */
package Fragments;

import Adapters.QuizPagerAdapter;

import Data.GetQuizController;
import Data.HewreFergeAPI;
import Data.SendQuizAnswerController;

import Models.Lecture;
import Models.Question;
import Models.Quiz;
import Models.QuizAnswer;
import Models.Response;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.FileAndUrlHandling;
import one.hrf.hewreferge.MyPreferenceManager;
import one.hrf.hewreferge.R;

/**
 * Pages run in reverse: the first question is at the highest pager index and the send button sits
 * on index 0.
 */
public class QuizFragment extends Fragment {

    private TextView quizTitle;
    private ViewPager quizPager;
    private TabLayout quizTab;
    private ProgressBar quizProgressBar;
    private Button nextQuestion, previousQuestion, sendQuiz;
    /**
     * Index of the page on screen; set in initPager and then by the page-change listener, and read
     * by the next, previous and visibility logic.
     */
    private int currentPosition;
    /**
     * Marks a question with no choice yet; checkAnswers lists any question still holding it as
     * unanswered.
     */
    private final String NOT_ANSWERED_QUESTION = "-1";
    private FileAndUrlHandling fileHandling;
    private boolean isNewExam;
    /**
     * Keyed by R.string.answer_key_pattern applied to each question id, with an answer id or
     * NOT_ANSWERED_QUESTION as value; this same map is sent to the server or queued.
     */
    private HashMap<String, String> answersMap = new HashMap<>();
    private List<Question> questionList = new ArrayList<>();
    private Quiz quiz;
    /**
     * Index of this lecture in the stored lecture list of the current lesson; readArgument
     * replaces the -1 with the argument, which defaults to 0.
     */
    private int lecturePosition = -1;
    private Lecture lecture;
    /**
     * Sum of the degrees of correctly answered questions, e.g. degrees "2", "3", "5" with the
     * first and third right gives 7.
     */
    private int degreeOfQuiz = 0;
    private boolean isSelfExam;
    private Boolean isFragmentRunning = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs before the view exists so lecture and the mode flags are ready when onViewCreated
        // uses them; getArguments must not be null here.
        readArgument();
        return inflater.inflate(R.layout.fragment_quiz, container, false);
    }

    private void readArgument() {

        String lectureJson = getArguments().getString(Constants.SEND_LECTURE_SELF_EXAM, "");
        // For a self exam this lecture supplies the questions; for a real exam getQuiz replaces it
        // with the stored one.
        lecture = new Gson().fromJson(lectureJson, Lecture.class);
        lecturePosition = getArguments().getInt(Constants.SEND_CLICKED_POSITION_LECTURE, 0);
        // Without the argument the quiz opens as a new exam, which shows the send button on the
        // last page.
        isNewExam = getArguments().getBoolean(Constants.SEND_START_NEW_EXAM, true);
        isSelfExam = getArguments().getBoolean(Constants.SEND_IS_SELF_EXAM, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        isFragmentRunning = true;
        // findViews must come first because config sets listeners on the buttons, and config must
        // precede getQuiz, which needs fileHandling and the empty quiz.
        findViews(view);
        config();
        getQuiz();
        // The listener is added after getQuiz, so a page selected before this point does not
        // update the buttons; initPager sets them itself.
        readCurrentPositionAndSetButtonVisibility();
    }

    private void getQuiz() {

        if (isSelfExam) {

            quiz.setQuestions(lecture.getQuestions());
            showQuizPage();

        } else {
            // The stored copy replaces the argument lecture so saveData later writes back the same
            // entry at lecturePosition.
            lecture = MyPreferenceManager.getInstance(getActivity()).getLectures(fileHandling.getCurrentLesson().getId()).get(lecturePosition);
            questionList = lecture.getQuestions();
            // No stored questions means they must be fetched; the progress bar stays up until
            // getQuizCallback answers.
            if (questionList == null) {

                quizProgressBar.setVisibility(View.VISIBLE);
                new GetQuizController(getQuizCallback).start(getUserId(), getLectureID());
            } else {

                quiz.setQuestions(questionList);
                showQuizPage();
            }
        }

    }

    HewreFergeAPI.GetQuizCallback getQuizCallback = new HewreFergeAPI.GetQuizCallback() {
        @Override
        public void onResponse(Quiz quiz) {

            // A view that is gone has no pager to build.
            if (!isFragmentRunning) return;
            // The fetched quiz replaces the empty Quiz created in config, and the pager is built
            // from it. The lecture takes its questions, so saveData stores the chosen answers.
            QuizFragment.this.quiz = quiz;
            lecture.setQuestions(quiz.getQuestions());
            quizProgressBar.setVisibility(View.GONE);
            showQuizPage();
        }

        @Override
        public void onFailure(String msg) {
            if (!isFragmentRunning) return;
            quizProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    };

    private void showQuizPage() {

        initPager();
        // initPager runs before this guard and has its own guard for getString; the title needs
        // getString, which requires an attached fragment.
        if (isFragmentRunning) { // To prevent crash
            if (isSelfExam && fileHandling.isUserTeacher()) {

                quizTitle.setText(getString(R.string.self_exam_teacher));
            } else if (isSelfExam && !fileHandling.isUserTeacher()) {

                quizTitle.setText(R.string.self_exam_student);
            } else if (lecture.getUserDegree().equals(Constants.USER_DO_NOT_START_EXAM)) {

                quizTitle.setText(getString(R.string.quiz_title_user_do_not_start_exam, lecture.getLectureName(), lecture.getTotalDegree()));
            } else {

                quizTitle.setText(getString(R.string.quiz_title_user_ended_exam, lecture.getLectureName(), lecture.getUserDegree(), lecture.getTotalDegree()));
            }
        }
    }

    private void initPager() {

        // Adds one tab per question.
        for (int i = 0; i < quiz.getQuestions().size(); i++) {
            quizTab.addTab(quizTab.newTab());
        }
        // The adapter gets isNewExam too, so the pages know whether this is a new attempt; only
        // the page on screen is resumed.
        QuizPagerAdapter adapter = new QuizPagerAdapter(getFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, quiz, isNewExam);
        quizPager.setAdapter(adapter);
        quizTab.setupWithViewPager(quizPager);
        // Starts on the highest index, which holds the first question, e.g. index 3 of 4
        // questions.
        currentPosition = firstPageToShow();
        showPositionPage(currentPosition);
        // A pager of one page selects no new page, so its buttons are set here.
        setButtonVisibility();
        makeAnswerHashMap();
    }

    private void showPositionPage(int position) {

        quizPager.setCurrentItem(position);
    }

    private int firstPageToShow() {

        // Example: with 4 questions the first page is index 3, and next moves 3, 2, 1, 0.
        return quiz.getQuestions().size() - 1;
    }

    private int lastPageToShow() {

        // Index 0 is always the last page, whatever the question count.
        return 0;
    }

    /**
     * Every question is reset to unanswered each time the pager is built, so answers from an
     * earlier attempt are dropped.
     */
    private void makeAnswerHashMap() {

        for (Question question : quiz.getQuestions()) {
            if (isFragmentRunning) {// To prevent crash
                answersMap.put(getString(R.string.answer_key_pattern, question.getId()), NOT_ANSWERED_QUESTION);
            }
        }

    }

    private void readCurrentPositionAndSetButtonVisibility() {

        // Tracks swipes as well as button clicks, so currentPosition and the buttons follow any
        // page change.
        quizPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                currentPosition = position;
                setButtonVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Example with 3 questions: index 2 shows only next, index 1 shows previous and next, index 0
     * shows previous and, for a new exam, send.
     */
    private void setButtonVisibility() {

        // With a single question, index 0 is both the first and the last page. That page takes the
        // last-page branch, so it shows the send button and no previous button.
        if (currentPosition == firstPageToShow() && currentPosition != lastPageToShow()) {

            previousQuestion.setVisibility(View.GONE);
            nextQuestion.setVisibility(View.VISIBLE);
            sendQuiz.setVisibility(View.GONE);
        } else if (currentPosition == lastPageToShow()) {

            previousQuestion.setVisibility(currentPosition == firstPageToShow() ? View.GONE : View.VISIBLE);
            nextQuestion.setVisibility(View.GONE);
            if (isNewExam) { // NewExam

                sendQuiz.setVisibility(View.VISIBLE);
            } else {

                sendQuiz.setVisibility(View.GONE);
            }
        } else {
            previousQuestion.setVisibility(View.VISIBLE);
            nextQuestion.setVisibility(View.VISIBLE);
            sendQuiz.setVisibility(View.GONE);
        }

    }

    private void config() {

        fileHandling = new FileAndUrlHandling(getActivity());
        // An empty Quiz so getQuiz can set questions before any server reply; the fetch callback
        // replaces it.
        quiz = new Quiz();

        // Each listener reads currentPosition when clicked, not when it is set.
        previousQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPreviousPage(currentPosition);
            }
        });

        nextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNextPage(currentPosition);
            }
        });

        sendQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Besides listing unanswered questions, this also scores the answered ones and
                // updates degreeOfQuiz.
                List<String> questionNumList = checkAnswers();
                if (questionNumList.size() == 0) {

                    showSendAlertDialog();
                } else {
                    // Builds a list of 1-based question numbers in quiz order, e.g. "2, 5".
                    String notAnsweredListString = TextUtils.join(", ", questionNumList);
                    showNotAnsweredDialog(notAnsweredListString);
                }
            }
        });
    }

    private void showNextPage(int currentPosition) {
        // Next goes to the lower index because the pages run in reverse.
        showPositionPage(currentPosition - 1);
    }

    private void showPreviousPage(int currentPosition) {
        // Previous goes to the higher index, toward the first question.
        showPositionPage(currentPosition + 1);
    }

    private List<String> checkAnswers() {

        List<String> notAnsweredList = new ArrayList<>();
        // Recount from scratch each time the answers are checked
        degreeOfQuiz = 0;

        for (int i = 0; i < quiz.getQuestions().size(); i++) {
            Question question = quiz.getQuestions().get(i);
            String id_pattern = getString(R.string.answer_key_pattern, question.getId());
            String answerId = answersMap.get(id_pattern);

            // A question whose key is missing from answersMap gives null here, so every question
            // must have been put by makeAnswerHashMap.
            if (answerId.equals(NOT_ANSWERED_QUESTION)) { // NOT Answered

                notAnsweredList.add(String.valueOf(i + 1));
            } else { // Answered

                // The chosen answer and user degree are written onto the question objects, so the
                // saved lecture can record them.
                question.setChosenAnswer(answerId);

                if (answerId.equals(question.getCorrectAnswer())) {

                    String userDegree = question.getDegree();
                    // Degrees are stored as strings and must parse as whole numbers; anything else
                    // makes parseInt throw NumberFormatException.
                    degreeOfQuiz += Integer.parseInt(userDegree);
                    question.setUserDegree(userDegree);
                } else {
                    question.setUserDegree("0");
                }
            }
        }
        return notAnsweredList;

    }

    private void showNotAnsweredDialog(String notAnsweredListString) {

        // The dialog cannot be dismissed by tapping outside; its only button closes it and leaves
        // the user on the quiz to finish.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.not_answered_title))
                .setMessage(getString(R.string.not_answered_list_pattern, notAnsweredListString))
                .setCancelable(false)
                .setNeutralButton(getString(R.string.dialog_natural_button), null)
                .show();
    }

    private void showSendAlertDialog() {

        // Final confirmation; the negative button closes it and nothing is scored, saved or sent.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.send_answer_alert1)
                .setMessage(getString(R.string.send_answer_alert2))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A self exam is neither saved nor sent; only its result is shown.
                        if (!isSelfExam) {// Real Exam

                            // saveData runs before the result dialog, so the lecture holds this
                            // attempt's degree when the quiz screen is left.
                            saveData();
                            handleQuizAnswers();
                        }
                        showAnswerResponseDialog();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_negative_button), null)
                .show();

    }

    private void saveData() {

        // Stores this attempt's degree as a decimal string, which showQuizPage later shows in the
        // title.
        lecture.setUserDegree(String.valueOf(degreeOfQuiz));
        // Rereads the stored list and replaces only the entry at lecturePosition, leaving other
        // lectures of the lesson as stored.
        List<Lecture> lectures = MyPreferenceManager.getInstance(getActivity()).getLectures(fileHandling.getCurrentLesson().getId());
        lectures.set(lecturePosition, lecture);
        MyPreferenceManager.getInstance(getActivity()).putLectures(lectures, fileHandling.getCurrentLesson().getId());
    }

    private void handleQuizAnswers() {

        if (fileHandling.isNetworkAvailable()) {

            // While online, the current answers are sent first. Then any answers queued while
            // offline are sent, and the queue is cleared. The queue is cleared straight after the
            // send calls start; a send that then fails queues its answers again.
            sendQuizAnswerToServer(getLectureID(), answersMap);
            List<QuizAnswer> answeredList = MyPreferenceManager.getInstance(getActivity()).getAnsweredQuiz();

            if (answeredList != null) {

                for (QuizAnswer ans : answeredList) {
                    sendQuizAnswerToServer(ans.getLectureID(), ans.getAnswersMap());
                }

                MyPreferenceManager.getInstance(getActivity()).clearAnsweredQuiz();
            }
        } else { // On No Internet

            // Offline, the answers wait in preferences until a later quiz is sent online.
            queueAnswers(MyPreferenceManager.getInstance(getActivity()), getLectureID(), answersMap);
        }
    }

    /**
     * Static and given the preference manager, so a failure callback can queue answers without
     * needing the fragment's activity.
     */
    private static void queueAnswers(MyPreferenceManager preferenceManager, String lectureID,
                                     HashMap<String, String> answersMap) {
        QuizAnswer answeredQuiz = new QuizAnswer();
        answeredQuiz.setLectureID(lectureID);
        answeredQuiz.setAnswersMap(answersMap);
        preferenceManager.putAnsweredQuiz(answeredQuiz);
    }

    private void sendQuizAnswerToServer(final String lectureID, final HashMap<String, String> answersMap) {

        // Taken while the quiz is on screen, since a failure may come after it was left.
        final MyPreferenceManager preferenceManager = MyPreferenceManager.getInstance(getActivity());
        // Wraps sendQuizCallback so a failed send is queued before the shared callback runs.
        new SendQuizAnswerController(new HewreFergeAPI.SendQuizCallback() {
            @Override
            public void onResponse(Response response) {
                sendQuizCallback.onResponse(response);
            }

            @Override
            public void onFailure(String message) {
                // The answers that did not reach the server wait for the next quiz sent online.
                queueAnswers(preferenceManager, lectureID, answersMap);
                sendQuizCallback.onFailure(message);
            }
        }).start(getUserId(), lectureID, answersMap);
    }

    /**
     * Shared by every send; a success needs no action and a failure only shows a message.
     */
    HewreFergeAPI.SendQuizCallback sendQuizCallback = new HewreFergeAPI.SendQuizCallback() {
        @Override
        public void onResponse(Response response) {

        }

        @Override
        public void onFailure(String msg) {
            // A quiz screen that was left shows no message.
            if (!isFragmentRunning) return;
            // A long toast with a generic problem message; the server's message is not shown.
            Toast.makeText(getActivity(), getString(R.string.problem_happening), Toast.LENGTH_LONG).show();
        }
    };

    private void showAnswerResponseDialog() {

        String message;
        // Compares this attempt's degree with the total degree. A self exam is not saved, so the
        // lecture's stored degree is not this attempt's.
        if (String.valueOf(degreeOfQuiz).equals(lecture.getTotalDegree())) {

            message = getString(R.string.great_message);
        } else {

            message = getString(R.string.not_bad_message);
        }

        // The title shows this attempt's degree over the lecture's total degree.
        String title = getString(R.string.quiz_user_degree, String.valueOf(degreeOfQuiz), lecture.getTotalDegree());
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(getString(R.string.dialog_natural_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A real exam announces completion and leaves the screen; a self exam
                        // offers to show the corrections.
                        if (!isSelfExam) {

                            sendCompleteQuizBroadcast();
                            getActivity().onBackPressed();
                        } else {

                            showSeeCorrectionDialog();
                        }
                    }
                })
                .show();
    }

    private void sendCompleteQuizBroadcast() {
        // An intent with no extras, sent only within the app through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constants.BROADCAST_SEND_QUIZ_COMPLETE));
    }

    private void showSeeCorrectionDialog() {

        // Lets a self-exam taker review the quiz without the send button, or leave.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.see_correction_title))
                .setMessage(getString(R.string.see_correction_message))
                .setPositiveButton(getString(R.string.dialog_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Must be set before getQuiz, because initPager passes it to the new
                        // adapter and setButtonVisibility reads it to hide send.
                        isNewExam = false;
                        // Rebuilds the pager from the self-exam lecture; the questions now hold
                        // the chosen answers set by checkAnswers.
                        getQuiz();
                        readCurrentPositionAndSetButtonVisibility();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_negative_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                })
                .show();
    }

    private void storeSelectedAnswer(String answerJson) {

        // The anonymous TypeToken subclass keeps the generic type so Gson builds a
        // String-to-String map.
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> answer = new Gson().fromJson(answerJson, type);
        updateAnswerMap(answer);
    }

    private void updateAnswerMap(HashMap<String, String> answer) {

        // Entries overwrite earlier ones with the same key, so a changed choice replaces the
        // previous one.
        for (String key : answer.keySet()) {
            answersMap.put(key, answer.get(key));
        }
    }

    private BroadcastReceiver selectAnswerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter admits only this action, and the check repeats it before reading the
            // extras.
            if (Constants.BROADCAST_SEND_ANSWER_ACTION.equals(intent.getAction())) {

                // The intent must carry extras; the JSON holds question keys in the same pattern
                // as answersMap.
                String answerJson = intent.getExtras().getString(Constants.BROADCAST_SEND_ANSWER_KEY);
                storeSelectedAnswer(answerJson);
            }
        }
    };

    private String getUserId() {
        return fileHandling.getUserID();
    }

    private String getLectureID() {
        // Needs lecture to be set, which readArgument or getQuiz does before any caller runs.
        return lecture.getId();
    }

    private void findViews(View view) {

        quizTitle = view.findViewById(R.id.quiz_title);
        quizPager = view.findViewById(R.id.quiz_pager);
        quizTab = view.findViewById(R.id.quiz_tab);
        quizProgressBar = view.findViewById(R.id.quiz_progress_bar);
        previousQuestion = view.findViewById(R.id.previous_question);
        nextQuestion = view.findViewById(R.id.next_question);
        sendQuiz = view.findViewById(R.id.send_quiz);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so choices broadcast while the fragment is
        // stopped are not recorded.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(selectAnswerBroadcastReceiver, new IntentFilter(Constants.BROADCAST_SEND_ANSWER_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart so the receiver is never left registered after
        // the fragment stops.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(selectAnswerBroadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Late network callbacks check this flag and return; onViewCreated sets it back to true
        // when a new view is built.
        isFragmentRunning = false;
    }
}
