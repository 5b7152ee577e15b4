package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body naming a profile: alone for the assessee list, with a new email for
 * the profile update, or with the paid amount and text of a payment's push notification
 */

public class CitizenProfileId {

    private String ProfileId;
    private String Email;
    private String PaidAmount;
    private String NotificationText;

    public CitizenProfileId(String ProfileId) {
        this.ProfileId = ProfileId;
    }

    public CitizenProfileId(String ProfileId, String Email) {
        this.ProfileId = ProfileId;
        this.Email = Email;
    }

    public CitizenProfileId(String ProfileId, String PaidAmount, String NotificationText) {
        this.ProfileId = ProfileId;
        this.PaidAmount = PaidAmount;
        this.NotificationText = NotificationText;
    }
}
