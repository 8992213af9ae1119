/*
 * Collects display metadata shown with a tile, such as titles, ratings, series numbering, genres
 * and price, from XML events. processElementStart returns this for each element whose text it
 * keeps, so the same object gets the matching processElementEnd, which routes the text by exact
 * element name to a setter. Nearly every value is kept as the raw string: only validity-duration
 * becomes an int, and genres build up in a list that a genres element creates.
 */
package com.siemens.playoutsdk.datamodel.contentband;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * List of overlays that will be displayed with a tile
 */

public class TileOverlays implements Serializable, XmlParseable {
	private static final long serialVersionUID = -1005518741136306149L;
	
	public static final String visibility_always = "always-visible";
	/**
	 * A single overlay image string set from an image element, separate from Tile's list of typed
	 * images.
	 */
	private String image;
	private String title;
	private String rating;
	private String external_rating;
	private String length;
	private String artist;
	private String album;
	private String season_title;
	private String series_title;
	private String season_number;
	private String episode_number;
	private String description;
	private String studio;
	private String network;
	private String subscription_end;
	/**
	 * Stays -1 unless a validity-duration element is parsed or setValidityDuration is called.
	 */
	private int validity_duration = -1;
	/**
	 * No XML branch fills this; it is set only through setValidityDisplayText.
	 */
	private String validityDisplayText = null;
	/**
	 * Null until a genres element creates it.
	 */
	private ArrayList<String> genres;
	private String price;
	private String presentation_rule;
	private String mShortName;
	
	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		// Names are matched exactly and case-sensitively in their hyphenated form; text for a name
		// with no branch here, such as genres, is dropped.
		if (elementName.equals("presentation-rule")) {
			setPresentation_rule(charsData.toString());
		} else if (elementName.equals("image")) {
			setImage(charsData.toString());
		} else if (elementName.equals("title")) {
			setTitle(charsData.toString());
		} else if (elementName.equals("rating")) {
			setRating(charsData.toString());
		} else if (elementName.equals("external-rating")) {
			setExternal_rating(charsData.toString());
		} else if (elementName.equals("length")) {
			setLength(charsData.toString());
		} else if (elementName.equals("artist")) {
			setArtist(charsData.toString());
		} else if (elementName.equals("album")) {
			setAlbum(charsData.toString());
		} else if (elementName.equals("season-title")) {
			setSeason_title(charsData.toString());
		} else if (elementName.equals("series-title")) {
			setSeries_title(charsData.toString());
		} else if (elementName.equals("season-number")) {
			setSeason_number(charsData.toString());
		} else if (elementName.equals("episode-number")) {
			setEpisode_number(charsData.toString());
		} else if (elementName.equals("description")) {
			setDescription(charsData.toString());
		} else if (elementName.equals("studio")) {
			setStudio(charsData.toString());
		} else if (elementName.equals("network")) {
			setNetwork(charsData.toString());
		} else if (elementName.equals("subscription-end")) {
			setSubscription_end(charsData.toString());
		} else if (elementName.equals("validity-duration")) {
			// Integer.parseInt gets the untrimmed text, so empty, padded or non-numeric content
			// throws NumberFormatException, e.g. 90 parses but " 90" does not.
			setValidityDuration(Integer.parseInt(charsData.toString()));
		} else if (elementName.equals("genre")) {
			// Appends each genre in document order; this needs a preceding genres element, since
			// getGenres returns null before that.
			getGenres().add(charsData.toString());
		} else if (elementName.equals("price")) {
			setPrice(charsData.toString());
		} else if (elementName.equals("short-name")) {
			setShortName(charsData.toString());
		}
	}

	@Override
	public XmlParseable processElementStart(String elementName,
			Attributes attributes) {
		// Each name listed here returns this, so the element's text is delivered back to
		// processElementEnd on this object; genre is listed so that each genre's text reaches the
		// list.
		if (elementName.equals("presentation-rule")
				|| elementName.equals("image")
				|| elementName.equals("title")
				|| elementName.equals("rating")
				|| elementName.equals("external-rating")
				|| elementName.equals("genre")
				|| elementName.equals("length")
				|| elementName.equals("artist")
				|| elementName.equals("album")
				|| elementName.equals("season-title")
				|| elementName.equals("series-title")
				|| elementName.equals("season-number")
				|| elementName.equals("episode-number")
				|| elementName.equals("description")
				|| elementName.equals("studio")
				|| elementName.equals("network")
				|| elementName.equals("subscription-end")
				|| elementName.equals("validity-duration")
				|| elementName.equals("price")
				|| elementName.equals("short-name")) {
			return this;
		} else if (elementName.equals("genres")) {
			// Replaces any earlier list, so genres from an earlier genres block in the same
			// overlay are discarded.
			setGenres(new ArrayList<String>());
			return this;
		}
		// Unknown element names return null and change no field.
		return null;
	}

	public String getPresentation_rule() {
		return presentation_rule;
	}

	public void setPresentation_rule(String presentation_rule) {
		this.presentation_rule = presentation_rule;
	}

	/**
	 * Static accessor for the serialization constant, independent of any instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getShortName() {
		return mShortName;
	}

	public void setShortName(String shortName) {
		this.mShortName = shortName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getExternal_rating() {
		return external_rating;
	}

	public void setExternal_rating(String external_rating) {
		this.external_rating = external_rating;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getSeason_title() {
		return season_title;
	}

	public void setSeason_title(String season_title) {
		this.season_title = season_title;
	}

	public String getSeries_title() {
		return series_title;
	}

	public void setSeries_title(String series_title) {
		this.series_title = series_title;
	}

	public String getSeason_number() {
		return season_number;
	}

	public void setSeason_number(String season_number) {
		this.season_number = season_number;
	}

	public String getEpisode_number() {
		return episode_number;
	}

	public void setEpisode_number(String episode_number) {
		this.episode_number = episode_number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStudio() {
		return studio;
	}

	public void setStudio(String studio) {
		this.studio = studio;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getSubscription_end() {
		return subscription_end;
	}

	public void setSubscription_end(String subscription_end) {
		this.subscription_end = subscription_end;
	}

	public int getValidityDuration() {
		return validity_duration;
	}

	public void setValidityDuration(int validity_duration) {
		this.validity_duration = validity_duration;
	}

	public ArrayList<String> getGenres() {
		return genres;
	}

	public void setGenres(ArrayList<String> genres) {
		this.genres = genres;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getValidityDisplayText() {
		return validityDisplayText;
	}

	public void setValidityDisplayText(String validityDisplayText) {
		this.validityDisplayText = validityDisplayText;
	}

}
