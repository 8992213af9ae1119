/*
 * Lets a fragment hold its loader, expose data and hear of updates.
 */
package de.welribex.vod.tools.loaders;

public interface LoadableFragment {

    public void setLoader(BaseLoader<?> loader);

    public BaseLoader<?> getLoader();

    public void onDataUpdated();

    public Object getData();

}
