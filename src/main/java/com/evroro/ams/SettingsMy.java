package com.evroro.ams;

import android.content.Context;
import android.content.SharedPreferences;

import com.evroro.ams.entities.Customer;
import com.evroro.ams.entities.SaveData;
import com.evroro.ams.entities.User;
import com.evroro.ams.utils.Utils;

import timber.log.Timber;

/**
 * Used to store or delete parameters in shared préférences
 *
 */

public class SettingsMy {
    private static SharedPreferences sharedPref;
    private static final String TAG = SettingsMy.class.getSimpleName();
    public static final String PREF_ACTIVE_USER = "pref_active_user";
    public static final String PREF_USER_EMAIL = "pref_user_email";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String SENT_USER_CODE_TO_SERVER = "sentUserCodeToServer";
    public static Customer customer;
    public static User activeUser;
    public static String day_nbrsession = "";
    public static int position;
    public static final String PREF_SAVE_DATA = "save_data";
    private static SaveData saveData;

    public static int getIsFirst() {
        return isFirst;
    }

    public static void setIsFirst(int isFirst) {
        SettingsMy.isFirst = isFirst;
    }

    public static int isFirst;

    private SettingsMy() {

    }

    public static Customer getCustomer() {
        return customer;
    }

    public static void setCustomer(Customer cus) {
        customer = cus;
    }

    public static String getDay_nbrsession() {
        return day_nbrsession;
    }

    public static void setDay_nbrsession(String day_nbr) {
        day_nbrsession = day_nbr;
    }

    public static SaveData getSaveData() {
        if (saveData != null) {
            return saveData;
        }
        String savedDataObject = getSettings().getString(PREF_SAVE_DATA, "");

        if (!savedDataObject.isEmpty() && !"null".equals(savedDataObject)) {
            saveData = Utils.getGsonParser().fromJson(savedDataObject, SaveData.class);
            Timber.d("%s - Returned active user from memory: %s", TAG, saveData.toString());
            return saveData;
        }

        Timber.d("%s - Returned null", TAG);

        return null;
    }

    public static void setSaveData(SaveData data) {
        if (data != null) {
            saveData = data;

            String dataJson = Utils.getGsonParser().toJson(saveData);
            SharedPreferences.Editor editor = getSettings().edit();
            editor.putString(PREF_SAVE_DATA, dataJson);
            editor.apply();
        } else {
            Timber.d("%s - Deleting active user", TAG);
            saveData = data;
            String dataJson = Utils.getGsonParser().toJson(saveData);
            SharedPreferences.Editor editor = getSettings().edit();
            editor.putString(PREF_SAVE_DATA, dataJson);
            editor.apply();
        }
    }

    /*! User Region */
    /**
     * Get activeUser object
     *
     * @return User value from memory
     */
    public static User getActiveUser() {
        if (activeUser != null) {
            Timber.d("%s - Returned active user", TAG);
            return activeUser;
        }

        String savedUserObject = getSettings().getString(PREF_ACTIVE_USER, "");
        if (!savedUserObject.isEmpty() && !"null".equals(savedUserObject)) {
            activeUser = Utils.getGsonParser().fromJson(savedUserObject, User.class);
            Timber.d("%s - Returned active user from memory: %s", TAG, activeUser.toString());
            return activeUser;
        }
        Timber.d("%s - Returned null", TAG);
        return null;
    }

    public static void setActiveUser(User user, String password, String link, boolean b) {
        if (user != null) {
            activeUser = user;
            // The password is not kept on the device; the token stands for it after login.
            activeUser.setPassword(null);
            activeUser.setLinkAPI(link);
            activeUser.setTrue(b);
            String userJson = Utils.getGsonParser().toJson(activeUser);
            SharedPreferences.Editor editor = getSettings().edit();
            editor.putString(PREF_ACTIVE_USER, userJson);
            editor.apply();
        } else {
            Timber.d("%s - Deleting active user", TAG);
            activeUser = user;

            String userJson = Utils.getGsonParser().toJson(activeUser);
            SharedPreferences.Editor editor = getSettings().edit();
            editor.putString(PREF_ACTIVE_USER, userJson);
            editor.apply();

        }
    }

    /**
     * Get the saved user email hint
     *
     * @return String email
     */
    public static String getUserEmailHint() {
        String email = getSettings().getString(PREF_USER_EMAIL, "");
        Timber.d("%s - Obtained user email: %s", TAG, email);
        return email;
    }

    /**
     * Save the user email hint
     */
    public static void setUserEmailHint(String email) {
        Timber.d("%s - Set user email: %s", TAG, email);
        putParam(PREF_USER_EMAIL, email);
    }

    /**
     * Get the sent token to server parameter value
     *
     * @return String value
     */
    public static String getTokenSentToServer() {
        String sent = getSettings().getString(SENT_TOKEN_TO_SERVER, "");
        Timber.d("%s - Obtained token sent to server: %s", TAG, sent);
        return sent;
    }

    /**
     * Set the sent token to server parameter value
     */
    public static void setTokenSentToServer(String sent) {
        putParam(SENT_TOKEN_TO_SERVER, sent);
    }

    /**
     * Get the sent UserCode to server parameter value
     *
     * @return String value
     */
    public static String getUserCodeSentToServer() {
        String code = getSettings().getString(SENT_USER_CODE_TO_SERVER, "");
        Timber.d("%s - Obtained code sent to server: %s", TAG, code);
        return code;
    }

    /**
     * Set the sent UserCode to server parameter value.
     */
    public static void setUserCodeSentToServer(String code) {
        putParam(SENT_USER_CODE_TO_SERVER, code);
    }

    /*! Shared preferences manipulation block */
    public static SharedPreferences getSettings() {
        if (sharedPref == null) {
            sharedPref = MyApplication.getInstance().getSharedPreferences(MyApplication.PACKAGE_NAME, Context.MODE_PRIVATE);
        }
        return sharedPref;
    }

    private static boolean putParam(String key, String val) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(key, val);
        return editor.commit();
    }

    private static boolean putParam(String key, boolean val) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean(key, val);
        return editor.commit();
    }

}
