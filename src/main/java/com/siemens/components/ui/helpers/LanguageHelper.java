/*
 * Holds one process-wide map from translation key to text, created on the first getInstance call.
 * Callers fill and read the map that getContainer returns directly, and XMLHelper's parsing does
 * so.
 */
package com.siemens.components.ui.helpers;

import java.util.HashMap;

/**
 * Singleton container for the parsed language resources
 */
public class LanguageHelper
{
    private static LanguageHelper languageHelper = null;
    private HashMap<String, String> container = null;

    private LanguageHelper()
    {
        container = new HashMap<String, String>();
    }

    public static LanguageHelper getInstance()
    {
        if (languageHelper == null)
        {
            languageHelper = new LanguageHelper();
        }
        return languageHelper;
    }

    public HashMap<String, String> getContainer()
    {
        return container;
    }
}
