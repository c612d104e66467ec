/*
 * Pages the questions of one quiz, one QuestionFragment per question, with the pages in reverse
 * order. Each fragment gets a Bundle holding the whole quiz as Gson JSON, the index of the
 * question it shows, and the startNewExam flag. Page titles are that question's 1-based number.
 */
package Adapters;

import Fragments.QuestionFragment;

import Models.Quiz;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;

import one.hrf.hewreferge.Constants;

public class QuizPagerAdapter extends FragmentStatePagerAdapter {

    private Quiz quiz;
    private boolean startNewExam;

    public QuizPagerAdapter(@NonNull FragmentManager fm, int behavior, Quiz quiz, boolean startNewExam) {
        super(fm, behavior);
        this.quiz = quiz;
        this.startNewExam = startNewExam;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        Gson gson = new Gson();
        // The whole quiz is serialized for every page, and the fragment uses the index to pick its
        // question.
        final String questionToJson = gson.toJson(quiz);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.SEND_QUIZ_KEY, questionToJson);
        bundle.putInt(Constants.SEND_QUESTION_INDEX_KEY, showingPosition(position));
        bundle.putBoolean(Constants.SEND_START_NEW_EXAM,startNewExam);
        QuestionFragment questionFragment = new QuestionFragment();
        questionFragment.setArguments(bundle);
        return questionFragment;
    }

    // pages are shown in reverse order
    private int showingPosition(int position){
        // With 5 questions, page 0 shows question index 4 and page 4 shows index 0.
        return getLastPosition() - position ;
    }

    private int getLastPosition(){
        return quiz.getQuestions().size()-1;
    }


    @Override
    public int getCount() {
        // An empty question list gives zero pages, so getItem is never called.
        return quiz.getQuestions().size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // With 5 questions, page 0 is titled "5" and page 4 is titled "1".
        return String.valueOf(showingPosition(position)+1);
    }


}
