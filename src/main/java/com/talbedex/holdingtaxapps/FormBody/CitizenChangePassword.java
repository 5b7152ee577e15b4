package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body for changing the password of a signed-in profile
 */

public class CitizenChangePassword {

    private String ProfileId;
    private String OldPassword;
    private String NewPassword;

    public CitizenChangePassword(String ProfileId, String OldPassword, String NewPassword) {
        this.ProfileId = ProfileId;
        this.OldPassword = OldPassword;
        this.NewPassword = NewPassword;
    }
}
