/*
 * Holds a topic: its id, name, title, desc, a bg string, an attend string, an int tab and a list
 * of TopicImgItem entries, stored and returned without logic.
 */
package com.zenroro.club.sv.bean;

import java.util.List;

public class Topic {


	private String bg;
	private String id;
	private String name;
	private String desc;
	private String title;
	private String       attend;
	private int          tab;
	/**
	 * getList returns this same list reference, so changes made through it show up in the Topic.
	 * It is null until setList is called.
	 */
	private List<TopicImgItem> list;

	public void setBg(String bg) {
		this.bg = bg;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setList(List<TopicImgItem> list) {
		this.list = list;
	}

	public void setAttend(String attend) {
		this.attend = attend;
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	public String getBg() {
		return bg;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getTitle() {
		return title;
	}

	public List<TopicImgItem> getList() {
		return list;
	}

	public String getAttend() {
		return attend;
	}

	public int getTab() {
		return tab;
	}


}
