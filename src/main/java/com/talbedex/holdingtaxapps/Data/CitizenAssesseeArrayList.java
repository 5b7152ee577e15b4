/*
 * Holds a single string id, null until setId is called.
 */
package com.talbedex.holdingtaxapps.Data;

public class CitizenAssesseeArrayList {

    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
