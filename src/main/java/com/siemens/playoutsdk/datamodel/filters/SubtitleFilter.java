/*
 * Subtitle-language filter that only supplies the section name subtitles, the element tag
 * subt_lang and a version tag; everything else comes from AbstractFilter.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for subtitle.
 */
public class SubtitleFilter extends AbstractFilter {

	private static final long serialVersionUID = -4360444490946790075L;
	public static final String FILTER_NAME = "subtitles";
	/**
	 * Holds the same string as LangFilter.VERSION_NAME.
	 */
	public static final String VERSION_NAME = "langs_ver";
	public static final String TAG_NAME = "subt_lang";

	public SubtitleFilter()
	{
	}

	public String getFilterName()
	{
		return FILTER_NAME;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}
}
