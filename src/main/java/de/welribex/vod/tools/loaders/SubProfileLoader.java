/*
 * Behaves exactly like ProfileLoader except that setOfflineTopbar does nothing, so no offline
 * topbar is set up.
 */
package de.welribex.vod.tools.loaders;

import android.support.v4.app.Fragment;

import de.welribex.vod.activity.MainActivity;

public class SubProfileLoader extends ProfileLoader {

    public SubProfileLoader(Fragment fg, MainActivity activity) {
        super(fg, activity);
    }

    @Override
    protected void setOfflineTopbar() {

    }
}
