/*
 * Builds content tiles by filling the fields inherited from Tile from one source type per
 * constructor: search result, asset, offline asset details, recommendation, episode, or plain
 * strings. The fields are image, click action, position number, service and title ids, size and
 * text overlay. Most constructors end by calling prepareTileOverlay, which replaces the overlay
 * with a fresh always-visible one showing the given name. TileDrawable later calls displayOverlay
 * to copy that overlay into its description layout. The click-action strings tell tile kinds
 * apart: "Title", "TitleOffline", "Episode", empty, or a value the caller supplies.
 */
package de.welribex.vod.datamodel;

import com.siemens.components_srtl.ui.containers.TileDrawable;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.contentband.TileImage;
import com.siemens.playoutsdk.datamodel.contentband.TileOverlays;
import com.siemens.playoutsdk.datamodel.search.SearchItem;
import com.siemens.playoutsdk.datamodel.vod.EpisodeItem;
import com.siemens.playoutsdk.datamodel.vod.RecommendationItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;

/**
 * 
 * Contains special functions for SRTL project.
 * 
 * - constructor for every type of Tile
 * - displayOverlay implementation for the TileDrawable module
 *
 */
public class TileSrtl extends Tile implements TileDrawable.TileDisplayOverlay {

	private static final long serialVersionUID = -8859362398842513032L;

	/**
	 * @param item
	 * @param pos
	 */
	public TileSrtl(SearchItem item, int pos) {

		TileImage ti = new TileImage();

		// Items that are neither movies nor audiobooks get the landscape poster URL; movies and
		// audiobooks get the regular poster URL.
		if ((item.getTypeInt() != GenericInterface.VOD_MOVIE) && (item.getTypeInt() != GenericInterface.AUDIOBOOK)) {
			ti.setImage(item.getPosterLSUrl());
		} else {
			ti.setImage(item.getPosterUrl());
		}

		images.add(ti);

		setTitleType(item.getType());

		onClickAction = "Title";
		number = pos;

		// Only the first service id is used. A null or empty id list falls back to an empty
		// string, never null.
		if ((item.getScIds() != null) && (item.getScIds().size() > 0)) {
			setScGuid(item.getScIds().get(0));
		} else {
			setScGuid("");
		}
		titleGuid = item.getId();

		height = 1;
		width = 1;

		prepareTileOverlay(item.getTitleShort(), null);
	}

	/**
	 * @param ass
	 * @param pos
	 */
	public TileSrtl(AssetItem ass, int pos) {

		TileImage ti = new TileImage();
		// The image is only added when an icon exists, so an asset without an icon leaves the
		// image list unchanged.
		if (ass.getIcon() != null) {
			ti.setImage(ass.getIcon().get_url());
			ti.setType("background");
			images.add(ti);

		}
		onClickAction = "Title";
		number = pos;
		scGuid = ass.getScId();
		titleGuid = ass.getId();

		height = 1;
		width = 1;

		altText = ass.getName();

		// Overlays supplied by the asset win. Otherwise the short name is shown, falling back to
		// the full name when the short name is null or empty.
		TileOverlays to = ass.getTileOverlays();
		if (to == null) {
			String nameToDisplay = ass.getShortName();
			if ((nameToDisplay == null) || (nameToDisplay.isEmpty())) {
				nameToDisplay = ass.getName();
			}
			prepareTileOverlay(nameToDisplay, null);
		} else {
			tileOverlays = to;
		}
	}

	/**
	 * @param det
	 * @param pos
	 */
	public TileSrtl(GetAssetDetailsData det, int pos) {

		TileImage ti = new TileImage();

		// Only the URL depends on the icon. The TileImage is added either way, so an icon-less
		// tile still gets an empty background image. getVideoItem() must be non-null, because the
		// id, name and overlay below read it without a check.
		if ((det.getVideoItem() != null)
				&& (det.getVideoItem().getIcon() != null)) {
			ti.setImage(det.getVideoItem().getIcon().get_url());
		}

		ti.setType("background");

		images.add(ti);
		onClickAction = "TitleOffline";
		number = pos;
		scGuid = det.getScId();
		titleGuid = det.getVideoItem().getId();
		height = 1;
		width = 1;

		altText = det.getVideoItem().getName();

		titleType = det.getType();

		VideoItem vi = det.getVideoItem();
		String shortNameStr = vi.getShortName();
		if ((shortNameStr != null) && (shortNameStr.length() > 0)) {
			prepareTileOverlay(shortNameStr, null);
		} else {
			prepareTileOverlay(vi.getName(), null);
		}
	}

	/**
	 * Builds the offline tile exactly as above, then passes validUntil to the overlay as its
	 * validity display text.
	 */
	public TileSrtl(GetAssetDetailsData det, int pos, String validUntil) {

		this(det, pos);

		TileOverlays to = getTileOverlays();
		if (to == null) {
			to = new TileOverlays();
		}
		to.setValidityDisplayText(validUntil);
	}

	/**
	 * @param str
	 * @param pos
	 */
	public TileSrtl(String str, int pos) {
		// A text-only tile: no image, no title id and an empty click action. The string serves as
		// both the alt text and the overlay name.
		onClickAction = "";
		number = pos;
		scGuid = "";
		altText = str;
		height = 1;
		width = 1;
		prepareTileOverlay(str, null);
	}

	/**
	 * @param rec
	 * @param preschool
	 */
	public TileSrtl(RecommendationItem rec, boolean preschool) {

		// The background type is set before the icon check, so the image entry is added even when
		// there is no URL.
		TileImage ti = new TileImage();
		ti.setType("background");
		if (rec.getIcn() != null) {
			ti.setImage(rec.getIcn().getUrl());
		}

		images.add(ti);

		// Pre-school recommendations open an episode and get no overlay from this constructor,
		// while others open a title and show its name.
		if (preschool) {
			onClickAction = "Episode";
		} else {
			onClickAction = "Title";
		}
		scGuid = rec.getScId();
		titleGuid = rec.getAssId();
		// Recommendations always get position 1, regardless of where they appear.
		number = 1;
		titleType = rec.getType();
		String title = rec.getShortName();
		if ((title == null) || (title.isEmpty())) {
			title = rec.getName();
		}
		if (!preschool)
			prepareTileOverlay(title, null); // if it is Title, then show name
	}

	/**
	 * The caller picks the click action. No ids and no height or width are set here.
	 */
	public TileSrtl(String shortName, String imgUrl, int pos, String type) {
		number = pos;
		onClickAction = type;

		TileImage ti = new TileImage();
		ti.setType("background");
		ti.setImage(imgUrl);
		images.add(ti);

		prepareTileOverlay(shortName, null);
	}

	/**
	 * @param ei
	 */
	public TileSrtl(EpisodeItem ei) {

		// The episode number arrives as a string. A non-numeric value throws
		// NumberFormatException, and the episode's icon must be non-null.
		number = Integer.parseInt(ei.getEpisodeNum());
		titleGuid = ei.getId();
		onClickAction = "Episode";

		TileImage ti = new TileImage();
		ti.setType("background");
		ti.setImage(ei.getIcon().getUrl());
		images.add(ti);

		String titleDisplayed = ei.getShortName();
		if ((titleDisplayed == null) || (titleDisplayed.isEmpty())) {
			titleDisplayed = ei.getName();
		}
		prepareTileOverlay(titleDisplayed, null);

		// For pre-school users, the always-visible rule just set by prepareTileOverlay is cleared
		// again.
		if (FragmentNavigationManager.isCurrentUserPreSchoolChild()) {
			tileOverlays.setPresentation_rule(null);
		}

	}

	/**
	 * @param scId
	 * @param number
	 * @param click
	 */
	public TileSrtl(String scId, int number, String click) {
		// The one scId fills both ids, the alt text and the overlay name.
		this.onClickAction = click;
		this.number = number;

		scGuid = scId;
		titleGuid = scId;
		this.altText = scGuid;

		height = 1;
		width = 1;

		prepareTileOverlay(this.altText, null);
	}

	// set Presentation_Rule to always-visible, set shortName, subscription_end if
	// set:

	private void prepareTileOverlay(String shortNameStr, String validUntil) {
		// Any existing overlay is discarded. Every caller in this class passes null for
		// validUntil, so subscription_end is never set from here.
		tileOverlays = new TileOverlays();
		tileOverlays.setPresentation_rule("always-visible");
		tileOverlays.setShortName(shortNameStr);
		if (validUntil != null) {
			tileOverlays.setSubscription_end(validUntil);
		}
	}

	/**
	 * We just take TileOverlays object and set it to showInfo (needs resource)
	 * Then let's fill text in poster_item_title and poster_item_timeleft
	 * 
	 */
	@Override
	public void displayOverlay(TileDrawable td) {
		// Nothing happens without an overlay. The time-left field is only filled when a
		// subscription end is present.
		if (tileOverlays != null) {
			td.setShowInfoMode(tileOverlays);
			td.setDescriptionResource(R.layout.tile_drawable_description);
			td.fillText(R.id.poster_item_title, tileOverlays.getTitle());
			if (tileOverlays.getSubscription_end() != null) {
				td.fillText(R.id.poster_item_timeleft, tileOverlays.getSubscription_end());
			}
		}
	}
}
