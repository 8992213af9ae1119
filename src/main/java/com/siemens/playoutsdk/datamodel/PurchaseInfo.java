/*
 * Holds one purchase record read from XML, with public fields plus getters and setters for
 * product, billing, validity, wildcard, price and storage details. Parsing happens in two calls
 * per element. processElementStart looks at the element name and returns this, or creates a child
 * Wildcard or PriceItem, appends it and returns it, or returns null for names it does not know.
 * processElementEnd later copies the element's text into the matching field. The prices and
 * wildcards lists are shared by both calls, and a price element is only handled correctly after a
 * prices element has created the list.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class PurchaseInfo implements Serializable, XmlParseable {
    /**
     * Fixed stream version for Java serialisation; changing it makes previously serialised
     * instances fail to deserialise.
     */
    private static final long serialVersionUID = -6870288869420264676L;
    
    /**
     * These fields are public as well as having accessors, so other code can read or write them
     * directly without going through the setters.
     */
    public String productGuid;
    public String busineesModel;
    public boolean isHdContent;
    /**
     * Kept as the raw element text rather than converted to a boolean, unlike isHdContent.
     */
    public String autoRenew;
    public String payType;
    public String validityStart;
    public String validityEnd;
    public String subscriptionState;
    
    /**
     * Receives the text of consumption_period, while the label field below gets that element's
     * label attribute when the element starts.
     */
    private String consuptionPeriod;
    private String consuptionPeriodLabel;
    private String extProdId;
    
    /**
     * Stays null until a prices element starts, and each prices element replaces it with a fresh
     * empty list.
     */
    private ArrayList<PriceItem> prices;
    /**
     * Filled only from the end of a currency element; there is no setter.
     */
    private String currency;
    
    /**
     * Created up front, unlike prices, so wildcard elements can be appended without any container
     * element starting first.
     */
    private ArrayList<Wildcard> wildcards = new ArrayList<Wildcard>();
    
    private String storageValidityHours;
    private String storageValidityEnd;

    public String getProductGuid()
    {
        return productGuid;
    }

    public void setProductGuid(String productGuid)
    {
        this.productGuid = productGuid;
    }

    public String getBusineesModel()
    {
        return busineesModel;
    }

    public void setBusineesModel(String busineesModel)
    {
        this.busineesModel = busineesModel;
    }

    public boolean isHdContent()
    {
        return isHdContent;
    }

    public void setHdContent(boolean isHdContent)
    {
        this.isHdContent = isHdContent;
    }
    
    public String getAutoRenew()
    {
        return autoRenew;
    }

    public void setAutoRenew(String autoRenew)
    {
        this.autoRenew = autoRenew;
    }

    public String getPayType()
    {
        return payType;
    }

    public void setPayType(String payType)
    {
        this.payType = payType;
    }

    public String getValidityStart()
    {
        return validityStart;
    }

    public void setValidityStart(String validityStart)
    {
        this.validityStart = validityStart;
    }

    public String getValidityEnd()
    {
        return validityEnd;
    }

    public void setValidityEnd(String validityEnd)
    {
        this.validityEnd = validityEnd;
    }
    
    public String getSubscriptionState()
    {
        return subscriptionState;
    }

    public void setSubscriptionState(String subscriptionState)
    {
        this.subscriptionState = subscriptionState;
    }
    public String getConsuptionPeriod()
    {
        return consuptionPeriod;
    }

    public void setConsuptionPeriod(String consuptionPeriod)
    {
        this.consuptionPeriod = consuptionPeriod;
    }
    
    public String getExtProdId()
    {
        return extProdId;
    }

    public void setExtProdId(String extProdId)
    {
        this.extProdId = extProdId;
    }
    
    public ArrayList<Wildcard> getWildcards()
    {
        // Returns the list itself, not a copy, so changes a caller makes show up in this object.
        return wildcards;
    }

    public void setWildcards(ArrayList<Wildcard> wildcards)
    {
        this.wildcards = wildcards;
    }

    public String getConsuptionPeriodLabel()
    {
        return consuptionPeriodLabel;
    }

    public void setConsuptionPeriodLabel(String consuptionPeriodLabel)
    {
        this.consuptionPeriodLabel = consuptionPeriodLabel;
    }

    public ArrayList<PriceItem> getPrices()
    {
        // Null when no prices element has been parsed.
        return prices;
    }

    public void setPrices(ArrayList<PriceItem> prices)
    {
        this.prices = prices;
    }


    public String getCurrency()
    {
        return currency;
    }

    @Override
    public void processElementEnd(String localName, StringBuilder charsData) {

        // Element names are matched case-sensitively, except IsHDContent, which also accepts other
        // casings.
        if(localName.equals("ProductGUID")){
            productGuid = charsData.toString();
        }else if(localName.equals("business-model")){
            busineesModel = charsData.toString();
        }else if(localName.equalsIgnoreCase("IsHDContent")){
            // Only the exact text "true" sets the flag; "TRUE", "1" or any other text leaves the
            // current value, so parsing never clears it.
            if(charsData.toString().equals("true"))
                isHdContent = true;
        }else if(localName.equals("AutoRenew")){
            autoRenew = charsData.toString();
        }else if(localName.equals("payType")){
            payType = charsData.toString();
        }else if(localName.equals("validity-start")){
            validityStart = charsData.toString();
        }else if(localName.equals("validity-end")){
            validityEnd = charsData.toString();
        }else if(localName.equals("subscription-state")){
            subscriptionState = charsData.toString();
        }else if(localName.equals("consumption_period")){
            consuptionPeriod = charsData.toString();
        }else if(localName.equals("ext_prod_id")){
            extProdId = charsData.toString();
        }else if(localName.equals("storageValidityHours")){
            storageValidityHours = charsData.toString();
        }else if(localName.equals("storageValidityEnd")){
            storageValidityEnd = charsData.toString();
        }else if(localName.equals("currency")){
            currency = charsData.toString();
        }
        
    }

    @Override
    public XmlParseable processElementStart(String localName, Attributes atts) {
        
        // Leaf elements whose text is stored in processElementEnd keep this object as the returned
        // handler.
        if(localName.equals("ProductGUID") ||
           localName.equalsIgnoreCase("business-model") ||
           localName.equals("IsHDContent") ||
           localName.equals("AutoRenew") ||
           localName.equals("payType") ||
           localName.equals("validity-start") ||
           localName.equals("valadity-end") ||
           localName.equals("subscription-state") ||
           localName.equals("ext_prod_id") || 
           localName.equals("wildcard_pkg") || 
           localName.equals("storageValidityHours") || 
           localName.equals("storageValidityEnd")
           
           ){
            // no new object creation, hand this back
            return this;
        }else if(localName.equals("wildcard")){
            // Each wildcard element gets its own Wildcard, appended in document order, seeded with
            // the label attribute (null if the attribute is absent, per the SAX Attributes
            // contract), and returned as the handler for that element.
            Wildcard item = new Wildcard();
            item.setRemainingLabel(atts.getValue("label"));
            wildcards.add(item);
            return item;
        }else if(localName.equals("consumption_period")){
            // The label exists only as an attribute here, so it is captured at the start; the
            // period text itself arrives in processElementEnd.
            this.setConsuptionPeriodLabel(atts.getValue("label"));
            return this;
        }else if(localName.equals("prices")){
            // Replaces any earlier list, so a second prices element discards the prices read
            // before it.
            prices = new ArrayList<PriceItem>();
            return this;
        }else if(localName.equals("price")){
            // Requires that a prices element has already started; otherwise prices is null and add
            // throws a NullPointerException.
            PriceItem item = new PriceItem();
            prices.add(item);
            return item;
        }else{
            // Any other element name gets null.
            return null;
        }
    }
    
    /**
     * Returns the raw text of the storageValidityHours element, or null if none was parsed.
     */
    public String getCdlStorageValidityHours()
    {
        return storageValidityHours;
    }

    public void setCdlStorageValidityHours(String storageValidityHours)
    {
        this.storageValidityHours = storageValidityHours;
    }

    /**
     * Returns the raw text of the storageValidityEnd element, or null if none was parsed.
     */
    public String getCdlStorageValidityEnd()
    {
        return storageValidityEnd;
    }

    public void setCdlStorageValidityEnd(String storageValidityEnd)
    {
        this.storageValidityEnd = storageValidityEnd;
    }
}
