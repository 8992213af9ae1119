/*
 * Fetches a tile's thumbnail on a pool thread and shows it in the view holder that requested it.
 * The holder is held weakly, so a pending task does not keep a scrolled-away view alive. On
 * completion the bitmap is applied only if the holder's tag still names this tile, because a
 * recycled holder may now show another one. A null result falls back to a show or movie no-cover
 * drawable.
 */
package de.welribex.vod.tools.contentband;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.datamodel.contentband.Tile;

import de.welribex.vod.R;

import java.lang.ref.WeakReference;

class MyDownloadTask extends AsyncTask<Void, Void, Bitmap> {
    static final String TAG = "MyDownloadTask";

    private WeakReference<MyAdapter.MyViewHolder> mHolder;
    private Band mBand;
    private Tile mTile;

    public MyDownloadTask(Band band, Tile tile, MyAdapter.MyViewHolder holder) {
        mBand = band;
        mTile = tile;
        mHolder = new WeakReference<MyAdapter.MyViewHolder>(holder);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // Blocking fetch through the BitmapManager singleton, keyed by the thumbnail image value.
        return BitmapManager.getInstance().getBitmap(mTile.getThumbnailImage(), mTile.getThumbnailImage(), new Boolean[1], 1);

    }

    @Override
    protected void onPostExecute(Bitmap bmp) {

        if (null != mHolder && null != mHolder.get()) {
            final MyAdapter.MyViewHolder holder = mHolder.get();
            // Another tile bound to this holder since the task began means the result is dropped.
            if (mTile.getUniqueId().equals(holder.mImageView.getTag())) {
                if (null != bmp) {
                    holder.mImageView.setImageBitmap(bmp);
                } else {
                    // With no bitmap, the tile's type decides which no-cover image fills the slot.
                    if (mBand.isShow(mTile)) {
                        holder.mImageView.setImageResource(R.drawable.asset_show_nocover);
                    } else {
                        holder.mImageView.setImageResource(R.drawable.asset_movie_nocover);
                    }
                }
            }
        }
    }
}
