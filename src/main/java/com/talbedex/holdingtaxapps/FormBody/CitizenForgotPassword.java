package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body that sends an OTP again; Type is F (forgot password) or R (registration)
 */

public class CitizenForgotPassword {

    private String Mobile;
    private String Type;

    public CitizenForgotPassword(String Mobile, String Type) {
        this.Mobile = Mobile;
        this.Type = Type;
    }
}
