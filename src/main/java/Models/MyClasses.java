package Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one class of the user: its title, level and branch, and the lessons it holds.
 */
public class MyClasses {
    @SerializedName("Title")
    private String title;
    @SerializedName("BranchID")
    private String branchID;
    @SerializedName("Level")
    private String level;
    /**
     * Gson leaves this null when the reply has no MyLessons key, so callers must check it before
     * iterating.
     */
    @SerializedName("MyLessons")
    private List<Lesson> myLessons;

    public String getTitle() {
        return title;
    }

    public String getBranchID() {
        return branchID;
    }

    public String getLevel() {
        return level;
    }

    public List<Lesson> getMyLessons() {
        return myLessons;
    }
}
