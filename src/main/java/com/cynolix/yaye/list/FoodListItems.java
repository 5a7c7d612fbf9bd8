/*
 * Keeps one shared, lazily created list of FoodListModel entries; the private constructor makes
 * getInstance the only way to obtain it, so all callers share contents.
 */
package com.cynolix.yaye.list;

import com.cynolix.yaye.model.FoodListModel;

import java.util.ArrayList;

public class FoodListItems extends ArrayList<FoodListModel> {

    private static FoodListItems foodListItems = null;

    private FoodListItems() {}

    public static FoodListItems getInstance() {

        if (foodListItems == null) {
            foodListItems = new FoodListItems();
        }
        return foodListItems;
    }
}
