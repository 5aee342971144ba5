package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user. Gson reads it from the login answer and SettingsMy stores it as JSON under
 * "pref_active_user". The keys follow the columns of the local User table (Code, Name, Email,
 * Password, Phone, Token, CpnyName, ProjectType); the token is also read from an OAuth-style
 * "access_token".
 */
public class User {
    @SerializedName("Code")
    private String userCode;
    @SerializedName("Name")
    private String name;
    @SerializedName("Email")
    private String email;
    /**
     * A plain field, so the password goes into the JSON that SettingsMy stores with the rest of
     * the user.
     */
    @SerializedName("Password")
    private String password;
    @SerializedName("Phone")
    private String phone;
    /**
     * Either key fills accessToken. When both appear, Gson keeps the one read last.
     */
    @SerializedName(value = "Token", alternate = {"access_token"})
    private String accessToken;
    @SerializedName("CpnyCode")
    private String cpnyCode;
    @SerializedName("CpnyName")
    private String cpnyName;
    @SerializedName("ProjectType")
    private String projectType;
    /**
     * linkAPI and isTrue have setters but no getters here.
     */
    @SerializedName("LinkAPI")
    private String linkAPI;
    @SerializedName("IsTrue")
    private boolean isTrue;

    public User() {
    }

    public String getUserCode() {
        return userCode;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public String getCpnyName() {
        return cpnyName;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setLinkAPI(String linkAPI) {
        this.linkAPI = linkAPI;
    }

    public void setTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }

    /**
     * Prints only code, name and company; the token and password are left out.
     */
    @Override
    public String toString() {
        return "User{" + userCode + ", " + name + ", " + cpnyCode + "}";
    }
}
