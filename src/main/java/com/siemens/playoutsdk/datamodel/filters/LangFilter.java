/*
 * Language filter that only supplies the section name langs, the element tag lang and the version
 * tag langs_ver; all other behaviour comes from AbstractFilter.
 */
package com.siemens.playoutsdk.datamodel.filters;

/**
 * This class represents a filter for audio.
 */
public class LangFilter extends AbstractFilter {

	private static final long serialVersionUID = -7940931460542915274L;
	public static final String FILTER_NAME = "langs";
	public static final String VERSION_NAME = "langs_ver";
	public static final String TAG_NAME = "lang";

	public LangFilter()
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
