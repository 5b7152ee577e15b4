package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body that changes the name of the profile
 */

public class CitizenProfileName {

    private String ProfileId;
    private String Name;

    public CitizenProfileName(String ProfileId, String Name) {
        this.ProfileId = ProfileId;
        this.Name = Name;
    }
}
