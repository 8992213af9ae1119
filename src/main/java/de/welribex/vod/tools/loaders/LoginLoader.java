/*
 * Loads the texts for the login screen. It first checks the app version against the backend for
 * the current language. It then searches the service categories for a service item with skin Login
 * and uses that item's structured descriptions, sorted by id, as the login titles. Without such an
 * item, two built-in descriptions are used instead. The result is kept in a Data holder in mData;
 * a NetworkError during the version check makes doInBackground return false, and onPostExecute
 * then opens the offline start page.
 */
package de.welribex.vod.tools.loaders;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ServiceItem;
import com.siemens.playoutsdk.datamodel.StructuredDescription;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class LoginLoader extends AsyncLoader<LoginLoader.Data> {

    /**
     * Holder for the ordered list of descriptions shown on the login screen; the list stays null
     * until doInBackground reaches its end.
     */
    public static class Data {
        private List<StructuredDescription> loginTitles;
        public List<StructuredDescription> getLoginTitles() {
            return loginTitles;
        }
        public void setLoginTitles(List<StructuredDescription> loginTitles) {
            this.loginTitles = loginTitles;
        }

    }

    public LoginLoader(Fragment fg, MainActivity activity) {
        super(fg, activity);
    }

    @Override
    public boolean isUpToDate() {
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // mData is replaced before the version check, so a failed check still leaves an empty Data
        // whose titles are null.
        mData = new Data();
        try {
            // Only the NetworkError thrown by this call matters here; its return value is not
            // used.
            PlayoutSdk.getSrtlInterface().isVersionSupported(mActivity,
                    PlayoutSdk.getSrtlInterface().getParam(URLCreator.LANG));

        } catch (NetworkError networkError) {
            return false;
        }

        List<StructuredDescription> loginTitles = new ArrayList<StructuredDescription>();
        
        LinkedHashMap<Integer, ServiceItem> menuItems = PlayoutSdk.getSrtlInterface().getServiceCategories();
        ServiceItem theStartPageServiceItem = null;
        // If several items match, the last one in map order wins, because the loop keeps
        // overwriting and never breaks.
        for (ServiceItem serviceItem : menuItems.values()) {
            if( TextUtils.equals(serviceItem.getType(), "service") &&
                    TextUtils.equals(serviceItem.getSkin(), "Login")
                ) {
                theStartPageServiceItem = serviceItem;
            }
        }
       
        if( theStartPageServiceItem == null ) {
            // THIS IS FALLBACK!!!
            // if there is no startpage text from backend set default texts
            loginTitles.add(createStructuredDescription("Das Kinderfernsehen auf Abruf - jederzeit und überall", "big"));
            loginTitles.add(createStructuredDescription("Zahlreiche Serien, Filme und Hörspiele für Kinder, dank Offline Modus auch unterwegs verfügbar.", null));
            
        } else {
            ArrayList<StructuredDescription> sDesc = null;
            if( theStartPageServiceItem.getLbl() != null ) {
                sDesc = theStartPageServiceItem.getLbl().getStructuredDescriptions();
            }
            // A missing label, or a label without descriptions, leaves loginTitles empty instead
            // of falling back to the default texts.
            if( sDesc != null ) {
                List<StructuredDescription> sortedList = new ArrayList<StructuredDescription>(sDesc);
                // Orders by id length first, then lexicographically, so numeric ids sort by value:
                // "2" comes before "10" because it is shorter. Null ids count as empty and sort
                // first.
                Collections.sort(sortedList, new Comparator<StructuredDescription>() {
                    @Override
                    public int compare(StructuredDescription object1, StructuredDescription object2) {
                        String id1 = object1.getId() == null ? "" : object1.getId();
                        String id2 = object2.getId() == null ? "" : object2.getId();
                        if( id1.length() != id2.length() )
                            return id1.length() - id2.length();
                        else
                            return id1.compareTo(id2);
                    }
                });
                for (int i = 0; i < sortedList.size(); i++) {
                    StructuredDescription structuredDescription = sortedList.get(i);
                    loginTitles.add(structuredDescription);
                }
            }
        }

        mData.setLoginTitles(loginTitles);

        return true;
    }
    
    /**
     * Builds a description with the given text; a null skin adds no skin entry.
     */
    private StructuredDescription createStructuredDescription(String text, String skin) {
        StructuredDescription sd = new StructuredDescription();
        sd.setDescription(text);
        if( skin != null )
            sd.getSkins().add(skin);

        return sd;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Only a failure navigates here; on success nothing happens and the caller reads mData.
        if (!result) {
            mActivity.getNavigationManager().openStartPageOffline();
        }
    }
}
