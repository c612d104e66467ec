/*
 * Holds one lesson as Gson maps it from the server's JSON, with branch, level, lesson count, image
 * link and title all kept as strings. AutoDownloadsService uses its id as the key for cached
 * lecture lists and its title in its log line.
 */
package Models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Lesson {
    @SerializedName("BranchID")
    private String branchID;
    @SerializedName("ID")
    private String id;
    @SerializedName("Level")
    private String level;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * The count arrives as a string and is not parsed here.
     */
    @SerializedName("NumLessons")
    private String numLessons;
    @SerializedName("Image")
    private String imageURL;

    public String getBranchID() {
        return branchID;
    }

    public void setBranchID(String branchID) {
        this.branchID = branchID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    @SerializedName("Title")
    private String lessonName;

    public String getNumLessons() {
        return numLessons;
    }

    public void setNumLessons(String numLessons) {
        this.numLessons = numLessons;
    }

    /**
     * Shows the lesson as its title, which comes from the JSON key Title.
     */
    @NonNull
    @Override
    public String toString() {
        return this.getLessonName();
    }
}
