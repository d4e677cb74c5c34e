/*
 * Renders a version as a list row with a version icon, the version text and its description, laid
 * out left to right in an HBox. The icon, labels and box are made for the first non-null item and
 * reused, so later rows only set the two label texts.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.Version;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class VersionImageListCell extends ListCell<Version> {

    private HBox hBox;
    private ImageView image;
    private Label label;
    private Label labelDesc;
    private Version object;

    public VersionImageListCell(Version object) {
        this.object = object;
    }

    @Override
    protected void updateItem(Version item, boolean empty) {
        super.updateItem(item, empty);

        if (item == null) {
            setText(null);
            setGraphic(null);
        } else {
            if (image == null) {
                image = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/32/version.png");
            }

            if (label == null) {
                label = new Label(item.getVersion());
            }
            label.setText(item.getVersion());

            if (labelDesc == null) {
                labelDesc = new Label();
            }
            // A null description shows as an empty label.
            labelDesc.setText(item.getDescription() != null ? item.getDescription() : "");

            // The children are added only when the box is created; later rows change the labels in
            // place.
            if (hBox == null) {
                hBox = new HBox();
                hBox.setAlignment(Pos.CENTER_LEFT);
                hBox.getChildren().addAll(image, label, labelDesc);
                hBox.setSpacing(10);
            }
            setText(null);
            setGraphic(hBox);

        }
    }
}
