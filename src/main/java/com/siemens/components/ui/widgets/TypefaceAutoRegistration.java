/*
 * Loads the twelve Source Sans Pro font files from the app's assets and registers each one with
 * the shared TypefaceResolver under a single family key. Each weight constant is paired with an
 * upright file and an italic file. Call autoRegister with a Context before anything asks the
 * resolver for this family; until then, lookups for it return null.
 */
package com.siemens.components.ui.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class TypefaceAutoRegistration {

    /**
     * Family key used both here, when registering, and later as the fontFamily argument to
     * resolveTypeface.
     */
    public static final String SOURCE_SANS_PRO = "source_sans_pro";

    public static void autoRegister (Context context) {
        registerSourceSansPro(context);
    }

    public static void registerSourceSansPro (Context context) {
        AssetManager assets = context.getAssets();
        TypefaceResolver resolver = TypefaceResolver.getInstance();
        // Each weight is registered both with and without the ITALIC bit. For example, BOLD |
        // ITALIC is 1 | 2 = 3, which is the key the bold-italic file is stored under.
        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.REGULAR,
                Typeface.createFromAsset(assets, "source-sans-pro.regular.ttf"));
        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.ITALIC,
                Typeface.createFromAsset(assets, "source-sans-pro.italic.ttf"));

        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.BOLD,
                Typeface.createFromAsset(assets, "source-sans-pro.bold.ttf"));
        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.BOLD | TypefaceResolver.ITALIC,
                Typeface.createFromAsset(assets, "source-sans-pro.bold-italic.ttf"));

        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.LIGHT,
                Typeface.createFromAsset(assets, "source-sans-pro.light.ttf"));
        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.LIGHT | TypefaceResolver.ITALIC,
                Typeface.createFromAsset(assets, "source-sans-pro.light-italic.ttf"));

        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.SEMIBOLD,
                Typeface.createFromAsset(assets, "source-sans-pro.semibold.ttf"));
        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.SEMIBOLD | TypefaceResolver.ITALIC,
                Typeface.createFromAsset(assets, "source-sans-pro.semibold-italic.ttf"));

        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.EXTRA_LIGHT,
                Typeface.createFromAsset(assets, "source-sans-pro.extralight.ttf"));
        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.EXTRA_LIGHT | TypefaceResolver.ITALIC,
                Typeface.createFromAsset(assets, "source-sans-pro.extralight-italic.ttf"));

        // The black files fill the EXTRA_BOLD slot. A missing asset makes createFromAsset throw,
        // and any variants registered above stay in place.
        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.EXTRA_BOLD,
                Typeface.createFromAsset(assets, "source-sans-pro.black.ttf"));
        resolver.registerTypeface(SOURCE_SANS_PRO, TypefaceResolver.EXTRA_BOLD | TypefaceResolver.ITALIC,
                Typeface.createFromAsset(assets, "source-sans-pro.black-italic.ttf"));
    }
}
