package de.welribex.vod.tools.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    static private ConnectivityChangeReceiver instance = null;
    private ArrayList<OnConnectedListener> mListeners = null;
    private Context mContext = null;

    private ConnectivityChangeReceiver() {
    }

    /**
     * The first call fixes the Context for the lifetime of the process; later calls ignore their
     * argument, so an Activity passed here stays referenced. Not synchronized, so it is meant for
     * one thread.
     */
    static public ConnectivityChangeReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectivityChangeReceiver();
            instance.mContext = context;
            instance.mListeners = new ArrayList<ConnectivityChangeReceiver.OnConnectedListener>();
        }
        return instance;
    }

    /*
     * Implement this interface to register a callback with the current instance
     * of the ConnectivityChangeReceiver
     */
    public static interface OnConnectedListener {
        public void onConnected();
    }

    /**
     * Registration happens only when the list goes from empty to one, so the receiver is
     * registered at most once however many listeners join. Adding the same listener twice stores
     * it twice and it is notified twice.
     */
    public void addListener(OnConnectedListener listener) {
        if (listener != null) {
            // add listener callback
            if (mListeners.size() == 0) {
                // if this is the first listener, then register network
                // connectivity change receiver
                mContext.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            mListeners.add(listener);
        }
    }

    /**
     * Returns the remove result only when the list has just become empty; in every other case it
     * returns false even if the listener was removed. Unregistering happens only when a listener
     * was actually removed and the list has just become empty.
     */
    public boolean removeListener(OnConnectedListener listener) {
        if (listener != null) {
            // remove listener callback
            boolean result = mListeners.remove(listener);
            if (result && mListeners.size() == 0) {
                // if this was the only listener, then unregister receiver
                mContext.unregisterReceiver(instance);
                return result;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(toString(), "Network connectivity change");
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // We want to react only on established network connections
            if (networkInfo != null && networkInfo.isConnected()) {
                // inform all registered listeners
                Log.d(toString(), "Network CONNECTED, inform listeners, size ==  " + mListeners.size());
                // Iterates a copy, so a listener may remove itself inside onConnected.
                for (OnConnectedListener listener : new ArrayList<OnConnectedListener>(mListeners)) {
                    listener.onConnected();
                }
                Log.d(toString(), "Network CONNECTED, listeners informed.");
            } else {
                Log.d(toString(), "Network NOT CONNECTED.");
            }
        }
    }

    @Override
    public String toString() {
        return "ConnectivityChangeReceiver, num of listeners = " + mListeners.size();
    }
}
