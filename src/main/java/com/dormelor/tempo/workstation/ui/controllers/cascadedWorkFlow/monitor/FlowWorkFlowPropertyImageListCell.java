/*
 * Renders one flow workflow parameter in a list as a small read-only panel: a name label on top
 * and, below it, a value control picked by the wrapper's parameter type (text box, environment
 * combo, tool type combo or version combo). Cells are reused, so updateItem keeps the pane and
 * label and rebuilds the pane's children on every call. Only the control for the current type is
 * kept; the others are set to null, so a later item of another type creates its control again.
 * Every value control is made non-interactive, either by making the text not editable or by making
 * the combo mouse-transparent.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.monitor;

import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.AutoFillTextBox;

import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;
import javafx.scene.text.Font;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * The item type is a wrapper defined in FlowWorkFlowPane that carries the parameter type and the
 * data each branch reads.
 */
public class FlowWorkFlowPropertyImageListCell extends ListCell<FlowWorkFlowPane.FlowWorkFlowParameterWrapper> {
    private AnchorPane gPane;
    private Label lblPropertyName;
    private AutoFillTextBox<String> txtPropertyValue;
    private ComboBox<Environment> cmbEnvironment;
    private ComboBox<Version> cmbVersion;
    private ComboBox<String> cmbToolType;
    private Tooltip tooltip;
    /**
     * Tool names offered by the tool type combo; a fresh observable copy is made on each update,
     * so this list is only read.
     */
    private List<String> automationToolList;

    /**
     * Item from the last updateItem call; null when the cell shows nothing.
     */
    private FlowWorkFlowPane.FlowWorkFlowParameterWrapper object;

    public FlowWorkFlowPropertyImageListCell(List<String> automationTools) {
        this.automationToolList = automationTools;
    }

    @Override
    protected void updateItem(FlowWorkFlowPane.FlowWorkFlowParameterWrapper item, boolean empty) {
        // The superclass call must come first so the cell's item and empty state are set before
        // the graphic is built.
        super.updateItem(item, empty);

        object = item;
        // Only a null item clears the cell; the text and graphic are both removed so a reused cell
        // shows no stale panel.
        if (object == null) {
            setText(null);
            setGraphic(null);
            return;
        }

        // The label is created once per cell and reused; each branch below sets its text.
        if (lblPropertyName == null) {
            lblPropertyName = new Label();
            lblPropertyName.setFont(Font.font(9));
            lblPropertyName.setLayoutX(0);
            lblPropertyName.setLayoutY(0);
            lblPropertyName.setPrefWidth(105);
        }

        if (gPane == null) {
            gPane = new AnchorPane();
            gPane.setPrefWidth(105);
            gPane.setPrefHeight(30);
            gPane.setStyle("-fx-background-color: transparent;");
        }
        // Clearing before adding keeps exactly the label plus one value control, even when the
        // cell previously showed another item.
        gPane.getChildren().clear();
        gPane.getChildren().add(lblPropertyName);

        // Every value control sits at y 12, under the label at y 0, and is 105 wide inside the 105
        // by 30 pane.
        if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.WORKFLOWPARAM) {
            lblPropertyName.setText(object.workFlowParam.getName());
            if (txtPropertyValue == null) {
                txtPropertyValue = new AutoFillTextBox<>();
                tooltip = new Tooltip();
                tooltip.setText("Workflow Parameter");
                tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                txtPropertyValue.setTooltip(tooltip);
                txtPropertyValue.getTextField().setFont(Font.font(9));
                txtPropertyValue.setLayoutX(0);
                txtPropertyValue.setLayoutY(12);
                txtPropertyValue.setPrefWidth(105);
                txtPropertyValue.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
            }

            // Shows the property's new value when a flowWorkFlowProperty is attached, otherwise
            // the workflow parameter's own value.
            txtPropertyValue.getTextField().setText(object.flowWorkFlowProperty != null ? object.flowWorkFlowProperty.getNewValue() : object.workFlowParam.getValue());
            txtPropertyValue.getTextField().setEditable(false);
            gPane.getChildren().add(txtPropertyValue);
            // Dropping the other controls means a later environment, tool type or version item
            // builds its combo from scratch.
            cmbToolType = null;
            cmbVersion = null;
            cmbEnvironment = null;
        } else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.ENVIRONMENT) {
            lblPropertyName.setText("Environment");
            Project project = object.flowWorkFlow.getWorkFlow().getProject();

            // The project's environments are copied into a new observable list on every update.
            ObservableList<Environment> environmentObservableList = FXCollections.observableArrayList(project.getEnvironments());

            if (cmbEnvironment == null) {
                cmbEnvironment = new ComboBox<>();
                cmbEnvironment.setCellFactory(new Callback<ListView<Environment>, ListCell<Environment>>() {

                    @Override
                    public ListCell<Environment> call(ListView<Environment> param) {
                        final ListCell<Environment> cell = new ListCell<Environment>() {
                            {
                                super.setWrapText(true);
                            }

                            @Override
                            public void updateItem(Environment item, boolean empty) {
                                super.updateItem(item, empty);
                                if (item != null) {
                                    setText(item.getName());
                                    // An environment with id -1 shows only its name; any other id
                                    // also gets the colour bar.
                                    if (item.getEnvironmentId() != -1) {
                                        SVGPath svg = new SVGPath();
                                        // Draws a 10 by 20 rectangle, filled by parsing the
                                        // environment's colour code with Paint.valueOf.
                                        svg.setContent("M 0 0 V 20 H 10 V 0 z");
                                        svg.setFill(Paint.valueOf(item.getColorCode()));
                                        setGraphic(svg);
                                        setLineSpacing(40);
                                    } else {
                                        setGraphic(null);
                                    }
                                } else {
                                    setText(null);
                                    setGraphic(null);
                                }
                            }
                        };
                        return cell;
                    }
                });

                // The button cell shows the selected environment with the same colour-bar rule,
                // but without wrapping or extra line spacing.
                cmbEnvironment.setButtonCell(new IconTextCellClass());
                cmbEnvironment.setLayoutX(0);
                cmbEnvironment.setLayoutY(12);
                cmbEnvironment.setPrefWidth(105);
            }

            cmbEnvironment.setItems(environmentObservableList);
            cmbEnvironment.getSelectionModel().select(object.flowWorkFlow.getEnvironment());
            // Mouse transparency lets the combo show the selection while clicks cannot open it or
            // change it.
            cmbEnvironment.setMouseTransparent(true);
             gPane.getChildren().add(cmbEnvironment);

            txtPropertyValue = null;
            cmbVersion = null;
            cmbToolType = null;

        } else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.TOOLTYPE) {
            lblPropertyName.setText("ToolType");
            if (cmbToolType == null) {
                cmbToolType = new ComboBox<>();
                cmbToolType.setLayoutX(0);
                cmbToolType.setLayoutY(12);
                cmbToolType.setPrefWidth(105);
            }

            cmbToolType.setItems(FXCollections.observableArrayList(automationToolList));
            // Selects the flow workflow's tool type among the copied tool names.
            cmbToolType.getSelectionModel().select(object.flowWorkFlow.getToolType());
            cmbToolType.setMouseTransparent(true);
             gPane.getChildren().add(cmbToolType);

            txtPropertyValue = null;
            cmbVersion = null;
            cmbEnvironment = null;

        } else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.VERSION) {
            lblPropertyName.setText("Version");

            // Versions come from the workflow's component and are copied into an observable list
            // for the combo.
            Set<Version> versionSet = object.flowWorkFlow.getWorkFlow().getComponent().getVersions();
            ObservableList<Version> versionObservableList = FXCollections.observableArrayList(versionSet);

            if (cmbVersion == null) {
                cmbVersion = new ComboBox<>();
                // toString shows each version's version string; fromString looks up a version with
                // an equal string in versionSet, the set captured when this combo was built.
                cmbVersion.setConverter(new StringConverter<Version>() {
                    @Override
                    public String toString(Version object) {
                        return object == null ? null : object.getVersion();
                    }

                    @Override
                    public Version fromString(String string) {
                        return versionSet.stream().filter(p -> p.getVersion().equals(string)).findAny().get();
                    }
                });
                cmbVersion.setLayoutX(0);
                cmbVersion.setLayoutY(12);
                cmbVersion.setPrefWidth(105);
            }

            cmbVersion.setItems(versionObservableList);
            cmbVersion.getSelectionModel().select(object.flowWorkFlow.getVersion());
            cmbVersion.setMouseTransparent(true);
            gPane.getChildren().add(cmbVersion);

            txtPropertyValue = null;
            cmbEnvironment = null;
            cmbToolType = null;
        }
        // Text stays null because the pane carries both the label and the value.
        setText(null);
        setGraphic(gPane);
    }

    /**
     * Button cell for the environment combo, drawing the selected environment like the dropdown
     * cells.
     */
    private class IconTextCellClass extends ListCell<Environment> {
        @Override
        protected void updateItem(Environment item, boolean empty) {
            // The rectangle is built on every call and is only attached when an environment with
            // an id other than -1 is shown.
            SVGPath svg = new SVGPath();
            svg.setContent("M 0 0 V 20 H 10 V 0 z");

            super.updateItem(item, empty);
            if (item != null) {
                setText(item.getName());
                if (item.getEnvironmentId() != -1) {
                    svg.setFill(Paint.valueOf(item.getColorCode()));
                    setGraphic(svg);
                } else {
                    setGraphic(null);
                }
            } else {
                setText(null);
                setGraphic(null);
            }
        }

    }
}
