/*
 * Collects recommendation items while a response is parsed. Each recomm element adds a new
 * RecommendationItem and returns it so the parser fills it, while the recomms container keeps
 * parsing into this object. Other elements go to the base response handling. The title and row
 * count are set only through the setters.
 */
package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.vod.RecommendationItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class RecommendationParserResponse extends ParseableParserResponse{

	private String mTitle;
	private ArrayList<RecommendationItem> recommendationItems;
	private int mNumberOfRows;

	/**
	 * The list exists from construction, so recomm elements can be added without a null check, and
	 * the row count defaults to 1 until setNumberOfRows is called.
	 */
	public RecommendationParserResponse() {
        recommendationItems = new ArrayList<RecommendationItem>();
		mNumberOfRows = 1;
	}

	public int getNumberOfRows() {
		return mNumberOfRows;
	}

	public void setNumberOfRows(int numberOfRows) {
		this.mNumberOfRows = numberOfRows;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public ArrayList<RecommendationItem> getRecommendationItems() {
		return recommendationItems;
	}

	public void setRecommendationItems(
			ArrayList<RecommendationItem> recommendationItems) {
		this.recommendationItems = recommendationItems;
	}

    @Override
    public void processElementEnd(String localName, StringBuilder content) {

    }


	@Override
    public XmlParseable processElementStart(String localName, Attributes attrs) {
       	XmlParseable par = this;
        // Returning this for the container lets its recomm children arrive here.
        if (localName.equalsIgnoreCase("recomms")) {
        	// container element, keep parsing into this object
        } else if(localName.equalsIgnoreCase("recomm")){
        	RecommendationItem recItem = new RecommendationItem();
        	// The item is added before it is filled, so list order follows document order.
        	recommendationItems.add(recItem);
        	par = recItem;

        } else {
        	par = super.processElementStart(localName, attrs);
        }
        return par;
	}

}
