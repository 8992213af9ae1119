/*
 * Adds two font families to the shared TypefaceResolver on top of those the base registration
 * provides. autoRegister runs the base registration first. It then registers the first family in
 * normal and bold styles and the second in normal style only, each loaded from a bundled asset
 * file under its name constant.
 */
package com.siemens.components_srtl.ui.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.siemens.components.ui.widgets.TypefaceResolver;

public class TypefaceAutoRegistration extends com.siemens.components.ui.widgets.TypefaceAutoRegistration {

    /** Helvetica font family */
    public static final String HELVETICA = "helvetica";
    /**
     * Family names passed to registerTypeface together with a Typeface style.
     */
    public static final String LONDRINA_SOLID = "londrina_solid";

    public static void autoRegister(Context context) {
        com.siemens.components.ui.widgets.TypefaceAutoRegistration.autoRegister(context);
        registerHelvetica(context);
        registerLondrinaSolid(context);
    }

    public static void registerHelvetica(Context context) {
        AssetManager assets = context.getAssets();

        TypefaceResolver tr = TypefaceResolver.getInstance();
        tr.registerTypeface(
                HELVETICA, Typeface.NORMAL,
                Typeface.createFromAsset(assets, "HelveticaNeueLTStd-Roman.otf"));

        tr.registerTypeface(
                HELVETICA, Typeface.BOLD,
                Typeface.createFromAsset(assets, "HelveticaNeueLTStd-Bd.otf"));
    }

    public static void registerLondrinaSolid(Context context) {
        AssetManager assets = context.getAssets();

        TypefaceResolver tr = TypefaceResolver.getInstance();
        tr.registerTypeface(
                LONDRINA_SOLID, Typeface.NORMAL,
                Typeface.createFromAsset(assets, "LondrinaSolid-Regular.otf"));
    }
}
