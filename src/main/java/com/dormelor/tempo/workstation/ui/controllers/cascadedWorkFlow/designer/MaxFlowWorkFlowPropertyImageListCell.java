/*
 * Renders one row of a workflow step's property list. Each row is a fixed-width name label plus
 * one editor chosen by the row's parameter type: a text box for a workflow parameter, combo boxes
 * for environment, tool type and version, or a check box for the trigger flag. Each call to
 * updateItem rebuilds the row, creating the needed control once per cell and dropping the other
 * control fields. Listeners attached at creation write user changes straight into the shown row's
 * flow object. They read the shared object field rather than a captured item, so they act on
 * whichever row the cell shows at that moment.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.designer;

import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowWorkFlowProperty;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.AutoFillTextBox;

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
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * FlowWorkFlow Property Editor
 */
public class MaxFlowWorkFlowPropertyImageListCell extends ListCell<FlowWorkFlowPane.FlowWorkFlowParameterWrapper> {

    /**
     * After updateItem handles one of the five parameter types, at most one of these five controls
     * is non-null. Each branch keeps its own control and nulls the rest, so a later row of another
     * type builds a fresh control.
     */
    private AutoFillTextBox txtPropertyValue;
    private ComboBox<Environment> cmbEnvironment;
    private ComboBox<String> cmbToolType;
    private ComboBox<Version> cmbVersion;
    private CheckBox isTriggered;
    /**
     * Tool names offered in the tool-type combo; each update copies them into a new list and sorts
     * it, so the caller's order does not matter.
     */
    private List<String> automationTools;
    /**
     * When false, the text box is read-only and the environment, tool-type and version combos are
     * disabled.
     */
    private boolean propertyEditable;

    private Label lblParameterName;
    /**
     * Shared by whichever control is being built; each branch replaces it with a new tooltip when
     * it creates its control.
     */
    private Tooltip tooltip;
    private GridPane gPane;

    /**
     * Row currently shown; the combo, check box, text and key listeners all read this field, so
     * they write to the current row rather than the row present when they were attached.
     */
    private FlowWorkFlowPane.FlowWorkFlowParameterWrapper object;

    public MaxFlowWorkFlowPropertyImageListCell(List<String> automationTools, boolean propertyEditable) {
        this.automationTools = automationTools;
        this.propertyEditable = propertyEditable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateItem(FlowWorkFlowPane.FlowWorkFlowParameterWrapper item, boolean empty) {
        // Calling super first keeps the cell's item and empty state consistent, as ListCell
        // requires of overrides.
        super.updateItem(item, empty);

        object = item;

        // A null item clears the cell; the controls already built are kept for the next non-null
        // item.
        if (object == null) {

            setText(null);
            setGraphic(null);

            return;
        }

        if (lblParameterName == null) {
            lblParameterName = new Label();
        }

        if (gPane == null) {
            gPane = new GridPane();

            // Column 0 is a fixed 150-pixel label column, columns 1 and 2 grow and are spanned by
            // the editor, and column 3 never grows and gets no child here.
            ColumnConstraints col1 = new ColumnConstraints();
            col1.setMinWidth(150);
            col1.setPrefWidth(150);
            col1.setMaxWidth(150);
            col1.setHgrow(Priority.NEVER);

            ColumnConstraints col2 = new ColumnConstraints();
            col2.setHgrow(Priority.ALWAYS);

            ColumnConstraints col3 = new ColumnConstraints();
            col3.setHgrow(Priority.ALWAYS);

            ColumnConstraints col4 = new ColumnConstraints();
            col4.setHgrow(Priority.NEVER);

            gPane.getColumnConstraints().addAll(col1, col2, col3, col4);
            gPane.setHgap(5);
            gPane.setHgap(5);
        }

        // Cleared and refilled on each update so the grid holds only the label and the control for
        // the current type.
        gPane.getChildren().clear();

        gPane.add(lblParameterName, 0, 0);

        if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.WORKFLOWPARAM) {

            lblParameterName.setText(object.workFlowParam.getName());

            // The text box, its tooltip and both handlers are made once; reuse only refreshes the
            // text and state below.
            if (txtPropertyValue == null) {
                txtPropertyValue = new AutoFillTextBox();
                tooltip = new Tooltip();
                tooltip.setText("Workflow Parameter");
                tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                txtPropertyValue.getTextField().setTooltip(tooltip);

                txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
            }

            // Shows the saved override if one exists, else the parameter's own value. If the text
            // changes, the change listener compares it with that same value and paints it black.
            txtPropertyValue.getTextField().setText(object.flowWorkFlowProperty != null ? object.flowWorkFlowProperty.getNewValue() : object.workFlowParam.getValue());
            // Restores the tooltip, which the change listener switches to the ENTER hint while an
            // edit is pending.
            txtPropertyValue.getTextField().getTooltip().setText("Workflow Parameter");
            txtPropertyValue.getTextField().setEditable(propertyEditable);

            gPane.add(txtPropertyValue, 1, 0, 2, 1);

            cmbToolType = null;
            cmbVersion = null;
            cmbEnvironment = null;
            isTriggered = null;

        } else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.ENVIRONMENT) {

            //list of environments of the project
            lblParameterName.setText("Environment");

            // Options are the project's environments, copied and sorted case-insensitively by name
            // on every update.
            Project project = (object.flowWorkFlow.getWorkFlow().getProject());
            ObservableList<Environment> environmentObservableList = FXCollections.observableArrayList(project.getEnvironments());
            environmentObservableList.sort(new Comparator<Environment>() {
                @Override
                public int compare(Environment o1, Environment o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });

            if (cmbEnvironment == null) {
                cmbEnvironment = new ComboBox<>();
                // Drop-down cells wrap text and show the name beside a 10-wide, 20-tall rectangle
                // filled from the environment's colour code. An environment whose id is -1 gets
                // the name alone.
                cmbEnvironment.setCellFactory(new Callback<ListView<Environment>, ListCell<Environment>>() {

                    @Override
                    public ListCell<Environment> call(ListView<Environment> param) {

                        final ListCell<Environment> cell = new ListCell<Environment>() {
                            {
                                super.setWrapText(true);
                            }

                            @Override
                            public void updateItem(Environment item,
                                                   boolean empty) {
                                super.updateItem(item, empty);
                                if (item != null) {
                                    setText(item.getName());
                                    if (item.getEnvironmentId() != -1) {
                                        SVGPath svg = new SVGPath();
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
                // The button cell draws the selected environment the same way, so the closed combo
                // matches its list entries.
                cmbEnvironment.setButtonCell(new IconTextCellClass());
                // Any selection change, including one made by select below, is written to the
                // current row's flow.
                cmbEnvironment.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Environment>() {
                    @Override
                    public void changed(ObservableValue<? extends Environment> observable, Environment oldValue, Environment newValue) {
                        object.flowWorkFlow.setEnvironment(newValue);
                    }
                });

                tooltip = new Tooltip();
                tooltip.setText("Execute Environment");
                tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                cmbEnvironment.setTooltip(tooltip);

                cmbEnvironment.setMaxWidth(Double.MAX_VALUE);
            }

            // Read before the items are replaced, so the stored environment is still at hand even
            // if the item change alters the selection and the listener writes that back.
            Environment environment = object.flowWorkFlow.getEnvironment();
            cmbEnvironment.setItems(environmentObservableList);
            cmbEnvironment.getSelectionModel().select(environment);
            cmbEnvironment.setDisable(!propertyEditable);

            gPane.add(cmbEnvironment, 1, 0, 2, 1);

            txtPropertyValue = null;
            cmbVersion = null;
            cmbToolType = null;
            isTriggered = null;

        } else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.TOOLTYPE) {

            lblParameterName.setText("ToolType");

            // Built once per cell; its listener writes the chosen tool name into the current row's
            // flow.
            if (cmbToolType == null) {
                cmbToolType = new ComboBox<String>();
                cmbToolType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        object.flowWorkFlow.setToolType(newValue);
                    }
                });

                tooltip = new Tooltip();
                tooltip.setText("Tool to do the execution");
                tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                cmbToolType.setTooltip(tooltip);

                cmbToolType.setMaxWidth(Double.MAX_VALUE);
            }

            // Copied and sorted case-insensitively, so "ant" and "Maven" list as ant, Maven.
            ObservableList<String> automationToolList = FXCollections.observableArrayList(automationTools);
            automationToolList.sort(new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });

            cmbToolType.setItems(automationToolList);

            cmbToolType.getSelectionModel().select(object.flowWorkFlow.getToolType());
            cmbToolType.setDisable(!propertyEditable);

            gPane.add(cmbToolType, 1, 0, 2, 1);

            txtPropertyValue = null;
            cmbVersion = null;
            cmbEnvironment = null;
            isTriggered = null;

        } else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.VERSION) {

            // list of version for component of workflow
            lblParameterName.setText("Version");

            // Options are the versions of the workflow's component. They are sorted by comparing
            // version text character by character, ignoring case, so "1.10" comes before "1.9"
            // because '1' sorts before '9'.
            final Set<Version> versionSet = object.flowWorkFlow.getWorkFlow().getComponent().getVersions();
            ObservableList<Version> versionObservableList = FXCollections.observableArrayList(versionSet);
            versionObservableList.sort(new Comparator<Version>() {
                @Override
                public int compare(Version o1, Version o2) {
                    return o1.getVersion().compareToIgnoreCase(o2.getVersion());
                }
            });

            if (cmbVersion == null) {
                cmbVersion = new ComboBox<Version>();
                cmbVersion.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Version>() {
                    @Override
                    public void changed(ObservableValue<? extends Version> observable, Version oldValue, Version newValue) {
                        object.flowWorkFlow.setVersion(newValue);
                    }
                });
                // Displays each version by its version text, and maps text back by exact match
                // within the version set captured when this combo was created.
                cmbVersion.setConverter(new StringConverter<Version>() {

                    @Override
                    public String toString(Version object) {
                        return object == null ? null : object.getVersion();
                    }

                    @Override
                    public Version fromString(final String string) {

                        return versionSet.stream().filter(p -> p.getVersion().equals(string)).findAny().get();
                    }
                });

                tooltip = new Tooltip();
                tooltip.setText("Version of the component");
                tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                cmbVersion.setTooltip(tooltip);

                cmbVersion.setMaxWidth(Double.MAX_VALUE);
            }

            // Read before the items are replaced, for the same reason as the environment value
            // above.
            Version version = object.flowWorkFlow.getVersion();
            cmbVersion.setItems(versionObservableList); // foreach component list of version
            cmbVersion.getSelectionModel().select(version);
            cmbVersion.setDisable(!propertyEditable);

            gPane.add(cmbVersion, 1, 0, 2, 1);

            txtPropertyValue = null;
            cmbEnvironment = null;
            cmbToolType = null;
            isTriggered = null;

        } else if (object.parameterType == FlowWorkFlowPane.PARAMTYPE.TRIGGER) {

            // check box for enable triggers
            lblParameterName.setText("Triggered");

            if(isTriggered == null) {
                isTriggered = new CheckBox();
                // Writes the flag as the string "true" or "false" whenever the box changes,
                // including changes made by setSelected below.
                isTriggered.selectedProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {

                    if(isTriggered.isSelected()){
                        object.flowWorkFlow.setTriggered("true");
                    }else {
                        object.flowWorkFlow.setTriggered("false");
                    }
                });
            }

            // A null value unchecks the checkbox and the flag stays null. Any value other than
            // exactly "true", such as "TRUE", unchecks it.
            if(object.flowWorkFlow.getTriggered() != null){
                if(object.flowWorkFlow.getTriggered().equals("true")){
                    isTriggered.setSelected(true);
                }else {
                    isTriggered.setSelected(false);
                }
            } else {
                isTriggered.setSelected(false);
                // If the previous row left the box checked, unchecking it fired the listener,
                // which wrote "false"; this puts the null back.
                object.flowWorkFlow.setTriggered(null);
            }

            gPane.add(isTriggered, 1, 0, 2, 1);
            isTriggered.setMaxWidth(Double.MAX_VALUE);

            txtPropertyValue = null;
            cmbEnvironment = null;
            cmbToolType = null;
            cmbVersion = null;
        }

        // The text slot stays empty because the whole row is drawn by the grid as the graphic.
        setText(null);
        setGraphic(gPane);

    }

    /**
     * Button cell for the environment combo: the name plus colour rectangle, without the drop-down
     * cells' wrapping and line spacing.
     */
    private class IconTextCellClass extends ListCell<Environment> {

        @Override
        protected void updateItem(Environment item, boolean empty) {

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

    /**
     * Paints the text red when it differs from the saved value and black when equal. The saved
     * value is the override's new value, else the parameter's value. For example, with "10" saved,
     * typing "105" turns red and sets the ENTER hint, and deleting back to "10" turns black again.
     */
    ChangeListener<String> txtPropertyValue_ChangeListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

            if (newValue.equals(object.flowWorkFlowProperty == null ? object.workFlowParam.getValue() : object.flowWorkFlowProperty.getNewValue())) {
                txtPropertyValue.setStyle("-fx-text-inner-color: black;");
            } else {
                txtPropertyValue.setStyle("-fx-text-inner-color: red;");
                txtPropertyValue.getTextField().getTooltip().setText("Hit ENTER to save");

            }

        }
    };

    /**
     * Only ENTER commits. An existing override takes the text as returned. Otherwise a new
     * property is built from the flow, the parameter and the trimmed text, stored on the row and
     * added to the flow's property list, so later change checks compare against it.
     */
    EventHandler<KeyEvent> txtPropertyValue_OnKeyPressed = new EventHandler<KeyEvent>() {
        @Override
        public void handle(KeyEvent event) {

            if (event.getCode() == KeyCode.ENTER) {

                if (object.flowWorkFlowProperty != null) {
                    object.flowWorkFlowProperty.setNewValue(txtPropertyValue.getText());
                } else {
                    object.flowWorkFlowProperty = new FlowWorkFlowProperty(object.flowWorkFlow, object.workFlowParam, txtPropertyValue.getText().trim());
                    object.flowWorkFlow.getFlowWorkFlowProperties().add(object.flowWorkFlowProperty);
                }

                txtPropertyValue.setStyle("-fx-text-inner-color: black;");
            }
        }
    };

}
