/*
 * Date picker dialog that opens on a date passed in the arguments, or on today, and sends the
 * chosen date to its target fragment. The result is delivered by calling onActivityResult directly
 * with the target's request code, RESULT_CODE and an Intent holding the year, month and day
 * extras.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import de.welribex.vod.R;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static int RESULT_CODE = 54;
    public static String DATA_YEAR = "year";
    public static String DATA_MONTH = "month";
    public static String DATA_DAY = "day";

    /**
     * The initial date shown; the chosen date comes in through onDateSet's parameters, not through
     * these fields.
     */
    int mYear, mMonth, mDay;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Input keys are "YEAR", "MONTH" and "DAY", not the DATA_ result keys. A missing Bundle or
        // a year of 0 falls back to today. The month is zero-based as in Calendar, e.g. March is
        // 2.
        if (getArguments() == null || getArguments().getInt("YEAR") == 0) {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            mYear = getArguments().getInt("YEAR");
            mMonth = getArguments().getInt("MONTH");
            mDay = getArguments().getInt("DAY");
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, this, mYear, mMonth, mDay);
        datePickerDialog.setTitle(getResources().getString(R.string.subprofile_birthday_dialog_title));
        // A transparent window background leaves only the Holo light dialog content visible.
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // pass the chosen date to the target fragment
        Intent i = new Intent();
        i.putExtra(DATA_YEAR, year);
        i.putExtra(DATA_MONTH, month);
        i.putExtra(DATA_DAY, day);
        // getTargetFragment is used without a null check, so setTargetFragment must be called
        // before the dialog is shown.
        getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_CODE, i);
    }

    /**
     * Returns a new Bundle with the given string under the key "target".
     */
    public static Bundle createBundle(String target) {
        Bundle ret = new Bundle();
        ret.putString("target", target);
        return ret;
    }

}
