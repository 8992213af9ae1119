package com.siemens.playoutsdk.player;

import com.siemens.playoutsdk.datamodel.DRMInfoItem;

/**
 * Base class for players, holding settings shared by all of them.
 */
public abstract class Player {

    /**
     * Static, so these settings are shared by every player in the process.
     */
    public static boolean mVMXEnabled = true;
    public static String mKeyServer = "";
    public static String mCompanyName = "";

    public static DRMInfoItem drmInfo = null;
}
