/*
 * Holds one user entry's profile fields as plain properties, plus a boolean greeted flag that
 * setGreeted can flip. Nothing is derived or validated, and unlike several sibling beans it is not
 * Serializable.
 */
package com.zenroro.club.sv.bean;

public class GreetBean {
	private String nickname;
	private String uid;
	private String appface;
	private int age;
	private String skill;
	private String location;
	/**
	 * An int with no unit stated in the code; it is not computed from the location string.
	 */
	private int distance;
	/**
	 * isVerfy and online_flg are ints, not booleans, and the getter names keep the field spelling,
	 * so renaming a field changes its accessor names too.
	 */
	private int isVerfy;
	private String verfy_video;
	private boolean greeted;
	private int online_flg;

	public int getAge() {
		return age;
	}

	public String getAppface() {
		return appface;
	}

	public int getDistance() {
		return distance;
	}

	public int getIsVerfy() {
		return isVerfy;
	}

	public String getLocation() {
		return location;
	}

	public String getNickname() {
		return nickname;
	}

	public int getOnline_flg() {
		return online_flg;
	}

	public String getSkill() {
		return skill;
	}

	public String getUid() {
		return uid;
	}

	public String getVerfy_video() {
		return verfy_video;
	}

	public boolean isGreeted() {
		return greeted;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setAppface(String appface) {
		this.appface = appface;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setGreeted(boolean greeted) {
		this.greeted = greeted;
	}

	public void setIsVerfy(int isVerfy) {
		this.isVerfy = isVerfy;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOnline_flg(int online_flg) {
		this.online_flg = online_flg;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVerfy_video(String verfy_video) {
		this.verfy_video = verfy_video;
	}

}
