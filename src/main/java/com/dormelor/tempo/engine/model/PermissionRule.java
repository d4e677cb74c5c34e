/*
 * Bean for one project rule. Six category strings (admin, environment, component, workFlow,
 * cascadedWorkFlow, tool) each hold a JSON map as text that is stored and passed on unparsed here.
 * The project link carries @Expose, unlike the owner links of the other beans, while the users set
 * does not, so a rule written by a Gson that sends exposed fields only includes its project but
 * not its users.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A named rule of a project. Each category holds a JSON map from item id to Permission, where key 0
 * stands for every item and "{}" for none.
 */
public class PermissionRule implements Serializable {

    /** The rules every project has; the name of each is its display name. */
    public enum LEVEL {
        /**
         * Declaration order sets ordinal() from ADMIN at 0 to APPROVER at 5, so reordering the
         * constants changes those numbers.
         */
        ADMIN("Admin"), FULL_CONTROL("Full Control"), CHANGE("Change"), READ("Read"), EXECUTOR("Executor"), APPROVER("Approver");

        private final String name;

        LEVEL(String name) {
            this.name = name;
        }

        /**
         * Gives the display name, so FULL_CONTROL prints as "Full Control"; name() still gives
         * FULL_CONTROL, and valueOf needs that form, not the display text.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    @Expose
    private int permissionRuleId;
    @Expose
    private String name;
    @Expose
    private String description;
    @Expose
    private String admin;
    @Expose
    private String environment;
    @Expose
    private String component;
    @Expose
    private String workFlow;
    /**
     * Held apart from workFlow, so a rule can grant one map for workflows and another for cascaded
     * workflows.
     */
    @Expose
    private String cascadedWorkFlow;
    @Expose
    private String tool;
    @Expose
    private Project project;
    /**
     * Users side of the rule-to-user link; it is not exposed, and User.permissionRules is not
     * updated when users are added here.
     */
    private Set<User> users = new HashSet<>();

    public PermissionRule() {
    }

    public int getPermissionRuleId() {
        return permissionRuleId;
    }

    public void setPermissionRuleId(int permissionRuleId) {
        this.permissionRuleId = permissionRuleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getWorkFlow() {
        return workFlow;
    }

    public void setWorkFlow(String workFlow) {
        this.workFlow = workFlow;
    }

    public String getCascadedWorkFlow() {
        return cascadedWorkFlow;
    }

    public void setCascadedWorkFlow(String cascadedWorkFlow) {
        this.cascadedWorkFlow = cascadedWorkFlow;
    }

    public String getTool() {
        return tool;
    }

    public void setTool(String tool) {
        this.tool = tool;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Set<User> getUsers() {
        return users;
    }

    public void setUsers(Set<User> users) {
        this.users = users;
    }
}
