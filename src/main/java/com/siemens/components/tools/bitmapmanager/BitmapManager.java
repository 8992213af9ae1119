package com.siemens.components.tools.bitmapmanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import com.siemens.ComponentLibrary.R;
import com.siemens.components.tools.datamodel.IconItem;
import com.siemens.components.tools.general.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP into ImageViews and keeps the decoded bitmaps in a memory cache.
 * Subclasses create the single instance (see components_srtl's BitmapManager.initialize).
 * The async loads show a placeholder at once and the image, or the error drawable, when the
 * download ends; a view that was given a newer request in the meantime keeps the newer one.
 */
public class BitmapManager {
	public static final String TAG = "BitmapManager";

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	protected static BitmapManager instance;

	private final Resources mResources;
	private final int mPlaceholderId;
	private final int mScreenSize;
	private final LruCache<String, Bitmap> mCache;
	/**
	 * At most three downloads run at once; further requests wait in the executor's queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The latest request of each view; read and written on the main thread only. */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
	/** The view's own scale type while a placeholder scale type is shown; main thread only. */
	private final Map<ImageView, ImageView.ScaleType> mScaleTypes = new WeakHashMap<ImageView, ImageView.ScaleType>();

	/**
	 * @param placeholderId drawable shown while an image loads
	 * @param ratioMaxMemory the cache takes this fraction of the heap, e.g. 6 gives a sixth
	 */
	protected BitmapManager(Context context, int placeholderId, int ratioMaxMemory) {
		// Falls back to the context's own resources when there is no application context.
		mResources = context.getApplicationContext() != null
				? context.getApplicationContext().getResources() : context.getResources();
		mPlaceholderId = placeholderId;
		DisplayMetrics dm = mResources.getDisplayMetrics();
		// The longer screen side, so images down-sampled to the default width stay wide enough in
		// either orientation.
		mScreenSize = Math.max(dm.widthPixels, dm.heightPixels);
		// Math.max(1, ...) keeps a ratio of 0 or below from dividing by zero; such a ratio gives
		// the whole heap. E.g. a 256 MB heap with ratio 8 gives a 32 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / Math.max(1, ratioMaxMemory));
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in bytes to match the byte limit, e.g. a 1000 x 500 ARGB_8888
				// bitmap counts 2,000,000.
				return bitmap.getByteCount();
			}
		};
	}

	public static BitmapManager getInstance() {
		return instance;
	}

	public static int getErrorDrawableResource() {
		return R.drawable.components_image_error;
	}

	/**
	 * Width of the screen in the orientation the app runs in: tablets run in landscape (the
	 * longer side), phones in portrait (the shorter side).
	 */
	public static int getScreenWidth(Activity activity, boolean isTablet) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return isTablet ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
	}

	public void asyncLoadToImageView(String url, ImageView view) {
		load(url, view, 0, 0, -1, -1, false, 0, null);
	}

	public void asyncLoadToImageView(IconItem icon, ImageView view) {
		asyncLoadToImageView(icon, view, false);
	}

	/**
	 * @param fullSize decode at the image's own size instead of down-sampling it to the screen
	 */
	public void asyncLoadToImageView(IconItem icon, ImageView view, boolean fullSize) {
		load(urlOf(icon), view, 0, 0, -1, -1, fullSize, 0, null);
	}

	/**
	 * The placeholder is shown with placeholderScaleType; the image gets the view's own scale type.
	 */
	public void asyncLoadToImageView(String url, ImageView view, int placeholderId, ImageView.ScaleType placeholderScaleType) {
		load(url, view, placeholderId, 0, -1, -1, false, 0, placeholderScaleType);
	}

	public void asyncLoadToImageView(IconItem icon, ImageView view, int placeholderId, int errorId, int fadeInMillis,
			int width, int height) {
		asyncLoadToImageView(urlOf(icon), view, placeholderId, errorId, fadeInMillis, width, height, false);
	}

	/**
	 * @param placeholderId shown while loading, 0 for the default placeholder
	 * @param errorId shown when loading fails, 0 for the default error drawable
	 * @param fadeInMillis fades from the placeholder to the image, 0 sets the image at once
	 * @param width down-samples to no less than this width, -1 for the screen size
	 * @param height down-samples to no less than this height as well, -1 for no bound
	 * @param fullSize decode at the image's own size
	 */
	public void asyncLoadToImageView(String url, ImageView view, int placeholderId, int errorId, int fadeInMillis,
			int width, int height, boolean fullSize) {
		load(url, view, placeholderId, errorId, width, height, fullSize, fadeInMillis, null);
	}

	/**
	 * The format drawable (e.g. a poster or banner frame) is the placeholder, and the image is
	 * cut to the format's aspect ratio and size so the view keeps its shape.
	 */
	public void asyncLoadToImageViewFormat(IconItem icon, ImageView view, int formatId) {
		Drawable format = mResources.getDrawable(formatId);
		int w = format.getIntrinsicWidth();
		int h = format.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			load(urlOf(icon), view, formatId, 0, -1, -1, false, 0, null);
		} else {
			loadFormat(urlOf(icon), view, formatId, w, h);
		}
	}

	/**
	 * Sets the icons as the left compound drawable of the button: the icon in state "selected"
	 * (IconItem.state 100) shows while the button is selected or pressed, the other one otherwise.
	 */
	public void asyncLoadToMenuButtonStateListLeft(final ArrayList<? extends IconItem> icons, final TextView button) {
		// A copy, so changes to the caller's list after this call do not reach the background
		// load.
		final ArrayList<IconItem> list = new ArrayList<IconItem>(icons);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap[] bitmaps = new Bitmap[list.size()];
				for (int i = 0; i < bitmaps.length; i++) {
					// Keyed by the bare url and decoded at full size, so these entries are never
					// shared with load()'s url@size keys. Where each bitmap came from is not
					// needed here.
					bitmaps[i] = getBitmap(urlOf(list.get(i)), urlOf(list.get(i)), new Boolean[1], 1);
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						StateListDrawable states = new StateListDrawable();
						Drawable normal = null;
						for (int i = 0; i < bitmaps.length; i++) {
							// Icons that failed to load are skipped; if none loaded, the button
							// gets an empty StateListDrawable.
							if (bitmaps[i] == null) {
								continue;
							}
							Drawable d = new BitmapDrawable(mResources, bitmaps[i]);
							if (list.get(i).getState() == 100) {
								states.addState(new int[]{android.R.attr.state_selected}, d);
								states.addState(new int[]{android.R.attr.state_pressed}, d);
							} else {
								normal = d;
							}
						}
						// The catch-all empty state is added last because StateListDrawable uses
						// the first matching entry and an empty set matches every state.
						if (normal != null) {
							states.addState(new int[0], normal);
						}
						// Only the left drawable is replaced; top, right and bottom stay as they
						// were.
						Drawable[] current = button.getCompoundDrawables();
						button.setCompoundDrawablesWithIntrinsicBounds(states, current[1], current[2], current[3]);
					}
				});
			}
		});
	}

	/**
	 * Synchronous, for background threads: the bitmap from the cache under key, else downloaded
	 * from url and decoded with inSampleSize. fromCache[0] tells where it came from; null when the
	 * image cannot be had.
	 */
	public Bitmap getBitmap(String key, String url, Boolean[] fromCache, int inSampleSize) {
		// A null key skips the cache for both reading and writing.
		Bitmap bitmap = key == null ? null : mCache.get(key);
		fromCache[0] = bitmap != null;
		// On a cache miss with a null or empty url, null is returned without any download.
		if (bitmap == null && url != null && !url.isEmpty()) {
			byte[] data = download(url);
			if (data != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size below 1 is treated as 1, meaning full size.
				options.inSampleSize = Math.max(1, inSampleSize);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				if (bitmap != null && key != null) {
					mCache.put(key, bitmap);
				}
			}
		}
		return bitmap;
	}

	private void load(final String url, final ImageView view, int placeholderId, final int errorId, final int width,
			final int height, final boolean fullSize, final int fadeInMillis, ImageView.ScaleType placeholderScaleType) {
		// The decode size is part of the key, so one url decoded at different sizes gets separate
		// entries, e.g. "<url>@300x-1" for width 300 with no height bound.
		final String key = url + "@" + (fullSize ? "full" : width + "x" + height);
		start(url, key, view, placeholderId, errorId, fadeInMillis, placeholderScaleType, new Decoder() {
			@Override
			public Bitmap decode(byte[] data) {
				// A width of -1 becomes the screen size. A height of -1 never limits the sampling
				// loop. fullSize passes 0 and 0, which means sample size 1.
				return decodeSampled(data, fullSize ? 0 : (width > 0 ? width : mScreenSize), fullSize ? 0 : height);
			}
		});
	}

	private void loadFormat(String url, ImageView view, int formatId, final int w, final int h) {
		// The format size is part of the key, so the same url cut for another format is cached
		// apart.
		start(url, url + "@format" + w + "x" + h, view, formatId, 0, 0, null, new Decoder() {
			@Override
			public Bitmap decode(byte[] data) {
				// Decoding to at least w x h first means the crop never has to scale a smaller
				// bitmap up from far below the format.
				return cropToFormat(decodeSampled(data, w, h), w, h);
			}
		});
	}

	private interface Decoder {
		Bitmap decode(byte[] data);
	}

	private void start(String url, final String key, final ImageView view, int placeholderId, final int errorId,
			final int fadeInMillis, ImageView.ScaleType placeholderScaleType, final Decoder decoder) {
		if (view == null) {
			return;
		}
		// Recorded before every early return, so a download still running for an older key is
		// dropped when it ends.
		mRequests.put(view, key);
		// If an earlier request left a placeholder scale type on the view, the stored own type is
		// restored; otherwise the placeholder type would be taken as the view's own.
		final ImageView.ScaleType ownScaleType = mScaleTypes.remove(view);
		final ImageView.ScaleType scaleType = ownScaleType != null ? ownScaleType : view.getScaleType();
		view.setScaleType(scaleType);
		if (url == null || url.isEmpty()) {
			view.setImageResource(errorId != 0 ? errorId : getErrorDrawableResource());
			return;
		}
		// A cache hit is set at once, with no placeholder and no fade.
		Bitmap cached = mCache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// The own type is stored so that the result, or a newer request, can put it back.
		if (placeholderScaleType != null) {
			mScaleTypes.put(view, scaleType);
			view.setScaleType(placeholderScaleType);
		}
		view.setImageResource(placeholderId != 0 ? placeholderId : mPlaceholderId);
		final String address = url;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = download(address);
				// Decoding runs on the worker thread. The cache is filled even if the view has
				// moved on, so a later request for this key is a hit.
				final Bitmap bitmap = data == null ? null : decoder.decode(data);
				if (bitmap != null) {
					mCache.put(key, bitmap);
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only the key is compared, so a newer request for the same key also
						// accepts this result.
						if (!key.equals(mRequests.get(view))) {
							return; // the view shows something else by now
						}
						mRequests.remove(view);
						mScaleTypes.remove(view);
						view.setScaleType(scaleType);
						if (bitmap == null) {
							view.setImageResource(errorId != 0 ? errorId : getErrorDrawableResource());
						} else if (fadeInMillis > 0 && view.getDrawable() != null) {
							TransitionDrawable fade = new TransitionDrawable(
									new Drawable[]{view.getDrawable(), new BitmapDrawable(mResources, bitmap)});
							view.setImageDrawable(fade);
							fade.startTransition(fadeInMillis);
						} else {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static String urlOf(IconItem icon) {
		// A null icon gives a null url, which shows the error drawable.
		return icon == null ? null : icon.get_url();
	}

	/**
	 * The body of a GET, or null on any failure (logged).
	 */
	private static byte[] download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			// Any status other than 200, including other 2xx codes, gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// The whole body is read into memory before decoding.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException | RuntimeException e) {
			Logger.w(TAG, "cannot load " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early return on a bad status.
				connection.disconnect();
			}
		}
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps the image at least
	 * minWidth wide and minHeight high (0: no bound).
	 */
	private static Bitmap decodeSampled(byte[] data, int minWidth, int minHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (minWidth > 0 || minHeight > 0) {
			// Example: 4000 x 3000 with minWidth 1080 and no height bound: 4000 / 2 = 2000 >=
			// 1080, so the sample is 2; 4000 / 4 = 1000 < 1080 stops there, giving 2000 x 1500.
			// The > 0 checks end the loop when the bounds are 0 or below. They also keep sample 1
			// when the header could not be read and the sizes are -1.
			while (options.outWidth / (sample * 2) >= minWidth && options.outHeight / (sample * 2) >= minHeight
					&& options.outWidth / (sample * 2) > 0 && options.outHeight / (sample * 2) > 0) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Scales the bitmap to cover w x h and cuts off what stands out on either side.
	 */
	private static Bitmap cropToFormat(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}
		// Cover scale, the larger of the two ratios. E.g. 400 x 300 to 200 x 200: scale 0.667
		// gives 267 x 200, and the crop starts at x 33.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		// Math.max keeps rounding from leaving the scaled bitmap smaller than w or h, which would
		// put the crop outside it.
		int sw = Math.max(w, Math.round(bitmap.getWidth() * scale));
		int sh = Math.max(h, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, sw, sh, true);
		return Bitmap.createBitmap(scaled, (sw - w) / 2, (sh - h) / 2, w, h);
	}
}
