package Models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a change-password request; the server answers it with the result code set.
 */
public class ChangePassword {
    @SerializedName("Username")
    private String username;
    @SerializedName("OldPassword")
    private String oldPassword;
    @SerializedName("NewPassword")
    private String newPassword;
    /**
     * Only read from the server's reply. A request leaves it null, and Gson leaves null fields out
     * of the JSON by default.
     */
    @SerializedName("Result")
    private String result;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getResult() {
        return result;
    }
}
