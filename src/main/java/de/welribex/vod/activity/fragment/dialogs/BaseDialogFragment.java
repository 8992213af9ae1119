/*
 * Base for dialogs assembled from three layout resources (header, body and footer), each inflated
 * into its own frame of a shared window layout. The static fillArguments overloads put the
 * resource ids, icon, title and close-button flag into the argument bundle, substituting a default
 * header, footer and icon wherever -1 is passed. onCreateView reads that bundle, or the saved
 * state, which onSaveInstanceState fills with the same entries. Each dialog registers itself with
 * the navigation manager in onStart, and dismissing it can finish MainActivity while the splash
 * fragment is showing. Data comes from an attached BaseLoader.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.loaders.BaseLoader;
import de.welribex.vod.tools.loaders.LoadableFragment;

import java.io.Serializable;

public abstract class BaseDialogFragment extends DialogFragment implements LoadableFragment {
	private static final String LOG_TAG = "BaseDialogFragment";

	public static final String CONTENT_ID = "contentResourceId";
	public static final String HEADER_ID = "headerResourceId";
	public static final String FOOTER_ID = "footerResourceId";
	public static final String ICON_ID = "iconResoureceId";
	public static final String TITLE_STRING = "dialog_title";
	public static final String KEY_CANCELABLE = "cancel_visible";
	public static final String CALLBACK = "callback";

	protected RelativeLayout mDialogWindow;

	// holds the resourceIDs for dialog content parts
	protected Bundle mBundle;
	protected ReturnListener mReturn;
	protected BaseLoader<?> mLoader;
	protected boolean afterCallback;

	/**
	 * Defaults to true; when false, dismissing over the splash screen never finishes the activity.
	 */
	private boolean finishEmptyActivity = true;

	public boolean isFinishEmptyActivity() {
		return finishEmptyActivity;
	}

	public void setFinishEmptyActivity(boolean finishEmptyActivity) {
		this.finishEmptyActivity = finishEmptyActivity;
	}


	public abstract String getDialogTag();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG + ".onCreate", "" + this.toString());

		int theme = R.style.MyDialog;
		// STYLE_NO_FRAME leaves the window without the platform dialog frame, so header, body and
		// footer come only from the inflated layouts.
		setStyle(DialogFragment.STYLE_NO_FRAME, theme);
	}

	/**
	 * Example: headerResourceId -1 stores R.layout.dialog_header, footerResourceId -1 stores
	 * R.layout.dialog_footer, and iconResourceId -1 stores R.drawable.ico_new; a null
	 * cancelVisible stores true, so the close control is shown.
	 */
	protected static Bundle fillArguments(Bundle args, int contentResourceId,
			int headerResourceId, int footerResourceId, int iconResourceId,
			String titleString, ReturnListener callback, Boolean cancelVisible) {

		args.putInt(CONTENT_ID, contentResourceId);

		args.putInt(HEADER_ID,
				((headerResourceId == -1) ? R.layout.dialog_header
						: headerResourceId));

		args.putInt(FOOTER_ID,
				((footerResourceId == -1) ? R.layout.dialog_footer
						: footerResourceId));

		args.putInt(ICON_ID, (iconResourceId == -1 ? R.drawable.ico_new
				: iconResourceId));

		args.putString(TITLE_STRING, titleString);

		args.putBoolean(KEY_CANCELABLE,
				(cancelVisible == null ? true : cancelVisible.booleanValue()));
		return args;
	}

	/**
	 * Uses the default header and footer, with the close control visible.
	 */
	protected static Bundle fillArguments(Bundle args, int contentResourceId,
			int iconResouceId, String titleStringId) {
		return fillArguments(args, contentResourceId, -1, -1, iconResouceId,
				titleStringId, null, null);
	}

	/**
	 * Uses the default footer, with the close control visible.
	 */
	protected static Bundle fillArguments(Bundle args, int contentResourceId,
			int headerResourceId, int iconResouceId, String titleStringId) {
		return fillArguments(args, contentResourceId, headerResourceId, -1,
				iconResouceId, titleStringId, null, null);
	}

	/**
	 * Same as the overload above, with the callback forwarded to the full overload.
	 */
	protected static Bundle fillArguments(Bundle args, int contentResourceId,
			int headerResourceId, int iconResouceId, String titleStringId,
			ReturnListener callback) {
		return fillArguments(args, contentResourceId, headerResourceId, -1,
				iconResouceId, titleStringId, callback, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle arguments = getArguments();
		if (arguments != null) {
			mBundle = arguments;
		}

		// Saved state replaces the arguments; this works because onSaveInstanceState copies the
		// whole bundle into it.
		if(savedInstanceState != null){
			mBundle = savedInstanceState;
		}
		
		mDialogWindow = (RelativeLayout) inflater.inflate(
				R.layout.dialog_basefragment, container, false);

		FrameLayout frame = (FrameLayout) mDialogWindow
				.findViewById(R.id.dialog_header_frame);
		// The header is attached to its frame, so v is the frame, and the title, icon and close
		// lookups search inside the inflated header.
		View v = inflater.inflate(mBundle.getInt(HEADER_ID), frame, true);
		setTitle(v);
		setIcon(v);
		setCloseButton(v);

		FrameLayout bodyFrame = (FrameLayout) mDialogWindow
				.findViewById(R.id.dialog_body_frame);
		inflater.inflate(mBundle.getInt(CONTENT_ID), bodyFrame, true);

		FrameLayout footerFrame = (FrameLayout) mDialogWindow
				.findViewById(R.id.dialog_footer_frame);
		inflater.inflate(mBundle.getInt(FOOTER_ID), footerFrame, true);
		return mDialogWindow;
	}




	private void setIcon(View v) {

		ImageView mIcon = (ImageView) v.findViewById(R.id.dialog_icon);
		if (mIcon != null) {
			mIcon.setImageDrawable(getResources().getDrawable(
					mBundle.getInt(ICON_ID)));
		}

	}

	private void setTitle(View v) {

		TextView mTitle = (TextView) v.findViewById(R.id.dialog_title);

		if (mTitle != null) {
			mTitle.setText(mBundle.getString(TITLE_STRING));
		}

	}

	protected void setCloseButton(View v) {

		View iconClose = v.findViewById(R.id.dialog_close_wrap);

		if (iconClose != null) {

			// When KEY_CANCELABLE is false the close control is hidden, so this header offers no
			// way to close the dialog.
			if (mBundle.getBoolean(KEY_CANCELABLE)) {
				iconClose.setVisibility(View.VISIBLE);
				iconClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog();
					}
				});
			} else {
				iconClose.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registration happens every time the dialog starts, not only when it is first created.
		getMainActivity().getNavigationManager().addDialogToList(this);
	}

	private void dismissDialog() {
		Log.w(LOG_TAG, "dismissNotification");

		// Exceptions from dismiss are swallowed and their stack trace is printed only when
		// Logger.LOGGING is on.
		try {
			dismiss();

		} catch (Exception e) {
			if (Logger.LOGGING) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Logger.log(LOG_TAG + ".onDismiss", "" + this);
		if (getActivity() != null && getActivity().getWindow() != null) {
			// Forces the soft keyboard hidden once the dialog is gone.
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		if (getMainActivity() != null
				&& getMainActivity().getNavigationManager()
				.isSplashFragmentVisible()) {
			// Example: with the splash fragment visible, no non-simple dialog visible, offline
			// mode off and finishEmptyActivity true, dismissing finishes the activity; if any one
			// of these fails, the activity stays open.
			if (shouldFinishActivityFromSplash() && finishEmptyActivity) {
				getMainActivity().finish();
			}
		}
		super.onDismiss(dialog);
	}

	protected boolean shouldFinishActivityFromSplash() {
		return (!getMainActivity().getNavigationManager()
				.isAnyNonSimpleDialogFragmentVisible() && !MainActivity
				.isOfflineMode());
	}

	public MainActivity getMainActivity() {
		return (MainActivity) super.getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A loader that already holds data triggers onDataUpdated as soon as the view exists.
		if (getData() != null) {
			onDataUpdated();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Copies all of mBundle so the layout ids, title and flags are present when onCreateView
		// reads savedInstanceState.
		bundle.putAll(mBundle);
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Serializable callback that receives a response code.
	 */
	public interface ReturnListener extends Serializable {

		public void callback(final String responseCode);

	}

	@Override
	public Object getData() {
		// Returns null when no loader has been set.
		return mLoader != null ? mLoader.getData() : null;
	}

	@Override
	public BaseLoader<?> getLoader() {
		return mLoader;
	}

	@Override
	public void setLoader(BaseLoader<?> loader) {
		mLoader = loader;
	}

}
