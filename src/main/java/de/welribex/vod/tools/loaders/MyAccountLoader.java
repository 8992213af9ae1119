/*
 * Fetches the account's payment methods and its current subscription. It then copies the first
 * price entry, the currency and the pay type of the subscription onto the returned PaymentData,
 * which becomes mData. Any response item whose code is not notf_0 turns the whole load into a
 * failure: the NetworkError is caught, its stack trace is printed, and false is returned with
 * mData left as it was.
 */
package de.welribex.vod.tools.loaders;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.PaymentData;
import com.siemens.playoutsdk.datamodel.PriceItem;
import com.siemens.playoutsdk.datamodel.PurchaseInfo;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.CommonResponseData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.PaymentMethodsParserResponse;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.NewBaseDialogFragment;

import java.util.ArrayList;

/**
 * Loads the payment data of the account and fills in price, currency and pay type
 * from the current subscription.
 */
public class MyAccountLoader extends AsyncLoader<PaymentData> {

    public MyAccountLoader(NewBaseDialogFragment fg, MainActivity activity) {
        super(fg, activity);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            PaymentMethodsParserResponse resp = PlayoutSdk.getSrtlInterface().getPaymentMethods( WelribexApplication.getGlobalAppContext(), "ebc", "All");
            
            // These empty strings are what reach the PaymentData when the subscription response,
            // its data or its purchase info is absent.
            String price = "";
            String currency = "";
            String pay_type = "";
            
            ParserResponse respSubs = PlayoutSdk.getSrtlInterface().getSubscriptions(WelribexApplication.getGlobalAppContext());
            if( respSubs != null ) {
                CommonResponseData crd = (CommonResponseData) respSubs.getData();
                if( crd != null ) {
                    PurchaseInfo pi = crd.getPurchaseInfo();
                    if( pi != null ) {
                        // Only the first price entry is used; an empty or missing price list keeps
                        // price as an empty string.
                        if( pi.getPrices() != null && pi.getPrices().size() > 0 ) {
                            PriceItem piItem = pi.getPrices().get(0);
                            if( piItem != null ) {
                                price = piItem.getPrice();
                            }
                        }
                        
                        currency = pi.getCurrency();
                        pay_type = pi.getPayType();
                    }
                }
            }
            
            // The codes are checked only after the subscription request, so both requests are made
            // before a wrong code is detected.
            ArrayList<ResponseItem> responses = resp.getResponses();
            for (ResponseItem responseItem : responses) {
                if (!responseItem.getCode().equals("notf_0")) {
                    throw new NetworkError("Wrong code");
                }
            }

            PaymentData pd = resp.getPaymentData();
            // A null PaymentData is still stored in mData and reported as success.
            if( pd != null ) {
                pd.setPrice(price);
                pd.setCurrency(currency);
                pd.setPayType(pay_type);
            }
            
            mData = pd;
            
            return true;
        } catch (NetworkError e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }

    @Override
    public boolean isUpToDate() {
        return true;
    }
}
