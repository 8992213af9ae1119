/*
 * A serializable holder for one programme description: asset id, title, time and description
 * strings, plus restriction, asset instance and icon lists. All of them are filled through
 * setters; the class has no parsing or logic of its own.
 */
package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.RestrictionItem;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;

import java.io.Serializable;
import java.util.ArrayList;

public class EPGDescription implements Serializable{


private static final long serialVersionUID = 3648365631539522041L;
private ArrayList<RestrictionItem> rsts;
/**
 * insts starts as an empty list, while rsts, icons and the strings stay null until their setters
 * are called.
 */
private ArrayList<AssetInstanceItem> insts = new ArrayList<AssetInstanceItem>();
private String assId;
private String title;
/**
 * Kept as an unparsed string; no format is checked here.
 */
private String time;
private String description;
private ArrayList<IconItem> icons;
public String getTitle() {
	return title;
}
public void setTitle(String title) {
	this.title = title;
}
public String getTime() {
	return time;
}
public void setTime(String time) {
	this.time = time;
}
public String getDescription() {
	return description;
}
public void setDescription(String description) {
	this.description = description;
}

public ArrayList<IconItem> getIcons() {
	return icons;
}
public void setIcons(ArrayList<IconItem> icons) {
	this.icons = icons;
}
public String getAssId() {
	return assId;
}
public void setAssId(String assId) {
	this.assId = assId;
}
public ArrayList<AssetInstanceItem> getInsts() {
	return insts;
}
public void setInsts(ArrayList<AssetInstanceItem> insts) {
	this.insts = insts;
}
public ArrayList<RestrictionItem> getRsts() {
	return rsts;
}
public void setRsts(ArrayList<RestrictionItem> rsts) {
	this.rsts = rsts;
}



}
