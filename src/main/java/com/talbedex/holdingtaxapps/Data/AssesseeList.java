/*
 * Holds one assessee's holding record as strings: district, municipality, ward and location ids
 * and names, the holding number, the assessee id and name, and optionally the total due. The two
 * constructors differ only by TotalDue. Neither sets HoldingID or DistrictName, which stay null
 * until a setter runs, as TotalDue does in the shorter form. Setters change the object in place.
 */
package com.talbedex.holdingtaxapps.Data;

public class AssesseeList {
    private String DistrictID, MunicipalityID, WardID, LocationID, AssesseeID, HoldingID;
    private String DistrictName;
    private String MunicipalityName;
    private String WardName;
    private String LocationName;
    /**
     * Text, so a caller wanting arithmetic must parse it; null after the ten-argument constructor.
     */
    private String TotalDue;
    /**
     * Distinct from HoldingID: the constructors fill HoldingNo, not HoldingID.
     */
    private String HoldingNo;
    private String AssesseeName;

    /**
     * Ten strings in a fixed order: HoldingNo comes fifth, between LocationID and AssesseeID, and
     * the three names follow AssesseeName, so swapping two arguments compiles but stores the wrong
     * value.
     */
    public AssesseeList(String DistrictID, String MunicipalityID, String WardID, String LocationID, String HoldingNo, String AssesseeID, String AssesseeName,String MunicipalityName, String WardName,String LocationName) {
        this.DistrictID = DistrictID;
        this.MunicipalityID = MunicipalityID;
        this.WardID = WardID;
        this.LocationID = LocationID;
        this.HoldingNo = HoldingNo;
        this.AssesseeID = AssesseeID;
        this.AssesseeName = AssesseeName;
        this.MunicipalityName = MunicipalityName;
        this.WardName = WardName;
        this.LocationName = LocationName;
    }

    /**
     * Eleven strings select this form; TotalDue is eighth, after AssesseeName and before
     * MunicipalityName.
     */
    public AssesseeList(String DistrictID, String MunicipalityID, String WardID, String LocationID, String HoldingNo, String AssesseeID, String AssesseeName, String TotalDue,String MunicipalityName, String WardName,String LocationName) {
        this.DistrictID = DistrictID;
        this.MunicipalityID = MunicipalityID;
        this.WardID = WardID;
        this.LocationID = LocationID;
        this.HoldingNo = HoldingNo;
        this.AssesseeID = AssesseeID;
        this.AssesseeName = AssesseeName;
        this.TotalDue = TotalDue;
        this.MunicipalityName = MunicipalityName;
        this.WardName = WardName;
        this.LocationName = LocationName;
    }

    /**
     * Getters return the stored reference, which is null for any field no constructor or setter
     * has filled.
     */
    public String getDistrictID() {
        return DistrictID;
    }

    public void setDistrictID(String districtID) {
        DistrictID = districtID;
    }

    public String getMunicipalityID() {
        return MunicipalityID;
    }

    public void setMunicipalityID(String municipalityID) {
        MunicipalityID = municipalityID;
    }

    public String getWardID() {
        return WardID;
    }

    public void setWardID(String wardID) {
        WardID = wardID;
    }

    public String getLocationID() {
        return LocationID;
    }

    public void setLocationID(String locationID) {
        LocationID = locationID;
    }

    public String getAssesseeID() {
        return AssesseeID;
    }

    public void setAssesseeID(String assesseeID) {
        AssesseeID = assesseeID;
    }

    public String getHoldingID() {
        return HoldingID;
    }

    public void setHoldingID(String holdingID) {
        HoldingID = holdingID;
    }

    public String getDistrictName() {
        return DistrictName;
    }

    public void setDistrictName(String districtName) {
        DistrictName = districtName;
    }

    public String getMunicipalityName() {
        return MunicipalityName;
    }

    public void setMunicipalityName(String municipalityName) {
        MunicipalityName = municipalityName;
    }

    public String getWardName() {
        return WardName;
    }

    public void setWardName(String wardName) {
        WardName = wardName;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public String getTotalDue() {
        return TotalDue;
    }

    public void setTotalDue(String totalDue) {
        TotalDue = totalDue;
    }

    public String getHoldingNo() {
        return HoldingNo;
    }

    public void setHoldingNo(String holdingNo) {
        HoldingNo = holdingNo;
    }

    public String getAssesseeName() {
        return AssesseeName;
    }

    public void setAssesseeName(String assesseeName) {
        AssesseeName = assesseeName;
    }
}
