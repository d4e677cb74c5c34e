package com.dormelor.tempo.workstation.ui.controllers.uielements.cellSpanTableView;

/**
 * How many rows and columns a cell covers, as reported by a SpanModel.
 */
public class CellSpan {

    private final int rowSpan;
    private final int columnSpan;

    public CellSpan(int rowSpan, int columnSpan) {
        this.rowSpan = rowSpan;
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public int getColumnSpan() {
        return columnSpan;
    }
}
