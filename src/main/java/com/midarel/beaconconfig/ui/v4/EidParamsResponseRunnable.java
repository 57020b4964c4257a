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

    final EidParamsCallback callback;
    final Response response;
    String paramsResult;

    EidParamsResponseRunnable(EidParamsCallback callback, Response response) {
        this.callback = callback;
        this.response = response;
        try {
            // Built in onResponse, off the UI thread, so the body is read here, before the success
            // check. If reading throws, paramsResult stays null and run() reports a failure.
            paramsResult = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Dismissed before the status check so the progress indicator closes on both the failure
        // and success paths.
        callback.activity.dismissProgress();
        if (!response.isSuccessful() || paramsResult == null) {
            Toast.makeText(callback.activity,
                    R.string.get_eid_parameter_fail,
                    Toast.LENGTH_SHORT).show();
        } else {
            callback.activity.projectIdView.setText(callback.activity.projectId);//显示projectId
            EIDRParametersRsp rsp = callback.activity.gson.fromJson(paramsResult, EIDRParametersRsp.class);
            String serviceEcdhPublicKey = rsp.getServiceEcdhPublicKey();
            // servicePublicKey must be set here, before the generator is built below from it.
            callback.activity.servicePublicKey = CryptoUtils.decodeBase64(serviceEcdhPublicKey);
            callback.activity.servicePublicKeyView.setText(CryptoUtils.toHex(callback.activity.servicePublicKey));//显示serverPublicKey
            callback.activity.minRotationExponent = rsp.getMinRotationPeriodExponent();
            callback.activity.maxRotationExponent = rsp.getMaxRotationPeriodExponent();
            // A fresh 32-byte private key is drawn for every parameters response. It is kept only
            // inside the generator and in the hex shown on screen.
            byte[] beaconPrivateKey = new byte[32];
            SecureRandom random = new SecureRandom();
            random.nextBytes(beaconPrivateKey);
            callback.activity.beaconPrivateKeyView.setText(CryptoUtils.toHex(beaconPrivateKey));//显示identityKey
            callback.activity.eidrGenerator = new EddystoneEidrGenerator(callback.activity.servicePublicKey, beaconPrivateKey);
            callback.activity.beaconPublicKeyView.setText(CryptoUtils.toHex(callback.activity.eidrGenerator.getBeaconPublicKey()));//显示beaconPublicKey
            // The rotation period starts at the server's minimum exponent. The rotation button
            // then lets the user change it.
            callback.activity
                    .updateRotationPeriod(callback.activity.minRotationExponent);// current EID rotation period exponent
            callback.activity.rotationButton.setEnabled(true);//更改频率按钮
            callback.activity.confirmButton.setEnabled(true);//确定按钮
            // Runs last, after the generator, rotation period and buttons are all set up.
            callback.activity.fillRegistrationForm();//写入
        }
    }
}
