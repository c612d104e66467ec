/*
 * Shows one question of a quiz and reports the chosen answer to the rest of the app by local
 * broadcast. The quiz arrives as JSON in the arguments, together with the question's index and a
 * flag that says whether this is a new exam or a review. In a review, the answer help is shown
 * and, for answered questions, icons mark the chosen and correct choices. The image is loaded from
 * the lesson's saved exam folder or, when no copy is saved, from its link while online. The sound
 * streams when online and plays the saved copy otherwise.
 */
package Fragments;

import Models.Lesson;
import Models.Question;
import Models.Quiz;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import one.hrf.hewreferge.Constants;
import one.hrf.hewreferge.FileAndUrlHandling;
import one.hrf.hewreferge.R;

public class QuestionFragment extends Fragment {
    private int questionIndex;
    private Question question;
    private boolean startNewExam;
    private Quiz quiz;
    private TextView questionText, questionDegree, userDegree, answerHelp;
    private ImageView questionPic;
    private RadioGroup answers;
    private RadioButton firstAnswer, secondAnswer, thirdAnswer, forthAnswer;
    private ImageButton sound;
    private ProgressBar soundProgress;
    private FileAndUrlHandling fileHandling;
    private MediaPlayer soundPlayer;


    public QuestionFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readArguments();
        return inflater.inflate(R.layout.fragment_question, container, false);
    }

    private void readArguments() {
        // Defaults to 0. The quiz JSON key has no fallback beyond null.
        questionIndex = getArguments().getInt(Constants.SEND_QUESTION_INDEX_KEY, 0);
        String questionJson = getArguments().getString(Constants.SEND_QUIZ_KEY, null);
        // The whole quiz is parsed for each page, but only the question at questionIndex is kept.
        quiz = new Gson().fromJson(questionJson, Quiz.class);
        question = quiz.getQuestions().get(questionIndex);
        // Defaults to true, so without the flag the page acts as a new exam, with no help text and
        // no correction icons.
        startNewExam = getArguments().getBoolean(Constants.SEND_START_NEW_EXAM, true);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        fileHandling = new FileAndUrlHandling(getActivity());

        setVisibilitiesAndConfig();

        configs();

    }

    private void configs() {
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(question.getSoundLink());
            }
        });

        answers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                // Gives the child position 0 to 3 of the checked button. makeAnswerJson adds 1, so
                // the broadcast carries answer numbers 1 to 4.
                int index = answers.indexOfChild(radioButton);

                sendAnswerWithBroadcast(index);

            }
        });
        questionDegree.setText(getString(R.string.question_degree, question.getDegree()));

        // An unanswered question has a null or empty user degree. Only answered questions can get
        // correction icons.
        if (question.getUserDegree() == null || question.getUserDegree().equals("")) {
            userDegree.setText(getString(R.string.question_not_answered));
        } else {
            userDegree.setText(getString(R.string.question_user_degree, question.getUserDegree()));
            if (!startNewExam)
                showCorrectionIcon();
        }

        if (!startNewExam) {
            answerHelp.setVisibility(View.VISIBLE);
            answerHelp.setText(question.getAnswerHelp());
        }
    }

    private void showCorrectionIcon() {
        Drawable correctIcon = getActivity().getResources().getDrawable(R.drawable.ic_correct);
        Drawable wrongIcon = getActivity().getResources().getDrawable(R.drawable.ic_wrong);
        // The answers are compared as strings and then parsed to the 1-based numbers that
        // showCorrectionDrawableIcon takes. For example, chosen "2" and correct "4" put the wrong
        // icon on the second button and the correct icon on the fourth.
        if (question.getCorrectAnswer().equals(question.getChosenAnswer()))
            showCorrectionDrawableIcon(Integer.parseInt(question.getChosenAnswer()), correctIcon);
        else {
            showCorrectionDrawableIcon(Integer.parseInt(question.getChosenAnswer()), wrongIcon);
            showCorrectionDrawableIcon(Integer.parseInt(question.getCorrectAnswer()), correctIcon);
        }
    }

    private void showCorrectionDrawableIcon(int answerNumber, Drawable correctIcon) {
        // Numbers outside 1 to 4 match no case and draw nothing. The icon goes in the right-hand
        // slot of the button.
        switch (answerNumber) {
            case 1:
                firstAnswer.setCompoundDrawablesWithIntrinsicBounds(null, null, correctIcon, null);
                break;
            case 2:
                secondAnswer.setCompoundDrawablesWithIntrinsicBounds(null, null, correctIcon, null);

                break;
            case 3:
                thirdAnswer.setCompoundDrawablesWithIntrinsicBounds(null, null, correctIcon, null);

                break;
            case 4:
                forthAnswer.setCompoundDrawablesWithIntrinsicBounds(null, null, correctIcon, null);
                break;
        }
    }

    private void sendAnswerWithBroadcast(int index) {
        String answerJson = makeAnswerJson(index);
        // Sent only inside the app through LocalBroadcastManager. A receiver registered for this
        // action reads the JSON under BROADCAST_SEND_ANSWER_KEY.
        Intent intent = new Intent(Constants.BROADCAST_SEND_ANSWER_ACTION);
        intent.putExtra(Constants.BROADCAST_SEND_ANSWER_KEY, answerJson);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private String makeAnswerJson(int index) {
        Map<String, String> answer = new HashMap<>();
        // The key is the question id formatted by answer_key_pattern, and the value is the 1-based
        // choice. For example, index 2 gives a one-entry JSON object whose value is "3".
        String key = getString(R.string.answer_key_pattern, question.getId());
        String value = String.valueOf(index + 1);
        answer.put(key, value);
        return new Gson().toJson(answer);
    }

    /**
     * Streams from soundPath when a network is available, otherwise plays the saved copy in the
     * lesson's exam folder. A new MediaPlayer is created on every tap, and the one of the tap
     * before is released, so only one sound plays.
     */
    private void playSound(String soundPath) {
        if (soundPlayer != null)
            soundPlayer.release();
        MediaPlayer player = new MediaPlayer();
        soundPlayer = player;
        soundProgress.setVisibility(View.VISIBLE);
        // Worked out before the network check but used only offline. The saved file is found by
        // the link's file name inside the current lesson's exam folder.
        String filesPath = fileHandling.getSavedExamPath(fileHandling.getCurrentLesson());
        String fileName = fileHandling.fileName(soundPath);
        // The stream type must be set before the player is prepared to take effect.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (fileHandling.isNetworkAvailable()) {
            try {
                player.setDataSource(soundPath);
            } catch (IOException e) {
                Toast.makeText(getActivity(), getString(R.string.problem_happening), Toast.LENGTH_SHORT).show();
                soundProgress.setVisibility(View.GONE);
                return;
            }
        } else {
            try {
                player.setDataSource(filesPath + "/" + fileName);
            } catch (IOException e) {
                Toast.makeText(getActivity(), getString(R.string.problem_happening), Toast.LENGTH_SHORT).show();
                soundProgress.setVisibility(View.GONE);
                return;
            }
        }

        // The listeners are set right after prepareAsync returns, on the main thread. A source
        // that could not be set returned above, before prepareAsync.
        player.prepareAsync();

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                soundProgress.setVisibility(View.GONE);
                // Starts the captured player rather than the field, which a later tap replaces.
                player.start();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getActivity(), getString(R.string.problem_happening), Toast.LENGTH_SHORT).show();
                // Returning false makes MediaPlayer call its completion listener next, and none is
                // set here.
                return false;
            }
        });


    }


    private void setVisibilitiesAndConfig() {
        // Only choice-type questions show the four radio buttons. Other answer types hide the
        // whole group.
        if (question.getAnswerType().equals(Constants.CHOOSING_ANSWER)) {
            setAnswers();
        } else {
            answers.setVisibility(View.GONE);
        }
        String ext = fileHandling.fileExtension(question.getFileLink());
        // The comparison uses the extension as fileExtension returns it, with the leading dot.
        // Only these two image types show the picture view.
        if (ext.equals(".jpg") || ext.equals(".png")) {
            showImage();
        } else {
            questionPic.setVisibility(View.GONE);
        }
        questionText.setText(question.getQuestionText());
        ext = fileHandling.fileExtension(question.getSoundLink());
        // The button is only ever made visible here. For other links it stays as the layout sets
        // it.
        if (ext.equals(".mp3")) {
            sound.setVisibility(View.VISIBLE);
        }
    }


    private void showImage() {
        Lesson lesson = fileHandling.getCurrentLesson();
        String fileName = fileHandling.fileName(question.getFileLink());
        String filePath = fileHandling.getSavedExamPath(lesson);
        // A saved copy is used before the network. When offline with no saved copy, only a
        // no-network toast is shown and nothing is loaded.
        boolean fileExist = fileHandling.isFileExist(fileName, lesson, true);
        if (fileExist) {
            Glide.with(getActivity()).load(filePath + "/" + fileName)
                    .placeholder(R.mipmap.ic_launcher).into(questionPic);
        } else if (fileHandling.isNetworkAvailable()) {
            Glide.with(getActivity()).load(question.getFileLink()).placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher).into(questionPic);
        } else {
            fileHandling.showNoNetworkToast();
        }

    }

    private void setAnswers() {
        // Expects at least four choices. Indices 0 to 3 fill the buttons in order, matching the 1
        // to 4 numbering used by the broadcast and the correction icons.
        String[] answer = question.getChoiceAnswers();
        firstAnswer.setText(answer[0]);
        secondAnswer.setText(answer[1]);
        thirdAnswer.setText(answer[2]);
        forthAnswer.setText(answer[3]);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sound of this page stops with it.
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    private void findViews(View view) {
        questionText = view.findViewById(R.id.question_text);
        questionDegree = view.findViewById(R.id.question_degree);
        userDegree = view.findViewById(R.id.user_degree);
        questionPic = view.findViewById(R.id.question_pic);
        answers = view.findViewById(R.id.answers);
        firstAnswer = view.findViewById(R.id.first_answer);
        secondAnswer = view.findViewById(R.id.second_answer);
        thirdAnswer = view.findViewById(R.id.third_answer);
        forthAnswer = view.findViewById(R.id.forth_answer);
        sound = view.findViewById(R.id.question_sound);
        soundProgress = view.findViewById(R.id.sound_progress);
        answerHelp = view.findViewById(R.id.answer_help);
    }
}
