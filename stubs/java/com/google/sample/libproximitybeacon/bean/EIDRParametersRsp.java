// Stands in for libproximitybeacon's reply bean of GET v1beta1/eidparams, read by Gson.
package com.google.sample.libproximitybeacon.bean;

public class EIDRParametersRsp {
    protected String serviceEcdhPublicKey;
    protected int minRotationPeriodExponent;
    protected int maxRotationPeriodExponent;

    public String getServiceEcdhPublicKey() {
        return serviceEcdhPublicKey;
    }

    public int getMinRotationPeriodExponent() {
        return minRotationPeriodExponent;
    }

    public int getMaxRotationPeriodExponent() {
        return maxRotationPeriodExponent;
    }
}
