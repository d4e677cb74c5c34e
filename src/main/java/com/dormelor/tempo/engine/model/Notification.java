/*
 * Bean holding only a notification id and its owning project; the id carries @Expose and the
 * project link does not, so a Gson writing exposed fields only sends just the id.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A notification of a project.
 */
public class Notification implements Serializable {

    @Expose
    private int notificationId;
    private Project project;

    public Notification() {
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
