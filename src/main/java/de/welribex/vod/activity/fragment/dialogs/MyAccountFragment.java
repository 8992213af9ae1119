/*
 * Account dialog that shows the billing email, payment method, masked card number and price from
 * PaymentData delivered through onDataUpdated. A switch stores the mobile-data download setting
 * persistently and pushes it to the download manager. The logout button clears local session and
 * reporting data, sends the server logout on a background thread, then dismisses the dialog and
 * restarts the app flow without waiting for that thread.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;
import com.siemens.playoutsdk.datamodel.PaymentData;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.managers.ReportingManager;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;

public class MyAccountFragment extends NewBaseDialogFragment
{
  public static final String TAG= "MyAccountFragment";

  public static MyAccountFragment newInstance(MainActivity act)
  {
    MyAccountFragment fragment= new MyAccountFragment();
    return fragment;
  }
  public MyAccountFragment()
  {
    setKeepOnBackStack(false);
  }

  /**
   * Views looked up once in onCreateView and filled later by onDataUpdated.
   */
  private TextView mName;
  private TextView mPayment;
  private TextView mNumber;
  private TextView mKosten;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Logger.e(TAG,"onCreateView");
    mView= inflater.inflate(R.layout.fragment_my_account,container,false);
    mName= (TextView) mView.findViewById(R.id.my_account_name);
    mPayment= (TextView) mView.findViewById(R.id.my_account_payment_method);
    mNumber= (TextView) mView.findViewById(R.id.my_account_payment_method_data);
    mKosten= (TextView) mView.findViewById(R.id.my_account_price);

    Switch mobileButton = (Switch) mView.findViewById(R.id.my_account_mobile_data_switch);
    // The switch starts from the download manager's current setting, not from the persisted value.
    mobileButton.setChecked(SrtlVideoDownloadManager.getInstance(getActivity()).isMobileDownloads());
    mobileButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // Each change is both persisted and applied to the running download manager.
        PersistentDataController.savePersistentObject(getActivity(), SrtlInterface.PersistentDataControllerIds.PERSISTENT_MOBILE_DATA_ENABLED, isChecked);
        SrtlVideoDownloadManager.getInstance(getMainActivity()).setMobileDownloads(isChecked);

      }
    });
    Button logout = (Button) mView.findViewById(R.id.my_account_logout_button);
    logout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The activity is captured while the fragment is still attached, because the thread below
        // may run after the dismiss.
        final MainActivity activity = (MainActivity) getActivity();
        // The old session id is read before clearSessionData, which comes next and would otherwise
        // clear it before logout can send it.
        final String oldSessionId = PlayoutSdk.getSrtlInterface().getParam(URLCreator.S_ID);
        ReportingManager.clearStorage(getMainActivity());
        PlayoutSdk.getSrtlInterface().clearSessionData();
        // The logout request runs off the main thread. Its CommonError is passed to
        // ErrMessageHandler from that thread.
        Thread t = new Thread()
        {

          @Override
          public void run()
          {
            try
            {
              PlayoutSdk.getSrtlInterface().logout(activity, oldSessionId);
            }
            catch(CommonError common)
            {
              ErrMessageHandler.handleCommonError(activity, common, activity.getResources());
            }
          }
        };
        t.start();
        // Dismissing and restarting the flow do not wait for the logout thread to finish.
        dismiss();
        getMainActivity().getNavigationManager().restartAppFlowWithActivity();
      }
    });
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  protected String getTitle()
  {
    return getString(R.string.my_account_title);
  }

  @Override
  protected int getIcon()
  {
    return R.drawable.ico_settings;
  }

  @Override
  public String getMyTag()
  {
    return TAG;
  }

  @Override
  protected boolean shouldFinishActivityFromSplash()
  {
    return false;
  }

  @Override
  public void onDataUpdated()
  {
    // Any other kind of data is ignored, and the views keep their previous text.
    if(getData() instanceof PaymentData)
    {
      PaymentData data= (PaymentData) getData();
      ProfileV2Item profile= data.getProfileBilling();
      String email= profile.getEmailAddres();
      mName.setText(email.toString());
      String nameOfCard= "";
      // The pay type is compared in lower case against one fixed value, and a match gets a fixed
      // label instead of a translated kind.
      if(data.getPayType() != null && data.getPayType().toLowerCase().equals("amazon_iap"))
      {
        nameOfCard = "Mitgliedschaft über Amazon";
      }
      else
      {
        nameOfCard= translateKindOfPayment(data.getPayMethod().getKind());
      }

      mPayment.setText(nameOfCard);

      if(data.getPayMethod().getTruncatedcardpan() == null)
      {
        mNumber.setText("");
      }
      else
      {
        String cardNumber= getString(R.string.my_account_payment_pin) + " " + data.getPayMethod().getTruncatedcardpan();
        mNumber.setText(cardNumber);
      }

      // A missing payment kind is translated to the _031b_REG text, and that case hides the
      // payment period and clears the price. INVISIBLE keeps the space the period takes up in the
      // layout.
      if(nameOfCard.equals(getResources().getString(R.string._031b_REG)))
      {
        mView.findViewById(R.id.my_account_payment_period).setVisibility(View.INVISIBLE);
        mKosten.setText("");
      }
      else
      {
        String currency= data.getCurrency();
        // The price and currency are joined with a single space, for example "9.99 EUR".
        mKosten.setText(data.getPrice() + " " + currency);
      }
    }
  }

  private String translateKindOfPayment(String kind)
  {
    // Maps the payment kind case-insensitively to a resource text, so "CreditCard" becomes the
    // _031_REG text with ":" appended. Null or empty becomes the _031b_REG text, and unknown kinds
    // are returned unchanged.
    if(kind == null || kind.isEmpty())
    {
      kind= getResources().getString(R.string._031b_REG);
    }
    else
    {
      String kindLower= kind.toLowerCase();

      if(kindLower.equals("directdebit"))
      {
        kind= getResources().getString(R.string._023_REG) + ":";
      }
      else if(kindLower.equals("paypal"))
      {
        kind= getResources().getString(R.string._036_REG);
      }
      else if(kindLower.equals("creditcard"))
      {
        kind= getResources().getString(R.string._031_REG) + ":";
      }
    }
    return kind;
  }

  private String translateCountry(String iso3)
  {
    if(iso3 == null)
    {
      iso3= "";
    }
    else if(iso3.equals("deu"))
    {
      iso3= "Deutchland";
    }
    else if(iso3.equals("aut"))
    {
      iso3= "Österreich";
    }
    else if(iso3.equals("che"))
    {
      iso3= "Schweiz";
    }
    return iso3;
  }

  @Override
  protected boolean handleDialogClose()
  {
    return false;
  }

  @Override
  public void onDestroyView()
  {
    Logger.e(TAG,"onDestroy");
    super.onDestroyView();
  }

  @Override
  public void onDestroy()
  {
    Logger.e(TAG,"onDestroy");
    super.onDestroy();
  }

  @Override
  protected int getDialogWidth()
  {
    // Width comes from a dimension resource in pixels.
    return getResources().getDimensionPixelSize(R.dimen.my_account_dialog_width);
  }
}
