/*
 * Holds one package-private mac string with no accessors, so only same-package code reaches it.
 */
package com.midarel.beaconconfig.dfu.bean;

public class ServiceData {
String mac;
}
