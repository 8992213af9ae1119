package de.welribex.vod.uiHelpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.siemens.playoutsdk.PlayoutSdk;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;

/**
 * Helper for creating the footer. Footers vary a bit depending on user profile, but have a lot of code
 * and IDS that are the same.
 */
public class Footer {

    public static final String TAG = "Footer";

    public static final int TYPE_PARENT = 0;
    public static final int TYPE_CHILD = 1;
    public static final int TYPE_SMALL_CHILD = 2;
    public static final int TYPE_CHILD_OFFLINE = 3;
    public static final int TYPE_START_PAGE = 4;
    public static final int TYPE_CONNECTION_ERROR = 5;

    /**
     * Shared across all footers. A link whose resolved URL equals this value is drawn selected; it
     * is set through setActiveView.
     */
    public static String URL_CURRENT;
    /**
     * Type of the footer that was added last, recorded even if inflating it failed.
     */
    public static int TYPE_CURRENT;

    public static View getFooterView(final MainActivity context, ViewGroup rootView, int footerType) {
        View footer = null;
        // An unknown type leaves footer null; the link setup below skips a null footer, so null is
        // returned.
        switch (footerType) {
            case TYPE_PARENT:
                footer = context.getLayoutInflater().inflate(R.layout.footer_parent, rootView, false);
                RelativeLayout barLayout = (RelativeLayout) footer.findViewById(R.id.realtive_layout_footer_parent);
                if (barLayout != null) {
                    barLayout.setBackgroundColor(context.getResources().getColor(R.color.libsrtl_footer_parent_bg_color));
                }
                break;
            case TYPE_CHILD:
                footer = context.getLayoutInflater().inflate(R.layout.footer_child, rootView, false);
                break;
            case TYPE_SMALL_CHILD:
                footer = context.getLayoutInflater().inflate(R.layout.footer_small_child, rootView, false);
                break;
            case TYPE_CHILD_OFFLINE:
                footer = context.getLayoutInflater().inflate(R.layout.footer_child_offline, rootView, false);
                break;
            case TYPE_START_PAGE:
                footer = context.getLayoutInflater().inflate(R.layout.footer_start_page, rootView, false);
                break;
            case TYPE_CONNECTION_ERROR:
                footer = context.getLayoutInflater().inflate(R.layout.footer_connection_error, rootView, false);
                break;
            default:
                break;
        }

        // Each layout holds only some of these ids, and ids it does not have are skipped.
        setupFooterLink(context, footer, R.id.footer_faq, R.string.footer_faq_url, false);
        setupFooterLink(context, footer, R.id.footer_impressum, R.string.footer_impressum_url, false);
        setupFooterLink(context, footer, R.id.footer_agb, R.string.footer_agb_url, false);
        setupFooterLink(context, footer, R.id.footer_contact, R.string.footer_kontakt_url, false);

        // these links open in the embedded web view
        setupFooterLink(context, footer, R.id.footer_impressum_embed, R.string.footer_impressum_embed_url, true);
        setupFooterLink(context, footer, R.id.footer_datenschutz_embed, R.string.footer_datenschutz_embed_url, true);
        return footer;
    }

    /**
     * Setup a link click handler.
     * @param footer         The footer view
     * @param elementId      The id of the view that needs to be clicked
     * @param urlId          String-Resource ID of the url
     * @param openWebView    Whether we should use the embedded web view or the external browser
     */
    private static void setupFooterLink(final MainActivity context, View footer, int elementId, int urlId, final boolean openWebView) {
        if (footer != null) {
            View view = footer.findViewById(elementId);
            if (view != null) {
                final String url = context.getString(urlId);
                // The resolved URL is only used for the selected state; the click handler passes
                // the unresolved url to openWebLink.
                String finalUrl = context.getNavigationManager().getFinalWebLink(url);
                view.setSelected(URL_CURRENT != null && URL_CURRENT.equals(finalUrl));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.getNavigationManager().openWebLink(url, openWebView);
                    }
                });
            }
        }
    }

    /**
     * Picks the footer type from the current profile (parent, school child, pre-school child),
     * or from the login/offline state when no profile is selected, and adds the footer view.
     * The start page footer goes into the fixed container, all others into the floating one.
     */
    public static void addFooterView(final MainActivity context, ViewGroup floatingFooterContainer, ViewGroup fixedFooterContainer) {
        int footerType = -1;
        boolean isFixedFooter = false;
        // A selected profile takes precedence over login and offline state. A profile that matches
        // none of the three roles leaves footerType at -1, and then no footer is added.
        if (PlayoutSdk.getSrtlInterface().getSelectedProfile() != null) {
            if (FragmentNavigationManager.isCurrentUserParent()) {
                footerType = TYPE_PARENT;
            } else if (FragmentNavigationManager.isCurrentUserSchoolChild()) {
                footerType = TYPE_CHILD;
            } else if (FragmentNavigationManager.isCurrentUserPreSchoolChild()) {
                footerType = TYPE_SMALL_CHILD;
            }
        } else if (!PlayoutSdk.getSrtlInterface().isLoggedIn() && !MainActivity.isOfflineMode()) {
            footerType = TYPE_START_PAGE;
            isFixedFooter = true;
        } else {
            footerType = TYPE_CHILD_OFFLINE;
        }
        ViewGroup footerContainer = isFixedFooter ? fixedFooterContainer : floatingFooterContainer;
        // Nothing is added when the container chosen for this type is null.
        if (footerType >= 0 && footerContainer != null) {
            addFooterView(context, footerContainer, footerType);
        }
    }

    public static void addFooterView(final MainActivity context, ViewGroup rootView, int footerType) {
        View view  = getFooterView(context,rootView, footerType);
        TYPE_CURRENT = footerType;
        if (view != null) {
            rootView.addView(view);
        }
    }

    public static void replaceFooterView(MainActivity context, ViewGroup floatingFooterContainer, ViewGroup fixedFooterContainer) {
        // Both containers are cleared before adding, so at most one footer exists even when the
        // type moves between the fixed and the floating container.
        if (floatingFooterContainer != null && floatingFooterContainer.getChildCount() > 0) {
            floatingFooterContainer.removeAllViews();
        }
        if (fixedFooterContainer != null && fixedFooterContainer.getChildCount() > 0) {
            fixedFooterContainer.removeAllViews();
        }
        addFooterView(context, floatingFooterContainer, fixedFooterContainer);
    }

    public static void setActiveView(String url) {
        URL_CURRENT = url;
    }
}
