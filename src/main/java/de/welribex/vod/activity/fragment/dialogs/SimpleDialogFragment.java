/*
 * Builds a generic message dialog from its arguments bundle. The bundle holds a heading, message
 * text that can be linkified, an optional checkbox label and up to two button labels, plus
 * optional listeners and actions. onCreate reads these into fields. After the base class has built
 * mMyView, onCreateView fills in the texts and wires the buttons. If a SimpleDialogListener was
 * passed, both buttons report to it; otherwise each button runs the
 * NotificationManager.ButtonAction given for its side. On dismissal the DismissAction decides what
 * follows, and then the OnDismissListener, if any, is told.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.managers.NotificationManager;

public class SimpleDialogFragment extends BaseDialogFragment {
	
	/**
	 * Argument keys are short codes; callers put values under these keys into the bundle passed to
	 * newInstance.
	 */
	public static final String KEY_CHECKBOX_TEXT = "cht";
	
    private static final String TAG = "SimpleDialogFragment";
    public static final String CLICK_LISTENER_KEY = "cll";
    public static final String KEY_LINKIFY = "lin";
    public static final String KEY_DISMISS_ACTION = "dia";
    public static final String KEY_LEFT_BUTTON_ACTION = "lba";
    public static final String KEY_RIGHT_BUTTON_ACTION = "rba";
    public static final String KEY_RESPONSE_INFO = "rei";
    public static final String KEY_WEBVIEW_URI = "weu";
    public static final String KEY_DISMISS_LISTENER = "kdl";
    public static final String POSITIVE_BUTTON_TEXT_KEY = "pbt";
    public static final String NEGATIVE_BUTTON_TEXT_KEY = "nbt";

    public static final String HEADING_TEXT_KEY = "het";
    public static final String MESSAGE_TEXT_KEY = "met";
    public static final String LAYOUT_RES_KEY = "lar";
    public static final String ICON_ID_KEY = "ici";

    private String mTitle;
    private String mMessageText;
    private String mPosButtonText;
    private String mNegButtonText;
    private String mCheckBoxText;
    
    private boolean mIsLinkify = false;


    private SimpleDialogListener mClickListener;

    /**
     * Read once in onCreate; onDismiss replaces a null value with DO_NOTHING.
     */
    private NotificationManager.DismissAction mDismissAction;

    private OnDismissListener mOnDismissListener;
    private NotificationManager.ButtonAction mLeftAction;
    private NotificationManager.ButtonAction mRightAction;
    protected View mMyView;

    /**
     * The layout, icon and heading are read from args itself and handed to fillArguments together
     * with that same bundle, which then becomes the fragment's arguments.
     */
    public static SimpleDialogFragment newInstance(MainActivity activity, Bundle args) {

        SimpleDialogFragment f = new SimpleDialogFragment();

        fillArguments(args, args.getInt(LAYOUT_RES_KEY), args.getInt(ICON_ID_KEY), args.getString(HEADING_TEXT_KEY));

        f.setArguments(args);

        return f;
    }

    public static interface OnDismissListener {
        /**
         * Called after a dialog is dismissed.
         */
        public void onDialogDismiss(DialogFragment dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(toString(), "onCreate");

        Bundle args = getArguments();
        // The title is read from the "dialog_title" key rather than HEADING_TEXT_KEY, and this
        // class uses it only in toString().
        mTitle = args.getString("dialog_title");
        mMessageText = args.getString(MESSAGE_TEXT_KEY);
        mPosButtonText = args.getString(POSITIVE_BUTTON_TEXT_KEY);
        mNegButtonText = args.getString(NEGATIVE_BUTTON_TEXT_KEY);
        
        // Listeners and actions are optional Serializable entries. When one is absent its field
        // stays null, and the fallbacks in setOnClickListener, setButtonAction and onDismiss
        // apply. A listener object passed here must also be Serializable to travel in the bundle.
        if(args.getSerializable(CLICK_LISTENER_KEY) != null) {
            mClickListener = (SimpleDialogListener) args.getSerializable(CLICK_LISTENER_KEY);
        }

        if(args.getSerializable(KEY_DISMISS_LISTENER) != null) {
            mOnDismissListener = (OnDismissListener) args.getSerializable(KEY_DISMISS_LISTENER);
        }

        if(args.getSerializable(KEY_LEFT_BUTTON_ACTION) != null) {
            mLeftAction = (NotificationManager.ButtonAction) args.getSerializable(KEY_LEFT_BUTTON_ACTION);
        }
        if(args.getSerializable(KEY_RIGHT_BUTTON_ACTION) != null) {
            mRightAction = (NotificationManager.ButtonAction) args.getSerializable(KEY_RIGHT_BUTTON_ACTION);
        }
        if(args.getSerializable(KEY_DISMISS_ACTION) != null) {
            mDismissAction = (NotificationManager.DismissAction) args.getSerializable(KEY_DISMISS_ACTION);
        }
        
        mCheckBoxText = args.getString(KEY_CHECKBOX_TEXT);
        // getBoolean yields false when the key is missing, so linkifying is off by default.
        mIsLinkify = args.getBoolean(KEY_LINKIFY);

    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	Log.d(toString(), "on Create VIEW");
    	
    	// The base class builds the view, and every setter below looks up its widgets in mMyView,
    	// so this call must come first.
    	mMyView = super.onCreateView(inflater, container, savedInstanceState);
    	
    	setMessage();
    	setCheckboxMessage();
        setPositiveButtonText();
        setNegativeButtonText();
        
        // Wired last, so a DO_NOTHING button action hides a button even when a label was set for
        // it.
        setOnClickListener();
		
		return mMyView;
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
    	// Before the base save runs, the listener and action entries in the inherited mBundle are
    	// replaced with null, so nothing the base saves from that bundle holds callback or action
    	// objects.
    	mBundle.putSerializable(KEY_LEFT_BUTTON_ACTION, null);
    	mBundle.putSerializable(KEY_RIGHT_BUTTON_ACTION, null);
        mBundle.putSerializable(KEY_DISMISS_ACTION, null);
        mBundle.putSerializable(CLICK_LISTENER_KEY, null);
        mBundle.putSerializable(KEY_DISMISS_LISTENER, null);
        super.onSaveInstanceState(outState);
    }
			
	private void setOnClickListener() {
        // A click listener takes precedence: both buttons report to it and the left and right
        // actions are ignored. Otherwise the positive button runs mRightAction and the negative
        // button runs mLeftAction.
        if(mClickListener != null) {
			TextView btn = (TextView) mMyView.findViewById(R.id.positive_button);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            mClickListener.onDialogPositiveClick(SimpleDialogFragment.this);
				}
			});
			
			TextView btn1 = (TextView) mMyView.findViewById(R.id.negative_button);
			btn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            mClickListener.onDialogNegativeClick(SimpleDialogFragment.this);
				}
			});
        } else {
			TextView btn = (TextView) mMyView.findViewById(R.id.positive_button);
			setButtonAction(btn, mRightAction);
			TextView btn1 = (TextView) mMyView.findViewById(R.id.negative_button);
			setButtonAction(btn1, mLeftAction);
        }
	}
	
	
    private void setMessage() {
		TextView tv = (TextView) mMyView.findViewById(R.id.message_text);
    	tv.setText(mMessageText);
    	
    	// Only web URLs become links, and only when KEY_LINKIFY was true.
    	if(mIsLinkify)
    		Linkify.addLinks(tv, Linkify.WEB_URLS);
    }
	
    private void setCheckboxMessage() {
		CheckBox tv = (CheckBox) mMyView.findViewById(R.id.checkbox);
    	// A null or empty label removes the checkbox with GONE, so it takes no space. Empty button
    	// labels below use INVISIBLE instead, which keeps the button's space in the layout.
    	if(mCheckBoxText != null && mCheckBoxText.length() > 0)
    		tv.setText(mCheckBoxText);
    	else {
    		tv.setVisibility(View.GONE);
    	}
    }

    private void setPositiveButtonText() {
    	Logger.log(TAG, "setPositiveButtonText = " + mPosButtonText);
        TextView btn = (TextView) mMyView.findViewById(R.id.positive_button);
        btn.setText(mPosButtonText);
        // The text is set before the check; a null or empty label leaves the button invisible.
        if(mPosButtonText == null || mPosButtonText.length() == 0) {
            btn.setVisibility(View.INVISIBLE);
        }
    }

    private void setNegativeButtonText() {
    	Logger.log(TAG, "setNegativeButtonText = " + mNegButtonText);
    	
    	TextView btn = (TextView) mMyView.findViewById(R.id.negative_button);
        btn.setText(mNegButtonText);
        if(mNegButtonText == null || mNegButtonText.length() == 0) {
            btn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String toString() {
        // Used as the log tag in onCreate and onCreateView, so those log lines include the title
        // and message.
        return TAG  + ", " + mTitle + ", " + mMessageText;
    }

    /**
     * The callback interface.
     */
    public interface SimpleDialogListener {
        /**
         * Called when positive button is clicked
         * @param dialog A reference to the dialog fragment.
         */
        public void onDialogPositiveClick(DialogFragment dialog);
        /**
         * Called when negative button is clicked
         * @param dialog A reference to the dialog fragment.
         */
        public void onDialogNegativeClick(DialogFragment dialog);
    }



    @Override
    protected boolean shouldFinishActivityFromSplash() {
        // An OPEN_LOGIN dismiss action turns this off whatever the base returns.
        return super.shouldFinishActivityFromSplash() && mDismissAction != NotificationManager.DismissAction.OPEN_LOGIN;
    }

    private void dismissNotification() {
        Logger.v(TAG, "dismissNotification");
        if(getDialog() != null) {
            CheckBox c = (CheckBox) getDialog().findViewById(R.id.checkbox);
        }
        // Exceptions from dismiss() are swallowed; the stack trace is printed only when
        // Logger.LOGGING is set.
        try {
            this.dismiss();
        } catch (Exception e) {
            if(Logger.LOGGING)
                e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // A missing action is treated as DO_NOTHING, so the switch never receives null.
        if(mDismissAction == null) {
            mDismissAction = NotificationManager.DismissAction.DO_NOTHING;
        }
        MainActivity mActivity = (MainActivity)getActivity();
        switch(mDismissAction) {
        case OPEN_LOGIN:
            // The session id is set to a fixed string before the login dialog opens.
            PlayoutSdk.getSrtlInterface().setSessionId("no_session_id_assigned");
            mActivity.getNavigationManager().openLoginDialog();
            break;
        case FINISH_ACTIVITY:
            getActivity().finish();
            break;
        case RESTORE_SESSION:
            // Both the activity and its navigation manager are checked for null before the main
            // activity is reinitialised.
            if((mActivity != null) && (mActivity.getNavigationManager() != null)) {
                mActivity.getNavigationManager().initMainActivity();
            }
            break;
        default:
            break;
        }
        // The dismiss action runs before the base dismissal handling, and the OnDismissListener is
        // notified only after both.
        super.onDismiss(dialog);

        if(mOnDismissListener != null) {
            mOnDismissListener.onDialogDismiss(this);
        }
    }

    private void setButtonAction(TextView b, NotificationManager.ButtonAction action) {
        // A null action becomes DO_NOTHING. DO_NOTHING has no case of its own, so it falls to
        // default, which makes the button unclickable, and the check at the end then hides it.
        if(action == null) {
            action = NotificationManager.ButtonAction.DO_NOTHING;
        }
        switch(action) {
        case OPEN_HOMEPAGE:
            // Navigating handlers dismiss the dialog first, then call the navigation manager of
            // the hosting MainActivity.
            View.OnClickListener l = new View.OnClickListener() {
               @SuppressLint("NewApi")
               @Override
               public void onClick(View v) {
                  dismissNotification();
                  ((MainActivity)getActivity()).getNavigationManager().openHomePage();
               }
            };
            b.setOnClickListener(l);
            break;
        case OPEN_LOGIN:
            l = new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    dismissNotification();
                    ((MainActivity)getActivity()).getNavigationManager().openLoginDialog();
                }
            };
            b.setOnClickListener(l);
            break;
        case OPEN_APP_STORE:
            l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens one of two store links built from the application's package name,
                    // chosen by the device check. On the second path, if no activity handles the
                    // market: URI, the same page is opened as a web URL instead. Either way, the
                    // dialog is then dismissed and the activity finished.
                    if (getMainActivity().isAmazonDevice()) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + getActivity().getApplicationContext().getPackageName())));

                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName())));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName())));
                        }
                    }

                    dismissNotification();
                    getActivity().finish();
                }
            };
            b.setOnClickListener(l);
            break;
        case ADD_DEVICE:
            l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            b.setOnClickListener(l);
            break;
        case OPEN_DEVICE_MANAGEMENT:
            l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            b.setOnClickListener(l);
            break;
        case DISMISS_AND_FINISH:
            l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dismissNotification();
                   // Unlike DISMISS, this also finishes the hosting activity after the dialog is
                   // dismissed.
                   getActivity().finish();
                }
            };
            b.setOnClickListener(l);
            break;
        case DISMISS:
            l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.v(TAG, "Dismiss clicked");
                    dismissNotification();
                }
            };
            b.setOnClickListener(l);
            break;
        case DISMISS_AND_CLOSE_TOP_FRAGMENT:
            l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Dismisses first, then closes the fragment on top of the navigation manager's
                   // stack.
                   dismissNotification();
                   ((MainActivity)getActivity()).getNavigationManager().closeFragmentOnTopOfStack();
                }
            };
            b.setOnClickListener(l);
            break;
        case UNREGISTER:
            l = new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                }
            };
            b.setOnClickListener(l);
            break;
        case UNREGISTER_IMMEDIATELY:
            l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            b.setOnClickListener(l);
            break;
        default:
            b.setClickable(false);
            break;
        }
        // Example: a positive label "OK" with mRightAction null reaches this point as DO_NOTHING,
        // so the button is left INVISIBLE and the visibility set by setPositiveButtonText is
        // overridden.
        if(action == NotificationManager.ButtonAction.DO_NOTHING) {
            b.setVisibility(View.INVISIBLE);
        }
    }

	@Override
	public String getDialogTag() {
		return TAG;
	}

	@Override
	public void onDataUpdated() {
	}
}
