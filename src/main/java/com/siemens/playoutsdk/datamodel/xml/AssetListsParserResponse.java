/*
 * Turns an XML response into package, asset-list, content-band and asset-package data by acting as
 * an element handler that hands nested elements to child objects. processElementStart first offers
 * each element to the superclass, then creates or reuses the matching object and returns it as the
 * delegate, or null for elements it does not handle. processElementEnd stores text values. The
 * al_id, al_num and al_ver values it captures are copied into the AssetList when al_cl starts, so
 * they count only if they close before it. getPackagesFiltered derives a filtered package view
 * from the parsed packages on its first call.
 */
package com.siemens.playoutsdk.datamodel.xml;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.datamodel.AssetPackage;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.ContentBandForGetAssets;
import com.siemens.playoutsdk.datamodel.PackageItem;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;

/**
 * This class represents a parsed response containing asset lists
 */

public class AssetListsParserResponse extends ParseableParserResponse {

	private static final long serialVersionUID = 1697991595536580154L;

	private ArrayList<PackageItem> packagesList;
	/**
	 * Built lazily by getPackagesFiltered from packagesList and then cached; building it also
	 * rewrites names and states on the packages in packagesList.
	 */
	private ArrayList<PackageItem> assetPackageListFiltered;
	
	private ArrayList<AssetPackage> assetPackageList;
	private String alid, alnum, alver;
	private String moreTiles;
	
	private ArrayList<ContentBandForGetAssets> contentBandList;
	
	/**
	 * Filters once and returns the cached list afterwards, so packages added later are not
	 * reflected; the result is null while no package list has been parsed.
	 */
	public ArrayList<PackageItem> getPackagesFiltered() {
		if (assetPackageListFiltered == null)
			assetPackageListFiltered = processPackages(packagesList);
		return assetPackageListFiltered;
	}
	
	public PackageItem getPackage() {
		
		if (packagesList != null && !packagesList.isEmpty())
			return packagesList.get(0);
		else 
			return null;
	}
	
	/**
	 * Returns the first package whose pay method is "amazon_iap" and whose subscription state
	 * equals status, or null when none matches.
	 */
	public PackageItem getPackagePayAmazon(String status) {
		Iterator<PackageItem> iter = packagesList.iterator();
		while (iter.hasNext()) {
			PackageItem pack = iter.next();
			if (pack.getPayMethod() != null && pack.getPayMethod().equals("amazon_iap"))
				if(pack.getSubsState() != null && pack.getSubsState().equals(status))
					return pack;
			}
		return null;
	}

	/**
	 * Makes two passes over pkgList. The first marks the sdp_m counterpart of each apple_iap
	 * package by comparing names with their prefixes removed: "apple_iap: Gold" with state "1"
	 * sets "sdp_m: Gold" to state "9", and an "active" subscription state sets it to
	 * "active-on-ios". The second pass keeps only sdp_m packages and strips their "sdp_m: " prefix
	 * in place.
	 */
	private ArrayList<PackageItem> processPackages(ArrayList<PackageItem> pkgList) {
		ArrayList<PackageItem> filteredList = null;
		
		if (pkgList != null) {
			filteredList = new ArrayList<PackageItem>();
			
			for (int iPkg_to_filter = 0; iPkg_to_filter < pkgList.size(); iPkg_to_filter++) {
				PackageItem pi_to_filter = pkgList.get(iPkg_to_filter);
				// && binds tighter than ||, so a package qualifies either by its pay method or by
				// its name prefix alone.
				if(pi_to_filter.getPayMethod() != null && pi_to_filter.getPayMethod().equals("apple_iap") || pi_to_filter.getName().startsWith("apple_iap: ")){
					if(pi_to_filter.getState().equals("1") || pi_to_filter.getState().equals("5")){
						String iosName = pi_to_filter.getName().replace("apple_iap: ", "");
						for(int iPkg = 0; iPkg < pkgList.size(); iPkg++){
							String sdpName = pkgList.get(iPkg).getName().replace("sdp_m: ", "");
							if(iosName.equals(sdpName)){
								pkgList.get(iPkg).setState("9");
							}
						}
					}
					if(pi_to_filter.getSubsState() != null && pi_to_filter.getSubsState().equals("active")){
						String iosName = pi_to_filter.getName().replace("apple_iap: ", "");
						for(int iPkg = 0; iPkg < pkgList.size(); iPkg++){
							String sdpName = pkgList.get(iPkg).getName().replace("sdp_m: ", "");
							if(iosName.equals(sdpName)){
								pkgList.get(iPkg).setSubsState("active-on-ios");
							}
						}
					}
				}
			}
			for(int iPkg = 0; iPkg < pkgList.size(); iPkg++){
				if(pkgList.get(iPkg).getPayMethod() != null && pkgList.get(iPkg).getPayMethod().equals("sdp_m") || pkgList.get(iPkg).getName().startsWith("sdp_m: ")){
					pkgList.get(iPkg).setName(pkgList.get(iPkg).getName().replace("sdp_m: ", ""));
					filteredList.add(pkgList.get(iPkg));
				}
			}
		}

		return filteredList;
	}

	/**
	 * Gets the content band list
	 * 
	 * @return the contentBandList
	 */
	public ArrayList<ContentBandForGetAssets> getContentBandList() {
		return contentBandList;
	}

	/**
	 * Gets the more tiles content
	 * 
	 * @return the more tiles
	 */
	public String getMoreTiles() {
		return moreTiles;
	}
	/**
	 * sets the more tiles content
	 * 
	 * @param moreTiles the moreTiles to set
	 */
	public void setMoreTiles(String moreTiles) {
		this.moreTiles = moreTiles;
	}
	
	public ArrayList<AssetPackage> getAssetPackageList() {
		return assetPackageList;
	}

	public ArrayList<AssetItem> getAssetPackageListAsAssetItems() {
		// Copies into a new list typed as AssetItem; empty if no "al_package" element was parsed.
		if (assetPackageList == null)
			return new ArrayList<AssetItem>();
		return new ArrayList<AssetItem>(assetPackageList);
	}

	public void setAssetPackageList(ArrayList<AssetPackage> assetPackageList) {
		this.assetPackageList = assetPackageList;
	}

	@Override
	public void processElementEnd(String uri, StringBuilder buffer) {

		// Clears the flag so that later content_band elements become the response data again.
		if (uri.equals("content_band_list")) {
			isContentbandList = false;
		} else if (uri.equals("more_tiles")) {
			setMoreTiles(buffer.toString());
		} else if (uri.equals("al_id")) {
			alid = buffer.toString();
		} else if (uri.equals("al_num")) {
			alnum = buffer.toString();
		} else if (uri.equals("al_ver")) {
			alver = buffer.toString();
		}
	}

	/**
	 * Set while inside content_band_list, so that content_band elements become list entries rather
	 * than the single response data.
	 */
	private boolean isContentbandList = false;

	@Override
	public XmlParseable processElementStart(String uri, Attributes attributes) {
		XmlParseable delegate = this;
		
		// A non-null result from the superclass handler takes precedence over every element name
		// checked below.
		XmlParseable superRes = super.processElementStart(uri, attributes);
		if (superRes != null) {
			delegate = superRes;
		} else if (uri.equals("al_id")) {
			// ignore
		} else if (uri.equals("al_num")) {
			// ignore		
		} else if (uri.equals("al_ver")) {
			// ignore			
		} else if (uri.equals("al_cl")) {
			// Reuses an AssetList already held as data, so repeated al_cl elements fill one list;
			// any other data object is replaced.
			Object o = getData();
			if(!(o instanceof AssetList)){
				o = new AssetList();
				setData(o);
			}
		    AssetList list = (AssetList) o;
			list.setAlId(alid);
			list.setAlNum(alnum);
			list.setVersion(alver);
			delegate = list;
		} else if (uri.equals("package_list")) {
			packagesList = new ArrayList<PackageItem>();
		} else if(uri.equals("package")) {

			PackageItem packageItem = new PackageItem();

			if ( packagesList == null ) {
				packagesList = new ArrayList<PackageItem>();
			}

			packagesList.add(packageItem);

			delegate = packageItem;
			
		} else if (uri.equals("content_band_list")) {

			// a new contentbandlist is created
			contentBandList = new ArrayList<ContentBandForGetAssets>();
			isContentbandList = true;

		} else if ( uri.equals("content_band") ) {
			// Inside content_band_list each band is appended to contentBandList; outside it, a
			// single ContentBand becomes the response data and replaces whatever was set before.
			if(isContentbandList){
				ContentBandForGetAssets cBandContent = new ContentBandForGetAssets();
				contentBandList.add(cBandContent);
				delegate = cBandContent;
			}else{
				ContentBand cBandContent = new ContentBand();
				setData(cBandContent);
				delegate = cBandContent;
			}
		} else if (uri.equals("more_tiles")){
			// ignore
		} else if (uri.equals("al_package")){
			// Starts a fresh list; the a_package elements that follow are appended to it, and each
			// one becomes the delegate for its own content.
			assetPackageList = new ArrayList<AssetPackage>();
		}
		else if (uri.equals("a_package")){
			AssetPackage assetPackage = new AssetPackage();
			assetPackageList.add(assetPackage);
			delegate = assetPackage;
		}
		else {
			// Unrecognised elements yield a null delegate.
			delegate = null;
		}
		return delegate;
	}

}
