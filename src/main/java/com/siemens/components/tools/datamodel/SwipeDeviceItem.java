/*
 * Holds one device entry as read by Gson: display name, status with its label, swipe type, id,
 * device type, a position, a highlight flag, an icon and two time texts. Both status getters fall
 * back to an empty string when no status object is present.
 */
package com.siemens.components.tools.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SwipeDeviceItem implements Serializable {
	
	private static final long serialVersionUID = -4719415583665787144L;

	@SerializedName("d_disp_name")
	protected String dDispName;
	
	protected LabelledString d_status;

	@SerializedName("swipe_type")
	protected String swipeType;

	@SerializedName("d_id")
	protected String dId;

	@SerializedName("d_type")
	protected String dType;
	
	protected double	position;
	
	protected boolean highlighted;

	protected IconItem iconItem;

	private String devUnregTime;

	public SwipeDeviceItem() {
		
		dDispName = "";
		swipeType = "";
		dId = "";
		dType = "";
		// Position starts at -190 rather than 0 until set_position is called.
		position = -190;
		highlighted = false;
		// getIconItem returns null until this field is filled, so callers must handle null.
		iconItem = null;
		devUnregTime = "";
	}

	public String get_d_disp_name() {
		return dDispName;
	}

	public void set_d_disp_name(String _d_disp_name) {
		this.dDispName = _d_disp_name;
	}

	public String get_d_status() {
		return d_status != null ? d_status.value : "";
	}
	
	public String get_swipe_type()
	{
		return swipeType;
	}
	public void set_swipe_type(String _swipe_type)
	{
		this.swipeType = _swipe_type;		
	}

	public String get_d_id() {
		return dId;
	}

	public void set_d_id(String _d_id) {
		this.dId = _d_id;
	}

	public String get_d_type() {
		return dType;
	}

	public void set_d_type(String _d_type) {
		this.dType = _d_type;
	}

	public double get_position() {
		return position;
	}

	public void set_position(double _position) {

		this.position = _position;
	}
	
	// manual highlight ...
	public void setHighlighted(boolean highlight) {
		highlighted = highlight; 
	}
	
	public boolean isHighlighted() {
		return highlighted;
	}

	public IconItem getIconItem() {
		return iconItem;
	}

    @SerializedName("time_till_deleting")
    protected String timeTillDeleting  = null;

	public String get_time_till_deleting() {
		return timeTillDeleting;
	}

	public void set_time_till_deleting(String _time_till_deleting) {
		this.timeTillDeleting = _time_till_deleting;
	}

	public String get_d_status_label() {
		return d_status != null ? d_status.label : "";
	}

	public String getDevUnregTime() {
		return devUnregTime;
	}

	public void setDevUnregTime(String devUnregTime) {
		this.devUnregTime = devUnregTime;
	}
}
