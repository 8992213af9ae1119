/*
 * Runs the app's login screen in two modes. On devices where isTabletoAmazon holds, it also runs
 * the Amazon sign-in and in-app subscription purchase. On other devices, email and password go
 * into the playout SDK's parameters and an SrtlLoginTask of type LOGIN is started. In the Amazon
 * flow, Login with Amazon authorization leads to an AmazonLoginTask, then a chain of SrtlLoginTask
 * steps (social login, optional registration, subscription check, purchase, order confirmation,
 * profile update). Every task result returns to mSrtlLoginTaskListener, which picks the next step
 * by result type. The IAP callbacks and these steps share mSocialUser, mSrtlProfile, mPackageItem,
 * mOrderId, mOrderSku and mReceiptMap, and the order of callbacks decides which of them are
 * already filled.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.PackageItem;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.StructuredDescription;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.activity.topbar.TopbarHelper;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.loaders.LoginLoader;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;
import de.welribex.vod.tools.tasks.AmazonLoginTask;
import de.welribex.vod.tools.tasks.SrtlLoginTask;
import de.welribex.vod.uiHelpers.TextVerticalList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A fragment showing the login form, plus the Amazon step panels when isTabletoAmazon is true. It
 * registers itself as the IAP PurchasingListener, so user data, product data, purchase and
 * purchase-update answers all arrive at the callbacks below.
 */
public class LoginDialogFragment extends BaseFragment implements
        PurchasingListener {

    public static final String TAG = "LoginDialog";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String KEY_USER = "rememberedUserIdKey";
    public static final String KEY_AMAZON = "amazonLogin";
    /**
     * An empty or null value makes setupEditBoxies fill the email field with the default_uid
     * resource string instead.
     */
    private String rememberedUserId = "";
    /**
     * When true, onCreateView fires the Amazon login click once, as soon as the view exists.
     */
    private boolean amazonAutologin = false;

    /**
     * The email and password fields are looked up by the same ids in both layouts, so the plain
     * and the Amazon variants share them.
     */
    private EditText editEmail;
    private EditText editPw;
    private TextView mTextWrongLogin;

    private Button btnAmzonLogin;
    private Button btnAmazonKaufen;

    /**
     * Two step panels of the Amazon layout; setAmazonLoginStep shows at most one of them at a
     * time. Both stay null on the plain layout.
     */
    private ViewGroup layAmazonStep1;
    private ViewGroup layAmazonStep2;

    /**
     * Whole rows around the three checkboxes; a tap anywhere on a row toggles its box.
     */
    private ViewGroup layAmazonCheckAGB;
    private ViewGroup layAmazonCheckAgreement;
    private ViewGroup layAmazonCheckMail;

    private CheckBox chbAmazonAGB;
    private CheckBox chbAmazonAgreement;
    private CheckBox chbAmazonMail;

    /**
     * One instance is shared by all three checkboxes, because any change only triggers a recount
     * of the buy button state.
     */
    private AmazonCheckBoxChangeListener chbChangeListener;

    private View mView;

    /**
     * The backend profile from a social login. LOGIN_SOCIAL_FST (with notf_2 and notf_71) or
     * LOGIN_SOCIAL_SND sets it. Later branches pass it to handleSuccessfulLogin, which treats null
     * as a failed login.
     */
    private ProfileV2Item mSrtlProfile = null;
    /**
     * Data of the Amazon account sent with the social login, registration and profile update
     * tasks. It starts empty, is replaced after the Amazon profile fetch succeeds, and gets its
     * newsletter flag from the buy click.
     */
    private ProfileV2Item mSocialUser = new ProfileV2Item();

    /**
     * Holds 1 (credentials panel, editable), -1 (credentials panel locked while authorizing) or 2
     * (purchase panel). The back key handler steps it down from 2 to 1.
     */
    private int mCurrentAmazonLoginStep = 1;
    private TextView mTextIAPPrror;
    /**
     * The package returned by CHECK_SUBSCRIPTION. onProductDataResponse and the buy click both
     * read it, so product data is only requested after it is set.
     */
    private PackageItem mPackageItem = null;
    /**
     * IAP user data from the last getUserData answer, or null after a failed one. The
     * pending-order branch puts it into the Order it confirms.
     */
    private UserData mAmazonIapUserData = null;

    /**
     * Receipts collected from purchase updates, keyed by the IAP user id. A HashSet keeps one
     * entry per receipt as judged by Receipt.equals. The pending branch looks receipts up by
     * mSocialUser's uId, so it only finds them when that id equals the IAP key.
     */
    private HashMap<String, HashSet<Receipt>> mReceiptMap = new HashMap<String, HashSet<Receipt>>();

    /**
     * Packs the remembered user id and the autologin flag into the arguments; onCreate expects
     * them there, so create instances through this method.
     */
    public static LoginDialogFragment newInstance(String userID,
                                                  boolean amazonLogin) {
        Logger.d(TAG, " LOGIN Dialog> new Instance ");
        final Bundle args = new Bundle(1);
        args.putString(KEY_USER, userID);
        args.putBoolean(KEY_AMAZON, amazonLogin);
        final LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null for a fragment built without newInstance, so these reads
        // require the arguments bundle to exist.
        rememberedUserId = getArguments().getString(KEY_USER, "");
        amazonAutologin = getArguments().getBoolean(KEY_AMAZON, false);

        final Context context = WelribexApplication.getGlobalAppContext();
        // From here on, the IAP service sends every response to this fragment's PurchasingListener
        // methods; onResume issues the first requests.
        PurchasingService.registerListener(context, this);
        Logger.w(TAG, " LOGIN Dialog> onCreate: IS_SANDBOX_MODE = %s",
                PurchasingService.IS_SANDBOX_MODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.v(TAG, " LOGIN Dialog> onCreateView ");
        // The Amazon layout needs setupAmazonFlow in addition to the edit fields. Both branches
        // must assign mView before any findViewById below.
        if (isTabletoAmazon()) {
            mView = inflater.inflate(R.layout.dialog_login_amazon, container,
                    false);
            setupEditBoxies();
            setupAmazonFlow();
        } else {
            mView = inflater.inflate(R.layout.dialog_login, container, false);
            setupEditBoxies();
        }

        // This is assigned after setupAmazonFlow. Its initial setAmazonLoginStep(1) does not touch
        // this field, but step -1 does, so the autologin click must come after this line.
        mTextWrongLogin = (TextView) mView.findViewById(R.id.wrong_login_text);

        // Listeners are attached only while the fragment is attached to its MainActivity, because
        // they call getMainActivity().getResources().
        if (this.isAdded() && getMainActivity() != null) {
            setListeners();
        }
        // A non-null savedInstanceState means the fragment is being recreated, so the automatic
        // Amazon authorization fires only on first creation and not again after a restore.
        if (amazonAutologin && savedInstanceState == null) {
            mAmazonLoginClickListener.onClick(mView);
        }
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.v(TAG, " LOGIN Dialog> onStart ");

        // The helper is created only for what its constructor does; no reference is kept.
        new TopbarHelper(getMainActivity());

        // The back key handler walks the Amazon steps, so it is registered only for that layout.
        if (isTabletoAmazon()) {
            getMainActivity().registerKeyHandler(mKeyListener);
        }

        Logger.log("KeyboardVisiblityListener", "LoginDialogFragment onStart");
        // The listener is rebuilt here because onResume, which always follows onStart, registers
        // it and would otherwise find it null.
        createKeyboardVisibilityListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(TAG, " LOGIN Dialog> onResume");

        // Simulate a tap at the right end of the e-mail field
        editEmail.postDelayed(new Runnable() {

            @Override
            public void run() {
                MotionEvent motionEvent1 = MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, editEmail.getWidth(), 0, 0);

                MotionEvent motionEvent2 = MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, editEmail.getWidth(), 0, 0);

                editEmail.dispatchTouchEvent(motionEvent1);
                editEmail.dispatchTouchEvent(motionEvent2);

                motionEvent1.recycle();
                motionEvent2.recycle();
            }
        }, 100);

        if (isTabletoAmazon()) {

            Logger.d(TAG, " LOGIN Dialog> onResume: call getUserData");
            // Repeated on every resume. The user data answer fills mAmazonIapUserData. The
            // purchase updates request with reset=true restarts paging, and its answers fill
            // mReceiptMap before any purchase or pending-order check reads them.
            PurchasingService.getUserData();

            Logger.d(TAG, " LOGIN Dialog> onResume: getPurchaseUpdates");
            PurchasingService.getPurchaseUpdates(true);
        }
        Logger.log("KeyboardVisiblityListener", "LoginDialogFragment onResume");
        // Paired with the unregister in onPause, so the activity only notifies this fragment while
        // it is in the foreground.
        getMainActivity().registerKeyboardListener(keyboardVisiblityListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("KeyboardVisiblityListener", "LoginDialogFragment onPause");
        getMainActivity().unregisterKeyboardListener();
    }

    /**
     * Fills the two title views from the loader data; nothing happens before the activity and data
     * exist.
     */
    @Override
    public void onDataUpdated() {
        if (getActivity() == null || getData() == null)
            return;
        LoginLoader.Data d = (LoginLoader.Data) getData();

        // Index 0 and 1 are read unconditionally, so the title list needs at least two entries
        // whenever it is non-null.
        setLoginTitleText(R.id.login_title_01, d.getLoginTitles(), 0);
        setLoginTitleText(R.id.login_title_02, d.getLoginTitles(), 1);
    }

    /**
     * A missing view or a null list skips the update. An index past the list end throws from
     * List.get; the code has no range check.
     */
    private void setLoginTitleText(int titleElementId,
                                   List<StructuredDescription> titles, int index) {
        TextView textElement = (TextView) mView.findViewById(titleElementId);
        if (textElement != null && titles != null) {
            StructuredDescription loginTitle = titles.get(index);
            textElement.setText(loginTitle.getDescription());

            TextVerticalList.setTextSkins(getMainActivity(),
                    loginTitle.getSkins(), textElement);

        }
    }

    /**
     * Back key handling for the Amazon layout. A key-down of BACK is always consumed. On key-up at
     * step 2 the panel returns to step 1 and the event is consumed. At step 1 or -1 it returns
     * false so the activity handles back as usual, for example closing the dialog. Other keys are
     * never consumed.
     */
    private FragmentNavigationManager.KeyEventHandler mKeyListener = new FragmentNavigationManager.KeyEventHandler() {
        @Override
        public boolean handleKeyEventDown(int keyCode, KeyEvent event) {
            boolean handled = false;

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mCurrentAmazonLoginStep <= 1) {
                            handled = false;
                            break;
                        }

                        setAmazonLoginStep(mCurrentAmazonLoginStep - 1);
                    }
                    handled = true;
                    break;
            }

            return handled;
        }
    };

    private void setListeners() {
        // Gives the email field a blue border while focused. On losing focus the border goes gray,
        // then red if the text fails the address pattern, because the gray call resets any earlier
        // red.
        editEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isAdded()) {
                    if (editEmail.hasFocus()) {
                        Logger.log("KeyboardVisiblityListener", "editEmail on");
                        makeEditTextBlueOrNot(getMainActivity().getResources(),
                                editEmail, true);
                    } else {
                        Logger.log("KeyboardVisiblityListener", "editEmail off");
                        makeEditTextBlueOrNot(getMainActivity().getResources(),
                                editEmail, false);

                        if (!isValidEmail(editEmail.getText().toString())) {
                            showWarningEmailIsNotValid(editEmail);
                        }

                    }
                }
            }
        });

        // Same border handling for the password field; the password is not validated on focus
        // loss.
        editPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isAdded()) {
                    if (editPw.hasFocus()) {
                        Logger.log("KeyboardVisiblityListener", "editPW on");
                        makeEditTextBlueOrNot(getMainActivity().getResources(),
                                editPw, true);
                    } else {
                        Logger.log("KeyboardVisiblityListener", "editPW off");
                        makeEditTextBlueOrNot(getMainActivity().getResources(),
                                editPw, false);

                    }
                }
            }
        });

        // The back button exists only in some layouts, hence the null check. The keyboard is
        // closed before the back press so it does not stay open over the previous screen.
        final Button backBtn = (Button) mView.findViewById(R.id.login_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().closeSoftwareKeyboard();
                    getMainActivity().onBackPressed();
                }
            });
        }

        final Button loginBtn = (Button) mView.findViewById(R.id.login_btn);
        // Reads both fields fresh from the view. It clears the old error text and red borders
        // first, so only the checks in handleLoginClick decide what is marked this time.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    String login = ((EditText) mView
                            .findViewById(R.id.email_edittext)).getText()
                            .toString();
                    String pwd = ((EditText) mView
                            .findViewById(R.id.password_edittext)).getText()
                            .toString();

                    mView.findViewById(R.id.wrong_login_text).setVisibility(
                            View.GONE);
                    makeEditTextRedOrNot(getMainActivity().getResources(),
                            editEmail, false);
                    makeEditTextRedOrNot(getMainActivity().getResources(),
                            editPw, false);
                    handleLoginClick(login, pwd);
                }
            }
        });

        // Java precedence groups this as (event != null && key is ENTER) || action is DONE, so the
        // hardware Enter key and the keyboard's Done action both submit. Returning false leaves
        // the editor's default handling in place.
        editPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    loginBtn.performClick();

                }
                return false;
            }
        });

        final TextView forgetPsw = (TextView) mView
                .findViewById(R.id.forget_password);
        // Opens the password dialog pre-filled with whatever is currently typed in the email
        // field, valid or not.
        forgetPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ((EditText) mView
                        .findViewById(R.id.email_edittext)).getText()
                        .toString();
                ((MainActivity) getActivity()).getNavigationManager()
                        .openPasswordForgottenDialog(email, false);
            }
        });

    }

    /**
     * Pre-fills the email field with the remembered id (or the default_uid resource) and the
     * password field with the default_pw resource. This must run after mView is inflated and
     * before setListeners reads these fields.
     */
    private void setupEditBoxies() {
        editEmail = (EditText) mView.findViewById(R.id.email_edittext);
        editPw = (EditText) mView.findViewById(R.id.password_edittext);
        final boolean isDefault = rememberedUserId == null
                || rememberedUserId.isEmpty();
        editEmail.setText(isDefault ? getString(R.string.default_uid)
                : rememberedUserId);
        editPw.setText(getMainActivity().getResources().getString(
                R.string.default_pw));
    }

    /**
     * Wires the Amazon-only views. The buy button starts disabled, and processIaBAbility later
     * enables it only when a product matches and both required boxes are checked.
     */
    private void setupAmazonFlow() {
        Logger.d(TAG, " LOGIN Dialog> setup Amazon flow ");
        btnAmzonLogin = (Button) mView.findViewById(R.id.login_btn_amazon);
        btnAmazonKaufen = (Button) mView.findViewById(R.id.kaufen_btn);
        btnAmazonKaufen.setEnabled(false);

        layAmazonStep1 = (ViewGroup) mView.findViewById(R.id.amazon_login_step_1);
        layAmazonStep2 = (ViewGroup) mView.findViewById(R.id.amazon_login_step_2);

        layAmazonCheckAGB = (ViewGroup) mView.findViewById(R.id.check_amazon_lay_agb);
        layAmazonCheckAgreement = (ViewGroup) mView.findViewById(R.id.check_amazon_lay_agreement);
        layAmazonCheckMail = (ViewGroup) mView.findViewById(R.id.check_amazon_lay_mail);

        chbAmazonAGB = (CheckBox) mView.findViewById(R.id.check_amazon_agb);
        chbAmazonAgreement = (CheckBox) mView
                .findViewById(R.id.check_amazon_agreement);
        chbAmazonMail = (CheckBox) mView.findViewById(R.id.check_amazon_mail);

        chbChangeListener = new LoginDialogFragment.AmazonCheckBoxChangeListener();
        chbAmazonAGB.setOnCheckedChangeListener(chbChangeListener);
        chbAmazonAgreement.setOnCheckedChangeListener(chbChangeListener);
        chbAmazonMail.setOnCheckedChangeListener(chbChangeListener);

        mTextIAPPrror = (TextView) mView.findViewById(R.id.iap_eror_text);

        setAmazonAgreementText((TextView) mView.findViewById(R.id.text_amazon_agreement));
        setAmazonAGBText((TextView) mView.findViewById(R.id.text_amazon_agb));

        // Resets the panels to the credentials step; any later step change goes through the same
        // method.
        setAmazonLoginStep(1);

        if (btnAmzonLogin != null) {
            btnAmzonLogin.setOnClickListener(mAmazonLoginClickListener);
        }

        if (btnAmazonKaufen != null) {
            btnAmazonKaufen.setOnClickListener(mKaufenClickListener);
        }

        // setChecked on the toggled box fires chbChangeListener, so a row tap also recounts the
        // buy button state.
        layAmazonCheckAGB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chbAmazonAGB.setChecked(!chbAmazonAGB.isChecked());
            }
        });

        layAmazonCheckAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chbAmazonAgreement.setChecked(!chbAmazonAgreement.isChecked());
            }
        });

        layAmazonCheckMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chbAmazonMail.setChecked(!chbAmazonMail.isChecked());
            }
        });

    }

    /**
     * Hides both panels and locks the edit fields, then shows only what the requested step needs.
     * Step 1 shows panel 1 with editable fields. Step -1 shows panel 1 locked and hides the login
     * error. Step 2 shows panel 2. Any other number leaves both hidden. On the plain layout the
     * panels are null and the call only logs.
     */
    private void setAmazonLoginStep(int step) {

        if (layAmazonStep1 == null) {
            Logger.log("LoginDialog", "Trying to setAmazonLoginStep but layout is null");
        } else {
            mCurrentAmazonLoginStep = step;

            layAmazonStep1.setVisibility(View.GONE);
            layAmazonStep2.setVisibility(View.GONE);

            mTextIAPPrror.setVisibility(View.GONE);

            editEmail.setEnabled(false);
            editPw.setEnabled(false);

            if (step == 1) {
                layAmazonStep1.setVisibility(View.VISIBLE);

                editEmail.setEnabled(true);
                editPw.setEnabled(true);

            } else if (step == -1) {
                layAmazonStep1.setVisibility(View.VISIBLE);
                mTextWrongLogin.setVisibility(View.GONE);
            } else if (step == 2) {
                layAmazonStep2.setVisibility(View.VISIBLE);
            }

            // Every step change closes the progress dialog, so callers that show it must do so
            // after calling this method; the Amazon click does exactly that.
            getMainActivity().hideProgressDialog(null);
        }

    }

    /**
     * Turns two fixed character ranges of the layout text into orange, underline-free links that
     * open web pages. The ranges are hard-coded, so the text must be at least 57 characters long
     * or setSpan throws IndexOutOfBoundsException, and edits to the text must move the offsets.
     */
    private void setAmazonAGBText(TextView tv) {
        if (tv != null) {
            SpannableString ss = new SpannableString(tv.getText());

            ClickableSpan spanWiderr = new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View view) {
                    Logger.d(TAG, "Open https://www.vod-portal.example/agb");
                    openWebLink("https://www.vod-portal.example/agb");
                }
            };

            ClickableSpan spanDatan = new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View view) {
                    Logger.d(TAG, "Open http://www.vod-portal.example/preisleistungsverzeichnis");
                    openWebLink("http://www.vod-portal.example/preisleistungsverzeichnis");
                }
            };

            ss.setSpan(spanWiderr, 13, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getMainActivity().getResources().getColor(R.color.libsrtl_profile_orange)), 13, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(spanDatan, 25, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getMainActivity().getResources().getColor(R.color.libsrtl_profile_orange)), 25, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv.setText(ss);

            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Same link treatment for one fixed range of the agreement text; the text must reach offset
     * 34.
     */
    private void setAmazonAgreementText(TextView tv) {
        if (tv != null) {
            SpannableString ss = new SpannableString(tv.getText());

            ClickableSpan spanDatan = new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View view) {
                    Logger.d(TAG, "Open http://www.vod-portal.example/datenschutz");
                    openWebLink("http://www.vod-portal.example/datenschutz");
                }
            };
            ss.setSpan(spanDatan, 13, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getMainActivity().getResources().getColor(R.color.libsrtl_profile_orange)), 13, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv.setText(ss);

            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @SuppressWarnings("unused")
    private void setAmazonDatumText(TextView tv) {
        if (tv != null) {
            SpannableString ss = new SpannableString(tv.getText());

            StyleSpan bolds1 = new StyleSpan(Typeface.BOLD);
            StyleSpan bolds2 = new StyleSpan(Typeface.BOLD);

            ss.setSpan(bolds1, 54, 64, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(bolds2, 73, 85, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            tv.setText(ss);
        }
    }

    /**
     * Hands the link to any activity that handles ACTION_VIEW. A failure, such as no browser being
     * installed, is logged when it has a message and otherwise ignored; the user sees no error.
     */
    private void openWebLink(String link) {

        try {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browser);
        } catch (Exception e) {
            if (e != null && e.getMessage() != null) {
                Logger.d(TAG, "Open weblink error: " + e.getMessage());
            }
        }

    }

    private String getBlueText(String input) {
        return "<font color=" + getMainActivity().getResources().getColor(R.color.libsrtl_asset_detail_line) + ">" + input + "</font>";
    }

    /**
     * The buy button copies the newsletter checkbox into mSocialUser, then asks the backend to
     * update subscriptions for mPackageItem. Its answer reaches the UPDATE_SUBSCRIPTIONS branch,
     * which starts the actual IAP purchase.
     */
    private View.OnClickListener mKaufenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSocialUser.setNewsletter(chbAmazonMail.isChecked());
            final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), mPackageItem, mSrtlLoginTaskListener);
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.UPDATE_SUBSCRIPTIONS);
        }
    };

    /**
     * The buy button is enabled only when a matching product was reported and the AGB and
     * agreement boxes are both checked. The newsletter box does not affect it.
     */
    private void processIaBAbility() {
        if (btnAmazonKaufen != null) {
            btnAmazonKaufen.setEnabled(mIaPAvailable && getIsCheckedAGB() && getIsCheckedAgreement());
        }
    }

    private boolean getIsCheckedAGB() {
        return chbAmazonAGB.isChecked();
    }

    private boolean getIsCheckedAgreement() {
        return chbAmazonAgreement.isChecked();
    }

    private boolean getIsCheckedEmail() {
        return chbAmazonMail.isChecked();
    }

    /**
     * Checks run in order: an empty id shows E001 with a red email field, an empty password shows
     * E002 with a red password field, and a malformed address only turns the email border red.
     * Otherwise the credentials are stored in the SDK's parameters before the LOGIN task starts,
     * and handleSuccessfulLogin later reads U_ID back from there.
     */
    private void handleLoginClick(String uidText, String pwText) {
        Logger.v(TAG, " LOGIN Dialog> handle login for '%s'", uidText);
        String uId = uidText;
        String pw = pwText;

        if (uId != null && uId.length() != 0) {

            if (pw != null && pw.length() != 0) {

                if (!isValidEmail(uId)) {
                    showWarningEmailIsNotValid(editEmail);
                    return;
                } else {
                    PlayoutSdk.getSrtlInterface().putParam(URLCreator.U_ID, uId);
                    PlayoutSdk.getSrtlInterface().putParam(URLCreator.PW, pw);

                    final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), mSrtlLoginTaskListener);
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.LOGIN);

                }
            } else {
                showErrorMessageBox(getString(R.string._E002_LOGIN_FAIL));
                makeEditTextRedOrNot(getMainActivity().getResources(),
                        editPw, true);
            }
        } else {
            showErrorMessageBox(getString(R.string._E001_LOGIN_FAIL));
            makeEditTextRedOrNot(getMainActivity().getResources(), editEmail,
                    true);
        }
    }

    private void showWarningEmailIsNotValid(EditText editEmail) {
        makeEditTextRedOrNot(getMainActivity().getResources(), editEmail, true);
    }

    private boolean isValidEmail(CharSequence target) {
        return (target != null)
                && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void showErrorMessageBox(String errMsg) {
        ((TextView) mView.findViewById(R.id.wrong_login_text))
                .setVisibility(View.VISIBLE);
        ((TextView) mView.findViewById(R.id.wrong_login_text)).setText(errMsg);
    }

    /**
     * Posts to the view's message queue so it can be called from IAP and authorization callbacks.
     * It resets to step 1 so the user can try again, then shows the message. On the plain layout
     * the step reset only logs, but the text is still shown.
     */
    private void postErrorMessage(final String errMsg) {
        Logger.d(TAG, " LOGIN Dialog> postErrorMessage " + errMsg);
        mTextWrongLogin.post(new Runnable() {
            @Override
            public void run() {
                setAmazonLoginStep(1);
                mTextWrongLogin.setVisibility(View.VISIBLE);
                mTextWrongLogin.setText(errMsg);
            }
        });
    }

    /**
     * True only on a device that MainActivity reports as a tablet and whose manufacturer is
     * "Amazon", compared without case. The result picks the layout, the back handler and the IAP
     * requests.
     */
    private boolean isTabletoAmazon() {
        boolean tablet = getMainActivity().isThisTablet();
        boolean amazon = Build.MANUFACTURER.equalsIgnoreCase("Amazon");
        Logger.v(TAG, " LOGIN Dialog> is Amazon: %b, is tablet: %b", amazon,
                tablet);
        return tablet && amazon;
    }

    /**
     * Hands the user id from the SDK parameters to the download manager and starts its queue
     * before checking the profile. A profile with at least one user group is stored as the
     * selected parent and the profile selection dialog opens. A null profile or no groups shows
     * E006 and clears the session data.
     */
    private void handleSuccessfulLogin(final ProfileV2Item profile) {
        final String userId = PlayoutSdk.getSrtlInterface().getParam(
                URLCreator.U_ID);

        SrtlVideoDownloadManager.getInstance(getMainActivity()).handleUserData(getMainActivity(), userId,
                getActivity());
        Logger.d(TAG, " LOGIN Dialog> handleSuccessfulLogin - userId: %s",
                userId);
        SrtlVideoDownloadManager.getInstance(getMainActivity())
                .startDownloadingQueue();

        if (profile != null && profile.getUserGroups() != null
                && profile.getUserGroups().size() > 0) {
            PlayoutSdk.getSrtlInterface().setSelectedProfileParent(profile);
            getMainActivity().getNavigationManager()
                    .openProfileSelectionDialog();

        } else {
            Logger.log(
                    Log.INFO,
                    TAG,
                    " LOGIN Dialog> handleSuccessfulLogin - u: %b, p: %b",
                    userId != null,
                    (profile != null));
            postErrorMessage(getString(R.string._E006_LOGIN_FAIL));
            PlayoutSdk.getSrtlInterface().clearSessionData();
        }
    }

    /**
     * Stores the IAP user data on success and clears it on failure or when the service reports no
     * support.
     */
    @Override
    public void onUserDataResponse(UserDataResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                mAmazonIapUserData = response.getUserData();
                final String userId = response.getUserData().getUserId();
                final String marketplace = response.getUserData().getMarketplace();
                Logger.d(TAG, " LOGIN Amazon> onUserDataResponse: userId(%s), marketplace(%s)", userId,
                        marketplace);
                break;

            case FAILED:
                Logger.w(TAG, " LOGIN Amazon> onUserDataResponse: failed!");
                mAmazonIapUserData = null;
                break;

            case NOT_SUPPORTED:
                Logger.w(
                        TAG,
                        " LOGIN Amazon> onUserDataResponse failed, not supported");
                mAmazonIapUserData = null;
                break;
        }
    }

    /**
     * Decides whether the package can be bought. It compares every SKU in the answer with every
     * ext product id of mPackageItem by exact string equality. For example, offered {"A", "B"} and
     * package ids {"B"} set mIaPAvailable to true; an empty answer leaves it false. The result
     * then updates the buy button. A failed or unsupported request shows E001_IAP and returns to
     * step 1.
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Logger.d(TAG, " LOGIN Amazon> onProductDataResponse: RequestStatus (%s)", status);

        switch (status) {
            case SUCCESSFUL:
                final Map<String, Product> productData = response.getProductData();
                Logger.v(TAG, " LOGIN Amazon> onProductDataResponse: productData = %s", productData.keySet());

                mIaPAvailable = false;
                // Purchase is possible if any offered SKU matches one of the package's product ids
                for (final Map.Entry<String, Product> entry : productData
                        .entrySet()) {
                    for (String extProdId : mPackageItem.getExtProdIds()) {
                        Logger.v(TAG, " LOGIN Amazon> onProductDataResponse: '%s' ?= '%s'",
                                entry.getKey(), extProdId);
                        if (entry.getKey().equals(extProdId)) {
                            mIaPAvailable |= true;
                        }
                    }
                }

                processIaBAbility();
                break;

            case FAILED:
                postErrorMessage(getString(R.string._E001_IAP_FAIL));
                break;
            case NOT_SUPPORTED:
                postErrorMessage(getString(R.string._E001_IAP_FAIL));
                break;
        }
    }

    /**
     * Turns the IAP purchase answer into an order confirmation, using mOrderId, which the
     * UPDATE_SUBSCRIPTIONS or pending branch stored before purchasing.
     */
    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Logger.d(TAG, " LOGIN Amazon> onPurchaseResponse: userId(%s), status(%s)", userId, status);

        final boolean statusIsAlreadyPurchased = status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        final boolean statusIsSuccessful = status == PurchaseResponse.RequestStatus.SUCCESSFUL;

        final SrtlLoginTask.Order order = new SrtlLoginTask.Order();
        order.userData = response.getUserData();
        order.orderId = mOrderId;

        // For ALREADY_PURCHASED, the first non-canceled stored receipt whose SKU is a prefix of
        // mOrderSku is used. For example, receipt SKU "abc" matches order SKU "abc_1". When none
        // matches, the success confirmation is still sent without a receipt.
        if (statusIsAlreadyPurchased && mReceiptMap.containsKey(userId)) {
            final HashSet<Receipt> receiptSet = mReceiptMap.get(userId);
            for (Receipt receipt : receiptSet) {
                if (!receipt.isCanceled()) {
                    final String sku = receipt.getSku();
                    if (sku != null && mOrderSku != null && mOrderSku.startsWith(sku)) {
                        Logger.v(TAG, " LOGIN Amazon> onPurchaseResponse: Already receipt: %s", receipt.toJSON());
                        order.receipt = receipt;
                        break;
                    }
                }
            }
            if (order.receipt == null) {
                Logger.w(TAG, "Already purchased, but no matching receipt found for %s", mOrderSku);
            }
            final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), order, mSrtlLoginTaskListener);
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.CONFIRM_ORDER_SUCCESS);

        } else if (statusIsSuccessful && !response.getReceipt().isCanceled()) {
            order.receipt = response.getReceipt();
            Logger.v(TAG, " LOGIN Amazon> onPurchaseResponse: New receipt: %s", order.receipt.toJSON());
            final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), order, mSrtlLoginTaskListener);
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.CONFIRM_ORDER_SUCCESS);

        } else {
            final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), order, mSrtlLoginTaskListener);
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.CONFIRM_ORDER_FAILED);

            postErrorMessage(getString(R.string._E000_IAP_PURCHASE_FAIL));
        }
    }

    /**
     * Collects the user's receipts for later matching. Each page adds its receipts to the set for
     * that user id. When the service reports more pages, the next one is requested with
     * reset=false so paging continues rather than restarting. Failures are only logged, which
     * leaves the map as it was.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        final String userId = response.getUserData().getUserId();
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        Logger.d(TAG, " LOGIN Amazon> onPurchaseUpdatesResponse: userId(%s), status(%s)", userId,
                status);

        switch (status) {
            case SUCCESSFUL:
                for (final Receipt receipt : response.getReceipts()) {
                    Logger.d(TAG,
                            " LOGIN Amazon> onPurchaseUpdatesResponse: receipt(sku: %s, isCanceled: %b)",
                            receipt.getSku(), receipt.isCanceled());
                    HashSet<Receipt> receiptSet = mReceiptMap.get(userId);
                    if (receiptSet == null) {
                        receiptSet = new HashSet<Receipt>();
                    }
                    receiptSet.add(receipt);
                    mReceiptMap.put(userId, receiptSet);
                }
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;

            case FAILED:
                Logger.d(TAG, " LOGIN Amazon> onProductDataResponse: failed!");
                break;

            case NOT_SUPPORTED:
                Logger.d(
                        TAG,
                        " LOGIN Amazon> onProductDataResponse: failed, should retry request");
                break;
        }
    }

    private boolean isSameUser() {
        // FIXME real user check
        Logger.w(TAG, " LOGIN Dialog> isSameUser IGNORED and returned always TRUE");
        return true;
    }

    /**
     * Compares codes without regard to case and stops at the first match. The list must be
     * non-null; the only caller passes the LOGIN response list, which was checked for null before
     * the loop.
     */
    private boolean containsResponse(String responseCode, ArrayList<ResponseItem> respItemList) {
        for (ResponseItem respItem : respItemList) {
            if (respItem.getCode().equalsIgnoreCase(responseCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order id comes from UPDATE_SUBSCRIPTIONS or the package in the pending branch. The SKU
     * is set just before each purchase or confirmation, so onPurchaseResponse can match receipts
     * against it.
     */
    private String mOrderId = null;
    private String mOrderSku = null;
    /**
     * Set only by onProductDataResponse, and read by processIaBAbility.
     */
    private boolean mIaPAvailable = false;

    /**
     * Starts the Amazon flow: it locks the fields (step -1), shows the progress dialog in that
     * order because every step change hides it, and requests authorization. On success the
     * prepared AmazonLoginTask fetches the account data. Cancel and error callbacks report through
     * postErrorMessage, which posts to the UI thread.
     */
    private View.OnClickListener mAmazonLoginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.d(TAG, " LOGIN Dialog> authorize..");
            final Context context = getMainActivity().getApplicationContext();

            setAmazonLoginStep(-1);

            try {
                getMainActivity().showProgressDialog(null);

                final AmazonAuthorizationManager authManager = new AmazonAuthorizationManager(context, Bundle.EMPTY);

                // The task is created before authorizing but executed only in onSuccess; an
                // AsyncTask can run only once, so a new click builds a new one.
                final AmazonLoginTask loginTask = new AmazonLoginTask(getMainActivity(), mAmazonLoginTaskListener);

                authManager.authorize(AmazonLoginTask.SCOPE, Bundle.EMPTY, new AuthorizationListener() {
                    @Override
                    public void onCancel(final Bundle cancelBundle) {
                        Logger.d(TAG, " LOGIN Dialog> Authorization cancelled");
                        postErrorMessage(getString(R.string._E009_LOGIN_FAIL));
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        Logger.d(TAG, " LOGIN Dialog> Amazon authorization successed");
                        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AmazonLoginTask.Type.GET_BOTH);
                    }

                    @Override
                    public void onError(AuthError authError) {
                        Logger.d(TAG, " LOGIN Dialog> Amazon error during authorization");
                        postErrorMessage(getString(R.string._E008_LOGIN_FAIL));
                    }
                });
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "LOGIN Dialog> APIKey is incorrect or does not exist or app isnt signed!", e);
                postErrorMessage(getString(R.string._E008_LOGIN_FAIL));
            }
        }
    };

    /**
     * Receives the Amazon account data. Progress messages show their first entry as the login
     * error; a null message array shows null. A successful result replaces mSocialUser with the
     * account's email, name, zip, account id and token, with country "deu" and network type
     * "Amazon", and starts the first social login. A failed result starts nothing further.
     */
    private AmazonLoginTask.LoginTaskListener mAmazonLoginTaskListener = new AmazonLoginTask.LoginTaskListener() {
        @Override
        public void onProgressUpdate(String... msg) {
            final String errMsg = msg == null ? null : msg[0];
            showErrorMessageBox(errMsg);
        }

        @Override
        public void onPostExecute(AmazonLoginTask.Result result) {

            if (result.result) {
                mSocialUser = new ProfileV2Item();
                mSocialUser.setEmailAddres(result.email);
                mSocialUser.setUserDispName(result.name);
                mSocialUser.setFullName(result.name);
                mSocialUser.setZip(result.zipcode);

                mSocialUser.setCtr("deu");
                mSocialUser.setuId(result.account);
                mSocialUser.setSocialAccessToken(result.token);
                mSocialUser.setSocialNetworkType("Amazon");

                final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), mSocialUser, mSrtlLoginTaskListener);
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.LOGIN_SOCIAL_FST);
            }
        }
    };

    /**
     * The one place every SrtlLoginTask result arrives. It does nothing once the fragment is
     * detached. It shows errors when the task reports one, and otherwise chooses the next step
     * from result.type and the response codes.
     */
    private SrtlLoginTask.SrtlLoginTaskListener mSrtlLoginTaskListener = new SrtlLoginTask.SrtlLoginTaskListener() {
        @Override
        public void handleResponses(final SrtlLoginTask.Result result) {
            Logger.i(TAG, " LOGIN Dialog> handleResponses-%s: %b", result.type, result.result);

            if (!isAdded()) {
                return;
            }
            // Network errors show the OK dialog on the UI thread. Other errors go to the common
            // handler, which is called directly. An error ends processing, so no step change
            // follows.
            if (result.error != null) {
                if (result.error instanceof NetworkError) {
                    getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ErrMessageHandler.showNetworkMessageOK(getMainActivity());
                        }
                    });
                } else {
                    ErrMessageHandler.handleCommonError(getMainActivity(), result.error,
                            getMainActivity().getResources());
                }

            } else {
                if (result.type == SrtlLoginTask.Type.CONFIRM_ORDER_FAILED) {

                } else if (result.type == SrtlLoginTask.Type.CONFIRM_ORDER_SUCCESS) {
                    // The backend accepted the order when the result is true and notf_39 or
                    // notf_24 is present. The IAP receipt is then marked FULFILLED, and the
                    // profile update sends mSocialUser, including the newsletter flag from the buy
                    // click. Any other answer shows the purchase error.
                    if (result.result && (SrtlLoginTask.isInResponses(result.responses, "notf_39") || SrtlLoginTask.isInResponses(result.responses, "notf_24"))) {
                        Logger.v(TAG, " LOGIN Dialog> handleResponses: ok! -> aip:notify");
                        PurchasingService.notifyFulfillment(result.receiptId, FulfillmentResult.FULFILLED);

                        final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), mSocialUser, mSrtlLoginTaskListener);
                        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.UPDATE_PROFILE);
                    } else {
                        Logger.w(TAG, " LOGIN Dialog> handleResponses-%s: failed!", result.type);
                        postErrorMessage(getString(R.string._E000_IAP_PURCHASE_FAIL));
                    }

                } else if (result.type == SrtlLoginTask.Type.UPDATE_SUBSCRIPTIONS) {

                    // With notf_39 or notf_24 the backend gave an order id, and the package's ext
                    // product id is bought; onPurchaseResponse handles the answer. With err_56 or
                    // err_57 the login counts as successful without a purchase. Any other answer
                    // goes back to step 1.
                    if (result.result && (SrtlLoginTask.isInResponses(result.responses, "notf_39") || SrtlLoginTask.isInResponses(result.responses, "notf_24"))) {
                        mOrderId = result.orderId;
                        mOrderSku = mPackageItem.getExtProdId();

                        Logger.v(TAG, " LOGIN Dialog> handleResponses: ok -> buy (sku:%s, order:%s)", mOrderSku, mOrderId);

                        final RequestId requestId = PurchasingService.purchase(mOrderSku);
                        Logger.d(TAG, " LOGIN Dialog> handleResponses: requestId: %s", requestId);

                    } else if (SrtlLoginTask.isInResponses(result.responses, "err_56")) {
                        Logger.v(TAG, " LOGIN Dialog> handleResponses: Already subscribed to this package");
                        handleSuccessfulLogin(mSrtlProfile);

                    } else if (SrtlLoginTask.isInResponses(result.responses, "err_57")) {

                        Logger.v(TAG, " LOGIN Dialog> handleResponses: A Subscription for this package is pending");
                        handleSuccessfulLogin(mSrtlProfile);

                    } else {
                        Logger.v(TAG, " LOGIN Dialog> handleResponses-%s: UNKNOW response", result.type);

                        setAmazonLoginStep(1);
                    }

                } else if (result.type == SrtlLoginTask.Type.CHECK_SUBSCRIPTION) {
                    // Stored before the null check, so a later buy click or product answer sees
                    // the latest package even when it is null.
                    mPackageItem = result.packitem;

                    if (result.packitem == null) {
                        Logger.i(TAG, " LOGIN Dialog> handleResponses-%s: no package!", result.type);
                        postErrorMessage(getString(R.string._E001_IAP_FAIL));

                    } else if (result.packitem.isSubsState("active")) {
                        Logger.i(TAG, " LOGIN Dialog> handleResponses-%s: subscribe -> handleSuccessfulLogin", result.type);
                        handleSuccessfulLogin(mSrtlProfile);

                    } else if (result.packitem.isSubsState("pending")) {
                        mOrderId = mPackageItem.getOrderId();

                        final HashSet<Receipt> receiptSet = mReceiptMap
                                .get(mSocialUser.getuId());

                        final Set<String> extProdIds = mPackageItem.getExtProdIds();

                        Logger.v(TAG, " LOGIN Dialog> handleResponses-%s: pending -> getProductData(%s)", result.type, extProdIds);

                        if (receiptSet != null && !receiptSet.isEmpty()) {
                            for (Receipt receipt : receiptSet) {
                                for (String extProdId : extProdIds) {

                                    if (extProdId.equals(receipt.getSku())) {
                                        Logger.i(TAG, " LOGIN Dialog> handleResponses-%s: %s", result.type, receipt.toJSON());
                                        if (receipt.isCanceled()) {
                                            Logger.i(TAG, " LOGIN Dialog> handleResponses-%s: notifyFulfillment", result.type);
                                            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
                                        } else {
                                            Logger.i(TAG, " LOGIN Dialog> handleResponses-%s: confirmOrder", result.type);
                                            // Already purchased, but the first confirm order was not sent

                                            final SrtlLoginTask.Order order = new SrtlLoginTask.Order();
                                            order.userData = mAmazonIapUserData;
                                            order.receipt = receipt;

                                            mOrderSku = extProdId;

                                            final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), order, mSrtlLoginTaskListener);
                                            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.CONFIRM_ORDER_SUCCESS);

                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        // No usable receipt was found, so the purchase is started again for the
                        // package's product id when an order id exists, and the purchase panel is
                        // shown. Without an order id the purchase error is shown.
                        if (mOrderId != null) {
                            mOrderSku = mPackageItem.getExtProdId();

                            PurchasingService.purchase(mOrderSku);
                            setAmazonLoginStep(2);

                            Logger.v(TAG, " LOGIN Dialog> handleResponses: false pending -> purchase (sku:%s, order:%s)", mOrderSku, mOrderId);

                        } else {
                            Logger.e(TAG, " LOGIN Dialog> handleResponses: false pending - mOrderId is NULL!");
                            postErrorMessage(getString(R.string._E000_IAP_PURCHASE_FAIL));
                        }

                    } else {
                        // The package is neither active nor pending, so product data is requested
                        // for its ids and the purchase panel is shown. The answer in
                        // onProductDataResponse decides whether the buy button can be enabled. A
                        // package without ids shows the purchase error.
                        final Set<String> extProdIds = mPackageItem.getExtProdIds();
                        Logger.v(TAG, " LOGIN Dialog> handleResponses-%s: not subscribe -> getProductData(%s)", result.type, extProdIds);
                        if (extProdIds != null && !extProdIds.isEmpty()) {
                            PurchasingService.getProductData(extProdIds);
                            setAmazonLoginStep(2);
                        } else {
                            postErrorMessage(getString(R.string._E000_IAP_PURCHASE_FAIL));
                        }

                    }
                } else if (result.type == SrtlLoginTask.Type.UPDATE_PROFILE) {
                    // notf_25 is the only answer that finishes the login after a profile update;
                    // anything else goes back to step 1.
                    if (result.result && SrtlLoginTask.isInResponses(result.responses, "notf_25")) {
                        Logger.i(TAG, " LOGIN Dialog> handleResponses-%s: updated -> handleSuccessfulLogin", result.type);
                        handleSuccessfulLogin(mSrtlProfile);

                    } else {
                        Logger.w(TAG, " LOGIN Dialog> handleResponses-%s: UNKNOW response", result.type);
                        setAmazonLoginStep(1);
                    }

                } else if (result.type == SrtlLoginTask.Type.REGISTER_SOCIAL) {
                    // notf_28 starts the second social login with the same account data and moves
                    // to step 2. err_4 shows E010. Any other code, or a false result, goes back to
                    // step 1.
                    boolean loginResult = false;
                    if (result.result) {
                        if (SrtlLoginTask.isInResponses(result.responses, "notf_28")) {
                            Logger.i(TAG, " LOGIN Dialog> handleResponses-%s: registered -> login again", result.type);
                            final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), mSocialUser, mSrtlLoginTaskListener);
                            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.LOGIN_SOCIAL_SND);
                            loginResult = true;
                        } else if (SrtlLoginTask.isInResponses(result.responses, "err_4")) {
                            Logger.v(TAG, " LOGIN Dialog> handleResponses-%s: response 'err_4'", result.type);
                            postErrorMessage(getString(R.string._E010_LOGIN_FAIL));
                        } else {
                            Logger.v(TAG, " LOGIN Dialog> handleResponses-%s: UNKNOW response", result.type);
                        }
                    }
                    setAmazonLoginStep(loginResult ? 2 : 1);

                } else if (result.type == SrtlLoginTask.Type.LOGIN_SOCIAL_FST) {
                    // loginResult starts from the task's result and ends as the step shown: 2 if
                    // true, 1 if false. The branches that start CHECK_SUBSCRIPTION return early so
                    // the panel stays as it is until that answer.
                    boolean loginResult = result.result;
                    if (result.result) {
                        final boolean sameUser = isSameUser();

                        final boolean notf2 = SrtlLoginTask.isInResponses(result.responses, "notf_2");
                        final boolean notf71 = SrtlLoginTask.isInResponses(result.responses, "notf_71");

                        // notf_2 without notf_71 finishes the login with the profile sent back.
                        // loginResult stays true, so step 2 is shown afterwards.
                        if (notf2 && !notf71) {
                            handleSuccessfulLogin(result.profileResponse.getProfile());

                        } else {
                            if (!sameUser) {
                                Logger.w(TAG, " LOGIN Dialog> handleResponses-%s: diferent user!", result.type);
                                postErrorMessage(getString(R.string._E000_LOGIN_USER_CHANGED));
                                return;

                            } else if (notf2 && notf71) {
                                mSrtlProfile = result.profileResponse.getProfile();
                                final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), mSrtlProfile, mSrtlLoginTaskListener);
                                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.CHECK_SUBSCRIPTION);
                                return;

                            } else if (SrtlLoginTask.isInResponses(result.responses, "err_96")) {
                                final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), mSocialUser, mSrtlLoginTaskListener);
                                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.REGISTER_SOCIAL);

                            } else if (SrtlLoginTask.isInResponses(true, result.responses, "err_")) {
                                Logger.v(TAG, " LOGIN Dialog> handleResponses-%s: response 'err_'", result.type);
                                loginResult = false;
                            } else {
                                Logger.v(TAG, " LOGIN Dialog> handleResponses-%s: UNKNOW response", result.type);
                                loginResult = false;
                            }
                        }
                    }

                    setAmazonLoginStep(loginResult ? 2 : 1);

                } else if (result.type == SrtlLoginTask.Type.LOGIN_SOCIAL_SND) {
                    // A successful second social login with notf_2 keeps the profile and checks
                    // the subscription, returning early. Any other answer, or a false result, goes
                    // back to step 1.
                    boolean loginResult = result.result;
                    if (result.result) {
                        if (SrtlLoginTask.isInResponses(result.responses, "notf_2")) {
                            Logger.i(TAG, " LOGIN Dialog> handleResponses-%s: logged -> getAssetSC", result.type);
                            mSrtlProfile = result.profileResponse.getProfile();

                            final SrtlLoginTask loginTask = new SrtlLoginTask(getMainActivity(), mSrtlProfile, mSrtlLoginTaskListener);
                            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SrtlLoginTask.Type.CHECK_SUBSCRIPTION);

                            return;
                        } else {
                            Logger.v(TAG, " LOGIN Dialog> handleResponses-%s: UNKNOW response", result.type);
                            loginResult = false;
                        }
                    }
                    setAmazonLoginStep(loginResult ? 2 : 1);

                } else if (result.type == SrtlLoginTask.Type.LOGIN) {
                    // Each response code is checked on its own, so one answer can trigger several
                    // of the actions below. A false result or a null list shows nothing here.
                    if (result.result && result.responses != null) {
                        for (ResponseItem respItem : result.responses) {
                            final String responseCode = respItem.getCode();
                            Logger.d(TAG, " LOGIN Dialog> LOGIN: %s", responseCode);

                            // notf_71 clears the session data, shows E070 and marks both fields
                            // red.
                            if (responseCode.equals("notf_71")) {
                                PlayoutSdk.getSrtlInterface().clearSessionData();
                                showErrorMessageBox(getMainActivity()
                                        .getResources().getString(
                                                R.string._E070_LOGIN_FAIL));

                                makeEditTextRedOrNot(getMainActivity()
                                        .getResources(), editEmail, true);
                                makeEditTextRedOrNot(getMainActivity()
                                        .getResources(), editPw, true);
                            }

                            // notf_73 clears the session data and opens a dismiss-only dialog.
                            if (responseCode.equals("notf_73")) {
                                PlayoutSdk.getSrtlInterface().clearSessionData();

                                NotificationManager
                                        .openSimpleDialogOK2Action(
                                                getString(R.string._E109_MBOX_TITL),
                                                getString(R.string._E109_MBOX_MSG),
                                                R.drawable.ico_new,
                                                getString(R.string._E109_MBOX_BTN1),
                                                NotificationManager.ButtonAction.DISMISS);
                            }
                            // The whole list is searched for notf_71 and notf_73, not just the
                            // codes already visited. Those codes clear the session, so success
                            // must not depend on the order in which the codes arrive.
                            if (responseCode.equals("notf_2")) {
                                if (!containsResponse("notf_71",
                                        result.responses)
                                        && !containsResponse("notf_73",
                                        result.responses)) {

                                    handleSuccessfulLogin(result.profileResponse.getProfile());

                                }
                            }

                            if (responseCode.equals("notf_5")) {
                            }

                            if (responseCode.equals("notf_32")) {
                            }

                            if (responseCode
                                    .equals("notf_59")) {

                            }

                            // err_1 and err_33 share one message and mark both fields red.
                            if (responseCode.equals("err_1")
                                    || responseCode.equals("err_33")) {

                                showErrorMessageBox(getString(R.string._E000_LOGIN_FAIL));
                                makeEditTextRedOrNot(getMainActivity()
                                        .getResources(), editEmail, true);
                                makeEditTextRedOrNot(getMainActivity()
                                        .getResources(), editPw, true);
                            }

                            // err_16 only opens a dismiss-only dialog; the fields keep their
                            // current borders.
                            if (responseCode.equals("err_16")) {
                                NotificationManager
                                        .openSimpleDialogOK2Action(
                                                getString(R.string._E045_MBOX_TITL),
                                                getString(R.string._E045_MBOX_MSG),
                                                R.drawable.ico_new,
                                                getString(R.string._E045_MBOX_BTN1),
                                                NotificationManager.ButtonAction.DISMISS);
                            }

                            if (responseCode.equals("err_73")) {

                            }
                        }
                    }
                } else {
                    Logger.e(TAG, " LOGIN Dialog> handleResponses- UNKNOWN");
                }
            }
        }
    };

    /**
     * Shortcut for a red border; passing false gives the gray border, not the previous color.
     */
    public static void makeEditTextRedOrNot(Resources res, EditText edit,
                                            boolean on) {
        makeEditTextColoredOrNot(res, edit, R.drawable.edittext_border_red, on);
    }

    public static void makeEditTextBlueOrNot(Resources res, EditText edit,
                                             boolean on) {
        makeEditTextColoredOrNot(res, edit, R.drawable.edittext_border_blue,
                on);
    }

    /**
     * true applies the given border drawable and false always applies the gray one, so turning off
     * blue also clears a red border. View.setBackground exists from API 16, and older versions
     * fall back to setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    public static void makeEditTextColoredOrNot(Resources res, EditText edit,
                                                int edittextBorderDrawable, boolean on) {
        if (on) {
            if (Build.VERSION.SDK_INT >= 16) {
                edit.setBackground(res.getDrawable(edittextBorderDrawable));
            } else {
                edit.setBackgroundDrawable(res
                        .getDrawable(edittextBorderDrawable));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                edit.setBackground(res
                        .getDrawable(R.drawable.edittext_border_gray));
            } else {
                edit.setBackgroundDrawable(res
                        .getDrawable(R.drawable.edittext_border_gray));
            }
        }
    }

    /**
     * A ClickableSpan that keeps the link color set by the parent class but removes the underline.
     * Its own onClick only logs, so each link overrides it.
     */
    class NoUnderlineClickableSpan extends ClickableSpan {

        @Override
        public void onClick(View view) {
            Logger.d(TAG, "SPAN clicked");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Ignores which box changed and recounts the buy button state from all boxes.
     */
    private class AmazonCheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            processIaBAbility();
        }
    }

    /**
     * Built in onStart, registered with MainActivity in onResume and unregistered in onPause.
     */
    private MainActivity.KeyboardVisiblityListener keyboardVisiblityListener;

    /**
     * Creates a keyboard listener on the activity's root layout; both callbacks only log. Each
     * call replaces the previous instance, so it must run before onResume registers the field.
     */
    public void createKeyboardVisibilityListener() {
        ViewGroup rootLayout = this.getMainActivity().getMLayout();

        ViewGroup group = (ViewGroup) this.getMainActivity().findViewById(R.id.fixed_footer_container);

        keyboardVisiblityListener = new MainActivity.KeyboardVisiblityListener(rootLayout, getMainActivity()) {
            @Override
            protected void onShowKeyboard(int keyboardHeight) {
                Logger.log("KeyboardVisiblityListener", "onShowKeyboard");

            }

            @Override
            protected void onHideKeyboard() {
                Logger.log("KeyboardVisiblityListener", "onHideKeyboard");
            }

        };

    }
}
