/*
 * Holds one subscription package read from XML through XmlParseable callbacks. processElementStart
 * creates the price, icon and filter lists when their container starts, then hands each new child
 * item back so the child's own elements go into it. processElementEnd stores the text of leaf
 * elements, and the expiration period is split across both callbacks: attributes at start, text at
 * end. The status checks prefer the subscription-state string and use the numeric state code only
 * when that string is null. The price lookups match expPeriod and expPeriodType against the parsed
 * price items.
 */
package com.siemens.playoutsdk.datamodel;

import android.annotation.SuppressLint;
import android.net.ParseException;
import android.text.TextUtils;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.components.tools.general.DateUtil;
import com.siemens.components.tools.general.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.Attributes;

public class PackageItem implements Serializable, XmlParseable {

	private static final long serialVersionUID = 3641928893356192921L;

	/**
	 * Numeric codes compared exactly against state, and only when subsState is null.
	 */
	public static final String STATE_SUBSCRIBED = "1";
	public static final String STATE_ALMOST_EXPIRED = "5";
	public static final String STATE_AVAILABLE = "4";
	public static final String STATE_SUBSCRIBED_ON_IOS = "9";

	/**
	 * Lower-case values that the status checks compare against subsState after toLowerCase, so
	 * "Active" and "ACTIVE" both match SUBS_STATE_ACTIVE.
	 */
	public static final String SUBS_STATE_ACTIVE = "active";
	public static final String SUBS_STATE_ACTIVE_ON_IOS = "active-on-ios";
	public static final String SUBS_STATE_PENDING_GRACE = "pending-grace";
	public static final String SUBS_STATE_PENDING_TOPUP = "pending-topup";
	public static final String SUBS_STATE_PENDING = "pending";
	public static final String SUBS_STATE_SUSPENDED = "suspended";
	public static final String SUBS_STATE_CANCELLED = "cancelled";

	private String packageGUID;
	private String orderId;
	private String name;
	private String state;
	private String description;
	private String startDate;
	private String endDate;
	private String currency;
	private String assetId;

	private String expirationPeriod;
	private String expPeriodType;
	private String expPeriodLabel;
	/**
	 * Text of the expirationPeriod element; its type and label attributes go into expPeriodType
	 * and expPeriodLabel when the element starts.
	 */
	private String expPeriod;

	private ArrayList<PriceItem> prices;
	private ArrayList<IconItem> icns;

	/**
	 * Filled by Boolean.valueOf, so only "true" in any letter case gives true; a missing element
	 * leaves false.
	 */
	private boolean autoRenew;
	private String payMethod;

	private String subsState;

	private Object extProdId;

	private ArrayList<Filter> filters;

	public void setPrices(ArrayList<PriceItem> prices) {
		this.prices = prices;
	}

	public void setIcns(ArrayList<IconItem> icns) {
		this.icns = icns;
	}

	public void setFilters(ArrayList<Filter> filters) {
		this.filters = filters;
	}

	public ArrayList<Filter> getFilters() {
		return filters;
	}

	public String getPackageGUID() {
		return packageGUID;
	}

	public void setPackageGUID(String packageGUID) {
		this.packageGUID = packageGUID;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public ArrayList<PriceItem> getPrices() {
		return prices;
	}

	public String getAssetId(){
		return assetId;
	}

	public void setAssetId(String id){
		assetId = id;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String value) {
		currency = value;
	}

	public String getSubsState() {
		return subsState;
	}

	public void setSubsState(String subsState) {
		this.subsState = subsState;
	}

	/**
	 * Null-safe and case-sensitive, unlike isBought and the other status checks, which lower-case
	 * subsState first.
	 */
	public boolean isSubsState(String subsState) {
		return this.subsState != null && this.subsState.equals(subsState);
	}

	/**
	 * Formats startDate with the pattern "LLL d, yyyy"; if the conversion throws ParseException,
	 * the error is logged and the raw startDate string comes back unchanged.
	 */
	public String getStartDateFormated() {

		String formatedDate = startDate;
		try {
			formatedDate = DateUtil.convertXmlTo(DateUtil.defaultLocale,
					startDate, "LLL d, yyyy", true);
		} catch (ParseException ex) {
			Logger.e("PackageItem.getStartDateFormated", "" + ex);
		}
		return formatedDate;
	}

	/**
	 * Same as getStartDateFormated but for endDate, with the raw value returned when parsing
	 * fails.
	 */
	public String getEndDateFormated() {
		String formatedDate = endDate;
		try {
			formatedDate = DateUtil.convertXmlTo(DateUtil.defaultLocale,
					endDate, "LLL d, yyyy", true);
		} catch (ParseException ex) {
			Logger.e("PackageItem.getEndDateFormated", "" + ex);
		}
		return formatedDate;
	}

	/**
	 * Returns the first icon whose trimmed state string equals the trimmed package state, else the
	 * first icon in the list; returns null when there is no icon list or it is empty.
	 */
	public IconItem getIcon() {
		if(icns != null){
			for(int i = 0; i < icns.size(); i++){
				if(icns.get(i).getStateString().trim().equals(state.trim())){
					return icns.get(i);
				}
			}
			// return default icon
			return icns.size() >= 1 ? icns.get(0) : null;
		}else
			return null;
	}

	/**
	 * packageGUID and order_id match in any letter case, every other name must match exactly;
	 * element names not listed here are ignored.
	 */
	@Override
	public void processElementEnd(String elName, StringBuilder elValue) {

		if (elName.equalsIgnoreCase("packageGUID")) {
			packageGUID = elValue.toString();
		} else if (elName.equalsIgnoreCase("order_id")) {
			orderId = elValue.toString();
		} else if (elName.equals("name")) {
			Logger.log("PackageItem", "name: " + elValue.toString());
			name = elValue.toString();
		} else if (elName.equals("state")) {
			state = elValue.toString();
		} else if (elName.equals("subscription-state")) {
			subsState = elValue.toString();
		} else if (elName.equals("description")) {
			description = elValue.toString();
		} else if (elName.equals("startDate")) {
			startDate = elValue.toString();
		} else if (elName.equals("endDate")) {
			endDate = elValue.toString();
		} else if (elName.equals("currency")) {
			currency = elValue.toString();
		} else if (elName.equals("AutoRenew")) {
			autoRenew = Boolean.valueOf(elValue.toString());
		} else if (elName.equals("pay_method")) {
			payMethod = elValue.toString();
		} else if (elName.equals("expirationPeriod")) {
			// Only the text value is set here; the type and label were already taken from the
			// start tag's attributes.
			setExpPeriod(elValue.toString());
			Logger.log("PackageItem.processElementEnd", "expPeriod type = " + getExpPeriodType() + " value = "
					+ getExpPeriod());
		}
	}

	/**
	 * Returns this for recognised leaf and container elements, a new child item for price, icn and
	 * Filter so its nested elements fill that child, and null for every other name.
	 */
	@Override
	public XmlParseable processElementStart(String elName,
			Attributes attributes) {

		if (elName.equalsIgnoreCase("packageGUID")) {
			// start NOP
		} else if (elName.equals("name")) {
			// start NOP
		} else if (elName.equals("state")) {
			// start NOP
		} else if (elName.equals("description")) {
			// start NOP
		} else if (elName.equals("startDate")) {
			// start NOP
		} else if (elName.equals("endDate")) {
			// start NOP
		} else if (elName.equals("currency")) {
			// start NOP
		} else if (elName.equals("pay_method")) {
			// start NOP
		} else if (elName.equals("prices")) {
			// A new list replaces any earlier one each time a prices element starts. A price
			// element must come after it, because adding to a null list would throw.
			this.prices = new ArrayList<PriceItem>();
		} else if (elName.equals("price")) {
			PriceItem price = new PriceItem();
			prices.add(price);
			return price;
		} else if (elName.equals("icns")) {
			this.icns = new ArrayList<IconItem>();
		} else if (elName.equals("icn")) {
			// The icon is added to the list and its id, fast_switch and selected attributes are
			// copied before it is returned to receive its own child elements.
			IconItem icn = new IconItem();
			this.icns.add(icn);
			icn.set_id(attributes.getValue("id"));
			icn.set_fast_switch(attributes.getValue("fast_switch"));
			icn.set_selected(attributes.getValue("selected"));
			return icn;
		} else if (elName.equalsIgnoreCase("Filters")) {
			this.filters = new ArrayList<Filter>();
		} else if (elName.equalsIgnoreCase("Filter")) {
			Filter filter = new Filter();
			this.filters.add(filter);
			return filter;
		} else {
			// expirationPeriod lands in this branch, so its type and label attributes are recorded
			// here even though null is returned.
			if (elName.equals("expirationPeriod")) {
				Logger.log("PackageItem.processElementEnd", "expiration period start");
				setExpPeriodType(attributes.getValue("type"));
				setExpPeriodLabel(attributes.getValue("label"));
			}
			return null;
		}
		return this;
	}

	/**
	 * With subsState set, true for "active" or "pending-grace" in any case; otherwise true only
	 * for state "1".
	 */
	@SuppressLint("DefaultLocale")
	public boolean isBought() {
		if (this.subsState != null)
			return (this.subsState.toLowerCase().equals(SUBS_STATE_ACTIVE) || this.subsState.toLowerCase()
					.equals(SUBS_STATE_PENDING_GRACE));
		else
			return (this.state != null && this.state.equals(STATE_SUBSCRIBED));
	}

	/**
	 * With subsState set, true only for "pending-topup"; otherwise true only for state "5".
	 */
	@SuppressLint("DefaultLocale")
	public boolean isAlmostExpired() {
		if (this.subsState != null)
			return this.subsState.toLowerCase().equals(SUBS_STATE_PENDING_TOPUP);
		else
			return (this.state != null && this.state.equals(STATE_ALMOST_EXPIRED));
	}

	/**
	 * With subsState set, true for "pending" or "suspended"; otherwise true only for state "4".
	 */
	@SuppressLint("DefaultLocale")
	public boolean isAvailable() {
		if (this.subsState != null)
			return (this.subsState.toLowerCase().equals(SUBS_STATE_PENDING) || this.subsState
					.toLowerCase().equals(SUBS_STATE_SUSPENDED));
		else
			return (this.state != null && this.state.equals(STATE_AVAILABLE));
	}

	public boolean isAutoRenew() {
		return autoRenew;
	}

	/**
	 * With subsState set, true only for "active-on-ios"; otherwise true only for state "9".
	 */
	@SuppressLint("DefaultLocale")
	public boolean isBoughtOnIOS() {
		if (this.subsState != null)
			return this.subsState.toLowerCase().equals(SUBS_STATE_ACTIVE_ON_IOS);
		else
			return (this.state != null && this.state
					.equals(STATE_SUBSCRIBED_ON_IOS));
	}

	/**
	 * Combines bought, almost-expired and bought-on-iOS. Available states such as "pending" or "4"
	 * and the "cancelled" state all give false.
	 */
	@SuppressLint("DefaultLocale")
	public boolean isSubscribed() {
		return this.isBought() || this.isAlmostExpired()
				|| this.isBoughtOnIOS();
	}

	public String getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}

	public String getExpPeriod() {
		return expPeriod;
	}

	public void setExpPeriod(String expPeriod) {
		this.expPeriod = expPeriod;
	}

	public String getExpPeriodType() {
		return expPeriodType;
	}

	public void setExpPeriodType(String expPeriodType) {
		this.expPeriodType = expPeriodType;
	}

	public String getExpPeriodLabel() {
		return expPeriodLabel;
	}

	public void setExpPeriodLabel(String expPeriodLabel) {
		this.expPeriodLabel = expPeriodLabel;
	}

	/**
	 * Returns null when there are no prices. With no expPeriod it takes the first price's product
	 * id; otherwise it takes the first price whose period and period type both match, or null if
	 * none does. Example: expPeriod "1" with type "month" over prices (12, month) and (1, month)
	 * returns the second price's id.
	 */
	public String getCurrentExpProdId() {

		if (prices != null && prices.size() > 0) {
			if (expPeriod != null) {
				for (PriceItem priceItem : prices) {
					if (priceItem.getSubscriptionPeriod().equals(expPeriod)
						&& priceItem.getSubscriptionPeriodType().equals(expPeriodType)) {
						return priceItem.getExtProdId();
					}
				}
				return null;
			} else {
				return prices.get(0).getExtProdId();
			}
		}
		return null;
	}

	/**
	 * Uses the same matching as getCurrentExpProdId but returns a position. It gives 0 both for a
	 * match at the first price and for no match or no prices, so callers cannot tell those cases
	 * apart.
	 */
	public int getIndexOfPriceItem() {
		if (prices != null && prices.size() > 0) {
			if (expPeriod != null) {
				for (int i = 0; i < prices.size(); i++) {
					PriceItem priceItem = prices.get(i);
					if (priceItem.getSubscriptionPeriod().equals(expPeriod)
						&& priceItem.getSubscriptionPeriodType().equals(expPeriodType)) {
						return i;
					}
				}
			} else {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Builds a two-element array of the first price's period type and period, in that order; both
	 * entries stay null when prices is null or empty.
	 */
	public String[] getExpiration() {

		String[] expiration = new String[2];
		if (this.prices != null) {
			for (PriceItem priceItem : this.prices) {
				expiration[0] = priceItem.getSubscriptionPeriodType();
				expiration[1] = priceItem.getSubscriptionPeriod();
				break;
			}
		}
		return expiration;
	}

	/**
	 * The loop returns on its first pass, so this is the first price's product id, or null when
	 * there are no prices.
	 */
	public String getExtProdId(){
		if(this.prices != null){
			for (PriceItem priceItem : this.prices) {
				return priceItem.getExtProdId();
			}
		}
		return null;
	}

	/**
	 * Collects the distinct, non-empty product ids of all prices into a HashSet with no set order;
	 * the result is empty, not null, when there are no prices.
	 */
	public Set<String> getExtProdIds() {

		Set<String> extProdIds = new HashSet<String>();
		if(this.prices != null){
			for (PriceItem priceItem : this.prices) {
				if (!TextUtils.isEmpty(priceItem.getExtProdId())) {
					extProdIds.add(priceItem.getExtProdId());
				}
			}
		}
		return extProdIds;
	}

}
