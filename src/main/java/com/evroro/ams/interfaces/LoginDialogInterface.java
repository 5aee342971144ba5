package com.evroro.ams.interfaces;

/**
 * Performs the login the login form asks for.
 */
public interface LoginDialogInterface {
    /**
     * companyCode comes from the same form as the credentials.
     */
    void login(String userName, String password, String companyCode);
}
