/*
 * Holds a class ID and a level value, both strings mapped by Gson from JSON.
 */
package Models;

import com.google.gson.annotations.SerializedName;

public class TeacherLessen {
    /**
     * Filled from the JSON key Level.
     */
    @SerializedName("Level")
    private String lessonLevelBranch;

    public String getLessonLevelBranch() {
        return lessonLevelBranch;
    }

    public void setLessonLevelBranch(String lessonLevelBranch) {
        this.lessonLevelBranch = lessonLevelBranch;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    @SerializedName("ClassID")
    private String classID;

}
