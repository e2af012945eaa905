package com.galtefen.model;

/**
 * One row of the points-purchase history: amount paid, points bought and when.
 */
public class PayHistoryBean {
	public String price;
	public String points;
	public String time;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
