package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.Filter;
import com.siemens.playoutsdk.datamodel.Language;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.filters.SortingCriterion;
import com.siemens.playoutsdk.datamodel.vod.Category;
import com.siemens.playoutsdk.datamodel.vod.Channel;
import com.siemens.playoutsdk.datamodel.vod.Genre;
import com.siemens.playoutsdk.datamodel.vod.Group;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * This class represents an AssetList parsed from XML.
 * 
 */
public class AssetList implements Serializable, XmlParseable {

	private static final long serialVersionUID = 7077283540230512763L;
	private boolean isShow = false;
	private String type;
	private String version;
	private String alId;
	private String alNum;
	private String availability;
	private ArrayList<AssetItem> assets;

	private ArrayList<Category> categories;
	private ArrayList<Group> groups;
	private ArrayList<Language> languages;

	private String versionCats;
	private String versionGrps;
	private String versionLangs;
	private ArrayList<Genre> genres;
	private ArrayList<Channel> channels;

	/**
	 * Set when an "a_package" element opens, so the next "type" end is kept as the package type
	 * instead of the list type.
	 */
	private boolean bufferAPackageType = false;
	/**
	 * Package type copied onto each show, vod, audiobook, music clip and play item built inside
	 * the current "a_package"; null outside one.
	 */
	private String a_packageTypeBuffer;

	private ArrayList<Filter> filters;

	private ArrayList<SortingCriterion> sortingCriteria;


	/**
	 * Tells if the assets inside the asset list are shows or not
	 * 
	 * @return true if show, else false
	 */
	public boolean isShow() {
		return isShow;
	}

	/**
	 * Sets that the asset list items are shows (true) or not (false)
	 * 
	 * @param isShow
	 */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Gets the type of the asset list
	 * 
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the type of the asset list
	 * 
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Gets the version of the asset list
	 * 
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the version of the asset list
	 * 
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Gets the asset list id of the asset list
	 * 
	 * @return the alId
	 */
	public String getAlId() {
		return alId;
	}

	/**
	 * Sets the asset list id of the asset list
	 * 
	 * @param alId
	 *            the alId to set
	 */
	public void setAlId(String alId) {
		this.alId = alId;
	}

	/**
	 * Gets the asset list number
	 * 
	 * @return the alNum
	 */
	public String getAlNum() {
		return alNum;
	}

	/**
	 * Sets the asset list number
	 * 
	 * @param alNum
	 *            the alNum to set
	 */
	public void setAlNum(String alNum) {
		this.alNum = alNum;
	}

	/**
	 * Gets the availability of the asset list
	 * 
	 * @return the availability
	 */
	public String getAvailability() {
		return availability;
	}

	/**
	 * Sets the availability of the asset list
	 * 
	 * @param availability
	 *            the availability to set
	 */
	public void setAvailability(String availability) {
		this.availability = availability;
	}

	/**
	 * Gets the assets in this asset list
	 * 
	 * @return the assets
	 */
	public ArrayList<AssetItem> getAssets() {
		return assets;
	}

	/**
	 * Sets the assets in this asset list
	 * 
	 * @param assets
	 *            the assets to set
	 */
	public void setAssets(ArrayList<AssetItem> assets) {
		this.assets = assets;
	}

	/**
	 * Gets the categories in this asset list
	 * 
	 * @return the categories
	 */
	public ArrayList<Category> getCategories() {
		return categories;
	}

	/**
	 * Sets the categories in this asset list
	 * 
	 * @param categories
	 *            the categories to set
	 */
	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	/**
	 * Gets the groups in this asset list
	 * 
	 * @return the groups
	 */
	public ArrayList<Group> getGroups() {
		return groups;
	}

	/**
	 * Sets the groups in this asset list
	 * 
	 * @param groups
	 *            the groups to set
	 */
	public void setGroups(ArrayList<Group> groups) {
		this.groups = groups;
	}

	/**
	 * Gets the languages in this asset list
	 * 
	 * @return the languages
	 */
	public ArrayList<Language> getLanguages() {
		return languages;
	}

	/**
	 * Sets the languages in this asset list
	 * 
	 * @param languages
	 *            the languages to set
	 */
	public void setLanguages(ArrayList<Language> languages) {
		this.languages = languages;
	}

	/**
	 * Gets the version of the categories
	 * 
	 * @return the versionCats
	 */
	public String getVersionCats() {
		return versionCats;
	}

	/**
	 * Sets the version of the categories
	 * 
	 * @param versionCats
	 *            the versionCats to set
	 */
	public void setVersionCats(String versionCats) {
		this.versionCats = versionCats;
	}

	/**
	 * Gets the version of groups
	 * 
	 * @return the versionGrps
	 */
	public String getVersionGrps() {
		return versionGrps;
	}

	/**
	 * Sets the version of groups
	 * 
	 * @param versionGrps
	 *            the versionGrps to set
	 */
	public void setVersionGrps(String versionGrps) {
		this.versionGrps = versionGrps;
	}

	/**
	 * Gets the version of languages
	 * 
	 * @return the versionLangs
	 */
	public String getVersionLangs() {
		return versionLangs;
	}

	/**
	 * Sets the version of languages
	 * 
	 * @param versionLangs
	 *            the versionLangs to set
	 */
	public void setVersionLangs(String versionLangs) {
		this.versionLangs = versionLangs;
	}

	/**
	 * Gets the genres entries
	 * 
	 * @return the genres a list of Genres
	 */
	public ArrayList<Genre> getGenres() {
		return genres;
	}

	/**
	 * Sets the genres
	 * 
	 * @param genres
	 *            the genres to set
	 */
	public void setGenres(ArrayList<Genre> genres) {
		this.genres = genres;
	}

	/**
	 * Gets the channels entries
	 * 
	 * @return the channels
	 */
	public ArrayList<Channel> getChannels() {
		return channels;
	}

	/**
	 * Sets the channels
	 * @param channels
	 *            the channels to set
	 */
	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}

	/**
	 * Gets the filters found in the asset list
	 * 
	 * @return the filters a list of Filters
	 */
	public ArrayList<Filter> getFilters() {
		return filters;
	}

	public void setFilters(ArrayList<Filter> filters) {
		this.filters = filters;
	}

	/**
	 * Gets the sortingCriteria found in the asset list
	 * 
	 * @return the sorting criteria a list of SortingCriterion
	 */
	public ArrayList<SortingCriterion> getSortingCriteria() {
		return sortingCriteria;
	}

	public void setSortingCriteria(ArrayList<SortingCriterion> sortingCriteria) {
		this.sortingCriteria = sortingCriteria;
	}

	@Override
	public void processElementEnd(String uri, StringBuilder builder) {
		if (uri.equals("type")) {
			// The first "type" inside an "a_package" fills the package buffer and clears the flag,
			// so any later "type" sets the list type again.
			if (bufferAPackageType) {
				a_packageTypeBuffer = builder.toString();
				bufferAPackageType = false;
			} else {
				setType(builder.toString());
			}
		} else if (uri.equals("cats_ver")) {
			setVersionCats(builder.toString());
		} else if (uri.equals("grps_ver")) {
			setVersionGrps(builder.toString());
		} else if (uri.equals("langs_ver")) {
			setVersionLangs(builder.toString());
		} else if (uri.equals("lang")) {
			// A "lang" end fills the name of the last language added by processElementStart, so a
			// "lang" start must come first and "langs" must have created the list.
			Language tempLanguage = languages.get(languages.size() - 1);
			tempLanguage.setName(builder.toString());
		} else if (uri.equals("a_package")) {
			// Leaving the package clears both the flag and the buffer, so items after it get no
			// package type.
			bufferAPackageType = false;
			a_packageTypeBuffer = null;
		}
	}

	@Override
	public XmlParseable processElementStart(String uri, Attributes attributes) {
		XmlParseable delegate = this;
		// A "type" start needs no action; its text is handled at the element end.
		if (!uri.equals("type")) {
			if (uri.equals("cats")) {
				// Each "cats" start replaces the category list, so a second "cats" block drops the
				// categories read before it.
				categories = new ArrayList<Category>();
			} else if (uri.equals("cats_ver") || uri.equals("grps_ver")) {
				// ignore this
			} else if (uri.equals("vods_cl")) {
				// The container tags share one assets list and create it only if it is missing, so
				// items from several containers add up in order.
				if (assets == null) {
					assets = new ArrayList<AssetItem>();
				}
			} else if (uri.equals("audiobooks_cl")) {
				if (assets == null) {
					assets = new ArrayList<AssetItem>();
				}
			} else if (uri.equals("music-clips-cl")) {
				if (assets == null) {
					assets = new ArrayList<AssetItem>();
				}
			} else if (uri.equals("plays-cl")) {
				if (assets == null) {
					assets = new ArrayList<AssetItem>();
				}
			} else if (uri.equals("chns_cl")) {
				if (assets == null) {
					assets = new ArrayList<AssetItem>();
				}
			} else if (uri.equals("catchups_cl")) {
				if (assets == null) {
					assets = new ArrayList<AssetItem>();
				}
			} else {
				if (uri.equals("a_package")) {
					if (assets == null) {
						assets = new ArrayList<AssetItem>();
					}
					// From here until the matching "a_package" end, the first "type" value becomes
					// the package type for the items that follow.
					bufferAPackageType = true;
				}

				if (uri.equals("cat")) {
					Category category = new Category();
					category.setId(attributes.getValue("id"));
					// Expects a "cats" element before any "cat"; otherwise categories is null and
					// the add throws.
					categories.add(category);
					delegate = category;
				} else if (uri.equals("grps")) {
					groups = new ArrayList<Group>();
				} else if (uri.equals("grp")) {
					Group group = new Group();
					group.setId(attributes.getValue("id"));
					// Needs a "grps" start first to create the list.
					groups.add(group);
					delegate = group;
				} else if (uri.equals("langs")) {
					languages = new ArrayList<Language>();
				} else if (uri.equals("langs_ver")) {
					// ignore
				} else if (uri.equals("lang")) {
					Language language = new Language();
					language.setId(attributes.getValue("id"));
					language.setStringWeight(attributes.getValue("weight"));
					// The language stays the delegate only through this list, so its name is set
					// at the "lang" end in processElementEnd.
					languages.add(language);
				} else if (uri.equals("vod_cl")) {
					AssetItem asset = new AssetItem();
					asset.setId(attributes.getValue("id"));
					asset.setWeight(attributes.getValue("weight"));
					if (a_packageTypeBuffer != null) {
						asset.setType(a_packageTypeBuffer);
					}
					// The assets list must exist, from a container tag or "a_package"; the item
					// tags never create it.
					assets.add(asset);
					delegate = asset;
				} else if (uri.equals("audiobook_cl")) {
					AssetItem asset = new AssetItem();
					asset.setId(attributes.getValue("id"));
					asset.setWeight(attributes.getValue("weight"));
					if (a_packageTypeBuffer != null) {
						asset.setType(a_packageTypeBuffer);
					}
					assets.add(asset);
					delegate = asset;
				} else if (uri.equals("music-clip-cl")) {
					AssetItem asset = new AssetItem();
					asset.setId(attributes.getValue("id"));
					asset.setWeight(attributes.getValue("weight"));
					if (a_packageTypeBuffer != null) {
						asset.setType(a_packageTypeBuffer);
					}
					assets.add(asset);
					delegate = asset;
				} else if (uri.equals("play-cl")) {
					AssetItem asset = new AssetItem();
					asset.setId(attributes.getValue("id"));
					asset.setWeight(attributes.getValue("weight"));
					if (a_packageTypeBuffer != null) {
						asset.setType(a_packageTypeBuffer);
					}
					assets.add(asset);
					delegate = asset;
				} else if (uri.equals("chn_cl")) {
					AssetItem asset = new AssetItem();
					asset.setId(attributes.getValue("id"));
					asset.setWeight(attributes.getValue("weight"));
					// Channel items never take the buffered package type.
					assets.add(asset);
					delegate = asset;
				} else if (uri.equals("shows_cl")) {
					// Unlike the other containers, "shows_cl" always starts a new list and drops
					// assets already read.
					assets = new ArrayList<AssetItem>();
				} else if (uri.equals("show_cl")) {
					AssetItem asset = new AssetItem();
					asset.setId(attributes.getValue("id"));
					asset.setWeight(attributes.getValue("weight"));
					if (a_packageTypeBuffer != null) {
						asset.setType(a_packageTypeBuffer);
					}
					assets.add(asset);
					delegate = asset;
				} else if (uri.equals("catchup_cl")) {
					AssetItem asset = new AssetItem();
					asset.setId(attributes.getValue("id"));
					// Catchup items read only the id; weight and package type are not set.
					assets.add(asset);
					delegate = asset;
				} else if (uri.equals("bm_ver")) {
					// bookmarks ignored
				} else if (uri.equals("Filters")) {
					filters = new ArrayList<Filter>();
				} else if (uri.equals("Filter")) {
					Filter filter = new Filter();
					filters.add(filter);
					delegate = filter;
				} else if (uri.equalsIgnoreCase("sortingCriteria")) {
					sortingCriteria = new ArrayList<SortingCriterion>();
				} else if (uri.equalsIgnoreCase("SortingCriterion")) {
					SortingCriterion criterion = new SortingCriterion();
					criterion.setId(attributes.getValue("id"));
					sortingCriteria.add(criterion);
					delegate = criterion;
				} else {
					// Unknown tags return null, so the caller gets no handler for their subtree.
					delegate = null;
				}
			}
		}
		return delegate;
	}
}
