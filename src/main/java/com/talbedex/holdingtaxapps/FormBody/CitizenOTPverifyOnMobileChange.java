package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body that verifies the OTP sent to a profile's new mobile number
 */

public class CitizenOTPverifyOnMobileChange {

    private String ProfileId;
    private String Mobile;
    private String OTP;

    public CitizenOTPverifyOnMobileChange(String ProfileId, String Mobile, String OTP) {
        this.ProfileId = ProfileId;
        this.Mobile = Mobile;
        this.OTP = OTP;
    }
}
