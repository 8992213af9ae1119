/*
 * Serializable holder for swipe data: the device list, swipe list, slot list and maximum device
 * count. It has only plain getters and setters, with no logic of its own.
 */
package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.playoutsdk.datamodel.DeviceSlot;
import com.siemens.playoutsdk.datamodel.SwipeDeviceItem;
import com.siemens.playoutsdk.datamodel.swipe.SwipeItem;

import java.io.Serializable;
import java.util.ArrayList;

public class SwipeData implements Serializable {

    private static final long serialVersionUID = 7488358902890901005L;

    private ArrayList<SwipeDeviceItem> devices;
    private ArrayList<SwipeItem> swipes;
    private ArrayList<DeviceSlot> slotList;
    /**
     * Stays at -1 until setMaxDevices is called.
     */
    private int mMaxDevices=-1;

    public ArrayList<SwipeDeviceItem> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<SwipeDeviceItem> devices) {
        this.devices = devices;
    }

    public ArrayList<SwipeItem> getSwipes() {
        return swipes;
    }

    public void setSwipes(ArrayList<SwipeItem> swipes) {
        this.swipes = swipes;
    }
    

    public void setSlotList(ArrayList<DeviceSlot> slotList) {
        this.slotList = slotList;
    }

    public ArrayList<DeviceSlot> getSlotList() {
        return slotList;
    }
    
    public void setMaxDevices(int maxDevices){
    	mMaxDevices= maxDevices;
    }
    
    public int getMaxDevices(){
    	return mMaxDevices;
    }

   
   
}
