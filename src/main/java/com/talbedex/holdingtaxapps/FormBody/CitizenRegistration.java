package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body that finishes a registration with the verified OTP
 */

public class CitizenRegistration {

    private String Mobile;
    private String Email;
    private String Password;
    private String OTP;

    public CitizenRegistration(String Mobile, String Email, String Password, String OTP) {
        this.Mobile = Mobile;
        this.Email = Email;
        this.Password = Password;
        this.OTP = OTP;
    }
}
