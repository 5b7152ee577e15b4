/*
 * Pairs a location id with its name, both strings.
 */
package com.talbedex.holdingtaxapps.Data;

public class SelectLocationList {
    String LocationId, LocationName;

    /**
     * Leaves both fields null; use the setters or the two-argument form.
     */
    public SelectLocationList() {

    }

    /**
     * Stores id first, then name, exactly as given.
     */
    public SelectLocationList(String LocationId, String LocationName) {
        this.LocationId = LocationId;
        this.LocationName = LocationName;
    }

    public String getLocationId() {
        return LocationId;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }
}
