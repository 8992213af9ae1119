/*
 * Exposes the shared LanguageAssetData base fields through getters and setters: a list of
 * base-type Language objects, a selected-language int and a submitted flag.
 */
package com.siemens.playoutsdk.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class LanguageAssetData extends com.siemens.components.tools.datamodel.LanguageAssetData implements Serializable{

	private static final long serialVersionUID = 7442698948752330832L;

	public ArrayList<com.siemens.components.tools.datamodel.Language> getLanguages() {
		// Returns the stored list itself, so callers that change it change this object.
		return _languages;
	}

	public void setLanguages(ArrayList<com.siemens.components.tools.datamodel.Language> languages) {
		_languages = languages;
	}

	public int getSelectedLanguage() {
		return _selectedLanguage;
	}

	public void setSelectedLanguage(int selectedLanguage) {
		_selectedLanguage = selectedLanguage;
	}

	public boolean isSubmitted() {
		return _submitted;
	}

	public void setSubmitted(boolean submitted) {
		_submitted = submitted;
	}

	public LanguageAssetData() {
		super();
		// A new instance starts with an empty list, selected-language value 0 and submitted set to
		// false.
		setLanguages(new ArrayList<com.siemens.components.tools.datamodel.Language>());
		setSelectedLanguage(0);
		setSubmitted(false);
	}

}
