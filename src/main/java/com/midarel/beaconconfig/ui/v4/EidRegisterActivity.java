/*
 * Coordinates a form, two choice dialogs and three asynchronous callbacks through shared fields.
 * onCreate reads the extras, binds the views and starts the eidparams request behind a progress
 * dialog. The picker and clock dialogs change rotationExponent and choiceIndex through their
 * listeners. register() copies these into the form, builds the JSON body from the same values and
 * posts it. writeEidParams sends the chosen key, exponent and clock to the beacon. The fields are
 * package-visible, so the callback, runnable and listener classes in this package can read and set
 * them.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.sample.libeddystoneeidr.EddystoneEidrGenerator;
import com.midarel.beacon.kit.connection.BeaconConfiguration;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.c.CryptoUtils;

import java.security.SecureRandom;

/**
 * Registers the beacon UID as an Eddystone-EID beacon in one Cloud project, then writes the identity
 * key, rotation exponent and clock to the beacon. Steps: eidparams (EidParamsCallback) fills the form
 * and makes the beacon's keys; the user may change the rotation exponent and the initial clock;
 * Register posts beacons:register (EidRegisterCallback); on success the keys go to the beacon
 * (EidWriteCallback), which ends with RESULT_OK.
 * Extras in: "GOOGLE_ACCOUNT", "EXTRA_BEACON_UID", GoogleAccountProjectsActivity.EXTRA_PROJECT_ID.
 */
public class EidRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Where a registration's keys are kept: the app's "txeddystone-eidr-prefs".
     */
    static class Storage {
        SharedPreferences preferences;
    }

    final Storage storage = new Storage();
    Gson gson = new Gson();
    MidarelConfigApplication app;
    String account;
    String uid;
    String projectId;
    ProgressDialog progressDialog;

    /**
     * register() sends this Base64-encoded as serviceEcdhPublicKey, so it must be set before
     * Register is pressed.
     */
    byte[] servicePublicKey;
    /**
     * These bounds limit the rotation picker; showRotationPicker also caps the upper one at 15.
     */
    int minRotationExponent;
    int maxRotationExponent;
    /**
     * The current choice. updateRotationPeriod sets it, and fillRegistrationForm copies it into
     * rotationPeriodInput.
     */
    int rotationExponent;
    /**
     * 0: the beacon clock starts at 0; 1: at randomOffset.
     */
    int choiceIndex;
    /**
     * Drawn once per activity instance in onCreate, so switching the clock choice back and forth
     * always offers the same value.
     */
    private int randomOffset;
    /**
     * eidRegistration only takes this reference when fillRegistrationForm runs, so register()
     * always uses the generator current at that moment.
     */
    EddystoneEidrGenerator eidrGenerator;
    /**
     * The generator whose identity key is registered and written (set by fillRegistrationForm()).
     */
    EddystoneEidrGenerator eidRegistration;

    TextView projectIdView;
    TextView servicePublicKeyView;
    /**
     * Shows the beacon's private key, as EidParamsResponseRunnable fills it.
     */
    TextView beaconPrivateKeyView;
    TextView beaconPublicKeyView;
    TextView rotationPeriodView;
    TextView choiceView;
    Button rotationButton;
    Button confirmButton;

    EditText beaconUidInput;
    EditText servicePublicKeyInput;
    EditText beaconPrivateKeyInput;
    EditText beaconPublicKeyInput;
    /**
     * Holds the rotation exponent K (0..15) that is registered and written.
     */
    EditText rotationPeriodInput;
    /**
     * Holds the initial clock value (seconds) that is registered and written.
     */
    EditText offsetInput;
    Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eid_register);
        app = (MidarelConfigApplication) getApplication();
        storage.preferences = app.eddystonePrefs;
        account = getIntent().getStringExtra("GOOGLE_ACCOUNT");
        uid = getIntent().getStringExtra("EXTRA_BEACON_UID");
        projectId = getIntent().getStringExtra(GoogleAccountProjectsActivity.EXTRA_PROJECT_ID);
        // nextInt with a bound returns 0 to Integer.MAX_VALUE - 1. The value is never negative and
        // always fits an int, so the clock text parses back in register().
        randomOffset = new SecureRandom().nextInt(Integer.MAX_VALUE);

        findViewById(R.id.eid_register_iv_back).setOnClickListener(this);
        projectIdView = (TextView) findViewById(R.id.eid_register_tv_project_id);
        beaconUidInput = (EditText) findViewById(R.id.eid_register_et_uid);
        servicePublicKeyInput = (EditText) findViewById(R.id.eid_register_et_service_key);
        beaconPrivateKeyInput = (EditText) findViewById(R.id.eid_register_et_private_key);
        beaconPublicKeyInput = (EditText) findViewById(R.id.eid_register_et_public_key);
        rotationPeriodInput = (EditText) findViewById(R.id.eid_register_et_rotation);
        offsetInput = (EditText) findViewById(R.id.eid_register_et_offset);
        // These View fields are the same widgets as the EditText inputs, so writing through either
        // changes the same box; registerButton likewise is confirmButton.
        servicePublicKeyView = servicePublicKeyInput;
        beaconPrivateKeyView = beaconPrivateKeyInput;
        beaconPublicKeyView = beaconPublicKeyInput;
        rotationPeriodView = (TextView) findViewById(R.id.eid_register_tv_rotation_period);
        choiceView = (TextView) findViewById(R.id.eid_register_tv_clock_choice);
        choiceView.setOnClickListener(this);
        rotationButton = (Button) findViewById(R.id.eid_register_btn_rotation);
        rotationButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.eid_register_btn_confirm);
        confirmButton.setOnClickListener(this);
        registerButton = confirmButton;
        beaconUidInput.setText(uid);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // An outside tap cannot close the progress dialog while the eidparams request runs.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The result comes back off the main thread; EidParamsCallback moves it to the UI thread.
        app.getProximityBeacon(account).getEidParams(new EidParamsCallback(this));
    }

    void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * For exponent 10 the button shows "10" and the period string gets 1 << 10 = 1024. The form is
     * not touched here; fillRegistrationForm or register() updates it.
     */
    void updateRotationPeriod(int exponent) {
        rotationExponent = exponent;
        rotationButton.setText(String.format("%d", exponent));
        rotationPeriodView.setText(getString(R.string.eid_register_rotation_period, 1 << exponent));
    }

    void onRotationExponentChanged() {
        fillRegistrationForm();
    }

    /**
     * Writes the current keys, exponent and clock into the registration form.
     */
    void fillRegistrationForm() {
        eidRegistration = eidrGenerator;
        rotationPeriodInput.setText(String.valueOf(rotationExponent));
        // Choice 0 writes "0". Choice 1 writes randomOffset, for example "123456".
        offsetInput.setText(String.valueOf(choiceIndex == 0 ? 0 : randomOffset));
    }

    /**
     * Writes the registered identity key, rotation exponent and clock to the beacon.
     */
    void writeEidParams(byte[] identityKey, Integer rotation, Integer offset) {
        // The key, exponent and clock written here should be the ones registered, so that the
        // beacon's EIDs match what the service expects.
        BeaconConfiguration config = new BeaconConfiguration.Builder()
                .setEddystoneEIDIKey(identityKey)
                .setEddystoneEIDRotK(rotation)
                .setEddystoneEIDCounter(offset)
                .build();
        // Success and failure come back through EidWriteCallback. Its runnables toast, and on
        // success they finish with RESULT_OK.
        app.beaconConnectionV4.writeBeaconConfiguration(config, new EidWriteCallback(this));
    }

    private void register() {
        // Refilling the form first means the exponent and clock posted always come from
        // rotationExponent and choiceIndex, and any hand edits in those two inputs are
        // overwritten.
        fillRegistrationForm();
        // The text was just written from an int by fillRegistrationForm, so these parses cannot
        // fail.
        int exponent = Integer.parseInt(rotationPeriodInput.getText().toString());
        int clock = Integer.parseInt(offsetInput.getText().toString());
        JsonObject advertisedId = new JsonObject();
        advertisedId.addProperty("type", "EDDYSTONE");
        advertisedId.addProperty("id", CryptoUtils.hexToBase64(uid));
        JsonObject eid = new JsonObject();
        eid.addProperty("beaconEcdhPublicKey", CryptoUtils.encodeBase64(eidRegistration.getBeaconPublicKey()));
        eid.addProperty("serviceEcdhPublicKey", CryptoUtils.encodeBase64(servicePublicKey));
        eid.addProperty("rotationPeriodExponent", exponent);
        // The clock goes in as a JSON string, e.g. "0", while the exponent stays a number.
        eid.addProperty("initialClockValue", String.valueOf(clock));
        // initialEid is computed from the same exponent and clock that are sent above, so the
        // registration is consistent with itself.
        eid.addProperty("initialEid", CryptoUtils.encodeBase64(eidRegistration.getEid(exponent, clock)));
        JsonObject body = new JsonObject();
        body.add("advertisedId", advertisedId);
        body.addProperty("status", "ACTIVE");
        body.add("ephemeralIdRegistration", eid);
        // Shown again for the register call; EidRegisterFailureRunnable hides it when the call
        // fails.
        progressDialog.show();
        app.getProximityBeacon(account).registerBeacon(new EidRegisterCallback(this), gson.toJson(body), projectId);
    }

    private void showRotationPicker() {
        NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(minRotationExponent);
        // The beacon takes exponents 0..15 only.
        picker.setMaxValue(Math.min(maxRotationExponent, 15));
        picker.setValue(rotationExponent);
        new AlertDialog.Builder(this).setTitle(R.string.eid_register_rotation_exponent).setView(picker)
                .setPositiveButton(android.R.string.ok, new RotationPickerClickListener(this, picker))
                .setNegativeButton(android.R.string.cancel, new EmptyClickListener(this))
                .show();
    }

    private void showClockChoice() {
        String[] items = {getString(R.string.eid_register_clock_zero), getString(R.string.eid_register_clock_random)};
        // The dialog opens on the current choiceIndex, and EidChoiceClickListener gets the labels
        // along with the activity.
        new AlertDialog.Builder(this).setTitle(R.string.eid_register_clock)
                .setSingleChoiceItems(items, choiceIndex, new EidChoiceClickListener(this, items))
                .setPositiveButton(android.R.string.ok, new EidDialogClickListener(this))
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eid_register_iv_back:
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish();
                break;
            case R.id.eid_register_btn_rotation:
                showRotationPicker();
                break;
            case R.id.eid_register_tv_clock_choice:
                showClockChoice();
                break;
            case R.id.eid_register_btn_confirm:
                register();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress window from outliving the activity if it closes while
        // a request is still running.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
