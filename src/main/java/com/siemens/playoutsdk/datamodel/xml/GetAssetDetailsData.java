/*
 * Holds the parsed details of an asset: a type string, an id, a list of videos, audio chapters, a
 * state value and purchase data. processElementStart lets the base class handle envelope elements,
 * then builds the purchase info and option lists. processElementEnd reads the text of cstate into
 * assetState. Most video accessors work on the first entry of mVideos, and getPurchaseOptsFiltered
 * filters the purchase options once and caches the result.
 */
package com.siemens.playoutsdk.datamodel.xml;

import android.annotation.SuppressLint;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.PurchaseInfo;
import com.siemens.playoutsdk.datamodel.PurchaseOpt;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;

public class GetAssetDetailsData extends ParseableParserResponse implements Serializable {
	private static final long serialVersionUID = -1122350794648842799L;
  private ArrayList<VideoItem> mVideos;
  private String mType;
  
  /**
   * Set to the construction time unless setInsertionDate replaces it.
   */
  private Date mInsertionDate = new Date();

	 /**
	  * Returns the first video, or null when mVideos is null or empty.
	  */
	 public VideoItem getVideoItem() {
		    VideoItem videoItem = null;
		    if (mVideos != null)
		      if (mVideos.size() > 0)
		        videoItem = mVideos.get(0);
		    return videoItem;
		  }
	 
	 /**
	  * Appends the type and mScId to the base text. For example, type "vod" with no id set adds "
	  * GetAssetDetailsData> 'vod' SC id ='' ".
	  */
	 public String toString() {
		    String s = super.toString();
		    s += " GetAssetDetailsData> '" + mType +"' SC id ='"+mScId+ "' ";

		    return s;
		  }

	 /**
	  * Builds a new instance with this object's type and a video list: this object's first video,
	  * if any, followed by all of videoItems. Other fields keep their defaults, including a fresh
	  * insertion date. videoItems must not be null, since addAll is called on it.
	  */
	 public GetAssetDetailsData GetAssetDetailDataForOffline(ArrayList<VideoItem> videoItems) {
			GetAssetDetailsData gadd = new GetAssetDetailsData();
			gadd.mType = mType;
			gadd.mVideos = new ArrayList<VideoItem>();
			if(mVideos!=null)
				if(mVideos.size()!=0)
					gadd.mVideos.add(mVideos.get(0));
			gadd.mVideos.addAll(videoItems);
			 return gadd;
		 }
	 
	 /**
	  * Returns the first video, in list order, whose isClicked is true, and falls back to the
	  * first video. mVideos must be non-null, because the loop iterates it directly.
	  */
	 public VideoItem getClickedVideoItem() {
		    VideoItem videoItem = null;
		    for (VideoItem vi : mVideos)
		      if (vi.isClicked()) {
		        videoItem = vi;
		        break;
		      }

		    if (videoItem == null)
		      videoItem = getVideoItem();

		    return videoItem;
		  }
	 
	 /**
	  * These three accessors delegate to the first video and return null when there is none.
	  */
	 public AssetInstanceItem getDownloadInst() {
		    return getVideoItem() != null ? getVideoItem().getDownloadInst() : null;
		  }
		  
		 public AssetInstanceItem getDownloadedInst() {
		    return getVideoItem() != null ? getVideoItem().getDownloadedInst() : null;
		  }
		 
		 public AssetInstanceItem getStreamingInst() {
		    return getVideoItem() != null ? getVideoItem().getStreamingInst() : null;
		      }


		
		 public ArrayList<VideoItem> getVideos() {
	   return mVideos;
	 }
	 public void setVideos(ArrayList<VideoItem> videos) {
	   this.mVideos = videos;
	 }

	 public String getType() {
	   return mType;
	 }
	 public void setType(String type) {
	   this.mType = type;
	 }
	 
	 
	 private AudioChapters mAudioChapters;
	 public AudioChapters getAudioChapters() {
		    return mAudioChapters;
		  }
	 
	 public void setAudioChapters(AudioChapters chapters) {
		    this.mAudioChapters = chapters;
		  }
	 
	private String assetState;
	private ArrayList<PurchaseOpt> purchaseOpts;
	private ArrayList<PurchaseOpt> purchaseOptsFiltered;
	private ArrayList<PurchaseInfo> purchaseInfos;
	
	public String getAssetState() {
		return assetState;
	}

	public void setAssetState(final String assetState) {
		this.assetState = assetState;
	}
	
	public ArrayList<PurchaseOpt> getPurchaseOpts() {
		return purchaseOpts;
	}

	public void setPurchaseOpts(final ArrayList<PurchaseOpt> purchaseOpts) {
		this.purchaseOpts = purchaseOpts;
	}

	/**
	 * Computed on the first call and cached; while purchaseOpts is null, the result is null and is
	 * recomputed on each call.
	 */
	public ArrayList<PurchaseOpt> getPurchaseOptsFiltered(){
		if(purchaseOptsFiltered == null){
			purchaseOptsFiltered = processPurchaseOpts(purchaseOpts);
		}
		return purchaseOptsFiltered;
	}

	@SuppressLint("DefaultLocale")
	private ArrayList<PurchaseOpt> processPurchaseOpts(final ArrayList<PurchaseOpt> opts){
		if(opts == null)
			return null;
		final ArrayList<PurchaseOpt> purchaseOptsCollected = new ArrayList<PurchaseOpt>();
		for (PurchaseOpt opt : opts){
			if (opt.productName != null && opt.productName.startsWith("sdp_m: ")) {
				opt.productName = opt.productName.replace("sdp_m: ", "");
				purchaseOptsCollected.add(opt);
			} else {
				String payMethod = opt.payMethod == null ? null : opt.payMethod.toLowerCase();
				if (payMethod == null || payMethod.equals("")
						|| payMethod.equals("a-la-carte")
						|| payMethod.equals("mobily")
						|| payMethod.equals("sdp_m")) {
					purchaseOptsCollected.add(opt);
				}
			}
		}
		return purchaseOptsCollected;
	}
	
	public ArrayList<PurchaseInfo> getPurchaseInfos() {
		return purchaseInfos;
	}

	public void setPurchaseInfos(final ArrayList<PurchaseInfo> purchaseInfos) {
		this.purchaseInfos = purchaseInfos;
	}

	/**
	 * Maps the type to a code, ignoring case; for example, "TV_Channel" gives 4. A null or unknown
	 * type gives -1, because each literal-first equalsIgnoreCase call returns false for null.
	 */
	public int getTypeInt(){
		if("vod".equalsIgnoreCase(mType))
			return 0;
		if("show".equalsIgnoreCase(mType))
			return 1;
		if("season".equalsIgnoreCase(mType))
			return 2;
		if("episode".equalsIgnoreCase(mType))
			return 3;
		if("channel".equalsIgnoreCase(mType) || "tv_channel".equalsIgnoreCase(mType))
			return 4;
		if("catchup".equalsIgnoreCase(mType))
			return 5;
		if("musicvod".equalsIgnoreCase(mType))
			return 7;
		if("play".equalsIgnoreCase(mType))
			return 6;
    if("audiobook".equalsIgnoreCase(mType))
      return 9;

		return -1;
	} 
	
	 /**
	  * Only the text of cstate is kept, as assetState; other element ends are ignored.
	  */
	 public void processElementEnd(String localName, StringBuilder trimmedString) {
		 	if (localName.equals("cstate")) {
		 		setAssetState(trimmedString.toString());
		 	}
		 	
		}
	 
	 @Override
	public XmlParseable processElementStart(final String localName, final Attributes attributes) {
		XmlParseable res = super.processElementStart(localName, attributes);
		if (res!= null)
			return res;
		
		// cstate is claimed here; its text is stored when processElementEnd sees the same name.
		if (localName.equals("cstate")) {
			res = this;
		} else if (localName.equals("purchase_infos")) {
			purchaseInfos = new ArrayList<PurchaseInfo>();
			res = this;
		} else if (localName.equals("pinf")) {
			// pinf and popt append to the list their wrapper created, so they depend on that
			// wrapper appearing first.
			res = new PurchaseInfo();
			purchaseInfos.add((PurchaseInfo) res);
		} else if (localName.equals("purchase_opts")) {
			purchaseOpts = new ArrayList<PurchaseOpt>();
			res = this;
		} else if (localName.equals("popt")) {
			res = new PurchaseOpt();
			purchaseOpts.add((PurchaseOpt) res);
		}

		else {
			res = null;
		}
	    return res;
	 }
	 
	 
	 /**
	  * Defaults to an empty string, which toString shows as ''.
	  */
	 private String mScId = "";
	  public String getScId() {
		    return mScId;
		  }

		  public void setScId(final String sc) {
		    mScId = sc;
		  }
		  
		  public Date getInsertionDate(){
			  return mInsertionDate;
		  }
		  
		  public void setInsertionDate(Date date){
			 mInsertionDate = date;
		  }
	

}
