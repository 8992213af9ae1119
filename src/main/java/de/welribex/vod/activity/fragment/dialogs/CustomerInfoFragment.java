/*
 * Shows a customer information dialog whose text lines are built from string resources and
 * rendered as HTML, with one phrase coloured and one in bold. Title, icon and width are supplied
 * to NewBaseDialogFragment through overrides. The constructor marks the dialog as not kept on the
 * back stack.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;

public class CustomerInfoFragment extends NewBaseDialogFragment {

    public static final String TAG = "CustomerInfoFragment";

    public static CustomerInfoFragment newInstance(MainActivity activity) {
        CustomerInfoFragment f = new CustomerInfoFragment();

        return f;
    }

	public CustomerInfoFragment() {
		super();
		// Set in the constructor, so every instance, including one recreated by the framework,
		// starts with this setting.
		setKeepOnBackStack(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.e(TAG, "onCreateView");
		// The layout goes into the inherited mView and is filled before super.onCreateView is
		// called; the value returned is the base class result.
		mView = inflater.inflate(R.layout.fragment_customer_info, container, false);

		TextView textv = (TextView)mView.findViewById(R.id.info_last_line);
		if(textv != null) {
			// Builds "msg4 <coloured msg5> msg6 <b>msg7</b>", separated by spaces, and renders it
			// with Html.fromHtml; a line missing from the layout is skipped by the null check.
			textv.setText(Html.fromHtml(getResources().getString(R.string._I106_MBOX_MSG_4) + " " + getBlueText(getResources().getString(R.string._I106_MBOX_MSG_5)) + " " + getResources().getString(R.string._I106_MBOX_MSG_6) + " <b>" + getResources().getString(R.string._I106_MBOX_MSG_7) + "</b>"));
		}
		TextView textv1 = (TextView)mView.findViewById(R.id.info_middle_line);
		if(textv1 != null) {
			textv1.setText(Html.fromHtml(getResources().getString(R.string._I106_MBOX_MSG_3)));
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private String getBlueText(String input) {
		// getColor returns a signed ARGB int that is written in decimal, e.g. 0xFF0000FF becomes
		// -16776961 in the font tag.
		return ("<font color=" + getResources().getColor(R.color.libsrtl_asset_detail_line) + ">" + input + "</font>");
	}

	@Override
	protected String getTitle() {
		return (getString(R.string._I106_MBOX_TITL));
	}

	@Override
	protected int getIcon() {
		return (R.drawable.ico_profilwechsel);
	}

	@Override
	public String getMyTag() {
		return (TAG);
	}

	@Override
	public void onDataUpdated() {
	}

    @Override
	protected boolean shouldFinishActivityFromSplash() {
        return false;
    }

	@Override
	protected boolean handleDialogClose() {
		return (false);
	}

	@Override
	public void onDestroyView () {
		Logger.e(TAG, "onDestroy");
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy () {
		Logger.e(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected int getDialogWidth() {
		return (getResources().getDimensionPixelSize(R.dimen.customer_info_dialog_width));
	}

}
