/*
 * Describes a catalogue asset of any kind, such as a VOD title, show, episode, channel or catch-up
 * item. It holds names, state, weight, icons, instances, categories, groups, languages, rating,
 * cost, bookmarks, restrictions, time-shift and catch-up flags, genres, channels and tile
 * overlays. It is built with defaults, copied from a VideoItem, or filled by SAX parsing. During
 * parsing, processElementStart creates child objects and either returns them to take their own
 * subtree or keeps this object in charge. processElementEnd then writes element text into fields
 * or into the last child added to a list. getTile and getIcon turn the parsed icons into a display
 * tile or the icon that matches the current state.
 */
package com.siemens.playoutsdk.datamodel.assets;

import android.annotation.SuppressLint;
import android.util.Log;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.BookmarkItem;
import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.Language;
import com.siemens.playoutsdk.datamodel.LblItem;
import com.siemens.playoutsdk.datamodel.RatingItem;
import com.siemens.playoutsdk.datamodel.RestrictionItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TileImage;
import com.siemens.playoutsdk.datamodel.contentband.TileOverlays;
import com.siemens.playoutsdk.datamodel.vod.Category;
import com.siemens.playoutsdk.datamodel.vod.Channel;
import com.siemens.playoutsdk.datamodel.vod.CostItem;
import com.siemens.playoutsdk.datamodel.vod.Genre;
import com.siemens.playoutsdk.datamodel.vod.Group;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * AssetItem is generic class used for Asset element.
 */
public class AssetItem implements Serializable, XmlParseable {

	protected static final long serialVersionUID = -2618790482588677271L;

	/**
	 * Builds a 1×1 tile for position n that opens the title view. It links the tile to this
	 * asset's ids and uses the name as alt text. Only the first icon's URL becomes the tile image.
	 * With no icons, the tile is returned without images and a log line is written.
	 */
	public Tile getTile(int n) {
		Tile tile = new Tile();
		TileImage tileImage = new TileImage();
		ArrayList<TileImage> tileImages = new ArrayList<TileImage>();
		if (icons != null && getIcons().size() > 0) {
			tileImage.setImage(getIcons().get(0).get_url());
			tileImages.add(tileImage);
			tile.setImages(tileImages);
		} else {
			Logger.log("AssetItem.getTile", "getIcons() is null!!!");
		}
		tile.setOnClickAction("Title");
		tile.setNumber(n);
		tile.setScGuid(getScId());
		tile.setTitleGuid(getId());
		tile.setAltText(getName());
		tile.setHeight("1");
		tile.setWidth("1");
		return tile;
	}

	protected String id;
	protected String scId;
	protected String weight;
	protected String pUrl;
	protected ArrayList<LblItem> labels;
	protected String state;
	protected String name;
	protected String short_name;
	protected String subsEnd;
	protected ArrayList<IconItem> icons;
	protected ArrayList<AssetInstanceItem> instances;
	protected ArrayList<Category> categories;
	protected ArrayList<Group> groups;
	protected ArrayList<Language> languages;
	protected RatingItem rating;
	protected CostItem cost;
	protected ArrayList<BookmarkItem> bmarks;
	
	protected boolean timeShiftAllowed;
	protected long timeShiftLength;
	protected boolean catchupAllowed;
	protected String title;
	protected String subtitle;
	protected String time;
	protected String duration;
	protected String availableUntil;
	protected String channelId;
	protected String eventId;
	protected ArrayList<Genre> genres;
	protected ArrayList<Channel> channels;
	protected String type;
	/**
	 * Numeric form of weight. It is kept in sync only by setWeight; the constructors assign weight
	 * directly, so this stays 0 until setWeight or setWeightInt is called.
	 */
	protected int weightInt;
	protected String titleId;
	protected TileOverlays tileOverlays;

	/**
	 * Returns "" instead of null when no subs_end value has been parsed or set.
	 */
	public String getSubsEnd() {
		return subsEnd==null?"":subsEnd;
	}

	public void setSubsEnd(String subsEnd) {
		this.subsEnd = subsEnd;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	protected ArrayList<RestrictionItem> restrictions;

	public ArrayList<RestrictionItem> getRestrictions() {
		return this.restrictions;
	}

	public void setRestrictions(ArrayList<RestrictionItem> restrictions) {
		this.restrictions = restrictions;
	}

	/**
	 * Constructor
	 */
	public AssetItem() {
		// Starts every text field as "" or "0" and every list as empty, except languages and
		// bookmarks, which stay null, as do scId, type, titleId and tileOverlays.
		super();

		// init
		id = "0";
		weight = "0";
		pUrl = "";
		setLabels(new ArrayList<LblItem>());
		state = "";
		name = "";
		short_name = "";
		icons = new ArrayList<IconItem>();
		instances = new ArrayList<AssetInstanceItem>();
		categories = new ArrayList<Category>();
		groups = new ArrayList<Group>();
		rating = new RatingItem();
		cost = new CostItem();
		restrictions = new ArrayList<RestrictionItem>();
		title = "";
		subtitle = "";
		time = "";
		duration = "";
		availableUntil = "";
		channelId = "0";
		eventId = "0";
		genres = new ArrayList<Genre>();
		channels = new ArrayList<Channel>();
	}

	/**
	 * Takes identity, naming, icons, instances, categories, groups, rating and restrictions from
	 * the video item. The title repeats the name, and cost, genres and channels start fresh.
	 */
	public AssetItem(VideoItem videoItem) {
		super();

		// init
		id = videoItem.getId();
		weight = videoItem.getWeight();
		pUrl =videoItem.getPurl();
		setLabels(new ArrayList<LblItem>());
		state = videoItem.getState();
		name = videoItem.getName();
		short_name = videoItem.getShortName();
		icons = videoItem.getIcns();
		instances = videoItem.getInsts();
		categories = videoItem.getCats();
		groups = videoItem.getGrps();
		rating = videoItem.getRat();
		cost = new CostItem();
		restrictions = videoItem.getRsts();
		title = videoItem.getName();
		subtitle = videoItem.getSubtitlesText();
		time = "";
		// Appends a unit to the numeric length, so a length of 90 becomes "90min".
		duration = videoItem.getLength()+"min";
		availableUntil = "";
		channelId = "0";
		eventId = "0";
		genres = new ArrayList<Genre>();
		channels = new ArrayList<Channel>();
	}

	/**
	 * Returns the first icon whose trimmed state text equals this asset's trimmed state. If none
	 * matches, it falls back to the first icon, and it returns null when the list is empty or
	 * null.
	 */
	public IconItem getIcon() {
		if (icons != null) {
			for (int i = 0; i < icons.size(); i++) {
				if (icons.get(i).getStateString().trim()
						.equals(state.trim())) {
					return icons.get(i);
				}
			}
			// if no icon is for current state, then return the first icon from
			// the collection
			return icons.size() >= 1 ? icons.get(0) : null;
		} else {
			return null;
		}

	}

	/**
	 * Only a case-insensitive "true" sets the flag. For example, "TRUE" gives true, while "yes" or
	 * "1" gives false.
	 */
	@SuppressLint("DefaultLocale")
	public void setTimeShiftAllowed(String _time_shift_allowed) {
		if (_time_shift_allowed.toLowerCase().equals("true")) {
			this.timeShiftAllowed = true;
		}else{
			this.timeShiftAllowed = false;
		}
	}

	/**
	 * Same rule as setTimeShiftAllowed: only "true", ignoring case, turns catch-up on.
	 */
	@SuppressLint("DefaultLocale") 
	public void setCatchupAllowed(String _catchup_allowed) {
		if (_catchup_allowed.toLowerCase().equals("true")) {
			this.catchupAllowed = true;
		}else{
			this.catchupAllowed = false;
		}
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the scId
	 */
	public String getScId() {
		return scId;
	}

	/**
	 * @param scId
	 *            the scId to set
	 */
	public void setScId(String scId) {
		this.scId = scId;
	}

	/**
	 * @return the weight
	 */
	public String getWeight() {
		return weight;
	}

	/**
	 * @param _weight
	 *            the weight to set
	 */
	public void setWeight(String _weight) {
		// Keeps the text and its integer form together. For example, "5" gives 5, while a null or
		// non-numeric weight such as "abc" gives Integer.MAX_VALUE.
		this.weight = _weight;
		try{
			this.weightInt = Integer.parseInt(weight);
		}catch(Exception e){
			this.weightInt = Integer.MAX_VALUE;
		}
	}

	/**
	 * @return the pUrl
	 */
	public String getpUrl() {
		return pUrl;
	}

	/**
	 * @param _pUrl
	 *            the pUrl to set
	 */
	public void setpUrl(String _pUrl) {
		this.pUrl = _pUrl;
	}

	/**
	 * @return the labels
	 */
	public ArrayList<LblItem> getLabels() {
		return labels;
	}

	/**
	 * @param labels
	 *            the labels to set
	 */
	public void setLabels(ArrayList<LblItem> labels) {
		this.labels = labels;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @param _state
	 *            the state to set
	 */
	public void setState(String _state) {
		this.state = _state;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param _name
	 *            the name to set
	 */
	public void setName(String _name) {
		this.name = _name;
	}

	/**
	 * @return the short_name
	 */
	public String getShortName() {
		return short_name;
	}

	/**
	 * @param short_name
	 *            the short_name to set
	 */
	public void setShortName(String short_name) {
		this.short_name = short_name;
	}

	/**
	 * @return the icons
	 */
	public ArrayList<IconItem> getIcons() {
		return icons;
	}

	/**
	 * @param icons
	 *            the icons to set
	 */
	public void setIcons(ArrayList<IconItem> icons) {
		this.icons = icons;
	}

	/**
	 * @return the instances
	 */
	public ArrayList<AssetInstanceItem> getInstances() {
		return instances;
	}

	/**
	 * @param instances
	 *            the instances to set
	 */
	public void setInstances(ArrayList<AssetInstanceItem> instances) {
		this.instances = instances;
	}

	/**
	 * @return the categories
	 */
	public ArrayList<Category> getCategories() {
		return categories;
	}

	/**
	 * @param categories
	 *            the categories to set
	 */
	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	/**
	 * @return the groups
	 */
	public ArrayList<Group> getGroups() {
		return groups;
	}

	/**
	 * @param groups
	 *            the groups to set
	 */
	public void setGroups(ArrayList<Group> groups) {
		this.groups = groups;
	}

	/**
	 * @return the languages
	 */
	public ArrayList<Language> getLanguages() {
		return languages;
	}

	/**
	 * @param languages
	 *            the languages to set
	 */
	public void setLanguages(ArrayList<Language> languages) {
		this.languages = languages;
	}

	/**
	 * @return the rating
	 */
	public RatingItem getRating() {
		return rating;
	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(RatingItem rating) {
		this.rating = rating;
	}

	/**
	 * @return the cost
	 */
	public CostItem getCost() {
		return cost;
	}

	/**
	 * @param cost
	 *            the cost to set
	 */
	public void setCost(CostItem cost) {
		this.cost = cost;
	}

	/**
	 * @return the bmarks
	 */
	public ArrayList<BookmarkItem> getBmarks() {
		return bmarks;
	}

	/**
	 * @param bookmarks
	 *            the bookmarks to set
	 */
	public void setBmarks(ArrayList<BookmarkItem> bookmarks) {
		this.bmarks = bookmarks;
	}

	/**
	 * @return the catchupAllowed
	 */
	public boolean isCatchupAllowed() {
		return catchupAllowed;
	}

	/**
	 * @param catchupAllowed
	 *            the catchupAllowed to set
	 */
	public void setCatchupAllowed(boolean catchupAllowed) {
		this.catchupAllowed = catchupAllowed;
	}

	public boolean isTimeShiftAllowed() {
		return timeShiftAllowed;
	}

	public void setTimeShiftAllowed(boolean timeShiftAllowed) {
		this.timeShiftAllowed = timeShiftAllowed;
	}

	public long getTimeShiftLength() {
		return timeShiftLength;
	}

	public void setTimeShiftLength(long timeShiftLength) {
		this.timeShiftLength = timeShiftLength;
	}

	/**
	 * @return the genres
	 */
	public ArrayList<Genre> getGenres() {
		return genres;
	}

	/**
	 * @param genres
	 *            the genres to set
	 */
	public void setGenres(ArrayList<Genre> genres) {
		this.genres = genres;
	}

	/**
	 * @return the channels
	 */
	public ArrayList<Channel> getChannels() {
		return channels;
	}

	/**
	 * @param channels
	 *            the channels to set
	 */
	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getAvailableUntil() {
		return availableUntil;
	}

	public void setAvailableUntil(String availableUntil) {
		this.availableUntil = availableUntil;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the type in int form
	 */
	public int getTypeInt() {
		// Maps the type text, ignoring case, to a number from 0 to 9, with 8 not used. A null or
		// unknown type gives -1.
		int typeInt = -1;
		if ("vod".equalsIgnoreCase(type)) {
			typeInt = 0;
		} else if ("show".equalsIgnoreCase(type)) {
			typeInt = 1;
		} else if ("season".equalsIgnoreCase(type)) {
			typeInt = 2;
		} else if ("episode".equalsIgnoreCase(type)) {
			typeInt = 3;
		} else if ("channel".equalsIgnoreCase(type)
				|| "tv".equalsIgnoreCase(type)) {
			// Both "channel" and "tv" map to 4, so setTypeInt(getTypeInt()) turns a "tv" type into
			// "channel".
			typeInt = 4;
		} else if ("catchup".equalsIgnoreCase(type)) {
			typeInt = 5;
		} else if ("play".equalsIgnoreCase(type)) {
			typeInt = 6;
		} else if ("musicvod".equalsIgnoreCase(type)) {
			typeInt = 7;
		} else if ("audiobook".equalsIgnoreCase(type)) {
			typeInt = 9;
		}

		return typeInt;
	}

	/**
	 * Inverse of getTypeInt for the codes 0 to 7 and 9. Any other value, including -1 and 8, sets
	 * the type to "".
	 */
	public void setTypeInt(int assetType) {
		switch (assetType) {
		case 0:
			type = "vod";
			break;
		case 1:
			type = "show";
			break;
		case 2:
			type = "season";
			break;
		case 3:
			type = "episode";
			break;
		case 4:
			type = "channel";
			break;
		case 5:
			type = "catchup";
			break;
		case 6:
			type = "play";
			break;
		case 7:
			type = "musicvod";
			break;
		case 9:
			type = "audiobook";
			break;
		default:
			type = "";
			break;
		}
	}

	public int getWeightInt() {
		return weightInt;
	}

	public void setWeightInt(int weightInt) {
		this.weightInt = weightInt;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.siemens.components.tools.datamodel.XmlParseable#
	 * processElementEnd(java.lang.String, java.lang.StringBuilder)
	 */
	@Override
	public void processElementEnd(final String elementName,
			final StringBuilder charsData) {
		// Receives the collected text of each element as it closes. lang, genre and channel text
		// becomes the name of the last item added to that list by processElementStart, so those
		// lists must not be empty here.
		if (elementName.equals("name")) {
			setName(charsData.toString());
		} else if (elementName.equals("short-name")) {
			setShortName(charsData.toString());
		} else if (elementName.equals("state")) {
			setState(charsData.toString());
		} else if (elementName.equals("lang")) {
			Language l = this.languages.get(this.languages.size() - 1);
			l.setName(charsData.toString());
		} else if (elementName.equals("cats_ver")) {
			Log.w(toString(), " tag '" + elementName + "' NOT used, not processed!");
		} else if (elementName.equals("grps_ver")) {
			Log.w(toString(), " tag '" + elementName + "' NOT used, not processed!");
		} else if (elementName.equals("time_shift_allowed")) {
			setTimeShiftAllowed(charsData.toString());
		} else if (elementName.equals("time_shift_length")) {
			// The text must be a whole number; otherwise Long.parseLong throws
			// NumberFormatException out of this method.
			setTimeShiftLength(Long.parseLong(charsData.toString()));
		} else if (elementName.equals("catchup_allowed")) {
			setCatchupAllowed(charsData.toString());
		} else if (elementName.equals("duration")) {
			setDuration(charsData.toString());
		} else if (elementName.equals("title")) {
			setTitle(charsData.toString());
		} else if (elementName.equals("sub_title")) {
			setSubtitle(charsData.toString());
		} else if (elementName.equals("available_until")) {
			setAvailableUntil(charsData.toString());
		} else if (elementName.equals("time")) {
			setTime(charsData.toString());
		} else if (elementName.equals("channel_id")) {
			setChannelId(charsData.toString());
		} else if (elementName.equals("event_id")) {
			setEventId(charsData.toString());
		} else if (elementName.equals("p_url")) {
			setpUrl(charsData.toString());
		} else if (elementName.equals("genre")) {
			// The genre was added to the list when its element started, and because that element
			// was not handed to a child, its closing text arrives here.
			Genre g = this.genres.get(this.genres.size() - 1);
			g.setName(charsData.toString());
		} else if (elementName.equals("channel")) {
			Channel c = this.channels.get(this.channels.size() - 1);
			c.setName(charsData.toString());
		} else if (elementName.equals("subs_end")) {
			setSubsEnd(charsData.toString());
		}
	}
	
    public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public TileOverlays getTileOverlays() {
		return tileOverlays;
	}

	public void setTileOverlays(TileOverlays tileOverlays) {
		this.tileOverlays = tileOverlays;
	}

	@Override
	public XmlParseable processElementStart(final String elementName, final Attributes attributes) {
		// Returns this to keep handling an element here, a new child object to take the element's
		// subtree, or null for any name not listed. Wrapper elements create fresh lists, replacing
		// the constructor's empty ones or lists from an earlier parse.
		XmlParseable result = this;
		// Writes a log line for every element that starts, whether it is handled or not.
		Logger.log("AssetItem.processElementStart",elementName);
		if (elementName.equals("name") || elementName.equals("state")) {
			// do nothing ...
		} else if (elementName.equals("langs")) {
			this.languages = new ArrayList<Language>();
		} else if (elementName.equals("lang")) {
			Language lang = new Language();
			lang.setId(attributes.getValue("id"));
			lang.setStringWeight(attributes.getValue("weight"));
			// Id and weight come from attributes. The lang element's text is assigned as the name
			// in processElementEnd, which needs the langs wrapper to have created the list first.
			this.languages.add(lang);
		} else if (elementName.equals("icn")) {
			IconItem icn = new IconItem();
			icn.setId(attributes.getValue("id"));
			// icns has no branch that resets the list, so parsed icons are appended to whatever
			// the list already holds.
			this.icons.add(icn);
			result = icn;
		} else if (elementName.equals("rat")) {
			// The new rating and cost objects receive the subtree and are assigned to this
			// item's fields.
			RatingItem rat = new RatingItem();
			// Replaces the default rating with the new one, which then receives the rat subtree.
			// cost works the same way.
			setRating(rat);
			result = rat;
		} else if (elementName.equals("cost")) {
			CostItem cost = new CostItem();
			setCost(cost);
			result = cost;
		} else if (elementName.equals("date") || elementName.equals("length")) {
			// not processed
		} else if (elementName.equals("cats")) {
			this.categories = new ArrayList<Category>();
		} else if (elementName.equals("cats_ver")  || elementName.equals("grps_ver")) {
			// not processed
		} else if (elementName.equals("cat")) {
			Category cat = new Category();
			cat.setId(attributes.getValue("id"));
			this.categories.add(cat);
			result = cat;
		} else if (elementName.equals("grps")) {
			this.groups = new ArrayList<Group>();
		} else if (elementName.equals("grp")) {
			Group grp = new Group();
			grp.setId(attributes.getValue("id"));
			this.groups.add(grp);
			result = grp;
		} else if (elementName.equals("lbls")) {
			this.labels = new ArrayList<LblItem>();
		} else if (elementName.equals("lbl")) {
			LblItem l = new LblItem();
			this.labels.add(l);
			result = l;
		} else if (elementName.equals("icns") || elementName.equals("insts")) {
			// do nothing --> no modification to result!
		} else if (elementName.equals("inst")) {
			// Instances get their id and weight from attributes, and, as with icons, they are
			// appended to the existing list because insts creates no new list.
			AssetInstanceItem i = new AssetInstanceItem();
			i.setId(attributes.getValue("id"));
			i.setWeight(attributes.getValue("weight"));
			this.instances.add(i);
			result = i;
		} else if (elementName.equals("rsts")) {
			// Each rsts element drops earlier restrictions before the following rst elements are
			// added.
			this.restrictions = new ArrayList<RestrictionItem>();
		} else if (elementName.equals("rst")) {
			RestrictionItem r = new RestrictionItem();
			this.restrictions.add(r);
			result = r;
		} else if (elementName.equals("rat")) {
			this.rating = new RatingItem();
			this.setRating(this.rating);
			result = this.rating;
		} else if (elementName.equals("bookmarks")) {
			// bookmarks must appear before any bookmark element, because the bookmark list is null
			// until then.
			this.bmarks = new ArrayList<BookmarkItem>();
		} else if (elementName.equals("bookmark")) {
			BookmarkItem b = new BookmarkItem();
			b.setId(attributes.getValue("id"));
			b.setType(attributes.getValue("type"));
			this.bmarks.add(b);
			result = b;
		} else if (elementName.equals("time_shift_allowed")
				|| elementName.equals("time_shift_length")
				|| elementName.equals("catchup_allowed")
				|| elementName.equals("duration") || elementName.equals("title")
				|| elementName.equals("sub_title")
				|| elementName.equals("time")
				|| elementName.equals("available_until")
				|| elementName.equals("channel_id")
				|| elementName.equals("event_id")
				|| elementName.equals("p_url")) {
			// do nothing --> no modification to result!
		} else if (elementName.equals("genres")) {
			this.genres = new ArrayList<Genre>();
		} else if (elementName.equals("genre")) {
			Genre genre = new Genre();
			genre.setId(attributes.getValue("id"));
			// result stays this, so the genre's closing text reaches processElementEnd here and
			// names this last entry. The channel branch below relies on the same behaviour.
			this.genres.add(genre);
		} else if (elementName.equals("channels")) {
			this.channels = new ArrayList<Channel>();
		} else if (elementName.equals("channel")) {
			Channel c = new Channel();
			c.setId(attributes.getValue("id"));
			this.channels.add(c);
		} else if(elementName.equals("tile-overlays")){
			// The new overlays object replaces any earlier one and receives the tile-overlays
			// subtree.
			TileOverlays tileOverlays = new TileOverlays();
			setTileOverlays(tileOverlays);
			result = tileOverlays;
		} else {
			// Elements that are not listed give null instead of this.
			result = null;
		}
		return result;
	}

}
