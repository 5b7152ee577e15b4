package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body that verifies the OTP sent to a mobile number
 */

public class CitizenOTPverify {

    private String Mobile;
    private String OTP;

    public CitizenOTPverify(String Mobile, String OTP) {
        this.Mobile = Mobile;
        this.OTP = OTP;
    }
}
