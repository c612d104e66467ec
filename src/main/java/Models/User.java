/*
 * Gson maps each field to the JSON key in its SerializedName, so renaming a field leaves the wire
 * format unchanged while the annotation stays. The password has a setter but no getter. The user
 * id and login result have getters but no setters, so only Gson fills them from a reply.
 */
package Models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a user, sent to register and log in and stored as the current user; the login
 * result and all ids arrive as strings.
 */
public class User {
    @SerializedName("Username")
    private String username;
    @SerializedName("Password")
    private String password;
    @SerializedName("FullName")
    private String fullName;
    @SerializedName("UserType")
    private String userType;
    @SerializedName("Level")
    private String level;
    @SerializedName("CityID")
    private String cityID;
    /**
     * No setter, so only Gson writes it, from a server reply.
     */
    @SerializedName("UserID")
    private String userID;
    /**
     * Read by callers after register or login, for example "1" after a first registration in
     * DrawerJobsTest.
     */
    @SerializedName("LoginResult")
    private String loginResult;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Write-only here: it is set before a register or login request and has no getter.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getUserID() {
        return userID;
    }

    public String getLoginResult() {
        return loginResult;
    }
}
