/*
 * Holds a server response parsed from XML: a code, a popup id, named parameters, a message list
 * and a notification message. processElementStart creates a ParamItem, MessageUnit or
 * NotificationMsg as each element starts and returns it. It returns this for code, popup_id and
 * the two list containers, and null otherwise, while processElementEnd stores the code and
 * popup_id text. The lookup helpers then search the parsed data ignoring case: getParamValue by
 * whole name, getTextFromID and getUrlFromID by id suffix.
 */
package com.siemens.playoutsdk.datamodel;

import android.annotation.SuppressLint;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Silences the Android lint warning about calling toLowerCase without a Locale, as the id lookups
 * below do.
 */
@SuppressLint("DefaultLocale") 
public class ResponseItem implements Serializable, XmlParseable {
    private static final long serialVersionUID = -2109987933431697164L;
    
    /**
     * Defaults to "" so getCode returns an empty string, not null, before any code element is
     * parsed.
     */
    private String code = "";
    private ArrayList<ParamItem> params;
    private ArrayList<MessageUnit> msgList;
    private NotificationMsg notifMsg;
    private String popUpId;  
    
    @SuppressLint("DefaultLocale") 
    public String getParamValue(String pname)
    {
        // params is null until a params element starts; after that, the first parameter whose name
        // matches ignoring case wins, and null means no match.
        if(params != null){
            for(int i=0;i<params.size();i++){
                ParamItem pitem = params.get(i);
                if(pitem.getName().equalsIgnoreCase(pname))
                    return pitem.getVal();
            }
        }
        return null;
    }
    
    @SuppressLint("DefaultLocale") 
    public String getTextFromID(String id)
    {
        // Matches by suffix and ignores case, so for id "ok" a text id of "btn_OK" matches; the
        // first match in list order wins. Returns "" when nothing matches or no notification was
        // parsed, and id must not be null.
        if(notifMsg != null && notifMsg.getTextList() != null){
            int size = notifMsg.getTextList().size();
            for(int i=0;i<size;i++){
                TextItem textItem = notifMsg.getTextList().get(i);
                if(textItem.getId().toLowerCase().endsWith(id.toLowerCase()))
                {
                    return textItem.getValue();
                }
            }
        }
        return "";
    }
    
    @SuppressLint("DefaultLocale") 
    public String getUrlFromID(String id)
    {
        // Uses the same suffix rule as getTextFromID, but searches the URI list.
        if(notifMsg != null && notifMsg.getUriList() != null){
            int size = notifMsg.getUriList().size();
            for(int i=0;i<size;i++){
                UriItem uriItem = notifMsg.getUriList().get(i);
                if(uriItem.getId().toLowerCase().endsWith(id.toLowerCase()))
                {
                    return uriItem.getValue();
                }
            }
        }
        return "";
    }
    
    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public ArrayList<ParamItem> getParams()
    {
        return params;
    }

    public void setParams(ArrayList<ParamItem> params)
    {
        this.params = params;
    }

    public ArrayList<MessageUnit> getMsgList()
    {
        return msgList;
    }

    public void setMsgList(ArrayList<MessageUnit> msgList){
        this.msgList = msgList;
    }
    
    public NotificationMsg getNotifMsg()
    {
        return notifMsg;
    }

    public void setNotifMsg(NotificationMsg notifMsg)
    {
        this.notifMsg = notifMsg;
    }
    
    public String getPopUpId()
    {
        return popUpId;
    }

    public void setPopUpId(String popUpId)
    {
        this.popUpId = popUpId;
    }

    @Override
    public void processElementEnd(String localName, StringBuilder charsData) {

        if(localName.equals("code")){
            setCode(charsData.toString());
        }else if(localName.equals("popup_id")){
            setPopUpId(charsData.toString());
        }

    }

    @Override
    public XmlParseable processElementStart(String localName, Attributes atts) {

        if(localName.equals("code") ||
           localName.equals("popup_id")
           ){
            // no new object creation, hand this back
            return this;
        }else if(localName.equals("params")){
            // Replaces any earlier list, dropping parameters read before it.
            params = new ArrayList<ParamItem>();
            return this;
        }else if(localName.equals("param")){
            // Requires an earlier params element; otherwise params is null and add throws a
            // NullPointerException.
            ParamItem item = new ParamItem();
            params.add(item);
            return item;
        }else if(localName.equals("notification_msg")){
            // Each notification_msg element replaces the previous NotificationMsg, which is
            // returned as the handler.
            notifMsg = new NotificationMsg();
            return notifMsg;
        }else if(localName.equals("message_lst")){
            msgList = new ArrayList<MessageUnit>();
            return this;
        }else if(localName.equals("msg_unit")){
            // Requires an earlier message_lst element so that msgList exists.
            MessageUnit item = new MessageUnit();
            msgList.add(item);
            return item;
        }else{
            // Any other element name gets null.
            return null;
        }
    }
    
}
