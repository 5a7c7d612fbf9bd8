/*
 * Mutable holder for one food entry: an id, name, description, two image references, a week count
 * and a selection flag, each read and written through plain accessors with no checks.
 */
package com.cynolix.yaye.model;

public class FoodListModel {

	private String foodId;
	private String name;
	/**
	 * The two image fields are separate strings, and neither is filled in from the other.
	 */
	private String image210;
	private String image640;
	private String description;
	/**
	 * Starts false until setSelection is called and changes only through that setter.
	 */
	private boolean selection;
	private int weeks;
	public int getWeeks() {
		return weeks;
	}

	public void setWeeks(int weeks) {
		this.weeks = weeks;
	}

	public boolean isSelection() {
		return selection;
	}

	public void setSelection(boolean selection) {
		this.selection = selection;
	}

	public String getFoodId() {
		return foodId;
	}

	public void setFoodId(String foodId) {
		this.foodId = foodId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage210() {
		return image210;
	}

	public void setImage210(String image210) {
		this.image210 = image210;
	}

	public String getImage640() {
		return image640;
	}

	public void setImage640(String image640) {
		this.image640 = image640;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	
}
