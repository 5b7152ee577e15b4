package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body that checks a mobile number and registers a new one
 */

public class CitizenMobileCheck {

    private String Mobile;

    public CitizenMobileCheck(String Mobile) {
        this.Mobile = Mobile;
    }
}
