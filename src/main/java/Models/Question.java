/*
 * Holds one question as Gson maps it from the server's JSON: its text, answer type, optional sound
 * and file links, the answer choices and help, the correct answer, its degree, and the user's
 * chosen answer, answer and degree. Every value, degrees included, stays a string, and keys
 * missing from the JSON leave their fields null.
 */
package Models;

import com.google.gson.annotations.SerializedName;

public class Question {
    @SerializedName("ID")
    private String id;
    @SerializedName("AnswerType")
    private String answerType;
    @SerializedName("Question")
    private String questionText;
    @SerializedName("Sound")
    private String soundLink;
    /**
     * Gson fills this from a JSON array of strings; the getter hands back this same array, so
     * changes made through it change the question.
     */
    @SerializedName("ChoiceAnswers")
    private String[] choiceAnswers;
    @SerializedName("TextAnswer")
    private String textAnswer;
    @SerializedName("File")
    private String fileLink;
    @SerializedName("AnswerHelp")
    private String answerHelp;
    @SerializedName("CorrectAnswer")
    private String correctAnswer;
    /**
     * Degree and UserDegree come from separate keys and both stay strings; nothing here compares
     * or sums them.
     */
    @SerializedName("Degree")
    private String degree;
    /**
     * ChosenAnswer and Answer are separate JSON keys mapped to separate fields; neither is derived
     * from the other here.
     */
    @SerializedName("ChosenAnswer")
    private String chosenAnswer;
    @SerializedName("Answer")
    private String answer;
    @SerializedName("UserDegree")
    private String userDegree;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getSoundLink() {
        return soundLink;
    }

    public void setSoundLink(String soundLink) {
        this.soundLink = soundLink;
    }

    public String[] getChoiceAnswers() {
        return choiceAnswers;
    }

    public void setChoiceAnswers(String[] choiceAnswers) {
        this.choiceAnswers = choiceAnswers;
    }

    public String getTextAnswer() {
        return textAnswer;
    }

    public void setTextAnswer(String textAnswer) {
        this.textAnswer = textAnswer;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getAnswerHelp() {
        return answerHelp;
    }

    public void setAnswerHelp(String answerHelp) {
        this.answerHelp = answerHelp;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getChosenAnswer() {
        return chosenAnswer;
    }

    public void setChosenAnswer(String chosenAnswer) {
        this.chosenAnswer = chosenAnswer;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getUserDegree() {
        return userDegree;
    }

    public void setUserDegree(String userDegree) {
        this.userDegree = userDegree;
    }
}
