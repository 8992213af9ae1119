/*
 * Shows the user's registered devices as a table built from parallel vertical columns, and lets
 * each device row be renamed or removed. Device data comes from getData() in onDataUpdated, which
 * writes the device count into the title and rebuilds every column through createLines. Edit and
 * trash cells carry click listeners that open a dialog whose arguments hold a serializable
 * listener. A positive answer starts a background task that calls PlayoutSdk and then reloads the
 * loader. The needReload flag is set in onPause and cleared in onResume, so the list reloads after
 * the fragment returns to the foreground.
 */
package de.welribex.vod.activity.fragment.dialogs;

import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.SwipeDeviceItem;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.general.ErrMessageHandler;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;
import de.welribex.vod.tools.managers.NotificationManager;

import java.io.Serializable;
import java.util.ArrayList;

public class MyDevicesFragment extends NewBaseDialogFragment {

    public final static String TAG = "MyDevicesFragment";

    /**
     * Set by onPause and read by onResume, so a reload happens only after the fragment has been
     * paused, not on its first resume.
     */
    private boolean needReload = false;

    /**
     * Header text view, found in onCreateView and rewritten with the device count in
     * onDataUpdated.
     */
    private TextView mTitle;

    /**
     * Returns a new instance of the dialog
     *
     * @param activity the calling activity
     * @return new instance of MyDevicesFragment
     */
    public static MyDevicesFragment newInstance(MainActivity activity) {
        MyDevicesFragment f = new MyDevicesFragment();
        return f;
    }

    /**
     * Needed default constructor
     */
    public MyDevicesFragment() {
        // The framework recreates fragments through this no-argument constructor, so these
        // base-class settings are applied here to hold for every instance.
        setKeepOnBackStack(false);
        mForceOpenAsFragment = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.e(TAG, "onCreateView");
        // Inflates into the inherited mView before delegating to super. The title lookup here and
        // the column lookups in createLines search this view, so it must be assigned first.
        mView = inflater.inflate(R.layout.fragment_my_devices, container, false);
        mTitle = (TextView) mView.findViewById(R.id.title_text);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Reloads the data if the fragment was paused before.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needReload) {
            getLoader().reLoad();
        }
        // Cleared on every resume, so the first resume after creation does nothing and each later
        // pause leads to exactly one reload.
        needReload = false;
    }

    /**
     * Marks the data for reload on the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        needReload = true;
    }

    /**
     * Returns the title for the dialog
     *
     * @return title
     */
    @Override
    protected String getTitle() {
        return getString(R.string.my_devices_title);
    }

    @Override
    protected int getIcon() {
        return R.drawable.iphone_sidebar_device_icon;
    }

    @Override
    public String getMyTag() {
        return TAG;
    }

    @Override
    protected boolean shouldFinishActivityFromSplash() {
        return false;
    }

    @Override
    public void onDataUpdated() {
        // Skips the update when the fragment is not attached, since getResources and
        // getMainActivity need an attached fragment, or when no data has arrived yet.
        if (isAdded() && getData() != null) {
            ArrayList<SwipeDeviceItem> devices = ((GenericInterface.MyDevicesResponseData) getData()).devices;
            int maxDevices = ((GenericInterface.MyDevicesResponseData) getData()).maxDevices;

            // A maxDevices of -1 is shown as a limit of 5. For example, three devices with -1 give
            // the title text followed by " (3/5)".
            if (maxDevices == -1) {
                maxDevices = 5;
            }
            String title = getResources().getString(R.string.my_devices_title) + " (" + devices.size() + "/" + maxDevices + ")";
            mTitle.setText(title);
            createLines(devices);
        }
    }

    /**
     * Rebuilds the table as parallel columns: each device adds exactly one view at the same
     * position to the icon, name/code, edit and remove columns. Rows stay aligned only while every
     * column receives one view per device.
     */
    private void createLines(ArrayList<SwipeDeviceItem> devices) {
        final boolean isTablet = getMainActivity().isThisTablet();
        LinearLayout columnIcons = (LinearLayout) mView.findViewById(R.id.my_devices_column_icons);
        LinearLayout columnNameCode = null;
        LinearLayout columnName = null;
        LinearLayout columnCode = null;
        LinearLayout columnEdit = (LinearLayout) mView.findViewById(R.id.my_devices_column_edit);
        LinearLayout columnRemove = (LinearLayout) mView.findViewById(R.id.my_devices_column_remove);

        // Tablets use separate name and code columns, while phones use one combined column. Only
        // the columns for the current form factor are looked up, so the others stay null and must
        // not be touched in the other branch.
        if (isTablet) {
            columnName = (LinearLayout) mView.findViewById(R.id.my_devices_column_name);
            columnCode = (LinearLayout) mView.findViewById(R.id.my_devices_column_code);
            columnName.removeAllViews();
            columnCode.removeAllViews();
        } else {
            columnNameCode = (LinearLayout) mView.findViewById(R.id.my_devices_column_name_code);
            columnNameCode.removeAllViews();
        }

        // All columns are emptied first, so a second call after a reload replaces the rows instead
        // of appending to them.
        columnIcons.removeAllViews();
        columnEdit.removeAllViews();
        columnRemove.removeAllViews();

        LayoutInflater layi = getMainActivity().getLayoutInflater();
        int icolayout = R.layout.my_devices_icon;
        int namecodelayout = R.layout.my_devices_name_code;
        int namelayout = R.layout.my_devices_name;
        int codelayout = R.layout.my_devices_code;

        int oddcolor = getResources().getColor(R.color.libsrtl_primary_white);
        int evencolor = getResources().getColor(R.color.libsrtl_primary_very_light_blue);
        boolean oddline = true;

        View ico = null;
        View edit = null;
        View remove = null;
        View name = null;
        View code = null;
        View namecode = null;

        if (devices != null && devices.size() > 0) {
            getResources().getDimension(R.dimen.one_dp);
            getResources().getDimension(R.dimen.inner_corner);
            for (SwipeDeviceItem deviceItem : devices) {
                // oddline starts true and is flipped at the top of each iteration, so the first
                // device is drawn with oddline false. Rows at indices 1, 3, … get oddcolor on
                // every cell. Rows at 0, 2, … get evencolor only on their rounded end cells and
                // otherwise keep the inflated layout's background.
                if (oddline)
                    oddline = false;
                else
                    oddline = true;

                /*** Image ***/
                ico = layi.inflate(icolayout, columnIcons, false);
                // The icon loads asynchronously into the ImageView, so it can appear after the row
                // is already attached.
                BitmapManager.getInstance().asyncLoadToImageView(deviceItem.getIconItem(), (ImageView) ico.findViewById(R.id.my_devices_icon));
                GradientDrawable gd = null;
                boolean top = false;
                boolean bottom = false;

                // Position decides the cell shape: index 0 sets top, the last index sets bottom,
                // and a single device sets both. With three devices, row 0 uses the _tl drawable,
                // row 1 a flat color and row 2 the _bl drawable; a single device uses _l.
                int itemindex = devices.indexOf(deviceItem);
                if (itemindex == 0)
                    top = true;
                if (itemindex == devices.size() - 1)
                    bottom = true;

                if (top && !bottom) {
                    gd = (GradientDrawable) getResources().getDrawable(R.drawable.my_devices_cell_back_tl);

                } else if (bottom && !top) {
                    gd = (GradientDrawable) getResources().getDrawable(R.drawable.my_devices_cell_back_bl);

                } else if (top && bottom) {
                    gd = (GradientDrawable) getResources().getDrawable(R.drawable.my_devices_cell_back_l);
                }

                // gd is non-null here because whenever top or bottom is true, one of the three
                // branches above has assigned it. Its tint follows oddline, like the flat cells.
                if (top || bottom) {
                    if (oddline) {
                        gd.setColor(oddcolor);
                    } else {
                        gd.setColor(evencolor);
                    }
                    // setBackground exists only from API 16 (Jelly Bean); older releases need
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ico.setBackground(gd);
                    } else {
                        ico.setBackgroundDrawable(gd);
                    }
                } else {
                    // Middle rows get an explicit color only when oddline is true.
                    if (oddline)
                        ico.setBackgroundColor(oddcolor);
                }
                columnIcons.addView(ico);
                /*** Name + Code ***/
                if (isTablet) {
                    // Tablet rows get separate name and code cells; the code cell shows the device
                    // id from getdId.
                    name = layi.inflate(namelayout, columnName, false);
                    ((TextView) name.findViewById(R.id.my_devices_name)).setText(deviceItem.getdDispName());
                    if (oddline)
                        name.setBackgroundColor(oddcolor);
                    columnName.addView(name);
                    code = layi.inflate(codelayout, columnName, false);
                    ((TextView) code.findViewById(R.id.my_devices_code)).setText(deviceItem.getdId());
                    if (oddline)
                        code.setBackgroundColor(oddcolor);
                    columnCode.addView(code);
                } else {
                    // Phone rows show the display name and the id together in one combined cell.
                    namecode = layi.inflate(namecodelayout, columnNameCode, false);
                    ((TextView) namecode.findViewById(R.id.my_devices_name)).setText(deviceItem.getdDispName());
                    ((TextView) namecode.findViewById(R.id.my_devices_code)).setText(deviceItem.getdId());
                    if (oddline)
                        namecode.setBackgroundColor(oddcolor);
                    columnNameCode.addView(namecode);
                }
                /*** Edit ***/
                edit = layi.inflate(icolayout, columnEdit, false);
                ((ImageView) edit.findViewById(R.id.my_devices_icon)).setImageDrawable(getResources().getDrawable(R.drawable.edit_icon));
                if (oddline)
                    edit.setBackgroundColor(oddcolor);
                // The listener keeps both the id and the current display name, so the rename
                // dialog can be given the old name.
                edit.setOnClickListener(new OnEditClickListener(deviceItem.getdId(), deviceItem.getdDispName()));
                columnEdit.addView(edit);
                /*** Remove ***/
                remove = layi.inflate(icolayout, columnRemove, false);
                ((ImageView) remove.findViewById(R.id.my_devices_icon)).setImageDrawable(getResources().getDrawable(R.drawable.trashcan_icon));

                // The remove column ends the row, so it takes the _tr, _br and _r variants, chosen
                // by the same top and bottom rules and reusing gd.
                if (top && !bottom) {
                    gd = (GradientDrawable) getResources().getDrawable(R.drawable.my_devices_cell_back_tr);

                } else if (bottom && !top) {
                    gd = (GradientDrawable) getResources().getDrawable(R.drawable.my_devices_cell_back_br);

                } else if (top && bottom) {
                    gd = (GradientDrawable) getResources().getDrawable(R.drawable.my_devices_cell_back_r);
                }

                if (top || bottom) {
                    if (oddline) {
                        gd.setColor(oddcolor);
                    } else {
                        gd.setColor(evencolor);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        remove.setBackground(gd);
                    } else {
                        remove.setBackgroundDrawable(gd);
                    }
                } else {
                    if (oddline)
                        remove.setBackgroundColor(oddcolor);
                }
                // Only the device id is needed for the later unregister call.
                remove.setOnClickListener(new OnDeleteClickListener(deviceItem.getdId()));
                columnRemove.addView(remove);
            }
        } else {
            /*** Image ***/
            ico = layi.inflate(icolayout, columnIcons, false);
            ((ImageView) ico.findViewById(R.id.my_devices_icon)).setImageDrawable(null);
            // With a null or empty list, a single placeholder row is drawn. Both of its end cells
            // use the _l and _r shapes tinted evencolor, the name cell shows the no-devices text,
            // and the icon cells are empty. No click listeners are attached, so nothing can be
            // edited or removed.
            GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.my_devices_cell_back_l);
            gd.setColor(evencolor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ico.setBackground(gd);
            } else {
                ico.setBackgroundDrawable(gd);
            }
            columnIcons.addView(ico);
            /*** Name + Code ***/
            if (isTablet) {
                name = layi.inflate(namelayout, columnName, false);
                ((TextView) name.findViewById(R.id.my_devices_name)).setText(getResources().getString(R.string.my_devices_no_devices));
                columnName.addView(name);
                code = layi.inflate(codelayout, columnName, false);
                // An empty code cell is still added, so the code column holds one view just like
                // the name column.
                columnCode.addView(code);
            } else {
                namecode = layi.inflate(namecodelayout, columnNameCode, false);
                ((TextView) namecode.findViewById(R.id.my_devices_name)).setText(getResources().getString(R.string.my_devices_no_devices));
                columnNameCode.addView(namecode);
            }
            /*** Edit ***/
            edit = layi.inflate(icolayout, columnEdit, false);
            ((ImageView) edit.findViewById(R.id.my_devices_icon)).setImageDrawable(null);
            columnEdit.addView(edit);
            /*** Remove ***/
            remove = layi.inflate(icolayout, columnRemove, false);
            ((ImageView) remove.findViewById(R.id.my_devices_icon)).setImageDrawable(null);
            gd = (GradientDrawable) getResources().getDrawable(R.drawable.my_devices_cell_back_r);
            gd.setColor(evencolor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                remove.setBackground(gd);
            } else {
                remove.setBackgroundDrawable(gd);
            }
            columnRemove.addView(remove);
        }
    }

    @Override
    protected boolean handleDialogClose() {
        return false;
    }

    @Override
    public void onDestroyView() {
        Logger.e(TAG, "onDestroy");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.my_account_dialog_width);
    }

    /**
     * Delete my device
     */
    private class RemoveDeviceWorkerTask extends ProgressDialogAsyncTask<Void, Void, Void> {

        private String mDeviceID = "";

        public RemoveDeviceWorkerTask(MainActivity caller, String deviceID) {
            super(caller);
            mDeviceID = deviceID;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a worker thread and passes "immediately" unchanged to unregister. A
                // CommonError is handed to ErrMessageHandler instead of propagating, so
                // onPostExecute still runs.
                PlayoutSdk.getCurrentInterface().unregister(MyDevicesFragment.this.getMainActivity(), mDeviceID, "immediately");
            } catch (CommonError e) {
                ErrMessageHandler.handleCommonError(MyDevicesFragment.this.getMainActivity(), e, MyDevicesFragment.this.getMainActivity().getResources());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Reloads after every attempt, so the table is refreshed whether or not unregister
            // succeeded.
            MyDevicesFragment.this.getLoader().reLoad();
        }
    }

    /**
     * Serializable because an instance travels in the dialog's Bundle under "cll" through
     * putSerializable. It carries the device id of the row whose trash icon was tapped.
     */
    class RemoveDeviceSimpleDialogListener implements SimpleDialogFragment.SimpleDialogListener, Serializable {

        private static final long serialVersionUID = -3019326490652012614L;
        private String mDeviceID = "";

        public RemoveDeviceSimpleDialogListener(String deviceID) {
            mDeviceID = deviceID;
        }

        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            dialog.dismiss();
            // Dismisses the dialog first, then starts the removal on THREAD_POOL_EXECUTOR. The
            // task runs in parallel instead of queuing behind other AsyncTasks on the default
            // serial executor.
            RemoveDeviceWorkerTask rdwt = new RemoveDeviceWorkerTask(getMainActivity(), mDeviceID);
            rdwt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the remove-confirmation dialog for one device id, fixed when the row was built.
     */
    private class OnDeleteClickListener implements View.OnClickListener {

        private String mDeviceID = "";

        public OnDeleteClickListener(String deviceID) {
            mDeviceID = deviceID;
        }

        @Override
        public void onClick(View view) {
            // These Bundle keys are read by the dialog that NotificationManager opens. The
            // positive button text is _E102_MBOX_BTN2, and the negative is _E102_MBOX_BTN1, the
            // same negative text the rename dialog uses.
            Bundle args = new Bundle();
            args.putInt("lar", R.layout.simple_dialog_remove_device);
            args.putInt("ici", R.drawable.iphone_sidebar_device_icon);
            args.putString("het", getResources().getString(R.string._E102_MBOX_TITL));
            args.putString("pbt", getResources().getString(R.string._E102_MBOX_BTN2));
            args.putString("nbt", getResources().getString(R.string._E102_MBOX_BTN1));
            args.putString("met", getResources().getString(R.string._E102_MBOX_MSG));
            args.putSerializable("cll", new RemoveDeviceSimpleDialogListener(mDeviceID));
            NotificationManager.openSimpleDialog(args, false);
        }
    }

    /**
     * Renames one device through updateProfileRenameDevice on a background thread, then reloads.
     * Errors and the reload follow the same path as RemoveDeviceWorkerTask.
     */
    private class EditDeviceWorkerTask extends ProgressDialogAsyncTask<Void, Void, Void> {

        private String mDeviceID = "";
        private String mNewDeviceName = "";

        public EditDeviceWorkerTask(MainActivity caller, String deviceID, String newDeviceName) {
            super(caller);
            mDeviceID = deviceID;
            mNewDeviceName = newDeviceName;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                PlayoutSdk.getCurrentInterface().updateProfileRenameDevice(MyDevicesFragment.this.getMainActivity(), mDeviceID, mNewDeviceName);
            } catch (CommonError e) {
                ErrMessageHandler.handleCommonError(MyDevicesFragment.this.getMainActivity(), e, MyDevicesFragment.this.getMainActivity().getResources());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            MyDevicesFragment.this.getLoader().reLoad();
        }
    }

    /**
     * Listener for the rename dialog; like the remove listener, it travels in the Bundle under
     * "cll" and so must be Serializable.
     */
    class EditDeviceSimpleDialogListener implements SimpleDialogFragment.SimpleDialogListener, Serializable {

        private static final long serialVersionUID = -3019326490652012614L;
        private String mDeviceID = "";

        public EditDeviceSimpleDialogListener(String deviceID) {
            mDeviceID = deviceID;
        }

        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            dialog.dismiss();
            // The name is read after dismiss, so the dialog object must still hold the entered
            // text. The cast requires openEditDeviceDialog to show an
            // EditDeviceNameDialogFragment. A null or empty name starts no task and leaves the
            // device name unchanged.
            String newDeviceName = ((EditDeviceNameDialogFragment) dialog).getDeviceName();
            if (newDeviceName != null && !newDeviceName.isEmpty()) {
                EditDeviceWorkerTask edwt = new EditDeviceWorkerTask(getMainActivity(), mDeviceID, newDeviceName);
                edwt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the rename dialog and hands the device id to the listener for the later rename
     * request.
     */
    private class OnEditClickListener implements View.OnClickListener {

        private String mDeviceID = "";
        private String mOriginalName = "";

        public OnEditClickListener(String deviceID, String originalName) {
            mDeviceID = deviceID;
            mOriginalName = originalName;
        }

        @Override
        public void onClick(View view) {
            Bundle args = new Bundle();
            args.putInt("lar", R.layout.simple_dialog_edit_device);
            args.putInt("ici", R.drawable.iphone_sidebar_device_icon);
            args.putString("het", getResources().getString(R.string.my_devices_edit_title));
            args.putString("pbt", getResources().getString(R.string.my_devices_edit_button));
            args.putString("nbt", getResources().getString(R.string._E102_MBOX_BTN1));

            // pass original name
            args.putString("dnam", mOriginalName);

            args.putSerializable("cll", new EditDeviceSimpleDialogListener(mDeviceID));
            // Uses openEditDeviceDialog rather than openSimpleDialog, which matches the cast to
            // EditDeviceNameDialogFragment in the listener's positive click.
            NotificationManager.openEditDeviceDialog(args, false);
        }
    }
}
