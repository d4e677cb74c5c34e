/*
 * Bean for one workstation user, as returned by UserService.get in the login dialog. The seven
 * identity fields carry @Expose; permissionRules does not, and that set starts empty with its
 * getter returning the set itself.
 */
package com.dormelor.tempo.engine.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A workstation user. The password travels Base64-encoded. The permission rules are read from the
 * server's replies and not sent back.
 */
public class User implements Serializable {

    @Expose
    private int userId;
    @Expose
    private String userName;
    /**
     * Holds the encoded form as given; LoginController passes the typed text through
     * UserService.getEncordedPassword before looking the user up, so a stored value must use the
     * same encoding to match.
     */
    @Expose
    private String password;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String email;
    @Expose
    private String otherAccount;
    /**
     * Other side of PermissionRule.users; adding a rule here leaves that rule's users set
     * unchanged, so update both for a consistent model.
     */
    private Set<PermissionRule> permissionRules = new HashSet<>();

    public User() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOtherAccount() {
        return otherAccount;
    }

    public void setOtherAccount(String otherAccount) {
        this.otherAccount = otherAccount;
    }

    public Set<PermissionRule> getPermissionRules() {
        return permissionRules;
    }

    public void setPermissionRules(Set<PermissionRule> permissionRules) {
        this.permissionRules = permissionRules;
    }
}
