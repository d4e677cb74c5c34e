/*
 * Shows one property of a flow action as a read-only list cell: a small name label above a display
 * control chosen from the property's type string. updateItem splits the type at colons and picks a
 * text field (STRING, INT, FOLDER, FILE), password field (PASSWORD), choice box (SELECT), list
 * (LIST) or check-box table (SELECTIVE LIST). It fills that control with the flow-level value when
 * the wrapper has one, else with the action property's value. A control is built once and reused
 * while later items have the same kind, and the other cached controls are dropped. The field
 * object always tracks the shown item so the choice-box listeners write to it, and
 * refreshingChoices mutes them while items are replaced.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.monitor;

import com.dormelor.tempo.engine.model.FlowActionProperty;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;

public class FlowActionPropertyImageListCell extends ListCell<FlowActionPane.FlowActionPropertyWrapper> {

    /**
     * After an update with a recognized type, only the control for that type stays non-null; each
     * branch nulls the other four, so switching kinds rebuilds the control.
     */
    private TextField txtPropertyValue;
    private Label lblPropertyName;
    private ChoiceBox<String> choiceBox;
    private PasswordField txtPropertyValuePassword;
    /**
     * Reassigned whenever a control is created; each control keeps its own tooltip, which later
     * updates reach through getTooltip.
     */
    private Tooltip tooltip;
    private ListView listView;
    /**
     * Backing list of listView, created together with it and refilled on each LIST update.
     */
    private ObservableList<String> data;
    private ObservableList<CheckBoxTableEntry> selectiveListObserverables;
    TableView<CheckBoxTableEntry> tableViewSelectiveList;

    private AnchorPane gPane;

    /**
     * The listeners below read this field when they fire, not the item captured at creation, so a
     * reused cell writes to whichever wrapper it currently shows.
     */
    private FlowActionPane.FlowActionPropertyWrapper object;

    /**
     * True only while the choice box's items are being replaced, so both choice-box listeners
     * ignore those changes.
     */
    private boolean refreshingChoices;

    @SuppressWarnings("LeakingThisInConstructor")
    public FlowActionPropertyImageListCell(FlowActionPane.FlowActionPropertyWrapper object) {
        super();
        this.object = object;
    }

    @Override
    protected void updateItem(FlowActionPane.FlowActionPropertyWrapper ap, boolean empty) {
        // Assigned first so that any listener fired during this update already sees the new item.
        object = ap;
        super.updateItem(ap, empty);
        // A null item only blanks the cell; cached controls are kept for reuse.
        if (ap == null) {
            setText(null);
            setGraphic(null);
            return;
        }

        //Set the property name
        if (lblPropertyName == null) {
            lblPropertyName = new Label(ap.actionProperty.getName());
            lblPropertyName.setFont(Font.font(9));
            lblPropertyName.setLayoutX(0);
            lblPropertyName.setLayoutY(0);
            lblPropertyName.setPrefWidth(105);
        } else {
            lblPropertyName.setText(ap.actionProperty.getName());
        }

        if (gPane == null) {
            gPane = new AnchorPane();
            gPane.setPrefWidth(105);
            gPane.setPrefHeight(30);
            gPane.setStyle("-fx-background-color: transparent;");
        }

        // Cleared on every update so the pane holds just the label and the one control added
        // below.
        gPane.getChildren().clear();

        gPane.getChildren().add(lblPropertyName);

        // Example: "SELECT:Low|High" gives ["SELECT", "Low|High"]; "STRING" gives ["STRING"].
        String[] myArr = ap.actionProperty.getType().split(":");

        // STRING and INT must match the whole type, while FOLDER and FILE match only the part
        // before the first colon; all comparisons ignore case.
        if (ap.actionProperty.getType().toUpperCase().equals("STRING")
                || ap.actionProperty.getType().toUpperCase().equals("INT")
                || myArr[0].toUpperCase().equals("FOLDER")
                || myArr[0].toUpperCase().equals("FILE")) {

            if (txtPropertyValue == null) {
                txtPropertyValue = new TextField();
                tooltip = new Tooltip();
                tooltip.setText(ap.actionProperty.getDescription());
                tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

                txtPropertyValue.setTooltip(tooltip);
                txtPropertyValue.setFont(Font.font(9));
                txtPropertyValue.setLayoutX(0);
                txtPropertyValue.setLayoutY(12);
                txtPropertyValue.setPrefWidth(105);
                txtPropertyValue.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
            }

            // A flow-level property overrides the action property's own value.
            txtPropertyValue.setText((ap.flowActionProperty == null ? ap.actionProperty.getValue() : ap.flowActionProperty.getNewValue()));
            txtPropertyValue.getTooltip().setText(ap.actionProperty.getDescription());
            // Display only: the cell never edits the value.
            txtPropertyValue.setEditable(false);
            //Add Text box to graphics
            gPane.getChildren().add(txtPropertyValue);

            choiceBox = null;
            txtPropertyValuePassword = null;
            listView = null;
            tableViewSelectiveList = null;
        } else if (ap.actionProperty.getType().toUpperCase().equals("PASSWORD")) {

            //Create password field
            if (txtPropertyValuePassword == null) {
                txtPropertyValuePassword = new PasswordField();
                tooltip = new Tooltip();
                tooltip.setText(ap.actionProperty.getDescription());
                tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

                txtPropertyValuePassword.setTooltip(tooltip);
                txtPropertyValuePassword.setFont(Font.font(9));
                txtPropertyValuePassword.setLayoutX(0);
                txtPropertyValuePassword.setLayoutY(12);
                txtPropertyValuePassword.setPrefWidth(105);
                txtPropertyValuePassword.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
            }

            // Same precedence as the text case: the flow-level value wins when present.
            txtPropertyValuePassword.setText((ap.flowActionProperty == null ? ap.actionProperty.getValue() : ap.flowActionProperty.getNewValue()));
            txtPropertyValuePassword.getTooltip().setText(ap.actionProperty.getDescription());
            txtPropertyValuePassword.setEditable(false);

            gPane.getChildren().add(txtPropertyValuePassword);

            choiceBox = null;
            txtPropertyValue = null;
            listView = null;
            tableViewSelectiveList = null;
        } else if (myArr[0].toUpperCase().equals("SELECT")) {

            //Create a select field
            if (choiceBox == null) {
                choiceBox = new ChoiceBox<>();
                // Copies a selection into the action property only when no flow-level property
                // exists and the items are not being refreshed.
                choiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        if (!refreshingChoices && object.flowActionProperty == null) {
                            object.actionProperty.setValue(newValue);
                        }
                    }
                });
                tooltip = new Tooltip();
                tooltip.setText(ap.actionProperty.getDescription());
                tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

                String[] rightHalf;
                // Options follow the colon, separated by '|', which is escaped because split takes
                // a regex; with no colon the box starts empty.
                if (myArr.length > 1) {
                    rightHalf = myArr[1].split("\\|");
                    choiceBox.getItems().addAll(rightHalf);
                }

                choiceBox.setTooltip(tooltip);

                choiceBox.setLayoutX(0);
                choiceBox.setLayoutY(12);
                choiceBox.setPrefWidth(105);

                // Writes a chosen value to the existing flow-level property or creates one for
                // this action property and flow action, appending it to the flow action's list so
                // later updates read it through getNewValue.
                choiceBox.valueProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        if (refreshingChoices) {
                            return;
                        }
                        if (object.flowActionProperty != null) {
                            object.flowActionProperty.setNewValue(newValue);
                        } else {
                            object.flowActionProperty = new FlowActionProperty(object.actionProperty, newValue, object.flowAction);
                            object.flowAction.getFlowActionProperties().add(object.flowActionProperty);
                        }
                    }
                });
            }

            // Items are replaced on every update because the reused box may have shown a property
            // with other options; the flag keeps the listeners from treating this refill as a
            // choice.
            refreshingChoices = true;
            if (myArr.length > 1) {
                choiceBox.getItems().setAll(myArr[1].split("\\|"));
            } else {
                choiceBox.getItems().clear();
            }
            // The flag is lowered before the setValue call below, so that call reaches both
            // listeners.
            refreshingChoices = false;

            // Disabled so the box only displays the stored value.
            choiceBox.setDisable(true);
            choiceBox.setValue((ap.flowActionProperty == null ? ap.actionProperty.getValue() : ap.flowActionProperty.getNewValue()));

            choiceBox.getTooltip().setText(ap.actionProperty.getDescription());

            gPane.getChildren().add(choiceBox);

            txtPropertyValue = null;
            txtPropertyValuePassword = null;
            listView = null;
            tableViewSelectiveList = null;
        } else if (myArr[0].toUpperCase().equals("LIST")) {

            //Create List field
            if (listView == null) {
                tooltip = new Tooltip();
                listView = new ListView();
                tooltip.setText(ap.actionProperty.getDescription());
                tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                listView.setTooltip(tooltip);
                listView.setPrefHeight(100);
                listView.setPrefWidth(105);
                listView.setLayoutX(0);
                listView.setLayoutY(12);
                listView.getItems().clear();

                data = FXCollections.observableArrayList();
                listView.setItems(data);

                listView.getTooltip().setText(ap.actionProperty.getDescription());
                listView.setEditable(false);
            }

            // Example: "a|b|c" gives three rows; an empty string gives one empty row, since split
            // returns a single empty element.
            String content = (ap.flowActionProperty == null ? ap.actionProperty.getValue() : ap.flowActionProperty.getNewValue());
            String[] values;
            values = content.split("\\|");
            data.setAll(values);

            //Add list field
            gPane.getChildren().add(listView);

            choiceBox = null;
            txtPropertyValue = null;
            txtPropertyValuePassword = null;
            tableViewSelectiveList = null;
        } else if (myArr[0].toUpperCase().equals("SELECTIVE LIST")) {
            //Create Selective List field
            if (tableViewSelectiveList == null) {
                // Two columns, a fixed 25 px check box and a name, with the header hidden once
                // laid out.
                tableViewSelectiveList = new TableView();
                tableViewSelectiveList.getColumns().clear();

                TableColumn<CheckBoxTableEntry, Boolean> checkBoxColumn = new TableColumn<>();

                checkBoxColumn.setCellFactory((column) -> {
                    return new CheckBoxTableCell<>();
                });

                // Each cell gets a new property built from the entry's current flag; with the
                // table not editable it only displays that flag.
                checkBoxColumn.setCellValueFactory((cellData) -> {
                    return new SimpleBooleanProperty(cellData.getValue().selected);
                });

                checkBoxColumn.setMinWidth(25);
                checkBoxColumn.setMaxWidth(25);
                tableViewSelectiveList.getColumns().add(checkBoxColumn);

                TableColumn<CheckBoxTableEntry, String> nameColumn = new TableColumn<CheckBoxTableEntry, String>();
                nameColumn.setCellFactory(TextFieldTableCell.forTableColumn());
                nameColumn.setCellValueFactory((cellData) -> {
                    return new SimpleStringProperty(cellData.getValue().name);
                });

                tableViewSelectiveList.getColumns().add(nameColumn);
                nameColumn.setMaxWidth(50);

                selectiveListObserverables = FXCollections.observableArrayList();
                tableViewSelectiveList.setItems(selectiveListObserverables);
                tableViewSelectiveList.setPrefHeight(75);
                tableViewSelectiveList.setMinHeight(75);
                tableViewSelectiveList.setMaxHeight(75);
                tableViewSelectiveList.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
                tableViewSelectiveList.setEditable(false);
                // The header can only be found after the table has been laid out, so the lookup
                // runs on width changes; the isVisible test makes later width changes leave it
                // alone.
                tableViewSelectiveList.widthProperty().addListener((ChangeListener<Number>) (ObservableValue<? extends Number> observable, Number oldWidth, Number newWidth) -> {
                    // Hide the table header once it has been laid out
                    Pane header = (Pane) tableViewSelectiveList.lookup("TableHeaderRow");

                    if (header != null && header.isVisible()) {
                        header.setMaxHeight(0);
                        header.setMinHeight(0);
                        header.setPrefHeight(0);
                        header.setVisible(false);
                        header.setManaged(false);
                    }
                });
                tableViewSelectiveList.setMaxWidth(95);
                tableViewSelectiveList.setPrefWidth(95);
                tableViewSelectiveList.setLayoutX(0);
                tableViewSelectiveList.setLayoutY(12);
            }

            String oldValue = (ap.flowActionProperty == null ? ap.actionProperty.getValue() : ap.flowActionProperty.getNewValue());
            // The empty check yields no rows, where splitting "" would give one malformed entry.
            // Example: "alpha[true]|beta[false]" gives rows (alpha, true) and (beta, false).
            String[] checkBoxTableVals = oldValue.isEmpty() ? new String[0] : oldValue.split("\\|");

            selectiveListObserverables.clear();
            for (String checkTableVal : checkBoxTableVals) {
                // Splitting on '[' leaves "true]" in the second part, and the substring drops the
                // trailing bracket. An entry without '[' has no second part and is skipped.
                String[] arr = checkTableVal.split("\\[");
                if (arr.length > 1) {
                    String isSelected = arr[1].substring(0, arr[1].length() - 1);

                    // Boolean.valueOf gives true only for "true", ignoring case; any other text
                    // gives false.
                    CheckBoxTableEntry checkBoxSelect = new CheckBoxTableEntry(arr[0], Boolean.valueOf(isSelected));
                    selectiveListObserverables.add(checkBoxSelect);
                }
            }

            //Add Selective list field
            gPane.getChildren().add(tableViewSelectiveList);

            choiceBox = null;
            txtPropertyValue = null;
            txtPropertyValuePassword = null;
            listView = null;
        }

        // The text is cleared because the graphic carries the label and the control.
        setText(null);
        setGraphic(gPane);
    }

    /**
     * Row of the selective-list table: a display name and its selected flag, parsed from one
     * "name[flag]" entry.
     */
    class CheckBoxTableEntry {

        Boolean selected;
        String name;

        public CheckBoxTableEntry(String name, boolean selected) {
            this.selected = selected;
            this.name = name;
        }

    }
}
