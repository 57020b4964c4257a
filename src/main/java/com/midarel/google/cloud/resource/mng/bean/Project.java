/*
 * Mutable holder for one project entry, as carried in ProjectListRsp. Its fields are protected and
 * exposed through plain getters and setters with no validation. Every field is null until it is
 * set.
 */
package com.midarel.google.cloud.resource.mng.bean;

import java.util.Map;

public class Project {

    protected String createTime;
    /**
     * The setter stores the given map reference itself, so later changes to that map show through
     * getLabels.
     */
    protected Map<String, String> labels;
    /**
     * Null means the field was never set, which is distinct from LIFECYCLE_STATE_UNSPECIFIED.
     */
    protected LifecycleState lifecycleState;
    protected String name;
    protected ResourceId parent;
    protected String projectId;
    /**
     * Held as a String, so any numeric comparison needs explicit parsing by the caller.
     */
    protected String projectNumber;

    public String getCreateTime() {
        return createTime;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public String getName() {
        return name;
    }

    public ResourceId getParent() {
        return parent;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }

    public void setLifecycleState(LifecycleState lifecycleState) {
        this.lifecycleState = lifecycleState;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(ResourceId parent) {
        this.parent = parent;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }
}
