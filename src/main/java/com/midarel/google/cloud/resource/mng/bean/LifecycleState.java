/*
 * The lifecycle states a Project can hold in its lifecycleState field.
 */
package com.midarel.google.cloud.resource.mng.bean;

public enum LifecycleState {
    LIFECYCLE_STATE_UNSPECIFIED,
    ACTIVE,
    DELETE_REQUESTED,
    DELETE_IN_PROGRESS
}
