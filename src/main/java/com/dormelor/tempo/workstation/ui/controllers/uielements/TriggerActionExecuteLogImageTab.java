/*
 * Builds a tab for one trigger action execution log, titled with its machine name and a computer
 * icon. The content is a two-row grid. The first row pairs a bold "Status:" caption with the
 * status text, and the second pairs a "Description:" caption with a read-only, wrapping text area.
 * Everything is built once in the constructor from the given log, and nothing here updates the tab
 * afterwards.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.TriggerActionExecuteLog;

import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

public class TriggerActionExecuteLogImageTab extends Tab {

    private TriggerActionExecuteLog triggerActionExecuteLog;

    /** Initializes a new instance of the <code>TriggerActionExecuteLogImageTab</code> class. */
    public TriggerActionExecuteLogImageTab(TriggerActionExecuteLog triggerActionExecuteLog) {
        this.triggerActionExecuteLog = triggerActionExecuteLog;
        // The log field must be set before initialize reads it.
        initialize();
    }

    private void initialize() {
        setText(triggerActionExecuteLog.getMachineName());
        setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png"));

        GridPane gridPane = new GridPane();
        // A width of 440 equals 10 px padding on each side plus an 80 px caption column and a 340
        // px value column.
        gridPane.setPrefWidth(440);
        gridPane.setPadding(new Insets(10, 10, 10, 10));

        // The status row stays near 30 px. The description row takes any extra height and keeps
        // its content at the top.
        RowConstraints row1 = new RowConstraints();
        row1.setVgrow(Priority.NEVER);
        row1.setPrefHeight(30);

        RowConstraints row2 = new RowConstraints();
        row2.setVgrow(Priority.ALWAYS);
        row2.setValignment(VPos.TOP);

        gridPane.getRowConstraints().addAll(row1, row2);

        Label labelTitle = createTitleLabel("Status:");
        Label labelValue = createDataLabel(triggerActionExecuteLog.getStatus());
        gridPane.add(labelTitle, 0, 0);
        gridPane.add(labelValue, 1, 0);

        labelTitle = createTitleLabel("Description:");
        // A null description shows as empty text; otherwise leading and trailing whitespace is
        // trimmed.
        TextArea txtDescription = new TextArea(triggerActionExecuteLog.getDescription() != null ? triggerActionExecuteLog
                .getDescription().trim() : "");

        txtDescription.setPrefWidth(340);
        txtDescription.setMinHeight(10);
        txtDescription.setWrapText(true);
        txtDescription.setEditable(false);

        gridPane.add(labelTitle, 0, 1);
        gridPane.add(txtDescription, 1, 1);
        // Lets the text area take any extra width of the grid.
        GridPane.setHgrow(txtDescription, Priority.ALWAYS);

        setContent(gridPane);
    }

    private Label createTitleLabel(String text) {
        Label labelTitle = new Label(text);
        // Min and max width of 80 give every caption the same width, and longer text wraps.
        labelTitle.setMinWidth(80);
        labelTitle.setMaxWidth(80);
        labelTitle.setWrapText(true);
        labelTitle.setStyle("-fx-font-weight: bold");

        return labelTitle;
    }

    private Label createDataLabel(String text) {
        Label labelValue = new Label(text);
        labelValue.setWrapText(true);
        labelValue.setMaxWidth(340);
        return labelValue;
    }

}
