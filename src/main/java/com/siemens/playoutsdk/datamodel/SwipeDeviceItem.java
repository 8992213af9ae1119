/*
 * Extends the shared swipe device model with accessors for its inherited fields, plus an icon, an
 * unregister-time label and a removable-at value with its label. Status value and status label
 * live in one inherited LabelledString, which either setter creates on first use, so the two can
 * be set in any order.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.LabelledString;

import java.io.Serializable;

public class SwipeDeviceItem extends com.siemens.components.tools.datamodel.SwipeDeviceItem implements Serializable {
	
	private static final long serialVersionUID = -4719415583665787144L;
	private com.siemens.components.tools.datamodel.IconItem iconItem = null;

	/**
	 * Both default to empty strings rather than null.
	 */
	private String dRemovableAt = "";
	private String dRemovableAtLabel = "";
	
	

	public SwipeDeviceItem(){
		super();
		
	}
	

	public void setHighlighted(boolean highlighted){
		this.highlighted = highlighted;
	}
	
	public boolean isHighlighted(){
		return highlighted;
	}
	
	
	public com.siemens.components.tools.datamodel.IconItem getIconItem() {
		return iconItem;
	}
	public void setIconItem(com.siemens.components.tools.datamodel.IconItem iconItem) {
		this.iconItem = iconItem;
	}
	public String getdId() {
		return dId;
	}
	public void setdId(String dId) {
		this.dId = dId;
	}
	public String getdType() {
		return dType;
	  }
	  public void setdType(String dType) {
		  this.dType = dType;
	  }
	
	  public String getdDispName() {
		  return dDispName;
	  }
	  public void setdDispName(String dDispName) {
		  this.dDispName = dDispName;
	  }
	
	  /**
	   * Delegates to the inherited reader of d_status rather than reading the field here.
	   */
	  public String getdStatus() {
		  return get_d_status();
	  }
	  public void setdStatus(String dStatus) {
		  // Creating the holder lazily lets the value be set before or after the label without
		  // losing the other.
		  if(d_status == null) d_status = new LabelledString();
		  d_status.value = dStatus;
	  }

	  public String getdStatusLabel() {
		  return get_d_status_label();
	  }
	  public void setdStatusLabel(String dStatusLabel) {
		  if(d_status == null) d_status = new LabelledString();
		  d_status.label = dStatusLabel;
	  }

	public String getSwipeType() {
		return swipeType;
	}
	public void setSwipeType(String swipeType) {
		this.swipeType = swipeType;
	}
	/**
	 * position is a double here, while the SwipeDrawableItem constructor takes an int position.
	 */
	public double getPosition() {
		return position;
	}
	public void setPosition(double position) {
		this.position = position;
	}
	
	public String getTimeTillDeleting() {
		return timeTillDeleting;
	}
	public void setTimeTillDeleting(String timeTillDeleting) {
		this.timeTillDeleting = timeTillDeleting;
	}
	
	public String getDevUnregTimeLabel() {
		return devUnregTimeLabel;
	}


	public void setDevUnregTimeLabel(String devUnregTimeLabel) {
		this.devUnregTimeLabel = devUnregTimeLabel;
	}
	

	
	/**
	 * Declared in this class, unlike the other device fields, which come from the superclass.
	 */
	private String devUnregTimeLabel;
	

	public String getDRemovableAt() {
		return dRemovableAt;
	}

	public void setDRemovableAt(String dRemovableAt) {
		this.dRemovableAt = dRemovableAt;
	}

	public String getDRemovableAtLabel() {
		return dRemovableAtLabel;
	}

	public void setDRemovableAtLabel(String dRemovableAtLabel) {
		this.dRemovableAtLabel = dRemovableAtLabel;
	}
	
}
