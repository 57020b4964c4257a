/*
 * Dialog for editing a UUID string. It opens on the value passed to newInstance, and the user can
 * type a UUID or tap one of four preset rows. On Confirm the text goes to UuidConfirmListener,
 * which reports it under "uuid". The fragment listens to the preset rows itself, and each tap
 * replaces the whole input with a string resource. Views are built in onCreate so that
 * onCreateDialog can fill uuidInput and place them in the AlertDialog.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.midarel.beaconconfig.R;

public class UuidDialogFragment extends CallbackDialogFragment implements View.OnClickListener {
    /**
     * Package-visible so UuidConfirmListener can read the final text.
     */
    EditText uuidInput;
    private View dialogView;
    private RelativeLayout midarelUuidLayout;
    private RelativeLayout airlocateUuidLayout;
    private RelativeLayout estimoteUuidLayout;
    private RelativeLayout wxUuidLayout;

    /**
     * The uuid must be non-null, since onCreateDialog calls length on it.
     */
    public static UuidDialogFragment newInstance(String uuid) {
        UuidDialogFragment uuidDialogFragment = new UuidDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        uuidDialogFragment.setArguments(bundle);
        return uuidDialogFragment;
    }

    /**
     * Wires all four preset rows to this fragment's onClick, so each row needs its id handled
     * there.
     */
    private void initViews() {
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_settings_uuid_v4, null);
        uuidInput = (EditText) dialogView.findViewById(R.id.settings_v4_et_uuid);
        midarelUuidLayout = (RelativeLayout) dialogView.findViewById(R.id.settings_v4_rl_midarel_uuid);
        midarelUuidLayout.setOnClickListener(this);
        estimoteUuidLayout = (RelativeLayout) dialogView.findViewById(R.id.settings_v4_rl_estimote_uuid);
        estimoteUuidLayout.setOnClickListener(this);
        airlocateUuidLayout = (RelativeLayout) dialogView.findViewById(R.id.settings_v4_rl_airlocate_uuid);
        airlocateUuidLayout.setOnClickListener(this);
        wxUuidLayout = (RelativeLayout) dialogView.findViewById(R.id.settings_v4_rl_wx_uuid);
        wxUuidLayout.setOnClickListener(this);
    }

    /**
     * A preset overwrites anything typed; nothing is reported until Confirm, so Cancel still
     * discards it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_v4_rl_midarel_uuid:
                uuidInput.setText(R.string.midarel_uuid);
                break;
            case R.id.settings_v4_rl_estimote_uuid:
                uuidInput.setText(R.string.estimote_uuid);
                break;
            case R.id.settings_v4_rl_airlocate_uuid:
                uuidInput.setText(R.string.airlocate_uuid);
                break;
            case R.id.settings_v4_rl_wx_uuid:
                uuidInput.setText(R.string.wx_uuid);
                break;
            // Clicks from any other view leave the text unchanged.
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        String uuid = getArguments().getString("uuid");
        uuidInput.setText(uuid);
        // Places the cursor after the initial text, so a 36-character UUID leaves it at 36.
        Selection.setSelection(uuidInput.getText(), uuid.length());
        // Cancel passes null, so it only closes the dialog and sends no callback.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_uuid).setView(dialogView).setPositiveButton(getString(R.string.confirm), new UuidConfirmListener(this)).setNegativeButton(getString(R.string.cancel), null).create();
    }
}
