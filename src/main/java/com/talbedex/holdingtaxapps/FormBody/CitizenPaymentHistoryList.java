package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body for the last payments of an assessee
 */

public class CitizenPaymentHistoryList {

    private String ProfileId;
    private String AssesseeID;

    public CitizenPaymentHistoryList(String ProfileId, String AssesseeID) {
        this.ProfileId = ProfileId;
        this.AssesseeID = AssesseeID;
    }
}
