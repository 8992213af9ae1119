/*
 * Keeps a process-wide registry of font families, each holding typefaces keyed by an int of weight
 * and style bits, plus a reverse map from each registered Typeface to its family. registerTypeface
 * fills both maps. resolveTypeface looks up a variant by family name, and getAlternative finds a
 * sibling variant starting from a Typeface already in use.
 */
package com.siemens.components.ui.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.HashMap;

public class TypefaceResolver {

    /**
     * BOLD and ITALIC equal the platform Typeface.BOLD and Typeface.ITALIC values; SEMIBOLD is
     * LIGHT | BOLD and EXTRA_BOLD is EXTRA_LIGHT | BOLD.
     */
    public static final int REGULAR = 0;
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final int LIGHT = 4;
    public static final int SEMIBOLD = 5;
    public static final int EXTRA_LIGHT = 8;
    public static final int EXTRA_BOLD = 9;

    private HashMap<Typeface, TypefaceFamily> backMap = new HashMap<>();
    private HashMap<String, TypefaceFamily> families = new HashMap<>();

    private static TypefaceResolver instance = new TypefaceResolver();

    public static TypefaceResolver getInstance () {
        return instance;
    }

    public void registerTypeface (Context context, String fontFamily, int fontWeight, String assetName) {
        AssetManager assets = context.getAssets();
        Typeface typeface = Typeface.createFromAsset(assets, assetName);
        registerTypeface(fontFamily, fontWeight, typeface);
    }

    public void registerTypeface (String fontFamily, int fontWeight, Typeface typeface) {
        TypefaceFamily tfs = families.get(fontFamily);
        if (tfs == null) {
            tfs = new TypefaceFamily();
            families.put(fontFamily, tfs);
        }
        // styleMask collects every bit used by any registered weight, and registering the same
        // weight again replaces its typeface.
        tfs.styleMask |= fontWeight;
        tfs.styleMap.put(fontWeight, typeface);

        backMap.put(typeface, tfs);
    }

    public Typeface resolveTypeface (String fontFamily, int fontWeight) {
        Typeface result = null;
        if (fontFamily != null) {
            TypefaceFamily tfs = families.get(fontFamily);
            if (tfs != null) {
                // Masking drops requested bits the family never uses. With only REGULAR and BOLD
                // registered, the mask is 1, so a BOLD | ITALIC request (3) becomes 1 and returns
                // the bold face. A masked key with no entry gives null.
                result = tfs.styleMap.get(tfs.styleMask & fontWeight);
            }
        }

        return result;
    }

    public Typeface getAlternative (Typeface typeface, int fontWeight) {
        Typeface result = null;
        if (typeface != null) {
            TypefaceFamily tfs = backMap.get(typeface);
            if (tfs != null) {
                result = tfs.styleMap.get(tfs.styleMask & fontWeight);
            }
        }

        if (result == null) {
            // The fallback keeps only the BOLD and ITALIC bits and lets the platform derive the
            // style itself.
            result = Typeface.create(typeface, fontWeight & (BOLD | ITALIC));
        }

        return result;
    }

    private static class TypefaceFamily {
        public int styleMask;
        public SparseArray<Typeface> styleMap = new SparseArray<>();

    }


}
