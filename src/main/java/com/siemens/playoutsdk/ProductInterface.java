/*
 * Persists this interface's login and sub-login data in PersistentDataController under its own
 * keys, and narrows asset-list requests to a few fixed argument sets. The session methods pair
 * each store write with a call to clearProfile. The asset methods build XML post data with
 * createPostXMLAssets and pass it to the getAssetList overloads defined outside this class.
 */
package com.siemens.playoutsdk;

import android.content.Context;

import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.datamodel.Language;
import com.siemens.playoutsdk.datamodel.LoginData;
import com.siemens.playoutsdk.datamodel.LoginSubprofileData;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;

import java.util.ArrayList;

public final class ProductInterface extends GenericInterface {

    public ProductInterface(CommonErrorHandleInterface errorInterface) {
        super(errorInterface);
    }

    @Override
    public void clearPersistentSession(Context context) {
        // Only the main login entry is nulled here; the sub-login entry written by
        // storePersistentSubSession stays in the store.
        PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, null);
        clearProfile();
    }

    @Override
    public void storePersistentSession(Context context, LoginData user_credentials) {
        // clearProfile runs before the credentials are saved, the reverse of the order in
        // clearPersistentSession.
        clearProfile();
        PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, user_credentials);
    }

    @Override
    public void storePersistentSubSession(Context context, LoginSubprofileData subuser_credentials) {
        PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA, subuser_credentials);
    }

    @Override
    public void storePersistentPin(Context c, String pin) {
    }

    public AssetListsParserResponse getAssetFilters(Context context, String scId) throws NetworkError, InternThrowError {
        // Passes the fixed arguments "", "0" and "1" to the five-argument getAssetList overload.
        return getAssetList(context, scId, "", "0", "1");
    }

    public AssetListsParserResponse getAssetList(Context context, String scId, String groupId, String categoryId, Language lang, int type) throws NetworkError, InternThrowError {
        // A non-null lang is marked selected on the caller's own object and wrapped in a
        // one-element list; a null lang leaves langs null for createPostXMLAssets.
        ArrayList<Language> langs = null;
        if (lang != null) {
            lang.setSelected(true);
            langs = new ArrayList<Language>();
            langs.add(lang);
        }
        // The XML body is built first, then posted through the four-argument getAssetList with "0"
        // as the last argument.
        String postData = createPostXMLAssets(groupId, categoryId, langs, Boolean.valueOf(false), type);
        return getAssetList(context, scId, postData,"0");
    }

    public static class PersistentDataControllerIds {
        public static String PERSISTENT_LOGIN_DATA = "PRODUCT_LOGIN_DATA";
        public static String PERSISTENT_LOGIN_SUB_DATA = "SRTL_LOGIN_SUB_DATA";
        public static String PERSISTENT_VOLUME_PLAYER = "PRODUCT_VOLUME_PLAYER";
        public static String PERSISTENT_BRIGHTNESS_PLAYER = "PRODUCT_BRIGHTNESS_PLAYER";
        public static String PERSISTENT_EPG_FAVORITES = "PRODUCT_EPG_FAVORITES";

        /**
         * Nulls four of the five keys above; PERSISTENT_LOGIN_SUB_DATA is not touched here.
         */
        public static void clearPersistentStore(Context context) {
            PersistentDataController.savePersistentObject(context, PERSISTENT_LOGIN_DATA, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_VOLUME_PLAYER, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_BRIGHTNESS_PLAYER, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_EPG_FAVORITES, null);
        }
    }
}
