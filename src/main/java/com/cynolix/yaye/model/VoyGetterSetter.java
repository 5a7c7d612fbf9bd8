/*
 * Holds a single string, ids, behind a plain getter and setter.
 */
package com.cynolix.yaye.model;

public class VoyGetterSetter {
    String ids;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }
}
