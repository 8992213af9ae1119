package com.siemens.components.ui.extensions;

import android.widget.TextView;

import com.siemens.components.ui.helpers.XMLHelper;

/**
 * An extension which provides translation facilities to an element.
 * <p>
 * Uses the {@link com.siemens.components.ui.helpers.XMLHelper} to translate the displayed strings.
 */
public class TranslatableExtension {

    private ViewCallbacks viewCallbacks;
    /**
     * Set only by setTextWithoutTranslating and never cleared, so after that call later setText
     * and init calls skip translation permanently.
     */
    private boolean disableTranslations;

    /**
     * Creates a new TranslatableExtension which accesses member data of the implementing instance
     * and translates the text currently shown.
     *
     * @param viewCallbacks an interface with one or more references to the associated view or receiver class
     */
    public TranslatableExtension(ViewCallbacks viewCallbacks) {
        this.viewCallbacks = viewCallbacks;

        // Runs during construction, so the callbacks must already be able to return the view's
        // text.
        init();
    }

    /**
     * Translates the text currently applied to the extended view.
     */
    public void init() {
        // In edit mode the view is drawn with its untranslated text.
        if (!(disableTranslations || viewCallbacks.isInEditMode())) {
            // getTextSuper reads the raw text, without the direction mark stripping done by
            // getText.
            CharSequence source = viewCallbacks.getTextSuper();
            CharSequence translated = viewCallbacks.getXMLHelper().translateString(source);

            // Only update if there's a delta.
            if (source != translated) {
                viewCallbacks.setTextSuper(translated);
            }
        }
    }


    /**
     * Gets the text of the receiver.
     * <p>
     * Note that this has the left-to-right and right-to-left markers stripped.
     *
     * @return the text attached to the view, with any text direction markers removed from it
     */
    public CharSequence getText() {
        // Remove the left-to-right mark and right-to-left mark.
        return viewCallbacks.getTextSuper().toString().replaceAll("\u200E|\u200F", "");
    }

    /**
     * Sets the text of the receiver, translating it via the XMLHelper unless translations
     * have been disabled.
     *
     * @param text   the text to set in the view
     * @param option the associated buffer type
     */
    public void setText(CharSequence text, TextView.BufferType option) {
        // A null text becomes empty only when no translation runs; otherwise the original null is
        // what gets passed to translateString.
        CharSequence value = text == null ? "" : text;

        // Only select translated text if this capability has been enabled.
        if (!disableTranslations && viewCallbacks.getXMLHelper() != null) {
            value = viewCallbacks.getXMLHelper().translateString(text);
        }

        viewCallbacks.setTextSuper(value, option);
    }

    /**
     * Sets the text of this receiver without applying translations. Subsequent calls to
     * {@link #setText(CharSequence, android.widget.TextView.BufferType)} will not be translated either.
     * <p>
     * Note that unlike {@link #setText(CharSequence, android.widget.TextView.BufferType)}, the buffer
     * option is not supplied.
     *
     * @param value the text of this receiver
     */
    public void setTextWithoutTranslating(CharSequence value) {
        // The flag is set before the text is applied and stays set for the lifetime of the
        // extension.
        disableTranslations = true;
        viewCallbacks.setTextSuper(value);
    }

    /**
     * Defines the overrides of the extension's accessors and mutators.
     * These must be provided as methods in the class.
     */
    public interface ViewOverrides {

        /**
         * Gets the text of the receiver.
         * <p>
         * Note that this has the left-to-right and right-to-left markers stripped.
         *
         * @return the text attached to the view, with any text direction markers removed from it
         */
        CharSequence getText();

        /**
         * @param text the character sequence to apply in translated form to a view
         * @param type the particular type of buffer used for storage
         */
        void setText(CharSequence text, TextView.BufferType type);

        void setTextWithoutTranslating(CharSequence value);
    }

    /**
     * The set of callbacks required by this extension.
     */
    public interface ViewCallbacks {

        CharSequence getTextSuper();

        boolean isInEditMode();

        XMLHelper getXMLHelper();

        void setTextSuper(CharSequence value, TextView.BufferType type);

        void setTextSuper(CharSequence value);
    }

    /**
     * Partial ViewCallbacks implementation whose XMLHelper is the shared instance,
     * or null while the view is in edit mode.
     */
    public static abstract class ViewCallbacksNoPreview implements ViewCallbacks {

        @Override
        public XMLHelper getXMLHelper() {
            // In edit mode the helper is null, and setText then falls through to the untranslated
            // text.
            return isInEditMode() ? null : XMLHelper.getInstance();
        }
    }
}
