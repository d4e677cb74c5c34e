/*
 * Bean for one project parameter holding an id and a name, with no value field. Both carry
 * @Expose; the project link does not, so a Gson that writes exposed fields only leaves it out.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A named parameter of a project.
 */
public class ProjectParam implements Serializable {

    @Expose
    private int projectParamId;
    @Expose
    private String name;
    private Project project;

    public ProjectParam() {
    }

    public int getProjectParamId() {
        return projectParamId;
    }

    public void setProjectParamId(int projectParamId) {
        this.projectParamId = projectParamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
