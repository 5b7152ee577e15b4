/*
 * Holds one ward as an id and name pair of strings, set through the constructor or through the
 * setters after the empty constructor.
 */
package com.talbedex.holdingtaxapps.Data;

public class SelectWardList {

    String WardID,WardName ;

    public SelectWardList(String wardID, String wardName) {
        WardID = wardID;
        WardName = wardName;
    }

    public SelectWardList() {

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
}
