/*
 * Dialog with an edit field that starts out holding the name passed in the arguments under
 * KEY_DEVICE_NAME. A text watcher keeps mDeviceName up to date on every edit and disables and dims
 * the positive button while the text is blank, and getDeviceName hands the current text to
 * callers.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;

public class EditDeviceNameDialogFragment extends SimpleDialogFragment
{
  public static final String KEY_DEVICE_NAME = "dnam";

  public static EditDeviceNameDialogFragment newInstance(MainActivity act, Bundle args)
  {
    EditDeviceNameDialogFragment fragment = new EditDeviceNameDialogFragment();

    // Layout, icon and header are read back from the same Bundle and passed to fillArguments, and
    // that Bundle then becomes the fragment's arguments.
    fillArguments(args, args.getInt("lar"), args.getInt("ici"),
            args.getString("het"));
    fragment.setArguments(args);
    return fragment;
  }

  public String getDeviceName()
  {
    return mDeviceName;
  }

  private String mDeviceName = "";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.d(this.toString(), "onCreate");
    // Overwrites the empty default with the argument. This happens before onCreateView puts the
    // value into the edit field.
    mDeviceName = getArguments().getString(KEY_DEVICE_NAME);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.d(this.toString(), "on Create VIEW");
    View ret = super.onCreateView(inflater, container, savedInstanceState);
    EditText et = (EditText) ret.findViewById(R.id.edit_text);
    NewBaseDialogFragment.makeEditTextBlueOrNot(getResources(), et, true);
    // The text is set before the watcher is added, so this first value does not change the button
    // state. That state changes only after the first edit.
    et.setText(mDeviceName);
    // Puts the cursor at the end of the existing name.
    et.setSelection(et.getText().length());
    et.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count)
      {
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        mDeviceName = editable.toString();
        TextView btn = (TextView) mMyView.findViewById(R.id.positive_button);
        // A name made only of whitespace counts as blank. For example, "  " trims to "", so the
        // button is disabled at half alpha.
        if (mDeviceName == null || mDeviceName.trim().isEmpty())
        {
          btn.setEnabled(false);
          btn.setAlpha(0.5f);
        }
        else
        {
          btn.setEnabled(true);
          btn.setAlpha(1f);
        }
      }
    });
    return ret;
  }
}
