package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body that asks for an OTP on a new mobile number
 */

public class CitizenChangeMobile {

    private String ProfileId;
    private String Mobile;

    public CitizenChangeMobile(String ProfileId, String Mobile) {
        this.ProfileId = ProfileId;
        this.Mobile = Mobile;
    }
}
