package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body that sets a new password after a verified OTP
 */

public class CitizenPasswordUpdate {

    private String Mobile;
    private String Password;
    private String OTP;

    public CitizenPasswordUpdate(String Mobile, String Password, String OTP) {
        this.Mobile = Mobile;
        this.Password = Password;
        this.OTP = OTP;
    }
}
