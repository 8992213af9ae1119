package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.general.Logger;

import org.xml.sax.Attributes;

public class ProfileV2ParserResponse extends ParseableParserResponse {

    private static final long serialVersionUID = -3192024012100700524L;

    private ProfileV2Item mProfile;
 

    public ProfileV2Item getProfile() {
        return mProfile;
    }
    
    /**
     * Lets a caller hold a profile even when the response had no profile_v2 element.
     */
    public void createEmptyProfile(){
    	 mProfile = new ProfileV2Item();

    }


    @Override
    public void processElementEnd(String localName, StringBuilder content) {
        Logger.d(this.toString(), "processElementEnd");

    }

    /**
     * Mandatory for the Parser. We get here every command between <>
     * <p/>
     * If we find one we know how to process we return that object, otherwise
     * we pass it to our superclass (which will look for error cases)
     */
    @Override
    public XmlParseable processElementStart(String localName, Attributes attrs) {
        // The superclass gets the first look so its error handling wins over profile parsing.
        XmlParseable supRes = super.processElementStart(localName, attrs);
        XmlParseable par = null;
        if (supRes == null) {
            if (localName.equals("profile_v2")) {
                mProfile = new ProfileV2Item();
                // The template flag is set only for a case-insensitive "true"; a missing or other
                // value leaves the item's default.
                if(attrs.getValue("template")!=null && attrs.getValue("template").toLowerCase().equals("true")){
                	mProfile.setIsTemplate(true);
                }
                par = mProfile;
            } else {
                // processing did not touch any thing
                par = null;
            }
        } else {
            // Something came back - we are done
            par = supRes;
        }

        return par;
    }
}
