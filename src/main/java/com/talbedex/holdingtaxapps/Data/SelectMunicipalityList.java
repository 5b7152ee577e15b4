/*
 * Holds one municipality as an id and display-name pair of strings, filled either by the
 * two-argument constructor or by the empty constructor followed by the setters.
 */
package com.talbedex.holdingtaxapps.Data;

public class SelectMunicipalityList {

    /**
     * Package-private, so classes in this package can read these fields without the getters.
     */
    String  MunicipalityId, MunicipalityName;

    public SelectMunicipalityList(String municipalityId, String municipalityName) {
        MunicipalityId = municipalityId;
        MunicipalityName = municipalityName;
    }

    public SelectMunicipalityList() {

    }

    public String getMunicipalityId() {
        return MunicipalityId;
    }

    public void setMunicipalityId(String municipalityId) {
        MunicipalityId = municipalityId;
    }

    public String getMunicipalityName() {
        return MunicipalityName;
    }

    public void setMunicipalityName(String municipalityName) {
        MunicipalityName = municipalityName;
    }
}
