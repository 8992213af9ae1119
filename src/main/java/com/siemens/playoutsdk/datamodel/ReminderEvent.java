/*
 * Serialisable holder for a reminder: an id, a name, a time as a long, the channel it refers to
 * and a request id, with getters and setters and no parsing logic.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.playoutsdk.datamodel.assets.EChannelItem;

import java.io.Serializable;

public class ReminderEvent implements Serializable {

    private static final long serialVersionUID = 1940204452647428666L;
    
    private String mId;
    private String mName;
    /**
     * The class fixes no unit or epoch for this value; it stores whatever long the setter is
     * given.
     */
    private long mTime;
    /**
     * Package-private, unlike the other fields, so classes in this package can read it without the
     * getter.
     */
    EChannelItem _channel;
    private int mRequestId;

    public String getId()
    {
        return mId;
    }
    public void setId(String _id)
    {
        this.mId = _id;
    }
    public String getName()
    {
        return mName;
    }
    public void setName(String _name)
    {
        this.mName = _name;
    }
    public long getTime()
    {
        return mTime;
    }
    public void setTime(long _time)
    {
        this.mTime = _time;
    }
    public EChannelItem getChannel()
    {
        return _channel;
    }
    public void setChannel(EChannelItem channel)
    {
        this._channel = channel;
    }
    public int getRequestId()
    {
        return mRequestId;
    }
    public void setRequestId(int _requestId)
    {
        this.mRequestId = _requestId;
    }

}
