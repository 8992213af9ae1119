/*
 * Lets a user edit a sub-profile's usage limits and keeps them in a UsageData object that getData
 * hands out. The limits are the user group, the youth protection range, a daily watching window
 * and a watch duration. onCreateView builds the controls in a fixed order, and each init step
 * writes its default into a fresh UsageData. It then loads the profile held by the parent screen
 * through setData, which copies the profile into a new UsageData and moves the controls to match.
 * Listeners write every change back, converting between control positions and stored strings:
 * thumb indices to rating limits, milliseconds to HH:mm:ss, and seek bar progress to minutes
 * offset by timeCorrection.
 */
package de.welribex.vod.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.siemens.components.tools.general.DateUtil;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.YouthProtectionItem;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.uiHelpers.RangeSeekBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Expects to be hosted by MainActivity, whose navigation manager decides how the profile holder is
 * found on tablets and phones.
 */
public class SubProfileUsageDataFragment extends BaseFragment {

    public static final String TAG = "SubProfileUsageDataFragment";

    private View mRoot;
    private ProfileV2Item mProfV2Item;
    /**
     * Current edited values; setData replaces this object, so callers should fetch it through
     * getData each time rather than keep an old reference.
     */
    private UsageData mUsageData;

    private Button mBtnSchoolChild,mBtnPreSchoolChild;
    private SeekBar mSeekBarWatchingTime;
    RangeSeekBar<Integer> mSeekBarYoutProtection;
    RangeSeekBar<Long> mSeekBarWatchingTimeFrame;

    private FragmentNavigationManager mNavigationManager;

    /**
     * Read in onCreateView before the range bars are built, since both take it as a constructor
     * argument.
     */
    private boolean mIsOnTablet;

    /**
     * Thumb indices for the youth protection bar; LOWER_INDEX and UPPER_INDEX copy these values
     * when the class loads, so changing the fields later does not alter those tables.
     */
    public static int LOWER_INDEX_AGE_NOTUSED=0;
    public static int LOWER_INDEX_AGE_UNLIMITED=0;
    public static int LOWER_INDEX_AGE_3=0;
    public static int LOWER_INDEX_AGE_6=1;
    public static int LOWER_INDEX_AGE_9=2;
    public static int UPPER_INDEX_AGE_3=0;
    public static int UPPER_INDEX_AGE_6=1;
    public static int UPPER_INDEX_AGE_9=2;
    public static int UPPER_INDEX_AGE_UNLIMITED=3;
    public static int UPPER_INDEX_AGE_NOTUSED=0;

    /**
     * Start as 0 and one day in milliseconds, then are replaced by the parsed bar bounds; the
     * watch window listener falls back to them when both thumbs snap to the same time.
     */
    private Long mLastValidSeekBarMinValue = 0L, mLastValidSeekBarMaxValue = 86400000L;

    /**
     * Last thumb indices set on the youth protection bar; the listener compares against them to
     * tell which thumb moved.
     */
    private int oldMinValue=0, oldMaxValue=1;

    /**
     * Maps a stored allowedFrom value to a lower thumb index by array position: stored 2 gives
     * LOWER_INDEX_AGE_6, which is 1; only stored values 0 to 4 have an entry.
     */
    public static int[] LOWER_INDEX = new int[] {
            LOWER_INDEX_AGE_UNLIMITED,LOWER_INDEX_AGE_3,LOWER_INDEX_AGE_6,LOWER_INDEX_AGE_NOTUSED,LOWER_INDEX_AGE_9
    };

    /**
     * Same mapping for allowedTo: stored 5 gives UPPER_INDEX_AGE_UNLIMITED, which is 3; stored
     * values 0 to 5 have an entry.
     */
    public static int[] UPPER_INDEX = new int[] {
            UPPER_INDEX_AGE_NOTUSED,UPPER_INDEX_AGE_3,UPPER_INDEX_AGE_6,UPPER_INDEX_AGE_NOTUSED,UPPER_INDEX_AGE_9,UPPER_INDEX_AGE_UNLIMITED
    };

    /**
     * Minutes added between seek bar progress and stored duration, so progress 0 stands for 15
     * minutes.
     */
    final int timeCorrection = 15; // 15 min

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView " + this);
        mRoot = inflater.inflate(R.layout.fragment_subprofile_usage_data, container, false);
        // The cast requires MainActivity as host; any other activity throws ClassCastException
        // here.
        mNavigationManager = ((MainActivity) getActivity()).getNavigationManager();
        mUnbindableView = mRoot;

        mIsOnTablet = mNavigationManager.isOnTablet();

        mSeekBarWatchingTime = (SeekBar) mRoot.findViewById(R.id.subprofileSeekBarWatchingTime);

        mBtnSchoolChild = (Button) mRoot.findViewById(R.id.subprofileBtnSchoolMode);
        mBtnPreSchoolChild = (Button) mRoot.findViewById(R.id.subprofileBtnPreSchoolMode);

        // Created before the init steps, because each of them writes its default into this object.
        mUsageData = new UsageData();

        // Order matters: the controls must exist before setDataFromParentFragment, since setData
        // moves them and falls back to the defaults these calls stored.
        initSchoolModeBtns();
        initRangeBarYouthProtection();
        initRangeBarWatchTimeFrame();
        initSeekBarWatchTimeDuration();

        setDataFromParentFragment();


        Logger.log(TAG, "onCreateView()" + mUsageData.toString());
        return mRoot;
    }

    /**
     * Returns the live object, which already reflects every control change made so far.
     */
    @Override
    public UsageData getData() {
        Logger.log(TAG, "getData()");
        return mUsageData;
    }

    /**
     * Both button handlers write one of the two accepted strings and setData passes its group
     * through them, so after onCreateView this normally returns true; before it, mUsageData is
     * null and the result is false.
     */
    public Boolean isDataFilled(){
        Boolean isSchoolSet = false;

        if (mUsageData != null &&
                (mUsageData.getUserGroup().equals("school-child") || mUsageData.getUserGroup().equals("pre-school-child") )) {
            isSchoolSet = true;
        }
        return isSchoolSet;
    }

    /**
     * Tablets host this fragment inside SubProfileFragment, while phones look up the holder by tag
     * in the same fragment manager; either way the profile comes from that holder's mProfileV2
     * field. A missing holder is only logged and the defaults stay.
     */
    private void setDataFromParentFragment() {
        Logger.i(TAG, "setDataFromParentFragment()");
        if (mNavigationManager.isOnTablet()) {
            SubProfileFragment fragmentForSubprofile = (SubProfileFragment) getParentFragment();
            if (fragmentForSubprofile != null) {
                Logger.log(TAG, "setData() tablet");
                mProfV2Item = fragmentForSubprofile.mProfileV2;
                setData(mProfV2Item);
            } else {
                Logger.log(TAG, "setData() tablet fragment not found!");
            }
        } else {
            TabsFragmentForSubprofile tabsFragmentForSubprofile = (TabsFragmentForSubprofile) getFragmentManager().findFragmentByTag("TabsFragmentForSubprofile");
            if (tabsFragmentForSubprofile != null) {
                Logger.log(TAG, "setData() phone");
                mProfV2Item = tabsFragmentForSubprofile.mProfileV2;
                setData(mProfV2Item);
            } else {
                Logger.log(TAG, "setData() phone fragment not found!");
            }
        }
    }
    /**
     * A null profile is only logged and leaves the controls and mUsageData as they are.
     */
    public void setData(final ProfileV2Item profileV2Item) {
        Logger.log(TAG, "setData()");

        if (profileV2Item == null) {
            Logger.log(TAG, "setData() profileV2Item is null!!!");
        } else {
            mProfV2Item = profileV2Item;

            // Kept so that a rating or duration the profile lacks can be taken over from the
            // defaults or earlier edits.
            UsageData previousUsageData = mUsageData;
            mUsageData = new UsageData(profileV2Item);

            Logger.log(TAG, "setData()" + mUsageData.toString());


            // Any group other than pre-school-child selects the school button, and the button
            // handler then overwrites the stored group, so an unknown group becomes school-child.
            setSchoolModeBtns(mUsageData.getUserGroup());

            // Moves the thumbs without writing mUsageData, which already holds the profile's
            // strings; both must be plain integers inside the LOWER_INDEX and UPPER_INDEX ranges.
            if (mUsageData.getAllowedFrom() != null && mUsageData.getAllowedTo() != null) {
                setRangeBarIntConverted(mSeekBarYoutProtection,
                        Integer.parseInt(mUsageData.getAllowedFrom()),
                        Integer.parseInt(mUsageData.getAllowedTo()));
            } else {
                mUsageData.setAllowedFrom(previousUsageData.getAllowedFrom());
                mUsageData.setAllowedTo(previousUsageData.getAllowedTo());
            }

            // If either end is missing, toTime stays empty, which getDateFromString reads as
            // 00:00.
            String toTime = "";
            if (mUsageData.getWatchTimeFrameBegin() != null && mUsageData.getWatchTimeFrameEnd() != null) {
                toTime = timeValueRemoveSeconds(mUsageData.getWatchTimeFrameEnd());
            }
            // An end stored as 23:59 is turned back into 24:00 so lenient parsing lands on the
            // next midnight, the bar maximum: 23:59:00 becomes 23:59, then 24:00, then one day
            // after the bar minimum.
            if (toTime.equals("23:59")) {
                toTime = "24:00";
            }

            // setRangeBarDate also rewrites begin and end in mUsageData from the bar values.
            setRangeBarDate(mSeekBarWatchingTimeFrame,
                         getDateFromString(timeValueRemoveSeconds(mUsageData.getWatchTimeFrameBegin()) ),
                         getDateFromString(toTime));

            // Duration is in minutes; if the progress changes, the seek bar listener fires and
            // stores the snapped value plus timeCorrection.
            if (mUsageData.getWatchDuration() != null) {
                setSeekBarInt(mSeekBarWatchingTime,
                        Integer.parseInt(mUsageData.getWatchDuration() ));
            } else {
                mUsageData.setWatchDuration(previousUsageData.getWatchDuration());
            }
        }

    }



    /**
     * Parses HH:mm in the default time zone on the epoch's first day, the same base as the watch
     * window bar bounds. Null or empty input counts as 00:00, and lenient parsing rolls 24:00 over
     * to the following midnight.
     */
    @SuppressLint("SimpleDateFormat")
    private long getDateFromString(String timeString) {

        if (timeString == null) {
            Logger.i(TAG, " getDateFromString() timeString is null!!!");
            timeString = "00:00";
        }
        if (timeString.equals("")) {
            Logger.i(TAG, " getDateFromString() timeString is empty!!!");
            timeString = "00:00";
        }
        Logger.i(TAG, " getDateFromString() timeString: " + timeString);
        Date date = null;
        try{

            date = new SimpleDateFormat("HH:mm").parse(timeString);
        }catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();

    }

    private void setSchoolModeBtns(String userGroup) {
        if (userGroup.equals("pre-school-child")) {
            setBtnPreSchoolChild();
        }else{
            setBtnSchoolChild();
        }
    }

    /**
     * Example: 08:30 becomes 08:30:00, the form kept in UsageData.
     */
    private String timeValueAddSeconds(String timeValue) {
        return timeValue + ":00";
    }

    /**
     * Keeps the first two colon-separated parts, so 08:30:00 becomes 08:30 and null becomes 00:00;
     * a non-null value needs at least one colon.
     */
    private String timeValueRemoveSeconds(String timeValue) {
        String timeValueWithOutSeconds = "";

        if (timeValue != null) {
            String[] separatedTime = timeValue.split(":");
            String hour = separatedTime[0];
            String minute = separatedTime[1];
            timeValueWithOutSeconds = hour + ":" + minute;
        } else {
            Logger.i(TAG, "timeValue is null!!!");
            timeValueWithOutSeconds = "00:00";
        }
        return timeValueWithOutSeconds;
    }


    /**
     * create and init youth protection RangeBar (Seekbar with two thumbs)
     */
    private void initRangeBarYouthProtection() {
        // Values 0 to 3 are thumb indices, not ratings; setYouthProtectionValuesToUsageDataObj
        // turns them into limits.
        mSeekBarYoutProtection = new RangeSeekBar<Integer>(0, 3, getActivity(), 4, mIsOnTablet);
        if (mSeekBarYoutProtection!= null) {
            mSeekBarYoutProtection.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                int stepSize=1;
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer newMinValue, Integer newMaxValue) {
                    Logger.i(TAG, "User selected new range values: MIN=" + newMinValue + ", MAX=" + newMaxValue);
                    // keep at least one step between the two thumbs
                    if(oldMinValue < newMinValue){
                        Logger.e(TAG, "Min value changed!!!: MIN=" + newMinValue + ", MINOLD=" + oldMinValue);
                        if(newMinValue.equals(newMaxValue)) {
                            newMinValue--;
                        }
                    } else if (oldMaxValue > newMaxValue){
                        Logger.e(TAG, "Max value changed!!!: MAX=" + newMaxValue + ", MAXOLD=" + oldMaxValue);
                        if(newMinValue.equals(newMaxValue)) {
                            newMaxValue++;
                        }
                    }
                    // Pushing the corrected values back also updates oldMinValue and oldMaxValue
                    // for the next event.
                    setRangeBarInt(mSeekBarYoutProtection, newMinValue, newMaxValue);
                    setYouthProtectionValuesToUsageDataObj(newMinValue, newMaxValue);
                }
            });

            // The full-span default of indices 0 and 3 is stored only when the container is found.
            ViewGroup layout = (ViewGroup) mRoot.findViewById(R.id.subprofileRangeBarAvailableContent);
            if (layout != null) {
                layout.addView(mSeekBarYoutProtection);
                setYouthProtectionValuesToUsageDataObj(0,3);
            }
        }
    }

    /* Boundary Range set methods start */
    private void setRangeBarInt(RangeSeekBar<Integer> rangeBar, int allowedFrom, int allowedTo){
        // The only writer of oldMinValue and oldMaxValue, so every programmatic move keeps the
        // listener's comparison in step.
        rangeBar.setSelectedMinValue(allowedFrom);
        rangeBar.setSelectedMaxValue(allowedTo);

        oldMinValue = allowedFrom;
        oldMaxValue = allowedTo;
    }

    // maps the stored values to range bar indices
    private void setRangeBarIntConverted(RangeSeekBar<Integer> rangeBar, int allowedFrom, int allowedTo){
        // Example: stored values 2 and 5 put the thumbs at 1 and 3.
        setRangeBarInt(rangeBar, LOWER_INDEX[allowedFrom], UPPER_INDEX[allowedTo]);
    }

    /**
     * The indices pick entries of the SuperRTLRating limit tables, which are stored as decimal
     * strings; both indices must lie inside those tables.
     */
    private void setYouthProtectionValuesToUsageDataObj(int allowedFromIndex, int allowedToIndex){

        mUsageData.setAllowedFrom(Integer.toString(YouthProtectionItem.SuperRTLRating.LOWER_LIMITS[allowedFromIndex]));
        mUsageData.setAllowedTo(Integer.toString(YouthProtectionItem.SuperRTLRating.UPPER_LIMITS[allowedToIndex]));

        Logger.i(TAG, "allowedFromIndex: " + Integer.toString(allowedFromIndex) + " allowedToIndex: " + Integer.toString(allowedToIndex));
        Logger.i(TAG, "allowedFrom: " + Integer.toString(YouthProtectionItem.SuperRTLRating.LOWER_LIMITS[allowedFromIndex]) + " allowedTo: " + Integer.toString(YouthProtectionItem.SuperRTLRating.UPPER_LIMITS[allowedToIndex]));

    }
    /* Boundary Range set methods end*/

    @SuppressLint("SimpleDateFormat")
    private void initRangeBarWatchTimeFrame() {
        // Midnight of day 1 and day 2 of the default year bound the bar, one day apart, so it
        // spans 00:00 to 24:00 on the same base that getDateFromString uses.
        Date minDate=null;
        try {
             minDate = new SimpleDateFormat("D-HH-mm").parse("1-00-00");
            mLastValidSeekBarMinValue = minDate.getTime();
        }catch (ParseException e) {
            e.printStackTrace();
        }

        Date maxDate=null;
        try {
            maxDate = new SimpleDateFormat("D-HH-mm").parse("2-00-00");
            mLastValidSeekBarMaxValue = maxDate.getTime();
        }catch (ParseException e) {
            e.printStackTrace();
        }

        // Writes the full-day window as the default begin and end before any profile is loaded.
        mSeekBarWatchingTimeFrame = new RangeSeekBar<Long>(minDate.getTime(), maxDate.getTime(), getActivity(), 0, mIsOnTablet);

        setWatchTimeFrameValues (minDate.getTime(), maxDate.getTime());

        if (mSeekBarWatchingTimeFrame != null) {
            mSeekBarWatchingTimeFrame.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {

                long stepSize = 15 * 60000; // 15 min in milli
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long newMinValue, Long newMaxValue) {
                    Logger.i(TAG, "!!!new date range: MIN=" + new Date(newMinValue) + ", MAX=" + new Date(newMaxValue));


                    // Long integer division by stepSize truncates, so each value snaps to a
                    // multiple of 15 minutes from the epoch; Math.round then receives a whole
                    // number.
                    Long correctedMinValue = Math.round(newMinValue / stepSize) * stepSize;
                    Long correctedMaxValue = Math.round(newMaxValue / stepSize) * stepSize;



                    // When both thumbs snap to the same time, the bar returns to the last accepted
                    // window, so dragging never leaves begin equal to end.
                    if (correctedMinValue.compareTo(correctedMaxValue) != 0) {
                        setRangeBarDate(mSeekBarWatchingTimeFrame, correctedMinValue, correctedMaxValue);
                        mLastValidSeekBarMinValue = correctedMinValue;
                        mLastValidSeekBarMaxValue = correctedMaxValue;
                    }else{
                        setRangeBarDate(mSeekBarWatchingTimeFrame, mLastValidSeekBarMinValue, mLastValidSeekBarMaxValue);
                        Logger.i(TAG, "!!!new date range: NOT set because times are same");
                    }
                }
            });

            ViewGroup layout = (ViewGroup) mRoot.findViewById(R.id.subprofileRangeBarWatchingWindow);
            if (layout != null) {
                layout.addView(mSeekBarWatchingTimeFrame);
            }
        }
    }

    /**
     * Every watch window move, from the listener or from setData, passes through here so labels
     * and stored strings follow the thumbs.
     */
    private void setRangeBarDate(RangeSeekBar<Long> rangeBar, Long firstInMillis, Long secondInMillis){
        rangeBar.setSelectedMinValue(firstInMillis);
        rangeBar.setSelectedMaxValue(secondInMillis);
        setWatchTimeFrameValues(firstInMillis,secondInMillis);
    }

    /**
     * Formats both ends as 24-hour clock text for the labels and for mUsageData; the two differ
     * only for an end at midnight.
     */
    private void setWatchTimeFrameValues(Long firstInMillis, Long secondInMillis) {
        String fromTime = DateUtil.clockFormat24(firstInMillis);
        String toTime = DateUtil.clockFormat24(secondInMillis);

        // An end at midnight closes the day, so the label shows 24:00.
        if (toTime.equals("00:00")) {
            toTime = "24:00";
        }


        Logger.i(TAG, "set to text: " + fromTime + " : " + toTime);
        TextView textViewFrom = (TextView) mRoot.findViewById(R.id.subprofileWatchingWindowRangeBarlabelFirst);
        if (textViewFrom != null) {
            textViewFrom.setText(fromTime + " " + getResources().getString(R.string.subprofile_label_watching_uhr));
        }
        TextView textViewTo = (TextView) mRoot.findViewById(R.id.subprofileWatchingWindowRangeBarLabelSecond);
        if (textViewTo != null) {
            textViewTo.setText(toTime + " " + getResources().getString(R.string.subprofile_label_watching_uhr));
        }



        // For storage the end becomes 23:59 instead, keeping it within the day, and setData maps
        // it back; the full window stores 00:00:00 and 23:59:00.
        if (toTime.equals("24:00")) {
            toTime = "23:59";
        }

        Logger.i(TAG, "will be sent to server: " + fromTime + " : " + toTime);
        mUsageData.setWatchTimeFrameBegin(timeValueAddSeconds(fromTime));
        mUsageData.setWatchTimeFrameEnd(timeValueAddSeconds(toTime));
    }

    private void initSeekBarWatchTimeDuration() {
        // Progress 0 to 705 plus timeCorrection covers 15 to 720 minutes; the default 705 shows
        // 12:00.
        mSeekBarWatchingTime.setMax(0);
        mSeekBarWatchingTime.setMax(705);
        mSeekBarWatchingTime.setProgress(705);

        mSeekBarWatchingTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int stepSize = 15;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // snap progress to steps of stepSize
                int correctedProgress = Math.round(progress / stepSize) * stepSize;

                // If the snapped value differs, this method can run again with fromUser false, and
                // that call snaps to the same value and stops. Example: progress 38 snaps to 30
                // and shows 45 minutes.
                seekBar.setProgress(correctedProgress);

                // adding correction for immediately display
                setWatchTimeDuration(correctedProgress + timeCorrection);
            }
        });
        // Stores and shows the default duration before any profile is loaded.
        setWatchTimeDuration(mSeekBarWatchingTime.getProgress() + timeCorrection);
    }

    /**
     * Inverse of the listener's correction: stored 120 minutes gives progress 105, which the
     * listener shows as 02:00.
     */
    private void setSeekBarInt(SeekBar seekBar, int watchDuration){
        seekBar.setProgress(watchDuration - timeCorrection);
    }

    /**
     * Example: 135 minutes shows 02:15 and stores 135.
     */
    @SuppressLint("DefaultLocale")
    private void setWatchTimeDuration(int minutes) {
        TextView textViewWatchTimeDurtion = (TextView)mRoot.findViewById(R.id.subprofileSeekBarWatchingTimeLabelValue);
        if (minutes == 0) minutes = timeCorrection; // adding correction, so total won't be 0
        String hoursText = String.format("%02d", minutes / 60);
        String minutesText = String.format("%02d", minutes % 60);
        mUsageData.setWatchDuration("" + minutes);
        textViewWatchTimeDurtion.setText(hoursText + ":" + minutesText + " " + getResources().getString(R.string.subprofile_label_watching_time_std));
    }

    /**
     * Applies the school selection first, which also records school-child as the default group.
     */
    private void initSchoolModeBtns(){
        String schoolBtnText = getResources().getString(R.string.subprofile_btn_school);
        String preSchoolBtnText = getResources().getString(R.string.subprofile_btn_preschool);

        initSchoolModeBtnSTexts(schoolBtnText, mBtnSchoolChild);
        initSchoolModeBtnSTexts(preSchoolBtnText, mBtnPreSchoolChild);

        setBtnSchoolChild();

        mBtnSchoolChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnSchoolChild();
            }
        });

        mBtnPreSchoolChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnPreSchoolChild();
            }
        });
    }

    /**
     * setup button text, the part from the left bracket on is shown smaller
     */
    private void initSchoolModeBtnSTexts(String btnText, Button btnSchoolMode){
        final int posBracketLeft = btnText.indexOf("(");

        SpannableString btnLabelContent = new SpannableString(btnText);

        // Example: text A (b) keeps A at full size and shows (b) at 80 percent; text without a
        // bracket is set unchanged.
        if(btnText != null && !btnText.equals("") && posBracketLeft >= 0) {
            btnLabelContent.setSpan(new RelativeSizeSpan(0.8f), posBracketLeft, btnLabelContent.length(), 34);
        }

        btnSchoolMode.setText(btnLabelContent);
    }

    /**
     * Highlights the school button, resets the other and records school-child;
     * setBtnPreSchoolChild is its mirror image.
     */
    @SuppressLint("NewApi")
    private void setBtnSchoolChild(){
        // setBackground exists from API 16 on; older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            mBtnSchoolChild.setBackground(getResources().getDrawable(R.drawable.border_gray_bg_orange_no_right));
            mBtnPreSchoolChild.setBackground(getResources().getDrawable(R.drawable.edittext_border_gray_no_left));
        }else{
            mBtnSchoolChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_gray_bg_orange_no_right));
            mBtnPreSchoolChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_border_gray_no_left));
        }
        mBtnSchoolChild.setTextColor(getResources().getColor(R.color.libsrtl_white));
        mBtnPreSchoolChild.setTextColor(getResources().getColor(R.color.libsrtl_black));
        // Padding is set again after the new backgrounds, since a background drawable can bring
        // its own padding.
        int padding          = (int) getResources().getDimension(R.dimen.subprofile_switchbtn_padding);
        int paddingBottomTop = (int) getResources().getDimension(R.dimen.subprofile_switchbtn_padding_top_bottom);
        mBtnSchoolChild.setPadding(padding,paddingBottomTop,padding,paddingBottomTop);
        mBtnPreSchoolChild.setPadding(padding, paddingBottomTop, padding, paddingBottomTop);

        mUsageData.setUserGroup("school-child");
    }

    @SuppressLint("NewApi")
    private void setBtnPreSchoolChild(){
        if (Build.VERSION.SDK_INT >= 16) {
            mBtnPreSchoolChild.setBackground(getResources().getDrawable(R.drawable.border_gray_bg_orange_no_left));
            mBtnSchoolChild.setBackground(getResources().getDrawable(R.drawable.edittext_border_gray_no_right));
        } else {
            mBtnPreSchoolChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_gray_bg_orange_no_left));
            mBtnSchoolChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_border_gray_no_right));
        }
        mBtnPreSchoolChild.setTextColor(getResources().getColor(R.color.libsrtl_white));
        mBtnSchoolChild.setTextColor(getResources().getColor(R.color.libsrtl_black));
        int padding          = (int) getResources().getDimension(R.dimen.subprofile_switchbtn_padding);
        int paddingBottomTop = (int) getResources().getDimension(R.dimen.subprofile_switchbtn_padding_top_bottom);
        mBtnSchoolChild.setPadding(padding,paddingBottomTop,padding,paddingBottomTop);
        mBtnPreSchoolChild.setPadding(padding, paddingBottomTop, padding, paddingBottomTop);

        // The stored string matches what isDataFilled and setSchoolModeBtns check for.
        mUsageData.setUserGroup("pre-school-child");
    }

    @Override
    public void onDataUpdated() {

    }


    /**
     * Holds the edited values as strings: group name, duration in minutes, window ends as HH:mm:ss
     * and youth protection limits as decimal numbers; a null field means no value was supplied.
     */
    public static class UsageData {
        private String userGroup;
        private String watchDuration;
        private String watchTimeFrameBegin;
        private String watchTimeFrameEnd;
        private String allowedFrom;
        private String allowedTo;

        /**
         * Fields stay null until the fragment's init steps fill them.
         */
        public UsageData() {
        }

        /**
         * Takes only the first user group, so the list must hold at least one entry. The limits
         * stay null when the profile has no youth protection or no rating, which setData uses to
         * keep earlier values.
         */
        public UsageData(ProfileV2Item profileV2Item) {
            super();

            userGroup = profileV2Item.getUserGroups().get(0);
            watchDuration = profileV2Item.getWatchDuration();
            watchTimeFrameBegin = profileV2Item.getWatchTimeFrameBegin();
            watchTimeFrameEnd = profileV2Item.getWatchTimeFrameEnd();
            if (profileV2Item.getYouthProtection() != null) {
                if (profileV2Item.getYouthProtection().getSrtlRating() != null) {
                    allowedFrom = profileV2Item.getYouthProtection().getSrtlRating().getAllowedFrom();
                    allowedTo = profileV2Item.getYouthProtection().getSrtlRating().getAllowedTo();
                }
            }
        }

        public String getWatchDuration() {
            return watchDuration;
        }

        public void setWatchDuration(String watchDuration) {
            this.watchDuration = watchDuration;
        }

        public String getWatchTimeFrameBegin() {
            return watchTimeFrameBegin;
        }

        public void setWatchTimeFrameBegin(String watchTimeFrameBegin) {
            this.watchTimeFrameBegin = watchTimeFrameBegin;
        }

        public String getWatchTimeFrameEnd() {
            return watchTimeFrameEnd;
        }

        public void setWatchTimeFrameEnd(String watchTimeFrameEnd) {
            this.watchTimeFrameEnd = watchTimeFrameEnd;
        }

        public String getUserGroup() {
            return userGroup;
        }

        public void setUserGroup(String userGroup) {
            this.userGroup = userGroup;
        }

        public String getAllowedTo() {
            return allowedTo;
        }

        public void setAllowedTo(String allowedTo) {
            this.allowedTo = allowedTo;
        }

        public String getAllowedFrom() {
            return allowedFrom;
        }

        public void setAllowedFrom(String allowedFrom) {
            this.allowedFrom = allowedFrom;
        }

        /**
         * Space-separated dump of all six fields, used in the fragment's log output.
         */
        @Override
        public String toString() {
            return userGroup + " " + watchDuration + " " + watchTimeFrameBegin + " " + watchTimeFrameEnd + " " + allowedFrom + " " + allowedTo;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
