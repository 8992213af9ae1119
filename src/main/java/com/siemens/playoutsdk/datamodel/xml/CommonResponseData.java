/*
 * Holds the data of a parsed response: string ids and tokens, service, restriction and subtitle
 * lists, a profile map, DRM, access-condition, keep-alive and wallet objects, and purchase
 * information. During parsing, processElementStart first lets ParseableParserResponse handle the
 * envelope elements, then builds the purchase info and purchase option lists itself.
 * processElementEnd ignores element text, so every other field is filled only through its setter.
 * getPurchaseOptsFiltered derives a filtered view of the parsed purchase options once and caches
 * it in purchaseOptsFiltered.
 */
package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.AccessConditionsInfo;
import com.siemens.playoutsdk.datamodel.DRMInfoItem;
import com.siemens.playoutsdk.datamodel.HeadItem;
import com.siemens.playoutsdk.datamodel.PurchaseInfo;
import com.siemens.playoutsdk.datamodel.PurchaseOpt;
import com.siemens.playoutsdk.datamodel.RestrictionItem;
import com.siemens.playoutsdk.datamodel.ServiceItem;
import com.siemens.playoutsdk.datamodel.SubtitleItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class CommonResponseData extends ParseableParserResponse implements Serializable {

	private static final long serialVersionUID = -87021507921415926L;
	
	/**
	 * String fields start as empty strings rather than null, so their getters return "" until a
	 * setter runs.
	 */
	private String id = "";
	private String uId = "";
	private String sclver = "";
	private String averageRating = "";


	/**
	 * services, restrictions and subts start as empty lists. profile, purchaseOpts, purchaseInfos
	 * and userGroups stay null until set or parsed, so callers must null-check those.
	 */
	private ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
	private ArrayList<RestrictionItem> restrictions = new ArrayList<RestrictionItem>();
	private HashMap<String, String> profile;
	private CDNKeepAliveItem cdnKeepAlive;

	private ResTitle resTitle;
	private HeadItem orderhead = new HeadItem();
	private String ssoToken = "";
	private String oneTimeToken = "";

	private DRMInfoItem drmInfo;
	private AccessConditionsInfo mAccInfo;


	private ArrayList<SubtitleItem> subts = new ArrayList<SubtitleItem>();

	private ArrayList<PurchaseOpt> purchaseOpts;
	private ArrayList<PurchaseInfo> purchaseInfos;
	/**
	 * Cache filled by getPurchaseOptsFiltered; null means it has not been computed yet or there
	 * were no options to filter.
	 */
	private ArrayList<PurchaseOpt> purchaseOptsFiltered;

	private ArrayList<String> userGroups;

	private WalletTopup walletTopup;


	public void setSsoToken(final String ssoToken) {
		this.ssoToken = ssoToken;
	}

	public String getSsoToken() {
		return ssoToken;
	}

	public String getOneTimeToken() {
		return oneTimeToken;
	}

	public void setOneTimeToken(final String oneTimeToken) {
		this.oneTimeToken = oneTimeToken;
	}

	public DRMInfoItem getDRMInfo(){
		return drmInfo;
	}

	public void setDRMInfo(DRMInfoItem drmInfo){
		this.drmInfo = drmInfo;
	}

  public AccessConditionsInfo getAccessConditionsInfo() {

    return mAccInfo;
  }
  public void setAccessConditionsInfo(AccessConditionsInfo accInfo){
    mAccInfo = accInfo; 
  }


	public ArrayList<SubtitleItem> getSubts() {


		return subts;
	}

	public void setSubts(ArrayList<SubtitleItem> subts) {
		this.subts = subts;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;


	}

	public void setUId(final String uId) {
		this.uId = uId;
	}

	public String getUId() {
		return uId;
	}



	public String getSclver() {
		return sclver;
	}

	public void setSclver(final String sclver) {
		this.sclver = sclver;
	}

	public String getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(final String averageRating) {
		this.averageRating = averageRating;
	}

	public ResTitle getResTitle() {
		return resTitle;
	}

	public void setResTitle(final ResTitle resTitle) {
		this.resTitle = resTitle;
	}




	public HeadItem getOrderhead() {
		return orderhead;
	}

	public void setOrderhead(final HeadItem orderhead) {
		this.orderhead = orderhead;
	}



	public ArrayList<ServiceItem> getServices() {
		return services;
	}

	public void setServices(final ArrayList<ServiceItem> services) {
		this.services = services;
	}

	public ArrayList<RestrictionItem> getRestrictions() {
		return restrictions;
	}

	public void setRestrictions(final ArrayList<RestrictionItem> restrictions) {
		this.restrictions = restrictions;
	}

	public HashMap<String, String> getProfile() {
		return profile;
	}

	public void setProfile(final HashMap<String, String> profile) {
		this.profile = profile;
	}

	public CDNKeepAliveItem getCdnKeepAlive() {
		return cdnKeepAlive;
	}

	public void setCdnKeepAlive(final CDNKeepAliveItem cdnKeepAlive) {
		this.cdnKeepAlive = cdnKeepAlive;
	}

	private String clSessionID = "";
	private String clAssetID = "";
	private String clVariantID = "";

	public String getCLSessionID() {
		return clSessionID;
	}

	public void setCLSessionID(final String clSessionID) {
		this.clSessionID = clSessionID;
	}

	public String getCLAssetID() {
		return clAssetID;
	}

	public void setCLAssetID(final String clAssetID) {
		this.clAssetID = clAssetID;
	}

	public String getCLVariantID() {
		return clVariantID;
	}

	public void setCLVariantID(final String clVariantID) {
		this.clVariantID = clVariantID;
	}

	public WalletTopup getWalletTopup() {
		return walletTopup;
	}

	public void setWalletTopup(final WalletTopup walletTopup) {
		this.walletTopup = walletTopup;
	}

	/**
	 * Element text is ignored here, so no field of this class is set from text content during
	 * parsing.
	 */
	@Override
	public void processElementEnd(final String tagName,final StringBuilder trimmedString) {
		// overridden
	}

	public ArrayList<String> getUserGroups() {
		return userGroups;
	}

	public void setUserGroups(final ArrayList<String> userGroups) {
		this.userGroups = userGroups;
	}

	public ArrayList<PurchaseOpt> getPurchaseOpts() {
		return purchaseOpts;
	}

	public void setPurchaseOpts(final ArrayList<PurchaseOpt> purchaseOpts) {
		this.purchaseOpts = purchaseOpts;
	}

	public ArrayList<PurchaseInfo> getPurchaseInfos() {
		return purchaseInfos;
	}

	/**
	 * Returns the first parsed purchase info, or null when the list is null or empty.
	 */
	public PurchaseInfo getPurchaseInfo() {
		if(purchaseInfos == null || purchaseInfos.size() == 0)
			return null;
		return purchaseInfos.get(0);
	}

	public void setPurchaseInfos(final ArrayList<PurchaseInfo> purchaseInfos) {
		this.purchaseInfos = purchaseInfos;
	}


	/**
	 * The first call filters purchaseOpts and keeps the result, and later calls return that same
	 * list even if setPurchaseOpts has replaced the options since. While purchaseOpts is null, the
	 * result stays null and is recomputed on each call.
	 */
	public ArrayList<PurchaseOpt> getPurchaseOptsFiltered(){
		if(purchaseOptsFiltered == null){
			purchaseOptsFiltered = processPurchaseOpts(purchaseOpts);
		}
		return purchaseOptsFiltered;
	}



	/**
	 * Keeps an option if its productName starts with "sdp_m: ", and that text is then removed from
	 * the name. Otherwise it keeps the option only if its payMethod is null, empty or exactly
	 * "a-la-carte", with case-sensitive matching. For example, a name "sdp_m: Gold" is kept as
	 * "Gold" whatever its pay method, while a name "Gold" with pay method "card" is dropped.
	 */
	private ArrayList<PurchaseOpt> processPurchaseOpts(final ArrayList<PurchaseOpt> opts){
		if(opts == null)
			return null;
		final ArrayList<PurchaseOpt> purchaseOptsCollected = new ArrayList<PurchaseOpt>();
		for (int i = 0; i < opts.size(); i++) {
			// productName must be non-null here, since startsWith is called on it directly.
			if (opts.get(i).productName.startsWith("sdp_m: ")) {
				// The name is rewritten on the original PurchaseOpt object, so the unfiltered list
				// from getPurchaseOpts shows the stripped name too. replace removes every
				// occurrence, not only the leading one.
				opts.get(i).productName = opts.get(i).productName.replace("sdp_m: ", "");
				purchaseOptsCollected.add(opts.get(i));
			} else {
				if (opts.get(i).payMethod == null || opts.get(i).payMethod.equals("") || opts.get(i).payMethod.equals("a-la-carte")) {
					purchaseOptsCollected.add(opts.get(i));
				}
			}
		}
		return purchaseOptsCollected;
	}


	@Override
	public XmlParseable processElementStart(String localName,final Attributes attributes){

		// The base class claims vju, res and resp first; any non-null result means the element is
		// already handled.
		XmlParseable res = super.processElementStart(localName, attributes);

		if(res != null)
			return res;

		// The wrapper element resets the list, so a second purchase_infos block discards entries
		// from an earlier one.
		if (localName.equals("purchase_infos")) {
			purchaseInfos = new ArrayList<>();
			res = this;
		} else if (localName.equals("purchase_info") || localName.equals("pinf")) {
			res = new PurchaseInfo();
			// The list is created on demand, so a purchase_info or pinf element without a wrapper
			// is still collected.
			if(purchaseInfos==null)
				purchaseInfos=new ArrayList<>();
			purchaseInfos.add((PurchaseInfo) res);
		} else if (localName.equals("purchase_opts")) {
			// Unlike purchase infos, popt relies on this wrapper having created purchaseOpts
			// first.
			purchaseOpts = new ArrayList<>();
			res = this;
		} else if (localName.equals("popt")) {
			res = new PurchaseOpt();
			purchaseOpts.add((PurchaseOpt) res);
		}
		
		
		
		else {
			// null tells the caller this element is not handled here.
			res = null;
		}
		
		return res;
	}


	
	private String npsToken = "";


	public String getNpsToken() {
		return npsToken;
	}

	public void setNpsToken(String npsToken) {
		this.npsToken = npsToken;
	}

}
