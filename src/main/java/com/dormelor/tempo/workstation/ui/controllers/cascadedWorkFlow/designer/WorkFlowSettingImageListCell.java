/*
 * Renders a workflow setting as a drop-down when its property type string starts with SELECT, in
 * any case. The options are the part after the first colon, split on "|", so "select:Low|High"
 * gives Low and High. The choice box, its tooltip, a grid holding it and a selection listener are
 * made once per cell and reused. The listener writes each non-null pick into the setting of
 * whichever wrapper the cell currently shows.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.designer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class WorkFlowSettingImageListCell extends ListCell<FlowWorkFlowPane.FlowWorkFlowSettingWrapper> {

    private ChoiceBox<String> choiceBox;
    private Tooltip tooltip;
    private GridPane gridPane;

    FlowWorkFlowPane.FlowWorkFlowSettingWrapper flowWorkFlowSettingWrapper;

    /**
     * The wrapper given here is replaced by the item on each updateItem call.
     */
    public WorkFlowSettingImageListCell(FlowWorkFlowPane.FlowWorkFlowSettingWrapper flowWorkFlowSettingWrapper) {
        this.flowWorkFlowSettingWrapper = flowWorkFlowSettingWrapper;
    }

    @Override
    protected void updateItem(FlowWorkFlowPane.FlowWorkFlowSettingWrapper item, boolean empty) {
        super.updateItem(item, empty);

        flowWorkFlowSettingWrapper = item;

        if (item == null) {

            setText(null);
            setGraphic(null);

            return;
        }

        // Split drops trailing empty parts, so "SELECT:" yields one part and leaves no options,
        // while for "SELECT:a:b" only "a" is used.
        String[] myArr = item.property.getPropertyType().split(":");

        if (myArr[0].toUpperCase().equals("SELECT")) {

            // The listener and grid are set up only when the choice box is created.
            if (choiceBox == null){
                choiceBox = new ChoiceBox<>();

                choiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        // Replacing the options for a reused cell clears the selection; that is not written.
                        if (newValue != null) {
                            flowWorkFlowSettingWrapper.property.setPropertyValue(newValue);
                        }
                    }
                });

                tooltip = new Tooltip();
                tooltip.setText(item.property.getPropertyDescription());
                tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

                choiceBox.setTooltip(tooltip);

                choiceBox.setLayoutX(0);
                choiceBox.setLayoutY(12);
                choiceBox.setPrefWidth(105);
                if (gridPane == null) {
                    gridPane = new GridPane();
                }
                gridPane.getChildren().add(choiceBox);
            }

            if(myArr.length > 1){
                // The bar is escaped because split takes a regular expression, where a bare |
                // would split between every character.
                String[] rightHalf = myArr[1].split("\\|");
                choiceBox.getItems().setAll(rightHalf);
            } else {
                choiceBox.getItems().clear();
            }

            // Refreshed on every update because the tooltip was first filled from whichever item
            // created the choice box.
            choiceBox.getTooltip().setText(item.property.getPropertyDescription());

        }

        setText(null);
        // For a type other than SELECT the cell shows nothing.
        setGraphic(myArr[0].toUpperCase().equals("SELECT") ? gridPane : null);

    }

}
