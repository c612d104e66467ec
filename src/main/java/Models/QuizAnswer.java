package Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The answers of one lecture's exam, queued while offline until they can be sent.
 */
public class QuizAnswer {
    @SerializedName("LectureID")
    private String lectureID;
    /**
     * In the tests, keys come from answer_key_pattern and a question id, and values are the chosen
     * answer, such as "2".
     */
    @SerializedName("AnswersMap")
    private HashMap<String, String> answersMap;

    public String getLectureID() {
        return lectureID;
    }

    public void setLectureID(String lectureID) {
        this.lectureID = lectureID;
    }

    public HashMap<String, String> getAnswersMap() {
        return answersMap;
    }

    public void setAnswersMap(HashMap<String, String> answersMap) {
        this.answersMap = answersMap;
    }
}
