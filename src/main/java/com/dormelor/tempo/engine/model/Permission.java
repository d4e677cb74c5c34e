/*
 * Holds six independent boolean access flags that all start false under the no-argument
 * constructor and are read and written through paired accessors. Equality is decided by whether a
 * true flag overlaps, while the hash combines all six flags, so comparisons and hash lookups
 * follow separate rules.
 */
package com.dormelor.tempo.engine.model;

public class Permission {

    private boolean isAdmin;
    private boolean isFullControl;
    private boolean isChange;
    private boolean isRead;
    private boolean isApprover;
    private boolean isExecutor;

    public Permission() {
    }

    /**
     * Arguments run admin, full control, change, read, executor, approver, so the last two are in
     * the reverse order of the field declarations and positional callers must follow this order.
     */
    public Permission(boolean isAdmin, boolean isFullControl, boolean isChange, boolean isRead, boolean isExecutor, boolean isApprover) {
        this.isAdmin = isAdmin;
        this.isFullControl = isFullControl;
        this.isChange = isChange;
        this.isRead = isRead;
        this.isExecutor = isExecutor;
        this.isApprover = isApprover;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isFullControl() {
        return isFullControl;
    }

    public void setFullControl(boolean isFullControl) {
        this.isFullControl = isFullControl;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean isChange) {
        this.isChange = isChange;
    }

    public boolean isApprover() {
        return isApprover;
    }

    public void setApprover(boolean isApprover) {
        this.isApprover = isApprover;
    }

    public boolean isExecutor() {
        return isExecutor;
    }

    public void setExecutor(boolean isExecutor) {
        this.isExecutor = isExecutor;
    }

    /**
     * Returns true as soon as both objects have the same flag set to true, checked in the order
     * admin, full control, change, read, approver, executor, and returns false when no true flag
     * is shared, so two all-false permissions are not equal. The argument is cast without a type
     * check: null throws NullPointerException and a non-Permission throws ClassCastException.
     */
    @Override
    public boolean equals(Object o) {
        Permission that = (Permission)o;

        if (this.isAdmin == true && that.isAdmin == true) return true;
        if (this.isFullControl == true && that.isFullControl == true) return true;
        if (this.isChange == true && that.isChange == true) return true;
        if (this.isRead == true && that.isRead == true) return true;
        if (this.isApprover == true && that.isApprover == true) return true;
        if (this.isExecutor == true && that.isExecutor == true) return true;

        return false;
    }

    /**
     * Folds the flags as base-31 digits with admin highest: only executor true gives 1, only
     * approver gives 31, only admin gives 31^5 = 28629151, and all six false gives 0.
     */
    @Override
    public int hashCode() {
        int result = (isAdmin ? 1 : 0);
        result = 31 * result + (isFullControl ? 1 : 0);
        result = 31 * result + (isChange ? 1 : 0);
        result = 31 * result + (isRead ? 1 : 0);
        result = 31 * result + (isApprover ? 1 : 0);
        result = 31 * result + (isExecutor ? 1 : 0);
        return result;
    }
}
