/*
 * Shares one lazily created list of GroupItemModel entries; getInstance creates it on first call
 * and returns that same list afterwards.
 */
package com.cynolix.yaye.list;

import com.cynolix.yaye.model.GroupItemModel;

import java.util.ArrayList;

public class SelectGroupItem extends ArrayList<GroupItemModel> {

    private static SelectGroupItem groupItem = null;

    public static SelectGroupItem getInstance() {

        if (groupItem == null) {
            groupItem = new SelectGroupItem();
        }
        return groupItem;
    }
}
