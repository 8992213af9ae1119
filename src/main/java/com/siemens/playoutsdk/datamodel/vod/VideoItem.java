/*
 * Holds the metadata of one video-on-demand item in mutable, serializable fields that are filled
 * through setters and read back through getters. Most list fields start as empty lists, while
 * bookmarks, albums, previews and download profiles start as null. Derived getters scan these
 * lists to pick an asset instance for download, for streaming or for the trailer, to pick poster,
 * thumb or banner icons, and to build display strings joined with ", ". The restriction-based
 * getters split age restrictions into two groups by whether their id attribute is one of "0" to
 * "5".
 */
package com.siemens.playoutsdk.datamodel.vod;

import android.annotation.SuppressLint;
import android.util.Log;

import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.BookmarkItem;
import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.Language;
import com.siemens.playoutsdk.datamodel.ParamItem;
import com.siemens.playoutsdk.datamodel.RatingItem;
import com.siemens.playoutsdk.datamodel.RestrictionItem;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.xml.Playlist;
import com.siemens.playoutsdk.general.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Implements Serializable, so every non-transient field, including the elements of each list, must
 * itself be serializable, or writing an instance fails with NotSerializableException.
 */
public class VideoItem implements Serializable
{
	/**
	 * Fixed serialVersionUID: serialized instances stay readable after compatible class changes,
	 * but changing this value makes earlier serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -4329966021533987476L;
	

	
	/**
	 * Starts as an empty string rather than null, so callers can display it before any setter
	 * runs.
	 */
	private String definitionLabel = ""; 
	private boolean isHdContent = false;
	private String weight;
	private String id; 
	private String purl;
	private String name ;
	private String description ;
	private String shortName ;
	private String state ;
	private String date ;
	/**
	 * Set either directly through the boolean overload or by parsing text through
	 * setTimeShiftAllowed(String).
	 */
	protected  boolean timeShiftAllowed  ;
	protected  long timeShiftLength  ;
	private String subsend ;
	private String subsBegin ;
	private String seasonNumber ;
	private String episodeNumber ;
	private String showName ;
	private String seasonName ;
	private String showID ;
	private String seasonID ;
	private String length  ;
	private String studio ;
	/**
	 * Lists start empty so the text helpers can loop over them without null checks; a setter
	 * passed null removes that guarantee and those helpers then throw.
	 */
	private ArrayList<Language> langs = new ArrayList<Language>();
	private ArrayList<IconItem> icns =new ArrayList<IconItem>();
	private ArrayList<IconItem> icnsThumb = new ArrayList<IconItem>();
	private ArrayList<IconItem> icnsBns = new ArrayList<IconItem>();
	private ArrayList<AssetInstanceItem> insts = new ArrayList<AssetInstanceItem>();
	private RatingItem rat;
	private ArrayList<Category> cats =new ArrayList<Category>();
	private ArrayList<CostItem> cost =new ArrayList<CostItem>();
	private ArrayList<ActorItem> acts = new ArrayList<ActorItem>();
	private ArrayList<CrewItem> crews = new ArrayList<CrewItem>();
	private ArrayList<RecommendationItem> recomms = new ArrayList<RecommendationItem>();
	private ArrayList<Group> grps = new ArrayList<Group>();
	private ArrayList<RestrictionItem> rsts = new ArrayList<RestrictionItem>();
	private ArrayList<ParamItem> params = new ArrayList<ParamItem>();
	private ArrayList<SeasonItem> seasons = new ArrayList<SeasonItem>();
	private ArrayList<EpisodeItem> episodes = new ArrayList<EpisodeItem>();
	private ArrayList<Playlist> playlists = new ArrayList<Playlist>();
	/**
	 * These four start null, unlike the lists above, so callers must check their getters for null.
	 */
	private ArrayList<BookmarkItem> bmarks;
	private ArrayList<String> albums ;
	private PreviewItem previews;
	private HashSet<String> downloadProfiles;
	
	
	public VideoItem()
	{
		
	}
	
	@Override
	public String toString() {
		return "VideoItem, id: "+ getId() + " name: " + name + " shortName: " + shortName + " season: " + seasonName + " showName: " + showName+ " seasonNum = " + seasonNumber+" episodeN = "+episodeNumber;
	}

	/**
	 * Parses the stored text on every call, so "3" gives 3, and a null or non-numeric value throws
	 * NumberFormatException.
	 */
	public int getSeasonNumber() { return Integer.parseInt(seasonNumber); 	}
	public void setSeasonNumber(String seasonNumber) {	this.seasonNumber = seasonNumber; }

	public int getEpisodeNumber() {	return Integer.parseInt(episodeNumber);	}
	public void setEpisodeNumber(String episodeNumber) {this.episodeNumber = episodeNumber;	}

	/**
	 * Builds a new AssetItem from this item on each call, so repeated calls return different
	 * objects.
	 */
	public AssetItem getAssetItem(){	return new AssetItem(this);	}

	/**
	 * Returns the first instance, in list order, that allows download and whose DRM type is null,
	 * empty or equal to GenericInterface.selectedDRMSolution; returns null if none qualifies.
	 * Example: with selected "Y" and instances [A no download, B drm "X", C drm ""], the result is
	 * C.
	 */
	public AssetInstanceItem getDownloadInst()
	{
		AssetInstanceItem inst = null;
		for (AssetInstanceItem item: insts){
			// Reset for each item, so an instance without a DRM type counts as acceptable.
			boolean	isValidDRM = true;
			if(! item.isDownloadAllowed()) {continue;}
			String type = item.getDrmType();
			if(type != null && ! type.equals("")) {
				PlayoutSdk.getCurrentInterface();
				if(type.equals(GenericInterface.selectedDRMSolution)) {
					isValidDRM = true;
				} else {
					isValidDRM = false;
				}
			}
			if(isValidDRM) {
				inst = item;
				return inst;
			}

		}
		return inst;
	}
    
    /**
     * Returns the first download-allowed instance whose getWVDRMValues() result and its LOCAL_FILE
     * are both non-null; unlike getDownloadInst, the DRM type is not compared here.
     */
    public AssetInstanceItem getDownloadedInst() {
        AssetInstanceItem inst = null;
        for (AssetInstanceItem item: insts){
            if(! item.isDownloadAllowed()) {continue;}
            if(item.getWVDRMValues() != null && item.getWVDRMValues().LOCAL_FILE != null){
                inst = item;
                return inst;
            }
        }
        return inst;
    }

	
	/**
	 * UI selection flag; it is not transient, so it is serialized along with the rest of the item.
	 */
	private boolean mIsClicked = false;
	public boolean isClicked(){
		return mIsClicked;
	}
	public void setClicked(boolean clicked){
		mIsClicked = clicked;
	}
	
	
	/**
	 * Returns the first streaming-allowed instance in list order, or null when the list is empty
	 * or none allows streaming.
	 */
	public AssetInstanceItem getStreamingInst()
	{
		AssetInstanceItem inst = null;

		for (AssetInstanceItem item: insts)
		{
			
			if(item.isStreamingAllowed())
			{
				inst = item;
				break;
			}
	
		}
		return(inst);
	}
	
	/**
	 * Applies the same first-streaming-allowed rule to the preview's instances; returns null when
	 * previews or its instance list is null.
	 */
	public AssetInstanceItem getTrailerInst()//get trailer instance
	{
		AssetInstanceItem inst = null;

		if(previews != null && previews.getInsts() != null){
		for (AssetInstanceItem item: previews.getInsts())
		{
			
			if(item.isStreamingAllowed())
			{
				inst = item;
				break;
			}
		}
		}else return null;
		return(inst);
	}

	/**
	 * True exactly when getDownloadInst finds an instance, so the same download and DRM rules
	 * apply.
	 */
	public boolean isDownloadAllowed(){

		 boolean isDownloadAllowed=false;
		 AssetInstanceItem asset = getDownloadInst();
		 if(asset != null)
		 {
			 isDownloadAllowed = true;
		 }
		return(isDownloadAllowed);
	}



	

	/**
	 * Among icons whose name starts with "poster" in any case, returns the first one whose trimmed
	 * state string equals the trimmed item state. Otherwise it returns the last non-matching
	 * poster, and otherwise the first icon of any name. Example: with [logo, posterA state "1",
	 * posterB state "2"], state "1" gives posterA, state "3" gives posterB, and no posters gives
	 * logo. State must be non-null once any poster is checked.
	 */
	@SuppressLint("DefaultLocale")
	public IconItem getIcon()
	{
		IconItem temp = null;
		IconItem icnItem = null;
		if(icns == null)
			return null;
		for (int i=0;i<icns.size();++i)
		{
				
			
			if(icns.get(i).getName()  == null || !icns.get(i).getName().toLowerCase().startsWith("poster"))
			{
				continue;
			}
			if( icns.get(i).getStateString().trim().equals(state.trim()))
			{
				icnItem = icns.get(i);
				break;
			}
			// The loop breaks on a match, so temp ends as the last poster whose state differed.
			temp =icns.get(i);
		}
		//if we don't have poster according to state, se take poster from the different state
		if (icnItem == null)
		{
			icnItem = temp;
		}
		// Falls back to the first icon regardless of name, or null for an empty list.
		if (icnItem == null)
			{
			if(icns.size() >= 1 )
			{
				icnItem =  icns.get(0);
			}
			else
			{
				icnItem = null;
			}
			
			}
		return(icnItem);
	}
	
	/**
	 * Needs both the name "bigPoster", ignoring case, and a matching trimmed state; there is no
	 * fallback, so any mismatch gives null.
	 */
	public IconItem getBigPosterIcon()
	{
		IconItem icnItem = null;
		if(icns == null)
			return null;
		for (int i=0;i< icns.size();++i)
		{
			IconItem item = icns.get(i);
		
			if("bigPoster".equalsIgnoreCase(item.get_name())&& item.getStateString().trim().equals(state.trim()))
			{
				 icnItem = item;
				 break;
			}


		}
		return icnItem;
	}
	
	public IconItem getBannerIcon()
	{
		IconItem icnItem = null;
		if(icns== null)
			return null;
		return(icnItem);
	}

	/**
	 * Reads subtitles from the first asset instance only and joins their language labels, for
	 * example "English, German"; returns "" when there are no instances or that instance has no
	 * subtitle list.
	 */
	public String getSubtitlesText()
	{
		StringBuffer sb = new StringBuffer("");
		if(getInsts() != null && getInsts().size()>0 && getInsts().get(0).getSubts()!=null)
		{
			for(int i=0;i<getInsts().get(0).getSubts().size();++i)
			{
				if(i >0)
					sb.append(", ");
				sb.append(getInsts().get(0).getSubts().get(i).getLanguageLabel());
  	        }
		}
		return(sb.toString());
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	/**
	 * Joins category names with ", ", giving "" for an empty list.
	 */
	public String getGenresText()
	{
		StringBuffer sb = new StringBuffer("");

			for(int i=0;i<getCats().size();++i)
			{
				if(i >0)
					sb.append(", ");
				sb.append(getCats().get(i).getName());
  	        }
	
		return(sb.toString());
	}
	
	/**
	 * Always starts with the "Languages: " prefix, so an empty list yields just "Languages: ".
	 */
	public String getLanguagesText()
	{
		StringBuffer sb = new StringBuffer("Languages: ");
		for(int i=0;i<getLangs().size();++i)
		{
			if(i >0)
				sb.append(", ");
			sb.append(getLangs().get(i).getName());
		}
		return(sb.toString());
	}
	
	public String getLanguagesTextWithoutPrefix()
	{
		StringBuffer sb = new StringBuffer("");
		for(int i=0;i<getLangs().size();++i)
		{
			if(i >0)
				sb.append(", ");
			sb.append(getLangs().get(i).getName());
		}
		return(sb.toString());
	}
	
	/**
	 * Builds the length plus " min.", then appends ", name-rvalue" for each restriction typed
	 * exactly "Age" or "age" whose value is neither "0" nor empty. Example: length "90" and
	 * restriction FSK/"12" give "90 min., FSK-12"; a null length prints "null min.".
	 */
	public String getDurationAndAge()
	{
		String age_rst = "";
		RestrictionItem rst;
		if(getRsts()!= null){

			for (int i=0;i<getRsts().size();++i){
				rst = getRsts().get(i);
				Logger.log("rst type= "+rst.getType()+" rst name= "+rst.getName());
				if(rst.getType().equals("Age")|| rst.getType().equals("age")){
					if(!rst.getRvalue().equals("0") && !rst.getRvalue().equals("")){
						age_rst+=", "+rst.getName()+"-"+ rst.getRvalue();
					}
				}
			}
		}
		return(getLength()+" min."+age_rst);
	}
	
	
	/**
	 * Accepts only the exact strings "0" to "5"; a null argument throws, so callers check for null
	 * first.
	 */
	protected boolean isAttributeIdSrtl(String string) {
		//IdAttribute 0 - 5
		if(string.equals("0")||string.equals("1")||string.equals("2")||string.equals("3")||string.equals("4")||string.equals("5")){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Skips restrictions whose id attribute is in "0" to "5", then returns the name of the first
	 * "Age"/"age" restriction with a non-empty value, or null if none is found; getSrtlFSKRating
	 * handles the skipped group.
	 */
	public String getFsk()
	{

		RestrictionItem rst = null;
		String res =  null;
		if(getRsts()!= null)
		{

			for (int i=0;i<getRsts().size();++i)
			{
				rst = getRsts().get(i);
				Logger.log("rst type= "+rst.getType()+" rst name= "+rst.getName());
				if(rst.getIdAttribute() != null && isAttributeIdSrtl(rst.getIdAttribute())){
					continue;
				}
				
				if(rst.getType().equals("Age") || rst.getType().equals("age"))
				{
					if(!rst.getRvalue().equals(""))
					{
						res = rst.getName();
						break;
					}
				}


			}
		}
		return(res);
	}
	
	/**
	 * Uses only the first cost entry, for example "4.99 EUR"; returns "" when the cost list is
	 * null or empty.
	 */
	public String getPriceText()
	{
		return( getCost() != null && getCost().size()>=1 ?  ( getCost().get(0).getValue()  +" "+getCost().get(0).getCurrency()) :  "");
	}
	public String  getPriceWithoutCurrency()
	{
		return( getCost() != null && getCost().size()>=1 ?  (getCost().get(0).getValue()) :  "");
	}
	
	/**
	 * Takes the opposite group from getFsk: restrictions with an id attribute in "0" to "5" and
	 * type "Age"/"age". It returns the first value that parses as an integer, for example "16"
	 * gives 16. An unparseable value is logged and the search continues, and 0 is returned when
	 * nothing parses.
	 */
	public int getSrtlFSKRating(){
		if(getRsts()!= null){

			for (int i=0;i<getRsts().size();++i)
			{
				RestrictionItem rst = getRsts().get(i);
				if(rst.getIdAttribute() != null && isAttributeIdSrtl(rst.getIdAttribute())){
					if((rst.getType().equals("Age")|| rst.getType().equals("age"))){
						try {
							return Integer.parseInt(rst.getRvalue());
						} catch (NumberFormatException ex) {
							Logger.log("", "getSrtlFSKRating exception = "+ex);
						}
					}

				}
			}
		}

		return 0;
	}

	/**
	 * Only "true" in any case sets the flag; every other string clears it, and a null argument
	 * throws NullPointerException.
	 */
	@SuppressLint("DefaultLocale")
	public void setTimeShiftAllowed(String _time_shift_allowed)
	{
		
		Logger.log("VideoItem.set_time_shift_allowed", _time_shift_allowed);
		if(_time_shift_allowed.toLowerCase().equals("true"))
		{
			this.timeShiftAllowed = true;
				
		}
		else
		{
			this.timeShiftAllowed = false;
		}
	}
	
	public String getId() {
		return id;
	}

	public void setId(String videoId) {
		this.id = videoId;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getPurl() {
		return purl;
	}

	public void setPurl(String purl) {
		this.purl = purl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String sName) {
		shortName = sName;
	}

	

	public String getSeasonID() {
		return seasonID;
	}

	public void setSeasonID(String seasonID) {
		this.seasonID = seasonID;
	}

	public String getShowID() {
		return showID;
	}

	public void setShowID(String showID) {
		this.showID = showID;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDefinitionLabel() {
		return definitionLabel;
	}

	public void setDefinitionLabel(String definitionLabel) {
		this.definitionLabel = definitionLabel;
	}

	public ArrayList<Language> getLangs() {
		return langs;
	}

	public void setLangs(ArrayList<Language> langs) {
		this.langs = langs;
	}

	public String getSubsend() {
		return subsend;
	}

	public void setSubsend(String subsend) {
		this.subsend = subsend;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<IconItem> getIcns() {
		return icns;
	}

	public void setIcns(ArrayList<IconItem> icns) {
		this.icns = icns;
	}



	public ArrayList<IconItem> getIcnsthumb() {
		return icnsThumb;
	}

	public void setIcnsthumb(ArrayList<IconItem> icnsthumb) {
		this.icnsThumb = icnsthumb;
	}

	public ArrayList<AssetInstanceItem> getInsts() {
		return insts;
	}

	public void setInsts(ArrayList<AssetInstanceItem> insts) {
		this.insts = insts;
	}

	public RatingItem getRat() {
		return rat;
	}

	public void setRat(RatingItem rat) {
		this.rat = rat;
	}



	public ArrayList<Category> getCats() {
		return cats;
	}

	public void setCats(ArrayList<Category> cats) {
		this.cats = cats;
	}

	public ArrayList<CostItem> getCost() {
		return cost;
	}
	
	

	public void setCost(ArrayList<CostItem> cost) {
		this.cost = cost;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public ArrayList<ActorItem> getActs() {
		return acts;
	}

	public void setActs(ArrayList<ActorItem> acts) {
		this.acts = acts;
	}

	public ArrayList<CrewItem> getCrews() {
		return crews;
	}

	public void setCrews(ArrayList<CrewItem> crews) {
		this.crews = crews;
	}



	public ArrayList<RecommendationItem> getRecomms() {
		return recomms;
	}

	public void setRecomms(ArrayList<RecommendationItem> recomms) {
		this.recomms = recomms;
	}



	public PreviewItem getPreviews() {
		return previews;
	}



	public void setPreviews(PreviewItem previews) {
		this.previews = previews;
	}



	public ArrayList<Group> getGrps() {
		return grps;
	}



	public void setGrps(ArrayList<Group> grps) {
		this.grps = grps;
	}



	public ArrayList<RestrictionItem> getRsts() {
		return rsts;
	}



	public void setRsts(ArrayList<RestrictionItem> rsts) {
		this.rsts = rsts;
	}



	public ArrayList<ParamItem> getParams() {
		return params;
	}



	public void setParams(ArrayList<ParamItem> params) {
		this.params = params;
	}



	public ArrayList<SeasonItem> getSeasons() {
		return seasons;
	}



	public void setSeasons(ArrayList<SeasonItem> seasons) {
		this.seasons = seasons;
	}



	public ArrayList<EpisodeItem> getEpisodes() {
		return episodes;
	}



	public void setEpisodes(ArrayList<EpisodeItem> episodes) {
		this.episodes = episodes;
	}
	/**
	 * Appends to the current episodes list, which must not have been replaced with null through
	 * setEpisodes.
	 */
	public void addEpisode(EpisodeItem episodeItem)
	{
		Log.d("VideoItem" ," -- add episode --");
		episodes.add(episodeItem);
	}


	public ArrayList<Playlist> getPlaylists() {
		return playlists;
	}



	public void setPlaylists(ArrayList<Playlist> playlists) {
		this.playlists = playlists;
	}



	public ArrayList<BookmarkItem> getBmarks() {
		return bmarks;
	}



	public void setBmarks(ArrayList<BookmarkItem> bmarks) {
		this.bmarks = bmarks;
	}

	public boolean isTimeShiftAllowed(){
		return this.timeShiftAllowed;
	}
	
	public void setTimeShiftAllowed(boolean timeshiftallowed){
		this.timeShiftAllowed=timeshiftallowed;
	}

	public long getTimeShiftLength(){
		return this.timeShiftLength;
	}
	public void setTimeShiftLength(long timeshiftlength){
		this.timeShiftLength=timeshiftlength;
	}

	public String getSubsBegin() {
		return subsBegin;
	}

	public void setSubsBegin(String subsBegin) {
		this.subsBegin = subsBegin;
	}

	public String getStudio() {
		return studio;
	}

	public void setStudio(String studio) {
		this.studio = studio;
	}

	public ArrayList<String> getAlbums() {
		return albums;
	}

	public void setAlbums(ArrayList<String> albums) {
		this.albums = albums;
	}

	public boolean isHdContent() {
		return isHdContent;
	}

	public void setHdContent(boolean isHdContent) {
		this.isHdContent = isHdContent;
	}

	public String getSeasonName() {
		return seasonName;
	}

	public void setSeasonName(String seasonName) {
		this.seasonName = seasonName;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public ArrayList<IconItem> getIcnsBns() {
		return icnsBns;
	}

	public void setIcnsBns(ArrayList<IconItem> icnsBns) {
		this.icnsBns = icnsBns;
	}

	public HashSet<String> getDownloadProfiles() {
		return downloadProfiles;
	}

	public void setDownloadProfiles(HashSet<String> downloadProfiles) {
		this.downloadProfiles = downloadProfiles;
	}


    /**
     * Returns the first icon whose name equals the given name, ignoring case, or null; icons with
     * a null name never match, but the collection itself must be non-null.
     */
    private IconItem getTypeOfPicture(String name, ArrayList<IconItem> collectionPictures)
    {
        IconItem pictureItem = null;
        for (IconItem icnsItem : collectionPictures)
        {
            if (name.equalsIgnoreCase(icnsItem.getName()))
            {
                pictureItem = icnsItem;
                break;
            }
        }
        return pictureItem;
    }
	/**
	 * Prefers the dedicated thumbnail list and falls back to the general icon list only when no
	 * "Thumb" icon is found there.
	 */
	public IconItem getThumbPicture()
	{
		IconItem pictureItem = getTypeOfPicture("Thumb", icnsThumb);

		if(pictureItem==null){
			pictureItem = getTypeOfPicture("Thumb", icns);
		}

		return pictureItem;
	}

    /**
     * Searches only the general icon list for "Banner"; the icnsBns list is not consulted.
     */
    public IconItem getBannerPicture()
    {
        IconItem pictureItem = null;

        pictureItem = getTypeOfPicture("Banner", icns);

        return pictureItem;
    }
   
}
