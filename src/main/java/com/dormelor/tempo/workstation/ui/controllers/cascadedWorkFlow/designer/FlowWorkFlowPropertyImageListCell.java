/*
 * Renders one parameter of a workflow placed in a flow as a JavaFX list cell: a small label above
 * one editor picked by the wrapper's parameter type. The editor is a text box for workflow
 * parameters, combo boxes for environment, tool type and version, and a check box for the
 * triggered flag. updateItem rebuilds the pane's children on every call and creates the editor for
 * the current type when it is missing. It nulls the other editor fields, so a later switch of type
 * builds them again. Edits go back to the wrapper's flowWorkFlow through selection listeners, and
 * text edits commit on ENTER into a FlowWorkFlowProperty.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.designer;

import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowWorkFlowProperty;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.AutoFillTextBox;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;
import javafx.scene.text.Font;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * The tool list and the editable flag are fixed per cell instance by the constructor and are
 * reused for every item the cell later shows.
 */
public class FlowWorkFlowPropertyImageListCell extends ListCell<FlowWorkFlowPane.FlowWorkFlowParameterWrapper> {

    private AnchorPane gPane;
    private Label lblPropertyName;
    private AutoFillTextBox txtPropertyValue;
    private ComboBox<Environment> cmbEnvironment;
    private ComboBox<Version> cmbVersion;
    private ComboBox<String> cmbToolType;
    private CheckBox isTriggered;
    private Tooltip tooltip;
    /**
     * Decides whether the text box is editable and whether each combo box and the check box is
     * disabled; the constructor overwrites the default.
     */
    private boolean propertyEditable = true;
    /**
     * Source of the tool type choices. Each update copies it into a new observable list, so the
     * sort there does not reorder the caller's list.
     */
    private List<String> automationTools;

    public FlowWorkFlowPropertyImageListCell(List<String> automationTools, boolean editable) {
        this.automationTools = automationTools;
        this.propertyEditable = editable;
    }

    /**
     * The wrapper shown now. Every listener reads this field when its event fires, not the item it
     * was created with, so edits always land on whichever wrapper the cell currently displays.
     */
    private FlowWorkFlowPane.FlowWorkFlowParameterWrapper object;

    @Override
    protected void updateItem(FlowWorkFlowPane.FlowWorkFlowParameterWrapper item, boolean empty) {
        super.updateItem(item, empty);
        // Assigned before any select call below, so the selection listeners fired by those calls
        // write into the new item rather than the previous one.
        object = item;

        // Emptiness is judged by a null item alone; the empty flag is not consulted.
        if (object == null) {
            setText(null);
            setGraphic(null);
        } else {

            // The label and pane are built once per cell and reused across items.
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

            // Clearing first and adding the label back leaves exactly the label plus the one
            // editor added by the branch below.
            gPane.getChildren().clear();
            gPane.getChildren().add(lblPropertyName);

            if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.WORKFLOWPARAM) {
                lblPropertyName.setText(object.workFlowParam.getName());
                // The change listener and key handler are attached only when the box is created,
                // so reuse does not stack duplicate listeners.
                if (txtPropertyValue == null) {
                    txtPropertyValue = new AutoFillTextBox<>();
                    tooltip = new Tooltip();
                    tooltip.setText("Workflow Parameter");
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    txtPropertyValue.getTextField().setTooltip(tooltip);
                    txtPropertyValue.getTextField().setFont(Font.font(9));
                    txtPropertyValue.setLayoutX(0);
                    txtPropertyValue.setLayoutY(12);
                    txtPropertyValue.setPrefWidth(105);
                    txtPropertyValue.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                }
                // Shows the saved override when one exists, else the parameter's own value.
                // Because the change listener compares against the same source, this text renders
                // black.
                txtPropertyValue.getTextField().setText(object.flowWorkFlowProperty != null ? object.flowWorkFlowProperty.getNewValue() : object.workFlowParam.getValue());
                gPane.getChildren().add(txtPropertyValue);

                // Dropping the other editors means a later item of another type gets a fresh
                // control. The text box itself stays until another branch nulls it.
                cmbToolType = null;
                cmbVersion = null;
                cmbEnvironment = null;
                isTriggered = null;

                txtPropertyValue.getTextField().setEditable(this.propertyEditable);
            } else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.ENVIRONMENT) {
                lblPropertyName.setText("Environment");
                // Environments come from the project of the workflow and are copied into a list
                // sorted by name, ignoring case; for example dev, QA, Prod becomes dev, Prod, QA.
                Project project = object.flowWorkFlow.getWorkFlow().getProject();
                List<Environment> envList = new ArrayList<>();
                for (Environment environment : project.getEnvironments()) {
                    envList.add(environment);
                }

                ObservableList<Environment> environmentObservableList = FXCollections.observableArrayList(envList);
                environmentObservableList.sort(new Comparator<Environment>() {
                    @Override
                    public int compare(Environment o1, Environment o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
                if (cmbEnvironment == null) {
                    cmbEnvironment = new ComboBox<>();
                    // Dropdown cells show the name plus a 10 by 20 bar filled with the
                    // environment's colour code. An environment with id -1 gets the name only.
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
                                    setGraphic(null);
                                    if (item != null) {
                                        setText(item.getName());
                                        if (item.getEnvironmentId() != -1) {
                                            SVGPath svg = new SVGPath();
                                            svg.setContent("M 0 0 V 20 H 10 V 0 z");
                                            svg.setFill(Paint.valueOf(item.getColorCode()));
                                            setGraphic(svg);
                                            // Runs only for environments that get the colour bar.
                                            setLineSpacing(40);
                                        }
                                    } else
                                        setText(null);
                                }
                            };
                            return cell;
                        }
                    });

                    // The closed combo box shows the selected environment through
                    // IconTextCellClass, which draws the same colour bar.
                    cmbEnvironment.setButtonCell(new IconTextCellClass());
                    // Any selection change, including the one made by the select call below, is
                    // written to the flow workflow.
                    cmbEnvironment.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Environment>() {
                        @Override
                        public void changed(ObservableValue<? extends Environment> observable, Environment oldValue, Environment newValue) {
                            object.flowWorkFlow.setEnvironment(newValue);
                        }
                    });
                    cmbEnvironment.setLayoutX(0);
                    cmbEnvironment.setLayoutY(12);
                    cmbEnvironment.setPrefWidth(105);
                }
                cmbEnvironment.setItems(environmentObservableList);
                cmbEnvironment.getSelectionModel().select(object.flowWorkFlow.getEnvironment());
                gPane.getChildren().add(cmbEnvironment);

                txtPropertyValue = null;
                cmbVersion = null;
                cmbToolType = null;
                isTriggered = null;

                // Combo boxes and the check box are disabled when not editable, whereas the text
                // box only turns read-only.
                cmbEnvironment.setDisable(!this.propertyEditable);

            } else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.TOOLTYPE) {
                lblPropertyName.setText("ToolType");
                if (cmbToolType == null) {
                    cmbToolType = new ComboBox<>();
                    cmbToolType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            object.flowWorkFlow.setToolType(newValue);
                        }
                    });
                    cmbToolType.setLayoutX(0);
                    cmbToolType.setLayoutY(12);
                    cmbToolType.setPrefWidth(105);
                }
                // Tool names are sorted ignoring case, so "selenium" and "Appium" order as Appium,
                // selenium.
                ObservableList<String> automationToolList = FXCollections.observableArrayList(automationTools);
                automationToolList.sort(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });
                cmbToolType.setItems(automationToolList);
                cmbToolType.getSelectionModel().select(object.flowWorkFlow.getToolType());
                gPane.getChildren().add(cmbToolType);

                txtPropertyValue = null;
                cmbVersion = null;
                cmbEnvironment = null;
                isTriggered = null;

                cmbToolType.setDisable(!this.propertyEditable);

            } else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.VERSION) {
                lblPropertyName.setText("Version");

                // Versions belong to the workflow's component. They are sorted as strings ignoring
                // case, so "1.10" comes before "1.9" because '1' sorts before '9' at the third
                // character.
                Set<Version> versionSet = object.flowWorkFlow.getWorkFlow().getComponent().getVersions();
                ObservableList<Version> versionObservableList = FXCollections.observableArrayList(versionSet);
                versionObservableList.sort(new Comparator<Version>() {
                    @Override
                    public int compare(Version o1, Version o2) {
                        return o1.getVersion().compareToIgnoreCase(o2.getVersion());
                    }
                });

                if (cmbVersion == null) {
                    cmbVersion = new ComboBox<>();
                    cmbVersion.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Version>() {
                        @Override
                        public void changed(ObservableValue<? extends Version> observable, Version oldValue, Version newValue) {
                            object.flowWorkFlow.setVersion(newValue);
                        }
                    });
                    // The converter displays the version string. fromString looks for an exact
                    // match in the version set captured when this combo box was created, and
                    // Optional.get throws when none matches.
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
                gPane.getChildren().add(cmbVersion);

                txtPropertyValue = null;
                cmbEnvironment = null;
                cmbToolType = null;
                // Disabled, like the other combo boxes, when the cell is not editable.
                cmbVersion.setDisable(!this.propertyEditable);
                isTriggered = null;

            } else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.TRIGGER) {
                lblPropertyName.setText("Triggered");

                if (isTriggered == null) {
                    isTriggered = new CheckBox();
                    // The flag is stored as the strings "true" and "false", taken from the box's
                    // selected state.
                    isTriggered.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                        if (isTriggered.isSelected())
                            object.flowWorkFlow.setTriggered("true");
                        else
                            object.flowWorkFlow.setTriggered("false");
                    });
                    isTriggered.setLayoutX(0);
                    isTriggered.setLayoutY(12);
                    isTriggered.setPrefWidth(105);
                }
                // A null flag leaves the box in its current state, so a reused box keeps the
                // previous item's tick. Any string other than "true" unticks it.
                if (object.flowWorkFlow.getTriggered() != null) {
                    if (object.flowWorkFlow.getTriggered().equals("true"))
                        isTriggered.setSelected(true);
                    else
                        isTriggered.setSelected(false);
                }
                gPane.getChildren().add(isTriggered);

                txtPropertyValue = null;
                cmbEnvironment = null;
                cmbToolType = null;
                cmbVersion = null;

                isTriggered.setDisable(!this.propertyEditable);

            }

            // The cell shows only its graphic, the rebuilt pane.
            setText(null);
            setGraphic(gPane);
        }
    }

    /**
     * Button cell for the environment combo box. It mirrors the dropdown cells but explicitly
     * clears the graphic for id -1 and for empty cells, so a stale colour bar is not left behind.
     */
    private class IconTextCellClass extends ListCell<Environment> {

        @Override
        protected void updateItem(Environment item, boolean empty) {

            // A new bar shape is built on every update and is used only when the environment has a
            // real id.
            SVGPath svg = new SVGPath();
            svg.setContent("M 0 0 V 20 H 10 V 0 z");

            super.updateItem(item, empty);
            if (item != null) {
                setText(item.getName());
                if (item.getEnvironmentId() != -1) {
                    svg.setFill(Paint.valueOf(item.getColorCode()));
                    setGraphic(svg);
                } else
                    setGraphic(null);
            } else {
                setText(null);
                setGraphic(null);
            }
        }
    }

    /**
     * Marks unsaved edits. The text is compared with the saved value (the override if present,
     * else the parameter's value). A mismatch turns it red with an ENTER hint, and a match turns
     * it back to black. For example, with saved "5", typing "6" goes red and restoring "5" goes
     * black.
     */
    ChangeListener<String> txtPropertyValue_ChangeListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            if (newValue.equals(object.flowWorkFlowProperty == null ? object.workFlowParam.getValue() : object.flowWorkFlowProperty.getNewValue())) {
                txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                txtPropertyValue.getTextField().getTooltip().setText("Workflow Parameter");
            } else {
                txtPropertyValue.setStyle("-fx-text-inner-color: red;");
                txtPropertyValue.getTextField().getTooltip().setText("Hit ENTER to save");
            }
        }
    };
    /**
     * ENTER commits the typed text to the model; other keys are ignored.
     */
    EventHandler<KeyEvent> txtPropertyValue_OnKeyPressed = new EventHandler<KeyEvent>() {
        @Override
        public void handle(KeyEvent event) {
            if (event.getCode() == KeyCode.ENTER) {
                // An existing override is updated with the text as typed. Otherwise a new property
                // is built with trimmed text and appended to the flow workflow's properties, so "
                // abc " is stored as "abc" only on the first commit.
                if (object.flowWorkFlowProperty != null)
                    object.flowWorkFlowProperty.setNewValue(txtPropertyValue.getText());
                else {
                    object.flowWorkFlowProperty = new FlowWorkFlowProperty(object.flowWorkFlow, object.workFlowParam, txtPropertyValue.getText().trim());
                    object.flowWorkFlow.getFlowWorkFlowProperties().add(object.flowWorkFlowProperty);
                }
                // After a commit the box returns to black. Later comparisons use the newly saved
                // value, because the override now exists.
                txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                txtPropertyValue.getTextField().getTooltip().setText("Workflow Parameter");
            }
        }
    };

}
