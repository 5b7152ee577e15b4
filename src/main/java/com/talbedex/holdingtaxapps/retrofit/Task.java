package com.talbedex.holdingtaxapps.retrofit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Project : Municipal Holding Tax
 * Description: Request body for the outstanding tax of an assessee. The selection arrives as the
 * JSONArray the dashboard builds and is sent as a list of subTask items; an empty list asks for
 * every quarter to be selected.
 */

public class Task {

    private String ProfileId;
    private String MunicipalityID;
    private String WardID;
    private String LocationID;
    private String AssesseeID;
    private String PaymentDate;
    private ArrayList<subTask> TaxPaymentCheckParameters = new ArrayList<>();

    public Task(String ProfileId, String MunicipalityID, String WardID, String LocationID, String AssesseeID,
                String PaymentDate, JSONArray selection) {
        this.ProfileId = ProfileId;
        this.MunicipalityID = MunicipalityID;
        this.WardID = WardID;
        this.LocationID = LocationID;
        this.AssesseeID = AssesseeID;
        this.PaymentDate = PaymentDate;
        for (int i = 0; i < selection.length(); i++) {
            JSONObject quarter = selection.optJSONObject(i);
            TaxPaymentCheckParameters.add(new subTask(quarter.optString("FinYear"), quarter.optInt("QtrNo"),
                    quarter.optBoolean("IsChecked"), quarter.optInt("Rank")));
        }
    }
}
