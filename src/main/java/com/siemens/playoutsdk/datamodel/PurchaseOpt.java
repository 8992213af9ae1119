/*
 * Holds one purchase option read from XML: product identity, business model, price point and
 * prices, currency, validity, consumption period and description, with public fields and
 * accessors. processElementStart reads attributes and chooses what to return for each element. It
 * returns this for leaf elements, a new PricePoint for pricePoint, a new PriceItem (also appended
 * to prices) for price, and null for any other name. processElementEnd then stores each leaf
 * element's text in its field. The prices list is created by a prices element and must exist
 * before any price element is handled.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class PurchaseOpt implements Serializable, XmlParseable {
    private static final long serialVersionUID = -4739124046467477179L;

    
    public String productGuid;
    public String productName;
    public String busineesModel;
    public boolean isHdContent;
    /**
     * Replaced by a fresh PricePoint each time a pricePoint element starts, so only the last one
     * is kept.
     */
    public PricePoint pricePoint;
    /**
     * Null until a prices element starts; other code reaches it only through getPrices and
     * setPrices.
     */
    private ArrayList<PriceItem> prices;
    public String currency;
    public String extProdId;
    public String autoRenew;
    public String payMethod;
    public String validityStart;
    public String validityEnd;
    /**
     * Text of the consumption_period element, set when the element ends.
     */
    private String consumptionPeriod;
    /**
     * The label attribute of consumption_period, captured when the element starts; null if the
     * attribute is absent.
     */
    private String consumptionPeriodLabel;
    /**
     * Text of the Description element, matched with that exact capitalisation.
     */
    private String description;
    
    
    public String getProductGuid()
    {
        return productGuid;
    }



    public void setProductGuid(String productGuid)
    {
        this.productGuid = productGuid;
    }



    public String getProductName()
    {
        return productName;
    }



    public void setProductName(String productName)
    {
        this.productName = productName;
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



    public PricePoint getPricePoint()
    {
        return pricePoint;
    }



    public void setPricePoint(PricePoint pricePoint)
    {
        this.pricePoint = pricePoint;
    }



    public String getCurrency()
    {
        return currency;
    }



    public void setCurrency(String currency)
    {
        this.currency = currency;
    }



    public String getExtProdId()
    {
        return extProdId;
    }



    public void setExtProdId(String extProdId)
    {
        this.extProdId = extProdId;
    }



    public String getAutoRenew()
    {
        return autoRenew;
    }



    public void setAutoRenew(String autoRenew)
    {
        this.autoRenew = autoRenew;
    }



    public String getPayMethod()
    {
        return payMethod;
    }



    public void setPayMethod(String payMethod)
    {
        this.payMethod = payMethod;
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



    public String getConsumptionPeriod()
    {
        return consumptionPeriod;
    }



    public void setConsumptionPeriod(String consumptionPeriod)
    {
        this.consumptionPeriod = consumptionPeriod;
    }



    @Override
    public void processElementEnd(String localName, StringBuilder charsData) {

        // Names are compared case-sensitively, except IsHDContent.
        if(localName.equals("ProductGUID")){
            productGuid = charsData.toString();
        }else if(localName.equals("ProductName")){
            productName = charsData.toString();
        }else if(localName.equals("business-model")){
            busineesModel = charsData.toString();
        }else if(localName.equalsIgnoreCase("IsHDContent")){
            // Only the exact text "true" sets the flag; any other text leaves the current value,
            // so parsing never clears it.
            if(charsData.toString().equals("true"))
                isHdContent = true;
        }else if(localName.equals("currency")){
            currency = charsData.toString();
        }else if(localName.equals("ext_prod_id")){
            extProdId = charsData.toString();
        }else if(localName.equals("AutoRenew")){
            autoRenew = charsData.toString();
        }else if(localName.equals("pay_method")){
            // The pay_method element fills payMethod.
            payMethod = charsData.toString();
        }else if(localName.equals("validity-start")){
            validityStart = charsData.toString();
        }else if(localName.equals("validity-end")){
            validityEnd = charsData.toString();
        }else if(localName.equals("consumption_period")){
            consumptionPeriod = charsData.toString();
        }else if(localName.equals("Description")){
            description = charsData.toString();
        }
        
    }



    @Override
    public XmlParseable processElementStart(String localName, Attributes atts) {

        // Checked first so the label attribute is read at the start; the element's text is handled
        // later in processElementEnd.
        if(localName.equals("consumption_period")){
            consumptionPeriodLabel = atts.getValue("label");
            return this;
        }else if(localName.equals("ProductGUID") ||
                   localName.equals("ProductName") ||
                   localName.equals("business-model") ||
                   localName.equals("IsHDContent") ||
                   localName.equals("currency") ||
                   localName.equals("ext_prod_id") ||
                   localName.equals("AutoRenew") ||
                   localName.equals("payType") ||
                   localName.equals("validity-start") ||
                   localName.equals("validity-end") ||
                   localName.equals("subscription-state") ||
                   localName.equals("Description")
                   
                   ){
            // no new object creation, hand this back
            return this;
        }else if(localName.equals("pricePoint")){
            // The new PricePoint is kept in the field and returned as the handler for this
            // element.
            pricePoint = new PricePoint();
            return pricePoint;
        }else if(localName.equals("prices")){
            // Replaces any earlier list, dropping prices read before it.
            prices = new ArrayList<PriceItem>();
            return this;
        }else if(localName.equals("price")){
            // Requires an earlier prices element; otherwise prices is null and add throws a
            // NullPointerException.
            PriceItem item = new PriceItem();
            prices.add(item);
            return item;
        }else{
            // Any other element name gets null.
            return null;
        }
    }



    public String getDescription()
    {
        return description;
    }



    public void setDescription(String description)
    {
        this.description = description;
    }



    public String getConsumptionPeriodLabel()
    {
        return consumptionPeriodLabel;
    }



    public void setConsumptionPeriodLabel(String consumptionPeriodLabel)
    {
        this.consumptionPeriodLabel = consumptionPeriodLabel;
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
}
