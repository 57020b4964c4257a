/*
 * Holds one stored broadcast key as three strings, which SecureKeyDBDao reads from and writes to
 * the table.
 */
package com.midarel.beaconconfig.db;

import java.io.Serializable;

/**
 * A stored broadcast key: keyId (primary key), the user's tag and the secret. Callers use two
 * names for each value: id/keyId, name/tag and key/secret.
 */
public class SecureKey implements Serializable {

    private String keyId;
    private String tag;
    private String secret;

    public SecureKey() {
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    /**
     * Reads and writes the same field as getKeyId and setKeyId.
     */
    public String getId() {
        return keyId;
    }

    public void setId(String id) {
        this.keyId = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Only a getter exists for this alias; the tag is set through setTag.
     */
    public String getName() {
        return tag;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Returns the secret, not the keyId that the table uses as its primary key.
     */
    public String getKey() {
        return secret;
    }
}
