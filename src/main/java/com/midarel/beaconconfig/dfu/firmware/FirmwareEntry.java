/*
 * A plain holder Gson fills from the firmware list, exposing version, release note, size, download
 * URL and whether the entry is the newest; it has only getters.
 */
package com.midarel.beaconconfig.dfu.firmware;

/**
 * One element of the firmware server's list.json array; the JSON names are these field names.
 * size is in bytes, url points at the zip holding firmware.hex.
 */
public class FirmwareEntry {
    private String version;
    private String releaseNote;
    private long size;
    private String url;
    /**
     * An entry missing from the JSON leaves latest false and size 0.
     */
    private boolean latest;

    public String getVersion() {
        return version;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLatest() {
        return latest;
    }
}
