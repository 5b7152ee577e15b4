/*
 * Pairs a district id with its name, both strings.
 */
package com.talbedex.holdingtaxapps.Data;

public class DistrictList {

    String DistrictID;
    String DistrictName;

    public DistrictList(String DistrictID, String DistrictName) {
        this.DistrictID = DistrictID;
        this.DistrictName = DistrictName;
    }

    /**
     * Leaves both fields null for the setters to fill.
     */
    public DistrictList() {

    }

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
}
