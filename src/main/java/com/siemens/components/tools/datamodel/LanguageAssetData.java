/*
 * Groups a list of languages with a selected-language number and a submitted flag, which start as
 * an empty list, 0 and false.
 */
package com.siemens.components.tools.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class LanguageAssetData implements Serializable {

	private static final long serialVersionUID = 7442698948752330832L;

	protected ArrayList<Language> _languages;

	protected int _selectedLanguage;

	protected boolean _submitted;

	public LanguageAssetData() {
		set_languages(new ArrayList<Language>());
		set_selectedLanguage(0);
		set_submitted(false);
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes made by the caller show up
	 * here.
	 */
	public void set_languages(ArrayList<Language> _languages) {
		this._languages = _languages;
	}

	public ArrayList<Language> get_languages() {
		return _languages;
	}

	public void set_selectedLanguage(int _selectedLanguage) {
		this._selectedLanguage = _selectedLanguage;
	}

	public int get_selectedLanguage() {
		return _selectedLanguage;
	}

	public void set_submitted(boolean submitted) {
		this._submitted = submitted;
	}

	public boolean is_submitted() {
		return _submitted;
	}

}
