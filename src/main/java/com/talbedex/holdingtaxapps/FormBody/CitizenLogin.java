package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body for the password login
 */

public class CitizenLogin {

    private String Mobile;
    private String Password;
    private String FirebaseRegId;

    public CitizenLogin(String Mobile, String Password, String FirebaseRegId) {
        this.Mobile = Mobile;
        this.Password = Password;
        this.FirebaseRegId = FirebaseRegId;
    }
}
