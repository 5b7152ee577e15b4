package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body for the payment gateways of a municipality
 */

public class CitizenPaymentGetwayList {

    private String ProfileId;
    private String MunicipalityID;

    public CitizenPaymentGetwayList(String ProfileId, String MunicipalityID) {
        this.ProfileId = ProfileId;
        this.MunicipalityID = MunicipalityID;
    }
}
