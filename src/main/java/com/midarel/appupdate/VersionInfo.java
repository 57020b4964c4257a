/*
 * Holds the update server's version descriptor, which Gson fills through the private field names
 * and which is exposed read-only.
 */
package com.midarel.appupdate;

/**
 * The app's latest.json on the update server, read with Gson, e.g.
 * {"versionCode": 12, "version": "1.2", "releaseNote": "...", "releaseNoteCN": "...", "url": "http://host/app.apk"}
 */
public class VersionInfo {

    private int versionCode;
    private String version;
    private String releaseNote;
    private String releaseNoteCN;
    /**
     * Read through getURL(), whose capitalisation differs from the field name.
     */
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getReleaseNoteCN() {
        return releaseNoteCN;
    }

    public String getURL() {
        return url;
    }
}
