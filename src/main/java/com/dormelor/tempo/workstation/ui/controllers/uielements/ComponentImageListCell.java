/*
 * Renders a component in a list row as a fixed component icon next to the component's name,
 * reusing the same nodes for every item the cell shows.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.Component;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

/**
 * Custom ListCell for a component displayed with an icon and its name.
 * 
 */
public class ComponentImageListCell extends ListCell<Component> {

    private HBox hBox;
    private ImageView image;
    private Label label;

    /**
     * Set by the constructor but not read by updateItem, which uses the component passed in.
     */
    private Component object;

    public ComponentImageListCell(Component object) {
        this.object = object;
    }

    @Override
    protected void updateItem(Component component, boolean empty) {
        super.updateItem(component, empty);

        // A null item clears the cell. Otherwise the icon, label and box are made once, and only
        // the label text changes per item.
        if (component == null) {
            setText(null);
            setGraphic(null);
            return;
        }

        if (this.image == null) {
            this.image = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/32/component.png");
        }
        
        if (this.label == null) {            
            this.label = new Label(component.getName());
        }
        
        this.label.setText(component.getName());

        // The box is built after the image and label exist, so both are non-null when added.
        if (this.hBox == null) {
            this.hBox = new HBox();
            this.hBox.setAlignment(Pos.CENTER_LEFT);
            this.hBox.getChildren().addAll(this.image, this.label);
            this.hBox.setSpacing(10);
        }
        
       setText(null);
       setGraphic(hBox);
    }
}
