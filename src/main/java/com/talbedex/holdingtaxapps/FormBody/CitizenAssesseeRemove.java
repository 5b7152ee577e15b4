package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body that unlinks an assessee from the profile
 */

public class CitizenAssesseeRemove {

    private String ProfileId;
    private String AssesseeID;

    public CitizenAssesseeRemove(String ProfileId, String AssesseeID) {
        this.ProfileId = ProfileId;
        this.AssesseeID = AssesseeID;
    }
}
