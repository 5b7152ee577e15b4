package com.talbedex.holdingtaxapps.FormBody;

/**
 * Project : Municipal Holding Tax
 * Description: Request body that links a holding to the profile
 */

public class CitizenAssesseeDetailsAdd {

    private String ProfileId;
    private String DistrictID;
    private String MunicipalityID;
    private String WardID;
    private String LocationID;
    private String HoldingNo;

    public CitizenAssesseeDetailsAdd(String ProfileId, String DistrictID, String MunicipalityID, String WardID, String LocationID, String HoldingNo) {
        this.ProfileId = ProfileId;
        this.DistrictID = DistrictID;
        this.MunicipalityID = MunicipalityID;
        this.WardID = WardID;
        this.LocationID = LocationID;
        this.HoldingNo = HoldingNo;
    }
}
