/*
 * Mutable holder for one assessee's district, municipality, ward and location ids and names, plus
 * the assessee id, holding id and total due, filled through setters. Unlike AssesseeList, it has
 * no holding number or assessee name.
 */
package com.talbedex.holdingtaxapps.Data;

public class AssesseeModel {

    /**
     * Every field starts as "", so a fresh model's getters return "" rather than null; only a
     * setter given null changes that.
     */
    private String DistrictID = "";
    private String MunicipalityID = "";
    private String WardID = "";
    private String LocationID = "";
    private String AssesseeID = "";
    private String HoldingID = "";
    private String DistrictName = "";
    private String MunicipalityName = "";
    private String WardName = "";
    private String LocationName = "";
    /**
     * Kept as text; nothing here parses or checks it.
     */
    private String TotalDue = "";


    /**
     * No constructor sets fields, so callers set each value they need before reading it.
     */
    public String getDistrictID() {
        return DistrictID;
    }

    public void setDistrictID(String districtID) {
        DistrictID = districtID;
    }

    public String getDistrictName() {
        return DistrictName;
    }

    public void setDistrictName(String districtName) {
        DistrictName = districtName;
    }

    public String getMunicipalityID() {
        return MunicipalityID;
    }

    public void setMunicipalityID(String municipalityID) {
        MunicipalityID = municipalityID;
    }

    public String getMunicipalityName() {
        return MunicipalityName;
    }

    public void setMunicipalityName(String municipalityName) {
        MunicipalityName = municipalityName;
    }

    public String getWardID() {
        return WardID;
    }

    public void setWardID(String wardID) {
        WardID = wardID;
    }

    public String getWardName() {
        return WardName;
    }

    public void setWardName(String wardName) {
        WardName = wardName;
    }

    public String getLocationID() {
        return LocationID;
    }

    public void setLocationID(String locationID) {
        LocationID = locationID;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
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

    public String getTotalDue() {
        return TotalDue;
    }

    public void setTotalDue(String totalDue) {
        TotalDue = totalDue;
    }
}
