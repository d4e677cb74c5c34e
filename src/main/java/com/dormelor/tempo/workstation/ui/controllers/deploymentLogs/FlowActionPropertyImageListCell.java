/*
 * Renders one action property per list row as a small name label above a value control chosen from
 * the property's type string, and lets list-typed properties write a selection back into the
 * model. updateItem is the only entry point. It records the shown wrapper in the object field and
 * builds the pane and label once. It then creates, refreshes or removes the text field, password
 * field or choice box so that only the control matching the current type stays in the pane. The
 * shown value comes from the wrapper's flow action property when it has one, otherwise from the
 * action property itself.
 */
package com.dormelor.tempo.workstation.ui.controllers.deploymentLogs;

import com.dormelor.tempo.engine.model.FlowActionProperty;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Font;

public class FlowActionPropertyImageListCell extends ListCell<FlowActionPane.FlowActionPropertyWrapper> {

    private TextField txtPropertyValue;
    private Label lblPropertyName;
    private ChoiceBox<String> choiceBox;
    private PasswordField txtPropertyValuePassword;
    private Tooltip tooltip;
    private AnchorPane gPane;

    /**
     * Item the cell currently shows. It is reassigned on every updateItem so the choice-box
     * listeners, which are created once, act on the current item and not the one shown when they
     * were added.
     */
    private FlowActionPane.FlowActionPropertyWrapper object;

    /**
     * The wrapper given here is kept only until the first updateItem call replaces it.
     */
    public FlowActionPropertyImageListCell(FlowActionPane.FlowActionPropertyWrapper object) {
        this.object = object;
    }

    @Override
    protected void updateItem(FlowActionPane.FlowActionPropertyWrapper wrapper, boolean empty) {
        // Assigned before anything else so that any listener fired later in this method already
        // targets the new item.
        object = wrapper;
        super.updateItem(wrapper, empty);

        // Only a null item clears the cell; the empty flag is not checked separately.
        if (wrapper == null) {
            setText(null);
            setGraphic(null);
            return;
        }
        if (this.lblPropertyName == null) {
            this.lblPropertyName = new Label(wrapper.actionProperty.getName());
            this.lblPropertyName.setFont(Font.font(9));
            this.lblPropertyName.setLayoutX(0);
            this.lblPropertyName.setLayoutY(0);
            this.lblPropertyName.setPrefWidth(105);
        } else {
            this.lblPropertyName.setText(wrapper.actionProperty.getName());
        }

        // The pane and its label are made once per cell and reused; value controls are added to
        // and removed from it below.
        if (this.gPane == null) {
            this.gPane = new AnchorPane();
            this.gPane.setPrefWidth(105);
            this.gPane.setPrefHeight(30);
            this.gPane.setStyle("-fx-background-color: transparent;");
            this.gPane.getChildren().add(this.lblPropertyName);

        }

        // The type may carry data after a colon, e.g. "LIST:a|b" gives typeParts {"LIST", "a|b"}.
        // FOLDER, FILE and LIST are matched on this prefix, while STRING, INT and PASSWORD must
        // match the whole type. All matches ignore case.
        String[] typeParts = wrapper.actionProperty.getType().split(":");

        if (wrapper.actionProperty.getType().toUpperCase().equals("STRING") || wrapper.actionProperty.getType().toUpperCase().equals("INT") || typeParts[0].toUpperCase().equals("FOLDER")
                || typeParts[0].toUpperCase().equals("FILE")) {
            if (this.txtPropertyValue == null) {

                this.txtPropertyValue = new TextField();

                this.tooltip = new Tooltip();
                this.tooltip.setText(wrapper.actionProperty.getDescription());
                this.tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                this.txtPropertyValue.setTooltip(tooltip);

                this.txtPropertyValue.setFont(Font.font(9));
                this.txtPropertyValue.setLayoutX(0);
                this.txtPropertyValue.setLayoutY(12);
                this.txtPropertyValue.setPrefWidth(105);
                this.txtPropertyValue.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");

                this.gPane.getChildren().add(this.txtPropertyValue);

            }

            // Shows the flow-level value when present, else the action's own value. The field is
            // read-only, so nothing is written back from it.
            this.txtPropertyValue.setText(wrapper.flowActionProperty == null ? wrapper.actionProperty.getValue() : wrapper.flowActionProperty.getNewValue());

            this.txtPropertyValue.getTooltip().setText(wrapper.actionProperty.getDescription());
            this.txtPropertyValue.setEditable(false);

            // Removing the other controls and nulling their fields means a later item of another
            // type gets a freshly built control added back to the pane.
            this.gPane.getChildren().removeAll(this.choiceBox, this.txtPropertyValuePassword);
            this.choiceBox = null;
            this.txtPropertyValuePassword = null;

        } else if (wrapper.actionProperty.getType().toUpperCase().equals("PASSWORD")) {
            if (this.txtPropertyValuePassword == null) {

                this.txtPropertyValuePassword = new PasswordField();

                this.tooltip = new Tooltip();
                this.tooltip.setText(wrapper.actionProperty.getDescription());
                this.tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                this.txtPropertyValuePassword.setTooltip(tooltip);

                this.txtPropertyValuePassword.setFont(Font.font(9));
                this.txtPropertyValuePassword.setLayoutX(0);
                this.txtPropertyValuePassword.setLayoutY(12);
                this.txtPropertyValuePassword.setPrefWidth(105);
                this.txtPropertyValuePassword.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");

                this.gPane.getChildren().add(this.txtPropertyValuePassword);
            }

            // Same value rule as the text field, masked by the password field.
            this.txtPropertyValuePassword.setText(wrapper.flowActionProperty == null ? wrapper.actionProperty.getValue() : wrapper.flowActionProperty.getNewValue());

            this.txtPropertyValuePassword.getTooltip().setText(wrapper.actionProperty.getDescription());
            this.txtPropertyValuePassword.setEditable(false);

            this.gPane.getChildren().removeAll(this.choiceBox, this.txtPropertyValue);
            this.choiceBox = null;
            this.txtPropertyValue = null;
        } else if (!typeParts[0].toUpperCase().equals("LIST")) {
            // A type that is none of the known kinds leaves only the name label. LIST is excluded
            // here because the block below handles it.
            this.gPane.getChildren().removeAll(this.txtPropertyValue, this.txtPropertyValuePassword, this.choiceBox);
            this.txtPropertyValue = null;
            this.txtPropertyValuePassword = null;
            this.choiceBox = null;
        }

        if (typeParts[0].toUpperCase().equals("LIST")) {

            // Everything after the colon, split on "|", becomes the choices, e.g. "LIST:dev|prod"
            // gives dev and prod, so a LIST type is expected to contain a colon.
            String[] listValues = typeParts[1].split("\\|");

            if (this.choiceBox == null) {

                this.choiceBox = new ChoiceBox<String>();
                // Both listeners write to the item the cell currently shows. The action's own
                // value is changed only while the item has no flow action property.
                this.choiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        if (object.flowActionProperty == null) {
                            object.actionProperty.setValue(newValue);
                        }
                    }
                });

                this.tooltip = new Tooltip();
                this.tooltip.setText(wrapper.actionProperty.getDescription());
                this.tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                this.choiceBox.setTooltip(tooltip);

                this.choiceBox.setLayoutX(0);
                this.choiceBox.setLayoutY(12);
                this.choiceBox.setPrefWidth(105);
                this.gPane.getChildren().add(this.choiceBox);

                this.choiceBox.getItems().addAll(listValues);
                // On a value change the new value goes into the existing flow action property. If
                // there is none, a new FlowActionProperty is created, appended to the flow
                // action's property list and kept on the wrapper, so later changes update that
                // one.
                this.choiceBox.valueProperty().addListener(new ChangeListener<String>() {

                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        if (object.flowActionProperty != null) {
                            object.flowActionProperty.setNewValue(newValue);
                        } else {
                            object.flowActionProperty = new FlowActionProperty(object.actionProperty, newValue, object.flowAction);
                            object.flowAction.getFlowActionProperties().add(object.flowActionProperty);
                        }
                    }
                });
            }

            String value = wrapper.flowActionProperty == null ? wrapper.actionProperty.getValue() : wrapper.flowActionProperty.getNewValue();
            // Choices are reset on each update because the same choice box is reused for items
            // with different lists. setValue then fires the value listener whenever the stored
            // value differs from the one shown before, so merely displaying an item can create a
            // flow action property.
            this.choiceBox.getItems().setAll(listValues);
            this.choiceBox.setValue(value);
            // The tooltip was built with the first item's description, so its text is refreshed
            // for each item.
            this.choiceBox.getTooltip().setText(wrapper.actionProperty.getDescription());

            this.gPane.getChildren().removeAll(this.txtPropertyValue, this.txtPropertyValuePassword);
            this.txtPropertyValue = null;
            this.txtPropertyValuePassword = null;
        }

        // The pane is set as the graphic on every non-null update, whichever controls remain in
        // it.
        setText(null);
        setGraphic(this.gPane);
    }
}
