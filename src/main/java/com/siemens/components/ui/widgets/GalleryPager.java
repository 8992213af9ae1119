/*
 * Shows a list of IconItem images as swipeable pages, one fragment per image. The pager starts
 * hidden; openGallery installs a fresh GalAdapter on the given FragmentManager and makes the pager
 * visible. GalAdapter builds a GalleryListFragment for each position and hands it the image and
 * this pager; each fragment loads its image through BitmapManager. A tap on the pager or on a page
 * background goes to closeGallery, which does not change visibility itself and only notifies the
 * registered OnClickDialogCloseListener.
 */
package com.siemens.components.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siemens.ComponentLibrary.R;
import com.siemens.components.tools.bitmapmanager.BitmapManager;
import com.siemens.components.tools.datamodel.IconItem;
import com.siemens.components.tools.general.Logger;

import java.util.ArrayList;

public class GalleryPager extends ViewPager {

	FragmentManager mFragmentManager;
	OnClickDialogCloseListener mCallback;
	
	public GalleryPager(Context context) {
		this(context, null);
	}
	
	public GalleryPager(Context context, AttributeSet attrs){
		super(context, attrs);
		// Hidden until openGallery is called.
		setVisibility(View.GONE);
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((GalleryPager)v).closeGallery();
			}
		});
	}
	
	GalAdapter mAdapter = null;
	
	/**
	 * Shows the first image with no listener, so taps reach closeGallery but nobody is notified.
	 */
	public void openGallery(ArrayList<IconItem> imgs, FragmentManager fragmentManager){
		openGallery(imgs, fragmentManager, 0, null);
	}
	
	public void openGallery(ArrayList<IconItem> imgs, FragmentManager fragmentManager, int currentItem, OnClickDialogCloseListener callback){
		// A new adapter on every call gets a new generation, so fragments from an earlier gallery
		// are not reused for the same positions.
		mAdapter = new GalAdapter(fragmentManager, imgs, this);
		mCallback = callback;
		setAdapter(mAdapter);
		// Must follow setAdapter, because the position indexes into the new imgs list.
		setCurrentItem(currentItem);
		setVisibility(View.VISIBLE);
	}
	
	public void closeGallery(){
		if (mCallback != null) {
			mCallback.onGaleryClick();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled by this pager instead of letting ViewPager act on it.
		return false;
	}
	
	public interface OnClickDialogCloseListener{
		
		void onGaleryClick();
	}
	/**
	 * This class is internally used as a fragment inside a viewpager
	 */
	public static class GalleryListFragment extends Fragment{
		
	    int mNum;
	    IconItem mIcon;
	    /**
	     * Not stored in the arguments, so only fragments built by newInstance have it from the
	     * start.
	     */
	    GalleryPager mPager;

	    /**
	     * Create a new instance, providing "num" and the icon
	     * as arguments.
	     */
	    public static Fragment newInstance(int num, IconItem icon, GalleryPager pager) {
	    	GalleryListFragment f = new GalleryListFragment();

	        // Supply num input as an argument.
	        Bundle args = new Bundle();
	        // The position and the IconItem go into the argument Bundle, which survives the
	        // fragment being recreated; the pager reference cannot go there, so it is set
	        // directly.
	        args.putInt("num", num);
	        args.putSerializable("icon", icon);
	        f.setArguments(args);
	        
	        f.setPager(pager);
	        
	        return f;
	    }

	    public void setPager(GalleryPager pager){
	    	mPager = pager;
	    }
	    
	    /**
	     * When creating, retrieve this instance's number and icon from its arguments.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Falls back to 1 when there are no arguments; mIcon then stays null and the error
	        // image is shown.
	        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	        mIcon = (IconItem) (getArguments() != null ? getArguments().getSerializable("icon") : null);
	    }

	    /**
	     * The Fragment's UI shows the icon's image, or an error image
	     * if there is no icon.
	     */
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        if (mPager == null && container instanceof GalleryPager) {
	        	mPager = (GalleryPager) container;
	        }
	        View v = inflater.inflate(R.layout.gallery_pager_fragment, container, false);
	        ImageView iv = (ImageView) v.findViewById(R.id.gallery_pager_fragment_image);
	        RelativeLayout rv = (RelativeLayout) v.findViewById(R.id.gallery_fragment_layout);
	        TextView view = (TextView) v.findViewById(R.id.gallery_pager_test_text);
	        
	        if(mIcon == null){
	        	iv.setImageResource(BitmapManager.getErrorDrawableResource());
	        }else{
	        	BitmapManager.getInstance().asyncLoadToImageView(mIcon.get_url(), iv, android.R.color.transparent, 0, 0, -1, -1, true);
	        }
	        
	        OnKeyListener listener = new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Logger.log("GalleryListFragment.OnKeyListener", "onKeyDown!! " + mNum);
					return false;
				}
			};
			
			// A tap on the page background closes the gallery; a recreated fragment takes its
			// pager from the container.
			rv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPager.closeGallery();
				}
			});
			
	        return v;
	    }

	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    }
	}

	private static class GalAdapter extends FragmentPagerAdapter{

		/**
		 * Counts adapters created in this process and is shared by every GalleryPager.
		 */
		private static long sGeneration = 0;

		ArrayList<IconItem> mImgs;
		GalleryPager mPager;
		private final long mGeneration;
		
		public GalAdapter(FragmentManager fm, ArrayList<IconItem> imgs, GalleryPager pager) {
			super(fm);
			mImgs = imgs;
			mPager = pager;
			// Generations start at 1 and increase with each adapter.
			mGeneration = ++sGeneration;
			Logger.log("GalAdapter", "size: " + imgs.size());
		}

		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter tags and looks up its fragments by this id, so placing the
			// generation in the upper 32 bits keeps an older adapter's fragments out of a new
			// gallery; for example generation 2 and position 3 give 8589934595.
			return (mGeneration << 32) | position;
		}

		@Override
		public Fragment getItem(int position) {
			Logger.log("GalAdapter", "getItem: " + position);
			// FragmentPagerAdapter calls this only when no fragment with this item id is found; a
			// position outside the list makes mImgs.get throw.
			return GalleryListFragment.newInstance(position, mImgs.get(position), mPager);
		}
		
	}
}
