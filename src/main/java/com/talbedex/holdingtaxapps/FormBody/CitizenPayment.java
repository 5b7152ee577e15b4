/*
 * Carries the fields of the request that starts an online payment; the constructor stores each
 * argument in the private field of the same name. Gson writes those field names as the JSON keys,
 * and the subTask list becomes an array of quarter objects.
 */
package com.talbedex.holdingtaxapps.FormBody;

import com.talbedex.holdingtaxapps.retrofit.subTask;

import java.util.ArrayList;

/**
 * Project : Municipal Holding Tax
 * Description: Request body that starts the online payment of the selected quarters
 */

public class CitizenPayment {

    private String ProfileId;
    private String MunicipalityID;
    private String WardID;
    private String LocationID;
    private String AssesseeID;
    private String PaymentDate;
    private String PaymentGateway;
    private ArrayList<subTask> TaxPaymentCheckParameters;

    public CitizenPayment(String ProfileId, String MunicipalityID, String WardID, String LocationID, String AssesseeID,
                          String PaymentDate, String PaymentGateway, ArrayList<subTask> TaxPaymentCheckParameters) {
        this.ProfileId = ProfileId;
        this.MunicipalityID = MunicipalityID;
        this.WardID = WardID;
        this.LocationID = LocationID;
        this.AssesseeID = AssesseeID;
        this.PaymentDate = PaymentDate;
        this.PaymentGateway = PaymentGateway;
        // The caller's list is stored as given, so changes to it before the request is sent appear
        // in the body.
        this.TaxPaymentCheckParameters = TaxPaymentCheckParameters;
    }
}
