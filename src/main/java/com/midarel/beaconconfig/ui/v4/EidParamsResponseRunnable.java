package com.midarel.beaconconfig.ui.v4;

import android.widget.Toast;

import com.google.sample.libeddystoneeidr.EddystoneEidrGenerator;
import com.google.sample.libproximitybeacon.bean.EIDRParametersRsp;
import com.midarel.beaconconfig.R;
import com.midarel.beaconconfig.c.CryptoUtils;

import java.io.IOException;
import java.security.SecureRandom;

import okhttp3.Response;

/**
 * 获取到EIDR参数后的处理
 */
class EidParamsResponseRunnable implements Runnable {

    final RegisterCallback registerHolder;
    final Response response;
    String registerResult;

    EidParamsResponseRunnable(RegisterCallback registerHolder, Response response) {
        this.registerHolder = registerHolder;
        this.response = response;
        try {
            // Built in onResponse, off the UI thread, so the body is read here, before the success
            // check. If reading throws, registerResult stays null and run() reports a failure.
            registerResult = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Dismissed before the status check so the progress indicator closes on both the failure
        // and success paths.
        registerHolder.activity.dismissProgress();
        if (!response.isSuccessful() || registerResult == null) {
            Toast.makeText(registerHolder.activity,
                    R.string.get_eid_parameter_fail,
                    Toast.LENGTH_SHORT).show();
        } else {
            registerHolder.activity.projectIdView.setText(registerHolder.activity.projectId);//显示projectId
            EIDRParametersRsp rsp = registerHolder.activity.gson.fromJson(registerResult, EIDRParametersRsp.class);
            String serviceEcdhPublicKey = rsp.getServiceEcdhPublicKey();
            // servicePublicKey must be set here, before the generator is built below from it.
            registerHolder.activity.servicePublicKey = CryptoUtils.decodeBase64(serviceEcdhPublicKey);
            registerHolder.activity.servicePublicKeyView.setText(CryptoUtils.toHex(registerHolder.activity.servicePublicKey));//显示serverPublicKey
            registerHolder.activity.minRotationExponent = rsp.getMinRotationPeriodExponent();
            registerHolder.activity.maxRotationExponent = rsp.getMaxRotationPeriodExponent();
            // A fresh 32-byte identity key is drawn for every parameters response. It is kept only
            // inside the generator and in the hex shown on screen.
            byte[] identityKey = new byte[32];
            SecureRandom random = new SecureRandom();
            random.nextBytes(identityKey);
            registerHolder.activity.identityKeyView.setText(CryptoUtils.toHex(identityKey));//显示identityKey
            registerHolder.activity.eidrGenerator = new EddystoneEidrGenerator(registerHolder.activity.servicePublicKey, identityKey);
            registerHolder.activity.beaconPublicKeyView.setText(CryptoUtils.toHex(registerHolder.activity.eidrGenerator.getBeaconPublicKey()));//显示beaconPublicKey
            // The rotation period starts at the server's minimum exponent. The rotation button
            // then lets the user change it.
            registerHolder.activity
                    .updateRotationPeriod(registerHolder.activity.minRotationExponent);// current EID rotation period exponent
            registerHolder.activity.rotationButton.setEnabled(true);//更改频率按钮
            registerHolder.activity.confirmButton.setEnabled(true);//确定按钮
            // Runs last, after the generator, rotation period and buttons are all set up.
            registerHolder.activity.writeEidParams();//写入
        }
    }
}
