/*
 * Builds a two-row picker: a day row whose adapter reports Integer.MAX_VALUE items, each position
 * being a count of local days since the epoch, and a time row of seven named slots. A click on
 * either row turns into a Date. The current time is moved by the selected day position minus
 * today's position, and its hour is then set from the slot table. The result goes to the
 * registered dateListener. setTime works the other way, moving both selections to match a parsed
 * date string. Today's position always comes from mCalendar, which the click handlers and setTime
 * reset to the current time.
 */
package com.siemens.components.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.siemens.ComponentLibrary.R;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.ui.containers.EndlessLoopAdapterContainer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarInLine extends LinearLayout {

    private EndlessLoopAdapterContainer mDateLine;
    private EndlessLoopAdapterContainer mTimeLine;
    private String[] mTimeNames;
    private int[] mTimes;
    /**
     * Layout resource ids for a day cell and a time cell, read from the view's attributes; they
     * stay 0 when no attribute set is given.
     */
    private int mTopLineButton;
    private int mBottomLineButton;
    private DateAdapter mTopAdapter;
    private ArrayAdapter<String> mBottomAdapter;
    private Context mContext;
    /**
     * Last string setTime applied; it starts empty and changes only when a parse succeeds, so a
     * repeat of the same string is ignored.
     */
    private String mTimeSetLast;
    /**
     * Clock snapshot behind getToday; today's position follows the time of its last refresh, not
     * the live clock.
     */
    private Calendar mCalendar;

    /**
     * Shared pattern for day labels other than yesterday, today and tomorrow, showing day, month
     * and year separated by dashes.
     */
    private static SimpleDateFormat _dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.UK);

    private dateListener mDateListener;

    public interface dateListener {
        void dateClicked(Date clicked);
    }

    public CalendarInLine(Context context) {
        this(context, null);
    }

    public CalendarInLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public CalendarInLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        mContext = context;
        mTimeSetLast = "";
        Logger.log("CalendarInLine", "Constructor");

        if (attrs != null) {
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.CalendarInLine);
            mTopLineButton = styles.getResourceId(R.styleable.CalendarInLine_topLineButton, 0);
            mBottomLineButton = styles.getResourceId(R.styleable.CalendarInLine_bottomLineButton, 0);
            styles.recycle();
        }

        setOrientation(LinearLayout.VERTICAL);
        mCalendar = Calendar.getInstance();
        // Inflates the two rows into this layout; the findViewById calls below depend on it having
        // run.
        LayoutInflater.from(getContext()).inflate(R.layout.calendar_in_line, this, true);

        mTimeNames = new String[]{"Now", "Early Hours", "Morning", "Afternoon", "Evening", "Prime Time", "Night"};
        // Hour of day for each time slot; -1 stands for "Now"
        mTimes = new int[]{-1, 2, 5, 13, 16, 20, 22};
        // Each day cell is inflated from mTopLineButton; the time row uses mBottomLineButton as
        // the item layout for the slot names.
        mTopAdapter = new DateAdapter(context, mTopLineButton);
        mBottomAdapter = new ArrayAdapter<>(context, mBottomLineButton, mTimeNames);

        mDateLine = (EndlessLoopAdapterContainer) findViewById(R.id.calendar_line_days);
        mTimeLine = (EndlessLoopAdapterContainer) findViewById(R.id.calendar_line_time);

        mDateLine.setAdapter(mTopAdapter);
        mTimeLine.setAdapter(mBottomAdapter);

        // Position of today, e.g. 19000 when local time is 19000 whole days past the epoch; the
        // day row is selected there and scrolled to the position two before it.
        int today = getToday();

        mDateLine.setSelection(today);
        mDateLine.scrollToPosition(today - 2);
        // Starts on slot 0, the "Now" slot.
        mTimeLine.setSelection(0);

        setListeners();
    }

    private void setListeners() {
        mDateListener = null;
        mDateLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Logger.log("CalendarInLine", "date click: " + position);
                // Without a listener a click changes nothing, not even the time row selection.
                if (mDateListener != null) {
                    Calendar dateCopy = Calendar.getInstance();
                    // Refreshes the snapshot so today's position matches the clock at click time.
                    mCalendar = Calendar.getInstance();
                    int today = getToday();
                    // Moves the current moment by the day difference, e.g. today 19000 and clicked
                    // 19003 gives three days ahead. Only the hour is then replaced, with mTimes[2]
                    // = 5, so minutes and seconds keep their current values, and the time row
                    // shows slot 2 to match.
                    dateCopy.add(Calendar.DATE, position - today);
                    dateCopy.set(Calendar.HOUR_OF_DAY, mTimes[2]);
                    mTimeLine.setSelection(2);
                    mDateListener.dateClicked(dateCopy.getTime());
                }
            }


        });

        mTimeLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Logger.log("CalendarInLine", "time click: " + position + " date position: " + mDateLine.getSelectedItemPosition());
                if (mDateListener != null) {
                    mCalendar = Calendar.getInstance();
                    int today = getToday();
                    // Slots 1 to 6 keep the day row's current selection and set its hour, e.g.
                    // selected 18999 with today 19000 and slot 4 gives yesterday at hour 16.
                    if (position > 0) {
                        Calendar dateCopy = Calendar.getInstance();
                        dateCopy.add(Calendar.DATE, mDateLine.getSelectedItemPosition() - today);
                        dateCopy.set(Calendar.HOUR_OF_DAY, mTimes[position]);
                        mDateListener.dateClicked(dateCopy.getTime());
                    } else {
                        // Slot 0 jumps the day row back to today and reports the exact current
                        // moment, not a slot hour.
                        Logger.log("CalendarInLine", "now click - today: " + today);
                        mDateLine.setSelection(today);
                        mDateLine.scrollToPosition(today - 2);
                        mDateListener.dateClicked(mCalendar.getTime());
                    }
                }
            }
        });
    }

    public void setDateListener(dateListener listen) {
        mDateListener = listen;
    }

    public void setTime(String time, String format) {

        if (!mTimeSetLast.equals(time)) {
            mCalendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.UK);
            Date date = null;
            try {
                date = dateFormat.parse(time);
            } catch (ParseException e) {
                // On a parse failure date stays null, nothing moves and mTimeSetLast is kept, so
                // the same string is tried again on the next call.
                e.printStackTrace();
            }
            if (date != null) {
                Calendar newDate = Calendar.getInstance();
                newDate.setTime(date);
                int testDay = getDaysFromStart(newDate);
                int setDay = mDateLine.getSelectedItemPosition();
                // When the day differs only the day matters: the day row jumps to it and the time
                // row goes to slot 1 when moving forward, or to the last slot, Night, when moving
                // back; the parsed hour is not used.
                if (setDay != testDay) {
                    mDateLine.setSelection(testDay);
                    if (setDay < testDay)
                    mTimeLine.setSelection(1);
                    else
                        mTimeLine.setSelection(mTimes.length - 1);
                } else {
                    int hour = newDate.get(Calendar.HOUR_OF_DAY);
                    int pos = mTimeLine.getSelectedItemPosition();
                    // With "Now" or no time selected, the first slot whose hour equals the parsed
                    // hour exactly is chosen; an hour matching no slot leaves the selection as it
                    // is.
                    if (pos <= 0) {
                        for (int i = 1; i < mTimes.length; i++) {
                            if (hour == mTimes[i]) {
                                mTimeLine.setSelection(i);
                                break;
                            }
                        }
                    }
                    else {
                        // Otherwise only the two neighbouring slots are checked, wrapping within
                        // slots 1 to 6 and skipping "Now": at pos 1 the left neighbour is slot 6
                        // (hour 22) and the right one is slot 2 (hour 5); an hour matching neither
                        // leaves the row unchanged.
                        int testLeft;
                        if (pos > 1)
                            testLeft = mTimes[pos - 1];
                        else
                            testLeft = mTimes[mTimes.length - 1];
                        int testRight;
                        if (pos < mTimes.length - 1)
                            testRight = mTimes[pos + 1];
                        else
                            testRight = mTimes[1];

                        if (testLeft == hour)
                            mTimeLine.setSelection(pos > 1 ? pos - 1: mTimes.length - 1);
                        else
                        if (testRight == hour)
                            mTimeLine.setSelection(pos < mTimes.length - 1 ? pos + 1 : 1);
                    }
                }
                mTimeSetLast = time;
            }
        }
    }

    private int getToday() {
        return getDaysFromStart(mCalendar);
    }

    // Number of whole days since the epoch, used as the adapter position of a date
    private int getDaysFromStart(Calendar calendar) {
        // Shifts epoch milliseconds by the zone and daylight offsets before dividing down to whole
        // days, so a position follows the local calendar day.
        long localMillis = calendar.getTime().getTime() + calendar.get(Calendar.ZONE_OFFSET)
                + calendar.get(Calendar.DST_OFFSET);
        // Integer division drops the part of the day already passed, e.g. 172,800,000 local
        // milliseconds gives position 2.
        return (int) (localMillis / 1000 / 60 / 60 / 24);
    }

    /**
     * Adapter with no backing list: it reports Integer.MAX_VALUE items and builds each label from
     * the position alone, relative to today.
     */
    private class DateAdapter extends ArrayAdapter<String> {

        public DateAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Button button;
            // A recycled view is reused as a Button; otherwise a new one is inflated from
            // mTopLineButton without attaching it to parent.
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                button = (Button) inflater.inflate(mTopLineButton,
                        parent, false);

            } else {
                button = (Button) convertView;
            }

            int today = getToday();
            if (position == today) {
                button.setText("Today");
            } else if (position == today + 1) {
                button.setText("Tomorow");
            } else if (position == today - 1) {
                button.setText("Yesterday");
            } else {
                // Other positions show the current time moved by the day difference, formatted
                // with _dateFormat.
                Calendar copyCal = Calendar.getInstance();
                copyCal.add(Calendar.DATE, position - today);
                button.setText(_dateFormat.format(copyCal.getTime()));
            }
            return button;
        }

    }

}
