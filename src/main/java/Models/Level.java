/*
 * Holds a class level and branch from the server's JSON and turns them into a display label.
 */
package Models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Level {
    @SerializedName("BranchID")
    private String branchID;
    @SerializedName("Level")
    private String level;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @SerializedName("IsDefault")
    private String isDefault;
    @SerializedName("BranchTitle")
    private String branchTitle;

    public String getBranchID() {
        return branchID;
    }

    public void setBranchID(String branchID) {
        this.branchID = branchID;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getBranchTitle() {
        return branchTitle;
    }

    public void setBranchTitle(String branchTitle) {
        this.branchTitle = branchTitle;
    }

    /**
     * Builds the label from a fixed prefix and the level; when isDefault is exactly "1" the branch
     * title is left out, otherwise it follows after a space. For level 7 with branch title X, a
     * default entry gives prefix + "7" and any other gives prefix + "7 X". Expects isDefault to be
     * set.
     */
    @NonNull
    @Override
    public String toString() {
        if (isDefault.equals("1")) {
            return "پۆلی " + level;
        } else {
            return "پۆلی " + level + " " + this.getBranchTitle();
        }
    }
}
