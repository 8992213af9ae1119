/*
 * Builds the download confirmation dialog from the DownloadInfoData held by its
 * DownloadInfoLoader. Each onDataUpdated call re-runs display, which fills the size and free-space
 * texts, enables the download button only when the data fits storage and has something to
 * download, and for a VOD_SHOW builds or re-syncs the season checkboxes. A checkbox click writes
 * the selection back into the data and calls onDataUpdated again, so the views follow the data
 * object. The download click dismisses the dialog, then either opens a limited-validity
 * confirmation whose serializable listener later calls startDownload, or calls startDownload
 * directly.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.general.ToolBox;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.datamodel.vod.SeasonItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.AssetDetailFragment;
import de.welribex.vod.datamodel.DownloadInfoData;
import de.welribex.vod.tools.loaders.DownloadInfoLoader;
import de.welribex.vod.tools.managers.NotificationManager;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dialog that shows the size of a pending download and the free space left, lets the user pick
 * seasons for a VOD_SHOW asset, and starts the download, first asking for confirmation when the title
 * has limited offline validity.
 */
public class DownloadDialogFragment extends NewBaseDialogFragment implements View.OnClickListener
{
  public static final String TAG = "downlaodDialog";



  /**
   * Type code of the current asset. display sets it from the loader data on each run, and getTitle
   * and setTitleText switch on it, so it holds its initial 0 until the first display.
   */
  private int mAssetType = 0;
  private ViewGroup mScrollView;
  /**
   * Download manager fetched in onCreateView. display uses it to check whether seasons are already
   * downloaded or queued, and startDownload uses it to start downloads.
   */
  private SrtlVideoDownloadManager mDownloadManager;
  /**
   * Set only by newInstance, not through fragment arguments. startDownload calls notifyDownloading
   * on it before it hands the asset to the download manager.
   */
  private AssetDetailFragment.ResultCallback resultCallback;

  public DownloadDialogFragment()
  {
    setKeepOnBackStack(false);
  }


  public static DownloadDialogFragment newInstance(MainActivity act, AssetDetailFragment.ResultCallback resCall)
  {
    DownloadDialogFragment fragment = new DownloadDialogFragment();
    fragment.resultCallback = resCall;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Logger.log(this.toString(), " onCreateView " + DownloadDialogFragment.this);
    mView = inflater.inflate(R.layout.dialog_download_info, container, false);
    mScrollView = (ViewGroup) mView.findViewById(R.id.download_dialog_scroll_container);
    mDownloadManager = SrtlVideoDownloadManager.getInstance(getActivity());

    // Space reserved for the bottom buttons, taken as twice the subprofile button height. It is
    // computed once here so the pre-draw closure can capture it as a final value.
    final int bottomButtonsHeight = 2 *
            (getMainActivity().getResources().getDimensionPixelSize(R.dimen.subprofile_button_height));
    if(mScrollView != null)
    {
      // One-shot height fix that runs before the first draw, once the layout has real sizes to
      // measure.
      mScrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
      {
        @Override
        public boolean onPreDraw()
        {
          Logger.e(TAG, "onPreDraw");
          // The listener removes itself first, so the trim runs on one draw only. Otherwise the
          // layout change below would lead to further pre-draw calls that run it again.
          mScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
          int wholeContainerHeight = mView.getHeight();
          ViewGroup downloadInfoView = (ViewGroup) mView.findViewById(R.id.download_info_container);
          if(downloadInfoView != null)
          {
            // Height of the info block plus twice its bottom-margin dimension.
            int downloadInfoHeight = downloadInfoView.getHeight() + 2 * (getMainActivity().getResources().getDimensionPixelSize(R.dimen.download_dialog_info_margin_bottom));

            int scrollViewHeight = mScrollView.getHeight();
            Logger.e(TAG, "whole: " + wholeContainerHeight + ", dinfo: " + downloadInfoHeight + ", buttons: " + bottomButtonsHeight + ", scroll: " + scrollViewHeight);
            // For example, a whole view of 1000 px, buttons of 120 px and an info block of 300 +
            // 2*16 = 332 px give 548. A scroll container 700 px tall is then trimmed to 548.
            int newScrollHeight = wholeContainerHeight - bottomButtonsHeight - downloadInfoHeight;
            // The container is only ever shrunk. One already shorter than the space left keeps its
            // own height.
            if(newScrollHeight < scrollViewHeight)
            {
              Logger.e(TAG, "trim scroll: " + newScrollHeight);
              ViewGroup.LayoutParams lp = mScrollView.getLayoutParams();
              lp.height = newScrollHeight;
              mScrollView.setLayoutParams(lp);
            }
          }
          // Returning false cancels this drawing pass, so the frame is redrawn with the new height
          // instead of first showing the untrimmed layout.
          return false;
        }
      });
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * Runs on every data update, so it must tolerate repeated runs. It sets the listeners again and
   * recomputes the texts, but it creates the season checkboxes only on the first run and re-syncs
   * them on later runs.
   */
  private void display()
  {
    // Reads the loader's data directly. The cast throws ClassCastException if the loader is not a
    // DownloadInfoLoader.
    final DownloadInfoData data = ((DownloadInfoLoader) getLoader()).getData();
    mAssetType = data.getAsset().getTypeInt();

    TextView phoneTitle = ((TextView) mView.findViewById(R.id.title_text));
    if (phoneTitle != null)
    {
      phoneTitle.setText(getTitle());
    }

    View downloadB = mView.findViewById(R.id.download_info_download);
    Button cancel = (Button) mView.findViewById(R.id.download_info_cancel);
    // Size and free-space texts are recomputed on every run, not only on the first one.
    setSizeText();
    // Both conditions must hold. Otherwise the button is only disabled and gets no new listener.
    if (data.isDoesFitToStorage() && data.anythingToDownload())
    {
      downloadB.setEnabled(true);

      downloadB.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The dialog is dismissed before branching, so the warning dialog opens after this one
          // is gone. startDownload then runs with this fragment's fields even though the fragment
          // has been dismissed.
          dismiss();
          if(isLimitedValidity(data))
          {
            showLimitedValidityWarning(data);
          }
          else
          {
            startDownload(data);
          }
        }
      });
    }
    else
    {
      downloadB.setEnabled(false);
    }
    cancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismiss();
      }
    });
    // VOD_SHOW has seasons and gets one checkbox per season, plus an "all seasons" box at tag 0.
    if (mAssetType == GenericInterface.VOD_SHOW)
    {
      ArrayList<SeasonItem> seasons = data.getAsset().getVideoItem().getSeasons();

      LinearLayout radios = (LinearLayout) mView.findViewById(R.id.download_info_radios);
      radios.setVisibility(View.VISIBLE);

      View radiosScroll = mView.findViewById(R.id.radios_scroll_view);
      if (radiosScroll != null)
      {
        radiosScroll.setVisibility(View.VISIBLE);
        // With more seasons than the configured maximum, the checkbox scroll area gets a fixed
        // height, so the list scrolls instead of growing. At or below the maximum its layout
        // height is left unchanged.
        if (seasons.size() > getResources().getInteger(R.integer.download_dialog_max_number_of_seasons))
        {
          RelativeLayout.LayoutParams layPars = (RelativeLayout.LayoutParams) radiosScroll.getLayoutParams();
          layPars.height = (int) getResources().getDimension(R.dimen.max_seasons_scroll_view_height);
          radiosScroll.setLayoutParams(layPars);
        }
      }
      LayoutInflater inflater = getActivity().getLayoutInflater();
      // A child count of zero marks the first run. Later runs reuse the existing checkboxes and
      // only copy their checked state from the data.
      if (radios.getChildCount() == 0)
      {

        CheckBox radio = (CheckBox) inflater.inflate(R.layout.include_radio_but, radios, false);
        radio.setText(getResources().getString(R.string.download_info_all_seasons));
        radio.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_bg_selected));
        radios.addView(radio);
        radio.setChecked(true);
        // Tag 0 marks the all-seasons box. onClick passes this tag to setSelectedSeason.
        radio.setTag(0);

        radio.setOnClickListener(this);

        int i = 1;
        for (SeasonItem season : seasons)
        {
          radio = (CheckBox) inflater.inflate(R.layout.include_radio_but, radios, false);
          radio.setText(season.getName());
          // Season tags start at 1 in list order, so the season at list index k gets tag k+1. With
          // three seasons the tags are 1, 2 and 3, which match the child indices in the container.
          radio.setTag(i++);
          radio.setChecked(true);

          // Seasons that are already downloaded or in the queue start disabled and unchecked. All
          // other seasons start checked.
          if (mDownloadManager.isAlreadyDownloaded(season.getId()) || mDownloadManager.isInDownloadQueue(season.getId()))
          {
            radio.setEnabled(false);
            radio.setChecked(false);
          }

          radio.setOnClickListener(this);
          radios.addView(radio);
        }


      }
      else
      {
        // Walks size()+1 children because index 0 is the all-seasons box. For three seasons, i
        // runs from 0 to 3.
        for (int i = 0; i <= seasons.size(); i++)
        {
          CheckBox radio = (CheckBox) radios.getChildAt(i);
          radio.setChecked(data.getSelectedSeason(i));
        }
      }
    }
    setTitleText(mAssetType);
  }

  /**
   * A title counts as limited when a matching video has no download profiles or contains an empty
   * profile entry. For a VOD_SHOW the selected seasons are checked, falling back to all seasons when
   * there is no selection.
   */
  private boolean isLimitedValidity(DownloadInfoData data)
  {
    boolean limited = false;
    if(GenericInterface.VOD_SHOW == data.getAsset().getTypeInt())
    {
      ArrayList<SeasonItem> seasons = data.getSeasonsToDownload();
      // When there is no explicit selection, every season of the show is checked.
      if(seasons == null)
      {
        seasons = data.getAsset().getVideoItem().getSeasons();
      }
      ArrayList<VideoItem> videos = data.getAsset().getVideos();
      if(seasons != null)
      {
        for(SeasonItem season : seasons)
        {
          for(VideoItem video : videos)
          {
            // A video matches a season when their ids are equal. Seasons without a matching video
            // never make the title limited.
            if(video.getId().equals(season.getId()))
            {
              if(video.getDownloadProfiles() == null)
              {
                // Returns on the first limited season found, without checking the rest.
                return true;
              }

              if(video.getDownloadProfiles().contains(""))
              {
                return true;
              }
            }
          }
        }
      }
    }
    else
    {
      // Assets that are not shows check only the asset's single video item.
      VideoItem video = data.getAsset().getVideoItem();
      if(video.getDownloadProfiles() == null)
      {
        limited = true;
      }
      else
      {
        if(video.getDownloadProfiles().contains(""))
        {
          limited = true;
        }
      }
    }


    return limited;
  }

  private void showLimitedValidityWarning(DownloadInfoData data)
  {
    Bundle args = new Bundle();
    // The dialog is described only through this Bundle, with fixed German texts instead of string
    // resources. It uses the same keys that EditDeviceNameDialogFragment.newInstance reads back
    // from its arguments.
    args.putInt("lar", R.layout.simple_dialog_remove_device);
    args.putInt("ici", R.drawable.ico_clock);
    args.putString("het", "Hinweis");
    args.putString("pbt", "Herunterladen");
    args.putString("nbt", "Abbrechen");
    args.putString("met", "Dieser Titel ist nach dem ersten Anspielen leider nur noch 48 Stunden in Ihrem Offline-Modus verfügbar. Soll dieser Titel jetzt heruntergeladen werden?");

    // putSerializable requires the listener to be Serializable. The listener captures the same
    // data the download click used.
    args.putSerializable("cll", new DownloadDialogFragment.ConfirmValidityWarningListener(data));
    NotificationManager.openSimpleDialog(args, false);
  }

  private void startDownload(DownloadInfoData data)
  {
    // The callback is notified before the download manager is called.
    resultCallback.notifyDownloading();
    GetAssetDetailsData downloadAsset = data.getAsset();
    if (downloadAsset.getTypeInt() == GenericInterface.VOD_SHOW)
    {
      // Shows download only the selected seasons, together with the asset's scId.
      mDownloadManager.downloadSeasonList(downloadAsset, data.getSeasonsToDownload(), data.getAsset().getScId());
    }
    else
    {
      // Any other asset type is downloaded as a whole.
      mDownloadManager.download(downloadAsset);
    }
  }


  private void setTitleText(int type)
  {

    TextView title = (TextView) mView.findViewById(R.id.download_info_question);
    if (title != null)
    {
      // There is no default case, so other types keep the title text from the layout.
      switch (type)
      {
        case GenericInterface.VOD_MOVIE:
          title.setText(getResources().getString(R.string.download_info_question_vod));
          break;
        case GenericInterface.VOD_SHOW:
          title.setText(getResources().getString(R.string.download_info_question_show));
          break;
        case GenericInterface.VOD_SHOW_EPISODE:
          title.setText(getResources().getString(R.string.download_info_question_episode));
          break;
        // Audiobooks also replace the info message under the title.
        case GenericInterface.AUDIOBOOK:
          title.setText(getResources().getString(R.string.download_info_question_audiobook));
          TextView message = (TextView) mView.findViewById(R.id.download_info_info);
          if (message != null)
          {
            message.setText(getResources().getString(R.string.download_info_audio));
          }
          break;
      }
    }
  }


  private void setSizeText()
  {
    DownloadInfoData data = ((DownloadInfoLoader) getLoader()).getData();
    TextView fileSize = (TextView) mView.findViewById(R.id.download_info_filesize);
    TextView freeSpace = (TextView) mView.findViewById(R.id.download_info_freespace);

    // The labels are formatted with an empty argument. The actual values go into the separate
    // value views below.
    fileSize.setText(getResources().getString(R.string.download_info_filesize, ""));
    freeSpace.setText(getResources().getString(R.string.download_info_freespace, ""));

    TextView fileSize1 = (TextView) mView.findViewById(R.id.download_info_filesize_value);
    TextView freeSpace1 = (TextView) mView.findViewById(R.id.download_info_freespace_value);
    String fileS = data.getFileSizeParsed();

    fileSize1.setText(fileS);


    SrtlVideoDownloadManager dwnManager = SrtlVideoDownloadManager.getInstance(getActivity());
    // Adds up the file sizes of every queued download, because that space is already spoken for.
    Long queueFilesSize = 0L;
    ArrayList<GetAssetDetailsData> queue = dwnManager.getQueuedDownloads();
    for (GetAssetDetailsData asset : queue)
    {
      queueFilesSize += asset.getDownloadInst().getFileSize();
    }
    Long flSpace = dwnManager.getAvailableSpace();
    String freeS = "";
    // Free space is clamped at zero. For example, 5 GB available against 2 GB + 4 GB queued gives
    // -1 GB, which is shown as the formatted size of 0.
    if (flSpace - queueFilesSize >= 0L)
    {
      freeS = ToolBox.getFileSizeParsed(flSpace - queueFilesSize);
    }
    else
    {
      freeS = ToolBox.getFileSizeParsed(0L);
    }

    // The colour follows isDoesFitToStorage from the data, not the remaining space computed above.
    int i = (data.isDoesFitToStorage()) ? getResources().getColor(R.color.libsrtl_download_green) : getResources().getColor(R.color.libsrtl_primary_color_red);
    freeSpace1.setText(freeS);
    freeSpace1.setTextColor(i);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  @Override
  public String getMyTag()
  {
    return TAG;
  }

  @Override
  public DownloadInfoData getData()
  {
    return (DownloadInfoData) super.getData();
  }

  @Override
  public void onDataUpdated()
  {
    Logger.log(this.toString(), " onDataUpdated.. ");
    // Every data change, including a checkbox click, rebuilds the dialog's contents through
    // display.
    display();
  }


  @Override
  protected String getTitle()
  {
    String result = "";
    // The result stays empty for types not listed, and for the initial 0 unless one of the
    // constants equals 0.
    switch (mAssetType)
    {
      case GenericInterface.VOD_MOVIE:
      {
        result = getString(R.string._004a_CDL);
        break;
      }
      case GenericInterface.VOD_SHOW:
      {
        result = getString(R.string._004b_CDL);
        break;
      }
      case GenericInterface.VOD_SHOW_EPISODE:
      {
        result = getString(R.string._004c_CDL);
        break;
      }
      case GenericInterface.AUDIOBOOK:
      {
        result = getString(R.string._004d_CDL);
        break;
      }
    }
    return result;
  }

  @Override
  protected int getIcon()
  {
    return R.drawable.ico_watchlist;
  }

  @Override
  protected boolean shouldFinishActivityFromSplash()
  {
    return false;
  }

  @Override
  public void onClick(View v)
  {
    // The tag is unboxed from the Integer that display set: 0 for all seasons, 1 to n for the
    // seasons.
    int num = (int) v.getTag();
    getData().setSelectedSeason(num, ((CheckBox) v).isChecked());
    // Re-running display copies the data's selection back onto every checkbox, so a change made
    // inside setSelectedSeason to other seasons also shows up.
    onDataUpdated();
  }

  @Override
  protected boolean handleDialogClose()
  {
    return false;
  }

  /**
   * Inner class, so its callbacks reach the enclosing fragment's startDownload and its fields.
   */
  private class ConfirmValidityWarningListener implements Serializable, SimpleDialogFragment.SimpleDialogListener
  {

    private DownloadInfoData data;
    public ConfirmValidityWarningListener(DownloadInfoData data)
    {
      this.data = data;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
      dialog.dismiss();
      // Starts the download with the data that was captured when the warning was opened.
      startDownload(data);
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog)
    {
      dialog.dismiss();
    }


  }
}
