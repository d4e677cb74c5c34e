/*
 * Abstract SpanModel whose isCellSpanEnabled always returns true, so subclasses need only supply
 * getCellSpanAt.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements.cellSpanTableView;

public abstract class DefaultSpanModel implements SpanModel {

    public DefaultSpanModel() {
    }

    public boolean isCellSpanEnabled() {
        return true;
    }
}
