/*
 * A serializable pairing of a date string with a list of EPGItem entries; both fields stay null
 * until their setters are called, and are stored as given.
 */
package com.siemens.playoutsdk.datamodel.xml;

import java.io.Serializable;
import java.util.ArrayList;

public class EventsListItem implements Serializable{


private static final long serialVersionUID = -8568531542934115500L;

private String date;
private ArrayList<EPGItem> epgs;


public String getDate() {
	return date;
}
public void setDate(String date) {
	this.date = date;
}
public ArrayList<EPGItem> getEpgs() {
	return epgs;
}
public void setEpgs(ArrayList<EPGItem> epgs) {
	this.epgs = epgs;
}


}
