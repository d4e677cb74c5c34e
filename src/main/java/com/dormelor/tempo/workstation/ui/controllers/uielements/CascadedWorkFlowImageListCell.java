/*
 * Shows a cascaded workflow in a list row as a fixed icon followed by its name, with the nodes
 * built once per cell and the text refreshed by updateItem.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.CascadedWorkFlow;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class CascadedWorkFlowImageListCell extends ListCell<CascadedWorkFlow> {
    /**
     * Set by the constructor but not read by updateItem, which uses the item passed in.
     */
    private CascadedWorkFlow cascadedWorkFlow;
    private HBox hBox;
    private ImageView image;
    private Label label;

    public CascadedWorkFlowImageListCell(CascadedWorkFlow cascadedWorkFlow) {
        this.cascadedWorkFlow = cascadedWorkFlow;
    }

    @Override
    protected void updateItem(CascadedWorkFlow item, boolean empty) {
        super.updateItem(item, empty);
                
        // A null item clears the cell. Otherwise the icon, label and box are made once and reused,
        // and only the label text changes per item.
        if (item == null) {
            setText(null);
            setGraphic(null);
            return;
        }
        
        if (this.image == null) {
            this.image = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/32/cascaded-workflow.png");
        }
        
        if (this.label == null) {            
            this.label = new Label(item.getName());
        }
        
        this.label.setText(item.getName());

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
