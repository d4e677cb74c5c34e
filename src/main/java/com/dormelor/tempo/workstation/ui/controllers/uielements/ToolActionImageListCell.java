/*
 * Draws a tool action as a tile: a background image stretched to 150 by 24 px, a flow icon and the
 * action name, placed at absolute positions in an AnchorPane. The pane and its children are
 * created once per cell, and later rows change only the label text.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.Action;

import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class ToolActionImageListCell extends ListCell<Action> {

    private AnchorPane pane;
    private ImageView background;
    private ImageView icon;
    private Label lblActionName;
    private Action object;

    public ToolActionImageListCell(Action object) {
        this.object = object;
    }

    @Override
    protected void updateItem(Action item, boolean empty) {
        super.updateItem(item, empty);

        if (item == null) {
            setText(null);
            setGraphic(null);
        } else {

            if (pane == null) {
                pane = new AnchorPane();
            }

            if (background == null) {
                final String bgIamgePath = "com/dormelor/tempo/workstation/ui/views/images/action/24/full.png";
                background = new ImageView(bgIamgePath);
                background.setLayoutX(0);
                background.setLayoutY(0);
                // The image is scaled to exactly 24 px high and 150 px wide, the size of the tile.
                background.setFitHeight(24);
                background.setFitWidth(150);
                // Added first, so the icon and label added after it are drawn on top of it.
                pane.getChildren().addAll(background);
            }

            if (icon == null) {
                final String iconSourcePath = "com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png";
                icon = new ImageView(iconSourcePath);
                icon.setLayoutX(15);
                icon.setLayoutY(4);

                pane.getChildren().addAll(icon);
            }

            if (lblActionName == null) {
                lblActionName = new Label(item.getName());
                // Starts at x 35, to the right of the icon at x 15. The preferred width of 100
                // keeps the text inside the 150 px background.
                lblActionName.setLayoutX(35);
                lblActionName.setLayoutY(4);
                // Near-black text at full opacity in a 10-point font.
                lblActionName.setTextFill(new Color(0.01, 0.01, 0.01, 1));
                lblActionName.setPrefWidth(100);
                lblActionName.setFont(Font.font(10));
                pane.getChildren().addAll(lblActionName);
            } else {
                lblActionName.setText(item.getName());
            }

            setText(null);
            setGraphic(pane);

        }
    }
}
