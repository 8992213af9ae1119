/*
 * Holds one tile of a content band and fills itself from XML events. processElementStart decides
 * by element name whether the tile keeps the element's text, hands a nested element to a new
 * TileOverlays or TileImage, or ignores it. processElementEnd then stores the collected text into
 * the matching field. Position and size are parsed from text into ints, and images gathers
 * TileImage children whose type is read at element start. The image lookups, title-type test and
 * unique id are computed from this parsed state when asked.
 */
package com.siemens.playoutsdk.datamodel.contentband;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.components.tools.general.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * This class represents the Tile in the XML-Contentband file
 */
public class Tile implements Serializable, XmlParseable {

	protected static final long serialVersionUID = -5907507234348781800L;
	
	public static final String TITLE_TYPE_MOVIE = "movie";
	public static final String TITLE_TYPE_EPISODE = "episode";
	public static final String TITLE_TYPE_SEASON = "season";
	public static final String TITLE_TYPE_SHOW = "show";

	/* Flag telling whether this tile has been clicked for its corresponding action. */
	protected boolean isClicked = false;

	/* Flag telling whether the content behind this tile is still being downloaded. */
	protected boolean isDownloading = false;

	
	/**
	 * Paragraph texts in document order; this stays null until an alt_text-structured element
	 * creates the list, and each later paragraph element is appended to it.
	 */
	protected ArrayList<String> altTextStructured;
	
	/**
	 * Position, stacking order and size as ints; each stays 0 until its element is parsed or a
	 * setter is called.
	 */
	protected int number=0;
	protected int x=0;
	protected int y=0;
	protected int z=0;
	protected int width=0;
	protected int height=0;
	
	protected String image;
	
	protected String altText;
	
	protected String onClickAction;
	
	protected String targetUri;
	
	/**
	 * The title GUID is the key TilePage.removeTile matches on.
	 */
	protected String titleGuid;
	
	protected String scGuid;
	
	protected String titleType;
	
	protected TileOverlays tileOverlays;
	
	/**
	 * Both constructors start this list empty, and an images element replaces it with a fresh
	 * list, so it is non-null unless setImages(null) is called.
	 */
	protected ArrayList<TileImage> images;
	
	// To indicate whether a tile is "Add Asset" Tile
	protected boolean isAddAssetTile = false;

	protected ArrayList<String> skins;

	public Tile() {
		super();
		images = new ArrayList<TileImage>();
	}

	/**
	 * Sets the identity and link fields directly; position and size stay 0, and overlays,
	 * structured text and skins stay null.
	 */
	public Tile(int number,  String image, String altText, String onClickAction, String targetUri, String titleGuid,
			String scGuid, String titleType) {
		super();
		this.number = number;
		this.image = image;
		this.altText = altText;
		this.onClickAction = onClickAction;
		this.targetUri = targetUri;
		this.titleGuid = titleGuid;
		this.scGuid = scGuid;
		this.titleType = titleType;
		images = new ArrayList<TileImage>();
	}
	
	public TileOverlays getTileOverlays() {
		return tileOverlays;
	}

	public void setTileOverlays(TileOverlays tileOverlays) {
		this.tileOverlays = tileOverlays;
	}

	public int getNumberInt() {
		return number;
	}
	
	public int getXInt() {
		return x;
	}
	
	/**
	 * Right edge as x plus width, e.g. x 10 and width 50 give 60.
	 */
	public int getXRight() {
		return getXInt() + getWidthInt();
	}
	
	public int getYInt() {
		return y;
	}
	
	public int getZInt() {
		return z;
	}
	
	public int getWidthInt() {
		return width;
	}
	
	public int getHeightInt() {
		return height;
	}

	public String getNumber() {
		return Integer.toString(number);
	}

	/**
	 * Integer.parseInt gets the raw element text untrimmed, so empty text, surrounding whitespace
	 * or non-digits throw NumberFormatException; setX, setY, setZ, setWidth and setHeight behave
	 * the same.
	 */
	public void setNumber(String number) {
		this.number = Integer.parseInt(number);
	}

    public void setNumber(int number) {
        this.number = number;
    }

    public String getX() {
		return Integer.toString(x);
	}

	public void setX(String x) {
		this.x = Integer.parseInt(x);
	}

	public void setX(int x) {
		this.x = x;

	}

	public String getY() {
		return Integer.toString(y);
	}

	public void setY(String y) {
		this.y = Integer.parseInt(y);
	}

    public void setY(int y) {
        this.y = y;
    }

    public String getZ() {
		return Integer.toString(z);
	}

	public void setZ(String z) {
		this.z = Integer.parseInt(z);
	}

    public void setZ(int z) {
        this.z = z;
    }

    public String getWidth() {
		return Integer.toString(width);
	}

	public void setWidth(String width) {
		this.width = Integer.parseInt(width);
	}


    public void setWidth(int width) {
        this.width = width;
    }

    public String getHeight() {
		return Integer.toString(height);
	}

	public void setHeight(String height) {
		this.height = Integer.parseInt(height);
	}

    public void setHeight(int height) {
        this.height = height;
    }

    /**
	 * @return the isClicked
	 */
	public boolean isClicked() {
		return isClicked;
	}

	/**
	 * @param isClicked the isClicked to set
	 */
	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean downloading) {
		this.isDownloading = downloading;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Returns the image of the first TileImage whose type equals background ignoring case, or null
	 * when none matches.
	 */
	public String getBackgroundImage() {
		String result = null;
		for(TileImage ti : images) {
			if(TileImage.TYPE_BACKGROUND.equalsIgnoreCase(ti.getType())) {
				result = ti.getImage();
				break;
			}
		}
		return result;
	}
	
	/**
	 * Prefers the first thumbnail-typed image and otherwise falls back to the first image of any
	 * type; e.g. images typed poster then background yield the poster's image, and an empty list
	 * yields null.
	 */
	public String getThumbnailImage() {
		String result = null;
		for(TileImage ti : images) {
			if(TileImage.TYPE_THUMBNAIL.equalsIgnoreCase(ti.getType())) {
				result = ti.getImage();
				break;
			}
		}
		if (result == null) {
			if (images != null && images.size() > 0)
				result = images.get(0).getImage();
		}
		return result;
	}	

	public String getAltText() {
		return altText;
	}

	public void setAltText(String altText) {
		this.altText = altText;
	}

	public String getOnClickAction() {
		return onClickAction;
	}

	public void setOnClickAction(String onClickAction) {
		this.onClickAction = onClickAction;
	}

	public String getTargetUri() {
		return targetUri;
	}

	public void setTargetUri(String targetUri) {
		this.targetUri = targetUri;
	}

	public String getTitleGuid() {
		return titleGuid;
	}

	public void setTitleGuid(String titleGuid) {
		this.titleGuid = titleGuid;
	}

	public String getScGuid() {
		return scGuid;
	}

	public void setScGuid(String scGuid) {
		this.scGuid = scGuid;
	}

	public ArrayList<TileImage> getImages() {
		return images;
	}

	public void setImages(ArrayList<TileImage> images) {
		this.images = images;
	}

	public ArrayList<String> getAltTextStructured() {
		return altTextStructured;
	}

	public void setAltTextStructured(ArrayList<String> altTextStructured) {
		this.altTextStructured = altTextStructured;
	}

	public String getTitleType() {
		return titleType;
	}
	
	/**
	 * @return true if tile is show, season or episode, otherwise false 
	 * 
	 */
	public boolean isShowOrSeasonOrEpisode() {
		// Matching ignores case, so EPISODE or Show count; a null type or any other value, movie
		// included, gives false.
		boolean result = false; // default
		if (titleType != null) {
			// check for episode, season or show
			if (titleType.equalsIgnoreCase(TITLE_TYPE_EPISODE)) {
				result = true;
			} else if (titleType.equalsIgnoreCase(TITLE_TYPE_SEASON)) {
				result = true;
			} else if (titleType.equalsIgnoreCase(TITLE_TYPE_SHOW)) {
				result = true;
			}
		}
		return result;
	}

	public void setTitleType(String titleType) {
		this.titleType = titleType;
	}

	public boolean isAddAssetTile() {
		return isAddAssetTile;
	}

	public void setAddAssetTile(boolean isAddAssetTile) {
		this.isAddAssetTile = isAddAssetTile;
	}

	public ArrayList<String> getSkins() {
		return skins;
	}

	public void setSkins(ArrayList<String> skins) {
		this.skins = skins;
	}

	@Override
	public String toString() {
		// Starts from Object's class-name-and-hash text, then appends four fields, printing null
		// fields as null.
		String ret = super.toString();
		ret += " " + image;
		ret += " " + altText;
		ret += " " + targetUri;
		ret += " " + titleGuid;
		return ret;
	}

	public String getUniqueId() {
		// Joins four fields with underscores, e.g. number 3, action play, URI /a and GUID g1 give
		// 3_play_/a_g1; null fields appear as the text null.
		return number + "_" + onClickAction + "_" + targetUri + "_" + titleGuid;
	}

	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		// Names are compared exactly and case-sensitively, and unknown names are ignored; the
		// numeric branches throw on any text Integer.parseInt rejects.
		if (elementName.equals("number")) {
			setNumber(charsData.toString());
		} else if (elementName.equals("x")) {
			setX(charsData.toString());
		} else if (elementName.equals("y")) {
			setY(charsData.toString());
		} else if (elementName.equals("z")) {
			setZ(charsData.toString());
		} else if (elementName.equals("width")) {
			setWidth(charsData.toString());
		} else if (elementName.equals("height")) {
			setHeight(charsData.toString());
		} else if (elementName.equals("paragraph")) {
			// Needs an earlier alt_text-structured start in the same tile, because only that step
			// creates the list being appended to.
			altTextStructured.add(charsData.toString());
		} else if (elementName.equals("alt_text")) {
			setAltText(charsData.toString());
		} else if (elementName.equals("on_click_action")) {
			setOnClickAction(charsData.toString());
		} else if (elementName.equals("target_URI")) {
			setTargetUri(charsData.toString());
		} else if (elementName.equals("title_GUID")) {
			setTitleGuid(charsData.toString());
		} else if (elementName.equals("SC_GUID")) {
			setScGuid(charsData.toString());
		} else if (elementName.equals("title_type")) {
			setTitleType(charsData.toString());
		}
	}

	@Override
	public XmlParseable processElementStart(String elementName, Attributes attributes) {
		// Leaf elements return this so their text comes back to processElementEnd on this tile;
		// the tile's own image field has no branch and is set only through the constructor or
		// setImage.
		if (elementName.equals("number") ||
				elementName.equals("x") ||
				elementName.equals("y") ||
				elementName.equals("z") ||
				elementName.equals("width") ||
				elementName.equals("height") ||
				elementName.equals("alt_text") ||
				elementName.equals("on_click_action") ||
				elementName.equals("target_URI") ||
				elementName.equals("title_GUID") ||
				elementName.equals("SC_GUID") ||
				elementName.equals("title_type")) {
			return this;
		}
		else if (elementName.equals("tile-overlays")) {
			// The overlays object is stored before it is returned, so the fields its own handlers
			// fill later are visible through getTileOverlays.
			TileOverlays tileOverlays = new TileOverlays();
			setTileOverlays(tileOverlays);
			return tileOverlays;
		}
		else if (elementName.equals("images")) {
			// Starts a fresh list and discards any images parsed or set before it, so a second
			// images block replaces the first.
			images = new ArrayList<TileImage>();
			return this;
		}
		else if (elementName.equals("image")) {
			TileImage tileImage = new TileImage();
			if(images != null) {
				// The type comes from the start tag's attribute, while the image text is set later
				// by TileImage at the same element's end; a missing attribute leaves the type
				// null.
				String imageType = attributes.getValue("type");
				tileImage.setType(imageType);
				images.add(tileImage);
				return tileImage;
			}
			else {
				Logger.log("Tile.java - images is null!!!");
			}
		}
		else if (elementName.equals("alt_text-structured")) {
			altTextStructured = new ArrayList<String>();
			return this;
		}
		return null;
	}
}
