/*
 * Mutable bean with no checks: if the response leaves out a parent field, that field stays null.
 */
package com.midarel.google.cloud.resource.mng.bean;

/**
 * A project's parent in the resource hierarchy, as the API returns it: type ("organization",
 * "folder") and id.
 */
public class ResourceId {

    protected String type;
    protected String id;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }
}
