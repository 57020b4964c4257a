/*
 * Single-choice dialog for one beacon setting, whose behaviour depends on the fragment tag.
 * newInstance stores the items, starting index and beacon as arguments. onCreate inflates the tips
 * view; onCreateDialog then reads the arguments, shows the tip for the tag and builds one of two
 * AlertDialogs. When the tag maps to the prevent_squatters title, the dialog uses
 * KeySelectListener and ConfirmKeyIndexListener plus a key-management neutral button. Every other
 * tag gets IndexSelectListener and ConfirmIndexListener. Cancel has no listener in either case.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midarel.beacon.kit.Beacon;
import com.midarel.beaconconfig.R;

public class SettingsChoiceDialogFragment extends CallbackDialogFragment {
    /**
     * Starts at the "INDEX" argument; the item-click listeners overwrite it.
     */
    int selectedIndex;
    private View dialogView;
    private TextView levelTips;
    private TextView tipsDetail;
    private RelativeLayout remainTimeLayout;
    private TextView remainTimeValue;
    /**
     * Filled from the arguments in onCreateDialog; updatePowerTips reads its hardware model.
     */
    private Beacon beacon;

    /**
     * The tag given when the fragment is shown selects title, tips and listeners. selectedIndex
     * must be a valid position in items, and for the power tag also in the level arrays.
     */
    public static SettingsChoiceDialogFragment newInstance(Beacon beacon, String[] items, int selectedIndex) {
        SettingsChoiceDialogFragment settingsChoiceDialogFragment = new SettingsChoiceDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("ITEMS", items);
        bundle.putInt("INDEX", selectedIndex);
        bundle.putParcelable("BEACON", beacon);
        settingsChoiceDialogFragment.setArguments(bundle);
        return settingsChoiceDialogFragment;
    }

    /**
     * Only the power, interval and key tags touch the tip views; for any other tag they keep their
     * layout visibility.
     */
    private void showTips(int index) {
        if (getTag().equals("SETTINGS_POWER")) {
            levelTips.setVisibility(View.VISIBLE);
            tipsDetail.setVisibility(View.VISIBLE);
            updatePowerTips(index);
        } else if (getTag().equals("SETTINGS_ADV_INTERVAL")) {
            tipsDetail.setVisibility(View.VISIBLE);
            updateIntervalTips(index);
        } else if (getTag().equals("SETTINGS_BROADCAST_KEY")) {
            tipsDetail.setVisibility(View.VISIBLE);
            updateKeyTips(index);
        }
    }

    private void initViews() {
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_settings_tips_v4, null);
        levelTips = (TextView) dialogView.findViewById(R.id.settings_tips_v4_tv_level_tips);
        tipsDetail = (TextView) dialogView.findViewById(R.id.settings_tips_v4_tv_tips_detail);
        remainTimeLayout = (RelativeLayout) dialogView.findViewById(R.id.settings_tips_v4_rl_remain_time);
        remainTimeValue = (TextView) dialogView.findViewById(R.id.settings_tips_v4_tv_remain_time_value);
    }

    /**
     * Maps a list index to a power label. On hardware model "B0" the list starts at the fifth
     * label, so index 0 gives the fifth label and 7 the twelfth. Other models start at the first,
     * so 0 gives the first and 11 the twelfth. The index must stay below 8 or 12 respectively, or
     * the array access throws.
     */
    final void updatePowerTips(int index) {
        String[] b0Power = {getString(R.string.text_c0_fifth_power), getString(R.string.text_c0_sixth_power), getString(R.string.text_c0_seveth_power), getString(R.string.text_c0_eighth_power), getString(R.string.text_c0_ningth_power), getString(R.string.text_c0_tenth_power), getString(R.string.text_c0_eleventh_power), getString(R.string.text_c0_twelfth_power)};
        String[] powerLevels = {getString(R.string.text_c0_first_power), getString(R.string.text_c0_second_power), getString(R.string.text_c0_third_power), getString(R.string.text_c0_fourth_power), getString(R.string.text_c0_fifth_power), getString(R.string.text_c0_sixth_power), getString(R.string.text_c0_seveth_power), getString(R.string.text_c0_eighth_power), getString(R.string.text_c0_ningth_power), getString(R.string.text_c0_tenth_power), getString(R.string.text_c0_eleventh_power), getString(R.string.text_c0_twelfth_power)};
        if (beacon.getHardwareModelName().equals("B0")) {
            levelTips.setText(b0Power[index]);
        }else {
            levelTips.setText(powerLevels[index]);
        }
        tipsDetail.setText(R.string.setting_power_tips);
    }

    final void updateKeyTips(int index) {
        tipsDetail.setText(R.string.setting_key_reminder);
    }

    private void updateIntervalTips(int index) {
        tipsDetail.setText(R.string.setting_interval_tips);
    }

    /**
     * The fragment must have a non-null tag, since each check calls equals on it. Unknown tags
     * fall back to the generic settings title, and onCreateDialog compares the result to pick the
     * dialog variant.
     */
    public int getTitleResId() {
        String tag = getTag();
        if (tag.equals("SETTINGS_POWER")) {
            return R.string.setting_power;
        }
        if (tag.equals("SETTINGS_ADV_INTERVAL")) {
            return R.string.setting_rate;
        }
        if (tag.equals("SETTINGS_BROADCAST_KEY")) {
            return R.string.prevent_squatters;
        }
        if (tag.equals("SETTINGS_TEMP_INTERVAL")) {
            return R.string.setting_temp;
        }
        if (tag.equals("SETTINGS_LIGHT_INTERVAL")) {
            return R.string.setting_brightness;
        }
        if (tag.equals("SETTINGS_ACCELER")) {
            return R.string.setting_speed;
        }
        if (tag.equals("SETTINGS_TLM_INTERVAL")) {
            return R.string.settings_tlm_interval;
        }
        return R.string.settings;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        String[] items = getArguments().getStringArray("ITEMS");
        int index = getArguments().getInt("INDEX");
        // Reset from the argument each time the dialog is built, so a rebuilt dialog forgets any
        // earlier tap.
        selectedIndex = index;
        // Must be read before showTips, whose power branch reads the beacon's hardware model.
        beacon = getArguments().getParcelable("BEACON");
        showTips(index);
        int resId = getTitleResId();
        // Only the key variant adds the neutral management button; both pass null for Cancel, so
        // it closes the dialog without reporting anything.
        return resId != R.string.prevent_squatters ? new AlertDialog.Builder(getActivity()).setTitle(resId).setView(dialogView).setSingleChoiceItems(items, index, new IndexSelectListener(this)).setPositiveButton(R.string.confirm, new ConfirmIndexListener(this)).setNegativeButton(R.string.cancel, null).create() : new AlertDialog.Builder(getActivity()).setTitle(resId).setView(dialogView).setSingleChoiceItems(items, index, new KeySelectListener(this)).setNeutralButton(R.string.management, new OpenKeyManagementListener(this)).setPositiveButton(R.string.confirm, new ConfirmKeyIndexListener(this)).setNegativeButton(R.string.cancel, null).create();
    }
}
