/*
 * Abstract base for dialogs that can appear either as a framed dialog or as a plain fragment. A
 * subclass inflates its content into mView and then calls super.onCreateView. In dialog mode that
 * content is wrapped in the base layout, which adds an icon, a title, a close icon and
 * outside-touch handling. In fragment mode the content is returned unchanged. onStart installs
 * Back handling for the current mode: a key listener on the dialog, or a KeyEventHandler
 * registered with MainActivity that onStop removes. Back, the close icon and an outside touch all
 * call onDialogCancelRequested, which first lets the subclass handle the close and otherwise
 * dismisses.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.loaders.BaseLoader;
import de.welribex.vod.tools.loaders.LoadableFragment;

/**
 * Is the base Fragment where all Other Dialogfragments will be derived from!
 * It can be shown as a dialog or as a normal fragment.
 */
public abstract class NewBaseDialogFragment extends DialogFragment implements LoadableFragment {
	public static final String TAG = "NewBaseDialogFragment";
	/**
	 * if == 0 -> not set
	 */
	private static final int STANDARD_WIDTH = 0;
	/**
	 * Root of the base layout; it is only assigned in dialog mode and stays null in fragment mode.
	 */
	protected RelativeLayout mDialogWindow;
	/**
	 * A subclass must set mView before super.onCreateView runs, because that content is either
	 * added to the wrapper or returned as the whole view. mMainContainer holds the bounds used by
	 * the outside-touch test.
	 */
	protected View mMainContainer, mView, mIconClose;
	/**
	 * Source of getData(); while it is null, getData() returns null and onCreateView skips
	 * onDataUpdated().
	 */
	protected BaseLoader<?> mLoader;
	
	/**
	 * Assigned only in fragment mode; a non-null value tells onStop that there is a handler to
	 * unregister.
	 */
	FragmentNavigationManager.KeyEventHandler mRegisterKeyHandler;
	
	/** When Dialog should be shown as Fragment, this is set true */
	protected boolean mForceOpenAsFragment = false;
	
    /**
     * Defaults to true; this class only stores the flag and exposes it through
     * isKeepOnBackStack().
     */
    private boolean keepOnBackStack = true;

    /**
     * When false, myOnTouch returns false for every event, so touches outside the content no
     * longer cancel the dialog.
     */
    private boolean mIsClickOutsideCloseDialog = true;

    /**
     * Inflated only in dialog mode. It must contain the main container, icon, title, close wrapper
     * and content container ids that are looked up there. A subclass may swap it before
     * onCreateView runs.
     */
    protected int mBaseLayoutResource = R.layout.fragment_new_base_dialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");
        // no frame and no title, the base layout brings its own
		setStyle(STYLE_NO_FRAME, R.style.MyDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
        // Runs after the subclass has already inflated mView, so onDataUpdated can fill views with
        // data the loader already holds.
        if(getData() != null)
        {
            onDataUpdated();
        }

		if(getShowsDialog())
		{
			// base layout with the top bar
			mDialogWindow = (RelativeLayout) inflater.inflate(mBaseLayoutResource, container, false);
			
			/*
			 * Closing Dialogs by clicking outside the dialog
			 */
			mDialogWindow.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return myOnTouch(v, event);
				}
			});
			
			mMainContainer = mDialogWindow.findViewById(R.id.base_dialog_main_container);
			// set width
			if(getDialogWidth() != STANDARD_WIDTH)
			{
				setWidth(getDialogWidth(), mMainContainer);
			}
			
			// add icon and title
			ImageView icon = (ImageView) mDialogWindow.findViewById(R.id.dialog_icon);
			icon.setImageResource(getIcon());
			TextView title = (TextView) mDialogWindow.findViewById(R.id.dialog_title);
			title.setText(getTitle());
			
			setupIconClose(mDialogWindow);
			
			// add custom view
			ViewGroup myContainer = (ViewGroup) mDialogWindow.findViewById(R.id.base_dialog_container);
			// mView must be non-null and must not already have a parent, or addView fails.
			myContainer.addView(mView);
			
			v = mDialogWindow;
		}
		else
		{
			// Fragment mode: no top bar, close icon or outside-touch handling is added.
			v = mView;
		}
		return v;
	}


	
	/**
	 * Changes only the width of the view's existing LayoutParams, so the view must already have
	 * params from inflation.
	 */
	private void setWidth(int width, View view)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		view.setLayoutParams(lp);
	}
	
	/** return 0 to let the layout determine the Width
	 *  return other Value to set the Width to the View defined in "mMainContainer", not fullscreen!*/
	protected int getDialogWidth()
	{
		return STANDARD_WIDTH;
	}
	
	/**
	 * Raw touch coordinates are compared with the container's on-screen position, so both are in
	 * screen space. Example: a container at (100,200) of size 400x300 and an ACTION_DOWN at
	 * (50,250) has x below 100, so cancel is requested and true consumes the touch. An ACTION_DOWN
	 * at (300,350) lies inside, including the edges, and returns false so the content receives it.
	 */
	private boolean myOnTouch(View v, MotionEvent event) {
		boolean result = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN && mIsClickOutsideCloseDialog) {
			float eventX = event.getRawX();
			float eventY = event.getRawY();
			Logger.e(TAG, "onTouch X: " + eventX + ", Y: " + eventY);
			int[] location = new int[2];
			mMainContainer.getLocationOnScreen(location);
			Logger.e(TAG, "mView X: " + location[0] + ", Y: " + location[1]);
			Logger.e(TAG, "width: " + mMainContainer.getWidth() + ", height: " + mMainContainer.getHeight());
			
			if(eventX < location[0] || eventX > location[0] + mMainContainer.getWidth() ||
				eventY < location[1] || eventY > location[1] + mMainContainer.getHeight()) {
				Logger.e(TAG, "dismis");
				onDialogCancelRequested();
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		
		return result;
	}

	protected void setClickableOutside(boolean isClicklableOutside) {
		mIsClickOutsideCloseDialog = isClicklableOutside;
	}
	
	/**
	 * The close wrapper is made visible and its clicks go through the same cancel path as Back; a
	 * subclass may override this to change that behaviour.
	 */
	protected void setupIconClose(View dialogWindow) {
		mIconClose = dialogWindow.findViewById(R.id.dialog_close_wrap);
		mIconClose.setVisibility(View.VISIBLE);
		mIconClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialogCancelRequested();
			}
		});
	}
	
	protected abstract int getIcon();
	
	protected abstract String getTitle();

	/**
	 * Return true when the subclass has dealt with the close itself; false lets
	 * onDialogCancelRequested dismiss.
	 */
	protected abstract boolean handleDialogClose();
	
	public abstract String getMyTag();
	
	@SuppressWarnings("deprecation")
	public static void makeEditTextRedOrNot(Resources res, EditText edit, boolean on) {
		makeEditTextColoredOrNot(res, edit, R.drawable.edittext_border_red, on);
	}
	
	public static void makeEditTextBlueOrNot(Resources res, EditText edit, boolean on) {
		makeEditTextColoredOrNot(res, edit, R.drawable.edittext_border_blue, on);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void makeEditTextColoredOrNot(Resources res, EditText edit,  int drawable, boolean on) {
		if (on) {
			if (Build.VERSION.SDK_INT >= 16) {
				edit.setBackground(res.getDrawable(drawable));
			} else {
				edit.setBackgroundDrawable(res.getDrawable(drawable));
			}
		} else {
			if (Build.VERSION.SDK_INT >= 16) {
				edit.setBackground(res.getDrawable(R.drawable.edittext_border_gray));
			} else {
				edit.setBackgroundDrawable(res.getDrawable(R.drawable.edittext_border_gray));
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// getDialog() is non-null only when the fragment is showing as a dialog.
		if(getDialog() != null)	//if opened as dialog, not fragment!
		{
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean result = true;
					// Only the release of Back cancels, so one press cancels once. Back
					// ACTION_DOWN and all other keys return false and propagate.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						onDialogCancelRequested();
					}
					else{
						result = false;
					}
					return result; // "true" keeps the KeyEvent from propagating further
				}
			});
			
			// save the dialog in the active Dialog Stack
			MainActivity mainActivity = getMainActivity();
			// Registered again on every onStart; this assumes the fragment is attached to a
			// MainActivity.
			mainActivity.getNavigationManager().addDialogToList(this);
		}
		else //if opened as fragment:
		{	
			mRegisterKeyHandler = new FragmentNavigationManager.KeyEventHandler() {					
				@Override
				public boolean handleKeyEventDown(int keyCode, KeyEvent event) {
					// Cancels on key down. The handler returns true for every key, so all keys are
					// consumed while it is registered.
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						onDialogCancelRequested();
					}
					
					return true;
				}
			};
			getMainActivity().registerKeyHandler(mRegisterKeyHandler);
		}
	}

	@Override
	public void onStop() {
		Log.d(TAG, " on Stop..");
		// Unregisters only if a handler was registered and the fragment is still attached to a
		// MainActivity.
		if(mRegisterKeyHandler != null && getMainActivity() != null)
		{
			getMainActivity().unregisterKeyHandler(mRegisterKeyHandler);
		}
		super.onStop();		
	}
	
	@Override
	public void onDestroyView() {
		Log.d(TAG, " onDestroyVIEW(), for " + getMyTag());
		super.onDestroyView();
	}

	@Override
	public void onDestroy() 
	{
		Log.d(TAG, " onDestroy(), for " + getMyTag());
		FragmentNavigationManager.logBackStack(getMainActivity());
		
		super.onDestroy();
	}

	protected void onDialogCancelRequested()
	{
		
		// A true result from the subclass skips the base dismiss and the splash check entirely.
		boolean handled = handleDialogClose();
		
		if(!handled)
		{
			dismiss();
			if(getMainActivity() != null)
			{
				// On the splash screen, the subclass can ask for the whole activity to finish
				// instead of returning to it.
				if(getMainActivity().getNavigationManager().isSplashFragmentVisible() && shouldFinishActivityFromSplash())
				{
                	getMainActivity().finish();
				}
			}
		}
	}

	/** Check whether the ACTIVITY should be finished when BACK Button pressed on dialog opened from SPLASH */
	protected abstract boolean shouldFinishActivityFromSplash();

	@Override
	public Object getData() {
		return mLoader != null ? mLoader.getData() : null;
	}

	@Override
	public BaseLoader<?> getLoader() {
		return mLoader;
	}

	@Override
	public void setLoader(BaseLoader<?> loader) {
		this.mLoader = loader;
	}
	
	/**
	 * wraps getActivity 
	 * except Type is cast to MainActivity class (Customizable)
	 * 
	 * When Fragment detached returns null or not detached returns MainActivity
	 */
	public MainActivity getMainActivity()
	{
		// Returns null both when the fragment is detached and when it is hosted by another
		// activity type.
		return (getActivity() instanceof MainActivity) ? (MainActivity)getActivity() : null;
	}

	public FragmentNavigationManager getNavigationManager()
	{
		return getMainActivity() != null ? getMainActivity().getNavigationManager() : null;
	}
	
	@Override
	public abstract void onDataUpdated();

	@Override
	public void dismiss() {
		Log.d(TAG, " dismiss() ... .. . TAG =" + getMyTag());
		// Does nothing while detached. A dialog is dismissed normally; fragment mode pops the top
		// entry of the activity's back stack.
		if(getMainActivity() != null)
		{
			if(getDialog() != null)
			{
				super.dismiss();
			}
			else
			{
				getMainActivity().getSupportFragmentManager().popBackStack();
				Log.d(TAG, " BckStck *POPped*");
			}
		}
	}
	
	public void superDismiss()
	{
		// Goes straight to DialogFragment.dismiss and skips the back-stack branch of the
		// overridden dismiss().
		super.dismiss();
	}

	public boolean isKeepOnBackStack()
	{
		return keepOnBackStack;
	}

	public void setKeepOnBackStack(boolean keepOnBackStack)
	{
		this.keepOnBackStack = keepOnBackStack;
	}
	
	/** return true if dialog should be opened as fragment, not dialog
	 */
	public boolean forcedToOpenAsFragment()
	{
		return mForceOpenAsFragment;
	}

}
