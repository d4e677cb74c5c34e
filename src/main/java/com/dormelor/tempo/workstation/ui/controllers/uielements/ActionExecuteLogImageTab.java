/*
 * Builds a tab for one action execute log, titled with the machine name and showing the log's
 * status and description in a two-row grid. The constructor stores the log and calls initialize,
 * which lays out the grid with the two label helpers and sets it as the tab content; nothing is
 * updated afterwards.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.ActionExecuteLog;

import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

/**
 * Represents the action execute log in a tab pane.
 * 
 */
public class ActionExecuteLogImageTab extends Tab {
    
    private ActionExecuteLog actionExecuteLog;

    public ActionExecuteLogImageTab(ActionExecuteLog actionExecuteLog) {
        this.actionExecuteLog = actionExecuteLog;
        this.initialize();
    }

    private void initialize() {

        this.setText(this.actionExecuteLog.getMachineName());

        this.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/computer.png"));

        // pane for status and description
        GridPane gridPane = new GridPane();

        gridPane.setPrefWidth(440);
        gridPane.setPadding(new Insets(10));

        // Row #1
        RowConstraints row1 = new RowConstraints();
        row1.setVgrow(Priority.NEVER);
        row1.setPrefHeight(30);

        // Row #2
        RowConstraints row2 = new RowConstraints();
        row2.setVgrow(Priority.ALWAYS);
        row2.setValignment(VPos.TOP);

        // Constraints apply by index: row1 to the status row 0, and row2 to the description row 1,
        // which takes all extra height.
        gridPane.getRowConstraints().addAll(row1, row2);

        // Status
        Label labelTitle = this.createTitleLabel("Status:");
        Label labelValue = this.createDataLabel(actionExecuteLog.getStatus());

        gridPane.add(labelTitle, 0, 0);
        gridPane.add(labelValue, 1, 0);

        // Description
        labelTitle = this.createTitleLabel("Description:");

        // A null description shows as empty text; otherwise leading and trailing whitespace is
        // trimmed.
        TextArea txtDescription = new TextArea(this.actionExecuteLog.getDescription() != null ? this.actionExecuteLog.getDescription().trim() : "");

        txtDescription.setPrefWidth(340);
        txtDescription.setMinHeight(10);
        txtDescription.setWrapText(true);
        
        // make it readonly
        txtDescription.setEditable(false);

        gridPane.add(labelTitle, 0, 1);
        gridPane.add(txtDescription, 1, 1);

        // Lets the description widen with the tab beyond its 340 preferred width.
        GridPane.setHgrow(txtDescription, Priority.ALWAYS);

        this.setContent(gridPane);
    }

    /**
     * Title labels are fixed at 80 wide and wrap, keeping the left column at a constant width.
     */
    private Label createTitleLabel(String text) {
        Label labelTitle = new Label(text);

        labelTitle.setMinWidth(80);
        labelTitle.setMaxWidth(80);
        labelTitle.setWrapText(true);
        labelTitle.setStyle("-fx-font-weight: bold");
        return labelTitle;
    }

    /**
     * Value labels wrap at 340, the same width given to the description area.
     */
    private Label createDataLabel(String text) {
        Label labelValue = new Label(text);

        labelValue.setWrapText(true);
        labelValue.setMaxWidth(340);
        return labelValue;
    }
}
