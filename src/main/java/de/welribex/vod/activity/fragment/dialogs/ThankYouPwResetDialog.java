/*
 * Shows a thank-you notice after a password reset, with a button leading back to the login dialog.
 * newInstance stores the activity, the forgot flag and the user id, and records at creation
 * whether anyone was logged in. When the system recreates the fragment, onCreateView restores
 * those values from the saved state, then inflates the layout, fills the texts and wires the
 * button. onSaveInstanceState writes the same three keys back. The button reopens the login dialog
 * only for a user who was logged in, while handleDialogClose reopens it in every case.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.uiHelpers.SrtlTextView;

/**
 * Built through newInstance. The empty constructor lets the system recreate the fragment; the
 * flags and the user id are then restored from the saved state and mActivity from the attached
 * activity.
 */
@SuppressLint("ValidFragment")
public class ThankYouPwResetDialog extends NewBaseDialogFragment {
    public static final String TAG = "ThankYouPwResetDialog";
    /**
     * Only the icon depends on this flag: true gives ico_profilwechsel and false gives ico_pin.
     */
    boolean mIsPasswordForgot = false;
    private Button mBackToLoginBtn;
    private MainActivity mActivity;
    /**
     * True when nobody was logged in at construction. Only the back-to-login button reads it, and
     * it blocks the login dialog from reopening.
     */
    private boolean mAnonymous;

    public ThankYouPwResetDialog() {
    }

    @SuppressLint("ValidFragment")
    private ThankYouPwResetDialog(MainActivity activity, boolean isPasswordForgot, String userID) {
        this.mActivity = activity;
        this.mIsPasswordForgot = isPasswordForgot;
        rememberedUserId = userID;
        // Read once at creation. A recreated fragment takes the value from the saved state and
        // does not ask the SDK again.
        mAnonymous = !PlayoutSdk.getSrtlInterface().isLoggedIn();
    }

    public static ThankYouPwResetDialog newInstance(MainActivity activity, boolean isPasswordForgot, String userID) {
        return new ThankYouPwResetDialog(activity, isPasswordForgot, userID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        // After the system recreates the fragment through the empty constructor, this is still
        // null, so the attached activity is fetched from the base class.
        if (mActivity == null) {
            mActivity = getMainActivity();
        }
        // The presence of the "mAnonymous" key stands for all three values, since
        // onSaveInstanceState writes them together. Without it the defaults stay: false, false and
        // an empty id.
        if (savedInstanceState != null && savedInstanceState.containsKey("mAnonymous")) {
            mAnonymous = savedInstanceState.getBoolean("mAnonymous");
            mIsPasswordForgot = savedInstanceState.getBoolean("mIsPasswordForgot");
            rememberedUserId = savedInstanceState.getString("rememberedUserId");
        }

        // The inflated view is not passed to super.onCreateView below. It is left in the inherited
        // mView field.
        mView = inflater.inflate(R.layout.dialog_thank_you_reset_pw, container, false);

        // set titel
        SrtlTextView titleText = (SrtlTextView) mView.findViewById(R.id.title_text);
        if (titleText != null) {
            if (mIsPasswordForgot)
                titleText.setText(getString(R.string.thank_you_pw_reset_title));
            else
                titleText.setText(getString(R.string.thank_you_pw_reset_title));
        }

        // set message text
        SrtlTextView msgText = (SrtlTextView) mView.findViewById(R.id.thank_you_text);
        if (msgText != null) {
            msgText.setText(getString(R.string.thank_you_pw_reset_text));
        }

        // set button behavior
        mBackToLoginBtn = (Button) mView.findViewById(R.id.thank_you_backtologin_btn);
        mBackToLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the login dialog opens, so an anonymous user only
                // sees this dialog close.
                dismiss();
                if (!mAnonymous) {
                    mActivity.getNavigationManager().openLoginDialog(rememberedUserId, false);
                }
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These key names must match those read in onCreateView, or a recreated dialog falls back
        // to its defaults.
        outState.putBoolean("mAnonymous", mAnonymous);
        outState.putBoolean("mIsPasswordForgot", mIsPasswordForgot);
        outState.putString("rememberedUserId", rememberedUserId);
    }

    public void onDestroy() {
        Log.d(TAG, " onDestroy..**");
        super.onDestroy();
    }

    @Override
    protected String getTitle() {
        if (mIsPasswordForgot)
            return getString(R.string.thank_you_pw_reset_title);
        else
            return getString(R.string.thank_you_pw_reset_title);
    }

    @Override
    protected int getIcon() {
        if (mIsPasswordForgot)
            return R.drawable.ico_profilwechsel;
        else
            return R.drawable.ico_pin;
    }

    @Override
    public void onDataUpdated() {

    }

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    protected boolean shouldFinishActivityFromSplash() {
        return false;
    }


    /**
     * Unlike the button, this path ignores mAnonymous and always opens the login dialog with the
     * remembered id. It then reports true.
     */
    @Override
    protected boolean handleDialogClose() {
        dismiss();
        getMainActivity().getNavigationManager().openLoginDialog(rememberedUserId, false);

        return true;
    }

    /**
     * Although declared last, this initializer runs before the constructor body, so the id
     * assigned in the constructor is kept.
     */
    private String rememberedUserId = "";
}
