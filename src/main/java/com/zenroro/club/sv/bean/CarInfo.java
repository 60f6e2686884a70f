/*
 * Pairs an int id with a car_svg string through plain getters and setters, with no logic.
 */
package com.zenroro.club.sv.bean;

public class CarInfo {

	private int id;
	private String car_svg;

	public String getCar_svg() {
		return car_svg;
	}

	public int getId() {
		return id;
	}

	public void setCar_svg(String car_svg) {
		this.car_svg = car_svg;
	}

	public void setId(int id) {
		this.id = id;
	}

}
