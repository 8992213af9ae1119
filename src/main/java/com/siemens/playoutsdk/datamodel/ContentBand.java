/*
 * Models one content band. It holds the title, GUID, validity dates and tile counts as raw
 * strings, along with pages of tiles, filters and sorting criteria. It also keeps UI values, a
 * drawable id and a show flag, that parsing never sets. During SAX parsing, processElementStart
 * creates each list when its wrapper tag opens and hands each tile_page, Filter and
 * sortingCriterion child to a new object, which then parses its own nested elements. The scalar
 * fields are read in processElementEnd. Wrapper tags must come before their items, because items
 * are added to the lists the wrappers create. Helpers remove a tile from every page, test for real
 * tiles and build a placeholder page.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TileOverlays;
import com.siemens.playoutsdk.datamodel.contentband.TilePage;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ContentBand implements Serializable, XmlParseable {

	private static final long serialVersionUID = -3283057622896412530L;

	/**
	 * String constants that name band styles and special band kinds. Nothing in this class
	 * compares against them.
	 */
	public static final String TYPE_RECOMMENDATION = "recommendation";
	
	public static final String TYPE_GRID_VIEW_LANDSCAPE = "grid view landscape";
	
	public static final String TYPE_GRID_VIEW = "grid view";
	
	public static final String TYPE_MY_GRID_VIEW = "myGridView";
	
	public static final String TYPE_CAROUSEL = "carousel";
	
	public static final String TYPE_COVER_FLOW = "cover flow";
	
	public static final String TYPE_EPISODES = "contentband_episodes";
	
	public static final String TYPE_FAVORITES = "contentband_favorites";
	
	public static final String TYPE_FAVORITES_LANDSCAPE = "contentband_favorites_landscape";
	
	public static final String TYPE_EPISODES_DOWNLOAD = "contentband_episodes_download";
	
	public static final String TYPE_DYNAMIC_CAROUSEL = "dynamic carousel";
	
	public static final String TYPE_TEASER = "teaser block";
	
	public static final String TYPE_BANNER = "banner";
	
	public static final String TYPE_SEARCH_RESULT = "search_result";
	
	public static final String TYPE_DOWNLOAD_DETAIL = "contentband_download_detail";
	
	public static final String TYPE_DOWNLOADING = "contentband_downloading";
	
	public static final String TYPE_DOWNLOAD_VOD = "contentband_download_vod";
	
	public static final String TYPE_DOWNLOAD_AUDIO = "contentband_download_audio";
	
	public static final String TYPE_DOWNLOAD_SHOW = "contentband_download_show";
	
	public static final String TYPE_CAROUSEL_LANDSCAPE = "carousel landscape";
	
	private String title;
	
	/**
	 * Kept as the parsed text and converted only when getNumberOfRows reads it.
	 */
	private String numberOfRows;
	
	private ArrayList<TilePage> tilePages;
	
	private String contentBandGuid;
	
	private String beforeImplicitCBs;
	
	private String homePageCategory;
	
	private String validFrom;
	
	private String validTo;
	
	private String numberEditorialTiles;
	
	private String numberDynamicTiles;
	
	private String designStyle;
	
	private ArrayList<Filter> filters;
	
	private ArrayList<SortingCriterion> sortingCriteria;
	
	private String numFound;
	
	public ContentBand() {
		
	}

	/**
	 * The int row count is stored as text, so 3 becomes "3", to match the parsed form.
	 */
	public ContentBand(String title, int numberOfRows, ArrayList<TilePage> TilePages) {
		this.title = title;
		this.numberOfRows = String.valueOf(numberOfRows);
		this.tilePages = TilePages;
	}
	
	@Override
	public String toString() {
		return "Guid: " + contentBandGuid + ", title: " + title;
	}
	
	/**
	 * Delegates to every page, so a tile with that GUID is removed wherever TilePage finds it. A
	 * band with no pages is left unchanged.
	 */
	public void removeTile(String tileGuid) {
		if (tilePages != null) {
			for (TilePage tp : tilePages) {
				tp.removeTile(tileGuid);
			}
		}
	}

	public String getContentBandGuId() {
		return contentBandGuid;
	}

	public void setContentBandGuId(String contentBandGuId) {
		this.contentBandGuid = contentBandGuId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBeforeImplicitCBs() {
		return beforeImplicitCBs;
	}

	public void setBeforeImplicitCBs(String beforeImplicitCBs) {
		this.beforeImplicitCBs = beforeImplicitCBs;
	}

	public String getHomePageCategory() {
		return homePageCategory;
	}

	public void setHomePageCategory(String homePageCategory) {
		this.homePageCategory = homePageCategory;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public String getValidTo() {
		return validTo;
	}

	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}

	public String getNumberEditorialTiles() {
		return numberEditorialTiles;
	}

	public void setNumberEditorialTiles(String numberEditorialTiles) {
		this.numberEditorialTiles = numberEditorialTiles;
	}

	public String getNumberDynamicTiles() {
		return numberDynamicTiles;
	}

	public void setNumberDynamicTiles(String numberDynamicTiles) {
		this.numberDynamicTiles = numberDynamicTiles;
	}

	public String getDesignStyle() {
		return designStyle;
	}

	public void setDesignStyle(String designStyle) {
		this.designStyle = designStyle;
	}

	public int getNumberOfRows() {
		// Null text gives 0. Otherwise the text must parse as an int, so "3" gives 3, while "" or
		// "3 rows" throws NumberFormatException.
		return numberOfRows == null ? 0 : Integer.valueOf(numberOfRows);
	}

	public void setNumberOfRows(String numberOfRows) {
		this.numberOfRows = numberOfRows;
	}

	public ArrayList<TilePage> getTilePages() {
		return tilePages;
	}

	public void setTilePages(ArrayList<TilePage> tilePages) {
		this.tilePages = tilePages;
	}
	
	public ArrayList<Filter> getFilters() {
		return filters;
	}

	public void setFilters(ArrayList<Filter> filters) {
		this.filters = filters;
	}

	public ArrayList<SortingCriterion> getSortingCriteria() {
		return sortingCriteria;
	}

	public void setSortingCriteria(ArrayList<SortingCriterion> sortingCriteria) {
		this.sortingCriteria = sortingCriteria;
	}

	public void addSortingCriterion(SortingCriterion sortingCriterion) {
		// Creates the list on first use. After that, a criterion already in the list, as judged by
		// SortingCriterion's equals, is not added a second time.
		if (sortingCriteria == null) {
			sortingCriteria = new ArrayList<SortingCriterion>();
			sortingCriteria.add(sortingCriterion);
		} else {
			if (!sortingCriteria.contains(sortingCriterion)) {
				sortingCriteria.add(sortingCriterion);
			}
		}
		
	}
	
	/**
	 * A UI value that stays 0 until set; parsing does not touch it.
	 */
	private int drawableResourceId = 0;
	
	public int getDrawableResourceId() {
		return drawableResourceId;
	}
	
	public void setDrawableResourceId(int drawableResourceId) {
		this.drawableResourceId = drawableResourceId;
	}
	
	private boolean isShow = false;
	
	public boolean isShow() {
    	return isShow;
    }

	public void setShow(boolean isShow) {
    	this.isShow = isShow;
    }
	
	// true if any page holds a real tile (numbered and not an "add asset" tile)
	public boolean isNotEmpty() {
		// Null pages, null tile lists and empty lists are skipped, and the first qualifying tile
		// ends the search. For example, tiles numbered 0 and 0 give false, while a tile numbered 2
		// that is not an add-asset tile gives true.
		if (getTilePages() != null && getTilePages().size() > 0) {
			for (TilePage tp : getTilePages()) {
				if (tp != null && tp.getTiles() != null && tp.getTiles().size() > 0) {
					
					for (Tile t: tp.getTiles()) {
						if (t.getNumberInt() != 0 && !t.isAddAssetTile()) {
							return true;
						}
					}
					
				}
			}
		}
		return false;
	}
	
    public String getNumFound() {
		return numFound;
	}

	public void setNumFound(String numFound) {
		this.numFound = numFound;
	}

	public static ArrayList<TilePage> getEmptyTilePages() {
		// Builds one page with a single tile numbered 1 whose overlay title is "No assets", for
		// showing an empty band. Each call returns new lists.
		TileOverlays tileOverlays = new TileOverlays();
		tileOverlays.setTitle("No assets"); // TODO: translate
		Tile tile = new Tile();
		tile.setNumber(1);
		tile.setTileOverlays(tileOverlays);
		TilePage tilePage = new TilePage();
		ArrayList<Tile> tiles = new ArrayList<Tile>();
		tiles.add(tile);
		tilePage.setTiles(tiles);
		ArrayList<TilePage> tilePages = new ArrayList<TilePage>();
		tilePages.add(tilePage);
		return tilePages;
	}
	
	// XmlParseable implementation

	public void processElementEnd(String elementName, StringBuilder charsData) {
		// Only the ten scalar tags are read here. Text of list tags and unknown tags is dropped.
		if (elementName.equals("ContentBandGUID"))
			setContentBandGuId(charsData.toString());
		else if (elementName.equals("title"))
			setTitle(charsData.toString());
		else if (elementName.equals("Before_implicit_CBs"))
			setBeforeImplicitCBs(charsData.toString());
		else if (elementName.equals("home_page_category"))
			setHomePageCategory(charsData.toString());
		else if (elementName.equals("valid_from"))
			setValidFrom(charsData.toString());
		else if (elementName.equals("valid_to"))
			setValidTo(charsData.toString());
		else if (elementName.equals("number_editorial_tiles"))
			setNumberEditorialTiles(charsData.toString());
		else if (elementName.equals("number_dynamic_tiles"))
			setNumberDynamicTiles(charsData.toString());
		else if (elementName.equals("design_style"))
			setDesignStyle(charsData.toString());
		else if (elementName.equals("number_of_rows"))
			setNumberOfRows(charsData.toString());

	}

	public XmlParseable processElementStart(String elementName, Attributes atts) {
		// Scalar tags return this so that their text is stored in processElementEnd.
		if (elementName.equals("ContentBandGUID")) {

		} else if (elementName.equals("title")) {

		} else if (elementName.equals("Before_implicit_CBs")) {

		} else if (elementName.equals("home_page_category")) {

		} else if (elementName.equals("valid_from")) {

		} else if (elementName.equals("valid_to")) {

		} else if (elementName.equals("number_editorial_tiles")) {

		} else if (elementName.equals("number_dynamic_tiles")) {

		} else if (elementName.equals("design_style")) {

		} else if (elementName.equals("number_of_rows")) {

		} else if (elementName.equals("tile_pages")) {
			// A second tile_pages wrapper replaces the list and drops the pages parsed so far.
			tilePages = new ArrayList<TilePage>();
		} else if (elementName.equals("tile_page")) {
			TilePage tp = new TilePage(); 
			// Relies on tile_pages having opened first. Otherwise tilePages is null and this
			// throws NullPointerException, as do the Filter and sortingCriterion items without
			// their wrappers.
			tilePages.add(tp);
			return tp;
		} else if (elementName.equals("Filters")) {
			filters = new ArrayList<Filter>();
		} else if (elementName.equals("Filter")) {
			Filter filter = new Filter();
			filters.add(filter);
			return filter;
		} else if (elementName.equalsIgnoreCase("sortingCriteria")) {
			sortingCriteria = new ArrayList<SortingCriterion>();
		} else if (elementName.equalsIgnoreCase("sortingCriterion")) {
			SortingCriterion sortingCriterion = new SortingCriterion();
			// The id comes from the element's attribute, and the returned criterion parses any
			// nested elements.
			sortingCriterion.setId(atts.getValue("id"));	
			sortingCriteria.add(sortingCriterion);
			return sortingCriterion;
		} else {
			// Returning null tells the caller that this band does not handle the tag.
			return null;
		}
		return this;
	}
}
