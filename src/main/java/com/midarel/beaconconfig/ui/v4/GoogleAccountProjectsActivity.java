/*
 * Runs a chain of asynchronous steps whose callbacks all report back to this activity.
 * listProjects fills projectListRsp through ProjectListCallback, and showProjects turns the
 * projects into rows. A tapped row starts the beacon lookup, and ProjectLookupCallback then picks
 * handleProjectBeacon, registerEidForProject or finishWithEid. The progressDialog is shared by
 * every step and is shown before each network or beacon call. Rows exist only after projectListRsp
 * is filled, which is what lets onItemClick index into it by position.
 */
package com.midarel.beaconconfig.ui.v4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.midarel.beacon.kit.connection.BeaconConfiguration;
import com.midarel.beaconconfig.MidarelConfigApplication;
import com.midarel.beaconconfig.R;
import com.midarel.google.cloud.resource.mng.bean.Project;
import com.midarel.google.cloud.resource.mng.bean.ProjectListRsp;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

/**
 * Turns Eddystone-EID on or off for one beacon UID: the user picks one of the account's Cloud
 * projects, the beacon is looked up there (and activated, deactivated or registered as needed),
 * then the EID state is written to the beacon and returned as "ACTION" with RESULT_OK.
 * Extras in: "GOOGLE_ACCOUNT", "EXTRA_BEACON_UID" (32 hex), "ACTION" (true = turn EID on).
 */
public class GoogleAccountProjectsActivity extends AppCompatActivity {
    private static final String TAG = GoogleAccountProjectsActivity.class.getSimpleName();
    /**
     * Extra key that carries the chosen project's id in the intent sent to EidRegisterActivity.
     */
    static final String EXTRA_PROJECT_ID = "PROJECT_ID";
    /**
     * Request code for EidRegisterActivity; onActivityResult matches it to go on to the EID write.
     */
    private static final int REQUEST_REGISTER = 1;

    /**
     * Set by the generated binder during ButterKnife.bind in onCreate, so it is null before that
     * call.
     */
    ListView projectList;

    ProgressDialog progressDialog;
    String account;
    Gson gson = new Gson();
    /**
     * Parsed list response. showProjects and onItemClick read the same project list, so a row
     * position is also an index into it.
     */
    ProjectListRsp projectListRsp;
    /**
     * activeMode and action both hold the "ACTION" extra.
     */
    boolean activeMode;
    boolean action;
    String uid;
    /**
     * The beacon's name in the Proximity Beacon API: "beacons/3!" + UID (3 = Eddystone-UID).
     */
    String eidName;
    MidarelConfigApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_account_projects);
        ButterKnife.bind(this);
        app = (MidarelConfigApplication) getApplication();
        Intent intent = getIntent();
        account = intent.getStringExtra("GOOGLE_ACCOUNT");
        uid = intent.getStringExtra("EXTRA_BEACON_UID");
        action = intent.getBooleanExtra("ACTION", false);
        activeMode = action;
        // Lower-casing gives the same name whatever case the extra used. A missing UID leaves only
        // the prefix, and that name is what gets looked up.
        eidName = "beacons/3!" + (uid == null ? "" : uid.toLowerCase());
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Touches outside the dialog don't close it; it stays up until a callback or onDestroy
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.google_projects_loading));
        // Listing starts at once and no saved state is read, so a recreated activity lists the
        // projects again.
        listProjects();
    }

    private void listProjects() {
        progressDialog.show();
        app.getProject(account).list(new ProjectListCallback(this));
    }

    void showProjects() {
        List<String> names = new ArrayList<>();
        for (Project project : projectListRsp.getProjects()) {
            // Each row shows the display name with the project id on a second line. Rows keep the
            // order of getProjects().
            names.add(project.getName() + "\n" + project.getProjectId());
        }
        projectList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    void onClick(View view) {
        if (view.getId() == R.id.google_projects_iv_back) {
            finish();
        }
    }

    /**
     * Looks the beacon up in the chosen project; ProjectLookupCallback decides what follows.
     */
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes straight into getProjects(); this holds because the adapter was
        // built from that list in the same order.
        Project project = projectListRsp.getProjects().get(position);
        progressDialog.show();
        app.getProximityBeacon(account).getBeacon(new ProjectLookupCallback(this, project), eidName,
                project.getProjectId());
    }

    /**
     * The beacon is registered but not in the asked status: activate or deactivate it.
     */
    void handleProjectBeacon(boolean activeMode, String uid, Project project) {
        // Whether to activate or deactivate comes from the activeMode parameter, not from the
        // field of the same name.
        BeaconStatusCallback callback = new BeaconStatusCallback(this, true);
        if (activeMode) {
            app.getProximityBeacon(account).activateBeacon(callback, eidName, project.getProjectId());
        } else {
            app.getProximityBeacon(account).deactivateBeacon(callback, eidName, project.getProjectId());
        }
    }

    /**
     * The UID is not registered in this project: EidRegisterActivity registers it as an EID beacon
     * and writes the keys to the beacon.
     */
    void registerEidForProject(Project project) {
        Intent intent = new Intent(this, EidRegisterActivity.class);
        intent.putExtra("GOOGLE_ACCOUNT", account);
        intent.putExtra("EXTRA_BEACON_UID", uid);
        intent.putExtra(EXTRA_PROJECT_ID, project.getProjectId());
        // The result returns to onActivityResult under REQUEST_REGISTER.
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    /**
     * Writes the asked EID state to the beacon; BeaconWriteCallback then returns "ACTION" and
     * finishes. showDialog keeps the progress dialog up during the write.
     */
    void finishWithEid(boolean showDialog, String eidName) {
        Log.i(TAG, "EID " + (action ? "on" : "off") + " for " + eidName);
        if (showDialog) {
            progressDialog.show();
        }
        // Only the EID setting goes into the configuration, and action decides its value: true
        // turns EID on.
        BeaconConfiguration config = new BeaconConfiguration.Builder().setEddystoneEIDEnabled(action).build();
        // The write uses the beacon connection kept on the application object; this screen opens
        // no connection of its own.
        app.beaconConnectionV4.writeBeaconConfiguration(config, new BeaconWriteCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored and the screen stays open with its list.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_REGISTER) {
            // Registration is done, so the EID state is written without showing the progress
            // dialog again.
            finishWithEid(false, eidName);
        } else if (requestCode == 1002) {
            // Consent given (AuthErrorHandler): list again with the new grant.
            listProjects();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window; dismissing
        // it here prevents that.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
