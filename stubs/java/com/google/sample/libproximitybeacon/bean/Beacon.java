// Stands in for libproximitybeacon's Beacon bean: the Proximity Beacon API's Beacon resource, read by Gson.
package com.google.sample.libproximitybeacon.bean;

public class Beacon {
    protected Status status;

    public Status getStatus() {
        return status;
    }
}
