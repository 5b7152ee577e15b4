/*
 * Holds an id and a cb_sel string, both null until their setters run.
 */
package com.talbedex.holdingtaxapps.Data;

public class SelectList {

    String id, cb_sel;

    public String getCb_sel() {
        return cb_sel;
    }

    public void setCb_sel(String cb_sel) {
        this.cb_sel = cb_sel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
