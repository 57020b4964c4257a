/*
 * Pairs a list of Project entries with a nextPageToken string, both null until set.
 */
package com.midarel.google.cloud.resource.mng.bean;

import java.util.List;

public class ProjectListRsp {

    protected String nextPageToken;
    /**
     * The setter stores the list reference as given, so callers should handle null as well as an
     * empty list.
     */
    protected List<Project> projects;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<Project> getProjects() {
        return projects;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setProjects(List<Project> projects) {
        this.projects = projects;
    }
}
