/*
 * Record with public fields whose position starts at -1 and whose strings start as null.
 */
package com.siemens.playoutsdk.datamodel;

public class DeviceSlot {
	public int position=-1;
	public String devId=null;
	public String deviceClass=null;
	public String label=null;
}
