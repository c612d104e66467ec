/*
 * Holds a quiz as Gson maps it from JSON: a title, the lesson subject, total and user degrees as
 * strings, and its list of questions. These use the same Question model that lectures carry.
 */
package Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Quiz {
    @SerializedName("QuizTitle")
    private String quizTitle;
    @SerializedName("LessonSubject")
    private String lessonSubject;
    @SerializedName("TotalDegree")
    private String totalDegree;
    @SerializedName("UserDegree")
    private String userDegree;
    /**
     * Null when the JSON has no Questions key; the getter returns this same list rather than a
     * copy.
     */
    @SerializedName("Questions")
    private List<Question> questions;

    public String getLessonSubject() {
        return lessonSubject;
    }

    public void setLessonSubject(String lessonSubject) {
        this.lessonSubject = lessonSubject;
    }

    public String getQuizTitle() {
        return quizTitle;
    }

    public void setQuizTitle(String quizTitle) {
        this.quizTitle = quizTitle;
    }

    public String getTotalDegree() {
        return totalDegree;
    }

    public void setTotalDegree(String totalDegree) {
        this.totalDegree = totalDegree;
    }

    public String getUserDegree() {
        return userDegree;
    }

    public void setUserDegree(String userDegree) {
        this.userDegree = userDegree;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }
}
