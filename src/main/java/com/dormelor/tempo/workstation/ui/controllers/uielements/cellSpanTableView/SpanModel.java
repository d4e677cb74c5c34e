/*
 * Declares a per-cell CellSpan lookup by row and column, plus a flag reporting whether spanning is
 * enabled.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements.cellSpanTableView;

public interface SpanModel {

    public CellSpan getCellSpanAt(int row, int column);

    public boolean isCellSpanEnabled();
}
