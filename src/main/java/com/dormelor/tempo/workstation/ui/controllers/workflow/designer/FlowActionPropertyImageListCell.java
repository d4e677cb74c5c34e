/*
 * Renders one workflow-designer action property as a small editable row, choosing the input
 * control from the property's type string: a text box, a password field with a reveal check box, a
 * digits-only box, a value list, a folder or file picker, a choice box, or a check-box table.
 * updateItem empties the cell's AnchorPane on every call, adds the property-name label, then adds
 * the control for the type and fills it from the flow action property's new value when one exists,
 * otherwise from the action property's default. Edits are written back by one pattern: update the
 * existing FlowActionProperty, or create one and append it to the flow action's property list. The
 * field-level listeners read the current item through the shared object field, which updateItem
 * sets before building anything.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.designer;

import com.dormelor.tempo.engine.model.FlowActionProperty;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.AutoFillTextBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.TextBoxHelper;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.util.Pair;

/**
 * This class represents Action Property Wrapper UI layout
 * which edits/displays values for Action properties.
 * Value inputs depends on Action values(String/ Directory/ File etc.).
 */
public class FlowActionPropertyImageListCell extends ListCell<FlowActionPane.FlowActionPropertyWrapper> {
    /**
     * Plain text box reused by STRING, FOLDER and FILE items while it stays non-null; INT items
     * always replace it, and PASSWORD items use it as the revealed view of the password. Its text
     * and key listeners are the field-level handlers below, which act on whatever item object
     * holds at the time.
     */
    private com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.AutoFillTextBox txtPropertyValue;
    private Label lblPropertyName;
    /**
     * Open-dialog icons for FILE and FOLDER items; each is rebuilt on every update of its type, so
     * its click handler captures that update's item.
     */
    private ImageView btnOpenFile;
    private ImageView btnOpenFolder;
    private ChoiceBox<String> choiceBox;
    private PasswordField txtPropertyValuePassword;
    /**
     * Most recently created tooltip. The PASSWORD branch hands this same tooltip to the plain text
     * box it builds beside the password field, so both views can share one tooltip object.
     */
    private Tooltip tooltip;
    /**
     * Project whose parameters feed the autocomplete list of the text boxes; LIST items take their
     * dialog parameters from the action's own tool project instead.
     */
    private Project project;
    /**
     * Accumulator for the LIST branch: each add, edit or remove handler resets it to empty, then
     * appends every list item followed by '|', so items a and b give "a|b|", which is then saved.
     */
    private String valueToPass = "";
    private GridPane gridPaneSelectiveListEdit;
    private GridPane gridPaneListEdit;
    /**
     * When false, text inputs are read-only, the choice box and reveal check box are disabled, and
     * the add, edit, remove and open buttons are hidden or left out.
     */
    private boolean propertyEditable = true;
    /**
     * Root pane used as the cell graphic; created once, 105 wide and 30 high, and emptied at the
     * start of every non-empty update.
     */
    private AnchorPane gPane;
    /**
     * Item currently shown. The field-level listeners and the INT key filter read it rather than a
     * captured item, so they follow the cell as the ListView reuses it for other rows.
     */
    private FlowActionPane.FlowActionPropertyWrapper object;
    private CheckBox checkBoxValuePassword;


    /**
     * Stores the initial item, the project and the editable flag; no controls exist until
     * updateItem runs, and the list later overwrites object with each item it shows.
     */
    public FlowActionPropertyImageListCell(FlowActionPane.FlowActionPropertyWrapper object, Project project, boolean editable) {
        this.object = object;
        this.project = project;
        this.propertyEditable = editable;

    }


    /*
    UpdateItem method which updates Wrapper view .
     */
    @Override
    protected void updateItem(FlowActionPane.FlowActionPropertyWrapper item, boolean empty) {
        // Assigned before anything else so that listeners fired by the setText calls further down
        // already compare against the new item rather than the previous one.
        object = item;
        super.updateItem(item, empty);
        // Helper used only to build the autocomplete parameter lists for this update.
        TextBoxHelper helper = new TextBoxHelper();
        // A null item is an empty row: text and graphic are cleared, while the controls held in
        // fields are kept for later reuse.
        if (item == null) {
            setText(null);
            setGraphic(null);
        } else {
            // The label is created once with a 9-point font and then only renamed, so switching
            // items never creates a second label.
            if (lblPropertyName == null) {
                lblPropertyName = new Label(item.actionProperty.getName());
                lblPropertyName.setFont(Font.font(9));
                lblPropertyName.setLayoutX(0);
                lblPropertyName.setLayoutY(0);
                lblPropertyName.setPrefWidth(105);
            } else {
                lblPropertyName.setText(item.actionProperty.getName());
            }
            if (gPane == null) {
                gPane = new AnchorPane();
                gPane.setPrefWidth(105);
                gPane.setPrefHeight(30);
                gPane.setStyle("-fx-background-color: transparent;");
            }
            // Clearing all children drops the previous item's control; each branch below then adds
            // exactly the controls it needs after the label.
            gPane.getChildren().clear();
            gPane.getChildren().add(lblPropertyName);
            // Splits the type at ':' so that prefixed types keep their options after the colon;
            // e.g. "FILE:Text|*.txt" gives myArr[0] "FILE" and myArr[1] "Text|*.txt". STRING,
            // PASSWORD, INT and LIST compare the whole type, so they match only when the type has
            // no suffix.
            String[] myArr = item.actionProperty.getType().split(":");

            // Autocomplete entries gathered from the project for the flow action's workflow; built
            // on each call, whether or not a text box ends up being created.
            ObservableList paramList = helper.getParamList(project, null, item.flowAction.getWorkFlow());

            // Type names are compared case-insensitively, so "string" and "String" both land here.
            // The box is built only when none is held, which keeps one set of listeners on it
            // however often the cell is reused.
            if (item.actionProperty.getType().toUpperCase().equals("STRING")) {
                if (txtPropertyValue == null) {
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4294967295L);
                    tooltip = new Tooltip();
                    tooltip.setText(item.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    txtPropertyValue.getTextField().setTooltip(tooltip);
                    txtPropertyValue.getTextField().setFont(Font.font(9));
                    txtPropertyValue.setLayoutX(0);
                    txtPropertyValue.setLayoutY(12);
                    txtPropertyValue.setPrefWidth(105);
                    txtPropertyValue.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
                    // Listeners are attached only at creation, so reusing the box across updates
                    // does not stack duplicate handlers.
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                }
                // Shows the pending value when a FlowActionProperty exists, otherwise the action's
                // default. setText fires txtPropertyValue_ChangeListener, which finds the text
                // equal to that same saved value and paints it black.
                txtPropertyValue.getTextField().setText(item.flowActionProperty == null ? item.actionProperty.getValue() : item.flowActionProperty.getNewValue());
                txtPropertyValue.getTextField().getTooltip().setText(item.actionProperty.getDescription());
                gPane.getChildren().add(txtPropertyValue);
                // Drops references to controls of other types; they are already off gPane, and the
                // next item needing one of them builds a new one.
                choiceBox = null;
                btnOpenFolder = null;
                btnOpenFile = null;
                txtPropertyValuePassword = null;
                gridPaneSelectiveListEdit = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;
                // Applied on every update, since a reused box may come from an item shown with a
                // different flag.
                txtPropertyValue.getTextField().setEditable(propertyEditable);

            } else if (item.actionProperty.getType().toUpperCase().equals("PASSWORD")) {

                // The masked field is built once and then reused across PASSWORD items, like the
                // plain text box.
                if (txtPropertyValuePassword == null) {
                    txtPropertyValuePassword = new PasswordField();
                    tooltip = new Tooltip();
                    tooltip.setText(item.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    txtPropertyValuePassword.setTooltip(tooltip);
                    txtPropertyValuePassword.setFont(Font.font(9));
                    txtPropertyValuePassword.setLayoutX(0);
                    txtPropertyValuePassword.setLayoutY(12);
                    txtPropertyValuePassword.setPrefWidth(105);
                    txtPropertyValuePassword.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
                    txtPropertyValuePassword.textProperty().addListener(txtPropertyValuePassword_ChangeListener);
                    txtPropertyValuePassword.setOnKeyPressed(txtPropertyValuePassword_OnKeyPressed);
                }
                // Loads the saved password into the masked field; its change listener then finds
                // it equal to the saved value and keeps it black.
                txtPropertyValuePassword.setText(item.flowActionProperty == null ? item.actionProperty.getValue() : item.flowActionProperty.getNewValue());
                txtPropertyValuePassword.getTooltip().setText(item.actionProperty.getDescription());
                gPane.getChildren().add(txtPropertyValuePassword);
                // The plain text box is the revealed view of the password: built here if none is
                // held and filled with the same value, but only added to gPane when the check box
                // is ticked.
                if (txtPropertyValue == null) {
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4294967295L);
                    txtPropertyValue.getTextField().setTooltip(tooltip);
                    txtPropertyValue.getTextField().setFont(Font.font(9));
                    txtPropertyValue.setLayoutX(0);
                    txtPropertyValue.setLayoutY(12);
                    txtPropertyValue.setPrefWidth(105);
                    txtPropertyValue.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                }
                txtPropertyValue.getTextField().setText(item.flowActionProperty == null ? item.actionProperty.getValue() : item.flowActionProperty.getNewValue());
                txtPropertyValue.getTextField().getTooltip().setText(item.actionProperty.getDescription());
                // Clearing the field first makes the check box new on every update, so it is
                // always added to the freshly emptied gPane with a handler bound to this cell's
                // controls.
                checkBoxValuePassword = null;
                if (checkBoxValuePassword == null) {
                    checkBoxValuePassword = new CheckBox();
                    // Sits at x 88 inside the 105-wide row, over the right end of whichever text
                    // field is showing.
                    checkBoxValuePassword.setLayoutX(88);
                    checkBoxValuePassword.setLayoutY(12.5);
                    checkBoxValuePassword.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
                    gPane.getChildren().add(checkBoxValuePassword);
                    // Toggles between the masked field and the plain text field
                    checkBoxValuePassword.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            // Ticked swaps the masked field for the plain box and copies the typed
                            // text across; unticked swaps back and copies the other way. Copying
                            // takes the current text, so unsaved edits carry over between the two
                            // views without being saved.
                            if (checkBoxValuePassword.isSelected()) {
                                gPane.getChildren().remove(txtPropertyValuePassword);
                                gPane.getChildren().add(txtPropertyValue);
                                txtPropertyValue.getTextField().setText(txtPropertyValuePassword.getText());
                                checkBoxValuePassword.requestFocus();
                            } else {
                                gPane.getChildren().remove(txtPropertyValue);
                                gPane.getChildren().add(txtPropertyValuePassword);
                                txtPropertyValuePassword.setText(txtPropertyValue.getText());
                            }
                            // Removing and re-adding the check box puts it last among gPane's
                            // children; later children are drawn on top, so it stays visible above
                            // the text field that was just added.
                            gPane.getChildren().remove(checkBoxValuePassword);
                            gPane.getChildren().add(checkBoxValuePassword);

                        }
                    });
                }
                choiceBox = null;
                btnOpenFolder = null;
                btnOpenFile = null;
                gridPaneSelectiveListEdit = null;
                gridPaneListEdit = null;
                // Both views and the check box follow the editable flag, so a read-only item can
                // neither be edited nor revealed.
                txtPropertyValuePassword.setEditable(propertyEditable);
                txtPropertyValue.getTextField().setEditable(propertyEditable);
                checkBoxValuePassword.setDisable(!propertyEditable);

            } else if (item.actionProperty.getType().toUpperCase().equals("INT")) {
                // INT always builds a fresh text box: clearing the field first guarantees the
                // digit filter below is attached to the box shown here.
                txtPropertyValue = null;
                if (txtPropertyValue == null) {
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4294967295L);
                    // KEY_TYPED filter that consumes any character other than a digit or '.', a
                    // '.' when the text already has one, and a '.' as the first character. E.g.
                    // with "" typing "." is dropped, with "12" it is accepted, and with "1.2" a
                    // second "." is dropped.
                    txtPropertyValue.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
                        @Override
                        public void handle(KeyEvent e) {
                            // This box stays in txtPropertyValue after an INT item and may be
                            // reused by a later STRING, FOLDER or FILE item, so the filter checks
                            // the current item's type and lets every key through for other types.
                            if (!object.actionProperty.getType().toUpperCase().equals("INT")) {
                                return;
                            }
                            // Reads the text from the box that received the key, which is also
                            // stored back into the shared field.
                            txtPropertyValue = (AutoFillTextBox) e.getSource();
                            if (e.getCharacter().matches("[0-9.]")) {
                                if (txtPropertyValue.getText().contains(".") && e.getCharacter().matches("[.]")) {
                                    e.consume();
                                } else if (txtPropertyValue.getText().length() == 0 && e.getCharacter().matches("[.]")) {
                                    e.consume();

                                }
                            } else {
                                e.consume();
                            }
                        }
                    });
                    tooltip = new Tooltip();
                    tooltip.setText(item.actionProperty.getDescription());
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
                // Same load as the STRING branch; the filter does not run for text set in code,
                // only for typed keys.
                txtPropertyValue.getTextField().setText(item.flowActionProperty == null ? item.actionProperty.getValue() : item.flowActionProperty.getNewValue());
                txtPropertyValue.getTextField().getTooltip().setText(item.actionProperty.getDescription());
                gPane.getChildren().add(txtPropertyValue);
                choiceBox = null;
                btnOpenFolder = null;
                btnOpenFile = null;
                txtPropertyValuePassword = null;
                txtPropertyValue.getTextField().setEditable(propertyEditable);
                gridPaneSelectiveListEdit = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;

            } else if (item.actionProperty.getType().toUpperCase().equals("LIST")) {

                // Backing list for the ListView; it is filled from the stored value after the
                // controls are built.
                ObservableList<String> data = FXCollections.observableArrayList();

                // Clearing the field makes the grid and its buttons new on each update, so the
                // button handlers capture this call's item and list view.
                gridPaneListEdit = null;
                if (gridPaneListEdit == null) {

                    gridPaneListEdit = new GridPane();

                    // Parameters for the add and edit dialogs come from the project of the
                    // action's tool, not from the project field.
                    Project pap = item.actionProperty.getAction().getTool().getProject();

                    ObservableList parameterList = helper.getParamList(pap, null, item.flowAction.getWorkFlow());
                    tooltip = new Tooltip();
                    ListView<String> listPropertyListView = new ListView();
                    tooltip.setText(item.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    listPropertyListView.setTooltip(tooltip);
                    gridPaneListEdit.getChildren().clear();
                    VBox vBox = new VBox();
                    Button addButton = new Button();
                    addButton.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/add.png"));
                    addButton.setMinSize(10, 10);
                    addButton.setMaxSize(10, 10);
                    Button removeButton = new Button();
                    removeButton.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/remove.png"));
                    removeButton.setMinSize(10, 10);
                    removeButton.setMaxSize(10, 10);
                    Button editButton = new Button();
                    editButton.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/rename.png"));
                    editButton.setMinSize(10, 10);
                    editButton.setMaxSize(10, 10);
                    // Buttons are added only when editable; otherwise the button column stays
                    // empty and the list can only be viewed.
                    if (propertyEditable) {
                        vBox.getChildren().setAll(addButton, editButton, removeButton);
                    }
                    vBox.setSpacing(10);

                    VBox.setMargin(addButton, new Insets(5, 0, 0, 5));
                    VBox.setMargin(editButton, new Insets(0, 0, 0, 5));
                    VBox.setMargin(removeButton, new Insets(0, 0, 0, 5));
                    // Several values can be entered at once, separated by ';'
                    addButton.setOnMouseClicked(mouseEvent -> {
                        try{
                        valueToPass = "";
                        // Input "x;y; ;x" splits into x, y, " " and x: the blank part shows an
                        // error, the repeated x is dropped, leaving [x, y]. Parts already in the
                        // list are then removed with an error each, the rest are appended, and the
                        // whole list is saved as "item|item|". Matching is exact, so "x" and "X"
                        // are both kept. Any Throwable from the dialog or update is swallowed.
                        Optional<String> value = MessageBox.showListValueAddDialog("Add New Value",
                                "Enter the new value", "List Value", "", "Add", parameterList);
                        if (value.isPresent()) {
                            String fileListStr = value.get();
                            List<String> fileArr = Arrays.asList(fileListStr.split(";"));
                            List<String> finalList = new ArrayList<>();
                            for (String temp : fileArr) {
                                if (!temp.trim().equalsIgnoreCase("")) {
                                    if (!finalList.contains(temp))
                                        finalList.add(temp);
                                } else {
                                    MessageBox.showErrorDialog("Empty Value", null, "Key value is Empty . Please type another.");
                                }
                            }
                            // Nothing is saved when every part was blank, so an all-blank entry
                            // leaves the stored value untouched.
                            if (finalList.size() > 0) {
                                listPropertyListView.getItems().stream().forEach(s -> {
                                    if (finalList.contains(s)) {
                                        finalList.remove(s);
                                        MessageBox.showErrorDialog("Already Exists", null, "Key Already Exists. Please type another.");
                                    }
                                });
                                listPropertyListView.getItems().addAll(finalList);
                                listPropertyListView.getItems().stream().forEach(s -> {
                                    valueToPass = valueToPass + s + "|";
                                });
                                // Write-back pattern used throughout: update the pending
                                // FlowActionProperty, or create one and register it on the flow
                                // action.
                                if (item.flowActionProperty != null) {
                                    item.flowActionProperty.setNewValue(valueToPass);
                                } else {
                                    item.flowActionProperty = new FlowActionProperty(item.actionProperty, valueToPass, item.flowAction);
                                    item.flowAction.getFlowActionProperties().add(item.flowActionProperty);
                                }
                            }
                        }
                    }catch(Throwable exp){
                        //ignore
                    }
                    });
                    editButton.setOnMouseClicked(mouseEvent -> {
                        try{
                        // Edit replaces the selected item with the dialog result. The result is
                        // compared, ignoring case, with every item including the selected one, so
                        // re-entering the same text or an empty one shows an error and keeps the
                        // old text. An empty Optional makes value.get() throw
                        // NoSuchElementException, caught so nothing changes; with no selection
                        // nothing happens.
                        valueToPass = "";
                        if (listPropertyListView.getSelectionModel().getSelectedItem() != null) {

                            Optional<String> value = MessageBox.showListValueAddDialog("Edit Value",
                                    "Update existing value", "New Value", listPropertyListView.getSelectionModel().getSelectedItem(),
                                    "Edit", parameterList);
                            String item1 = value.get();
                            for(String temp : listPropertyListView.getItems()){
                                if(item1.equalsIgnoreCase(temp) || item1.equalsIgnoreCase("")) {
                                    MessageBox.showErrorDialog("List","Error","Cannot add duplicate values or Empty value");
                                    item1 = listPropertyListView.getSelectionModel().getSelectedItem();
                                    break;
                                }
                            }
                            // The item is replaced in place at its index, so the list order, and
                            // hence the saved order, is kept.
                            int selectedIndex = listPropertyListView.getSelectionModel().getSelectedIndex();
                            listPropertyListView.getItems().set(selectedIndex, item1);
                            listPropertyListView.getItems().stream().forEach(ss -> {
                                valueToPass = valueToPass + ss + "|";
                            });
                            if (item.flowActionProperty != null) {
                                item.flowActionProperty.setNewValue(valueToPass);
                            } else {
                                item.flowActionProperty = new FlowActionProperty(item.actionProperty, valueToPass, item.flowAction);
                                item.flowAction.getFlowActionProperties().add(item.flowActionProperty);
                            }

                        }
                    }catch(NoSuchElementException e){
                        //ignore
                    }
                    });
                    removeButton.setOnMouseClicked(mouseEvent -> {
                        // Removes the selected item and saves what remains; with nothing selected
                        // no item matches, but the value is still rewritten and a
                        // FlowActionProperty is created if none existed.
                        valueToPass = "";
                        String selectedItem = listPropertyListView.getSelectionModel().getSelectedItem();
                        listPropertyListView.getItems().remove(selectedItem);
                        listPropertyListView.getItems().stream().forEach(ss -> {
                            valueToPass = valueToPass + ss + "|";
                        });
                        if (item.flowActionProperty != null) {
                            item.flowActionProperty.setNewValue(valueToPass);
                        } else {
                            item.flowActionProperty = new FlowActionProperty(item.actionProperty, valueToPass, item.flowAction);
                            item.flowAction.getFlowActionProperties().add(item.flowActionProperty);
                        }
                    });
                    gridPaneListEdit.add(listPropertyListView, 1, 0);
                    gridPaneListEdit.add(vBox, 2, 0);
                    // The list view asks for at least 100 pixels of height, giving room for
                    // several entries beside the button column.
                    listPropertyListView.setMinHeight(100);
                    gridPaneListEdit.setMaxHeight(25);
                    gridPaneListEdit.setMaxWidth(105);
                    gridPaneListEdit.setLayoutX(0);
                    gridPaneListEdit.setLayoutY(12);
                    listPropertyListView.getItems().clear();
                    // Binds the view to data, which the lines after this block fill; the add, edit
                    // and remove handlers then work on the same list.
                    listPropertyListView.setItems(data);
                    listPropertyListView.getTooltip().setText(item.actionProperty.getDescription());
                    listPropertyListView.setEditable(propertyEditable);
                }
                // Stored LIST values are '|'-joined with a trailing '|'; String.split drops
                // trailing empty strings, so "a|b|" loads as [a, b]. An empty value is skipped,
                // since splitting "" would yield one empty entry.
                String content = item.flowActionProperty == null ? item.actionProperty.getValue() : item.flowActionProperty.getNewValue();
                String[] values = content.split("\\|");
                if (!content.isEmpty())
                    data.setAll(values);
                gPane.getChildren().add(gridPaneListEdit);
                choiceBox = null;
                btnOpenFolder = null;
                btnOpenFile = null;
                txtPropertyValue = null;
                txtPropertyValuePassword = null;
                gridPaneSelectiveListEdit = null;
            } else if (myArr[0].toUpperCase().equals("FOLDER")) {
                if (txtPropertyValue == null) {
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4294967295L);
                    tooltip = new Tooltip();
                    tooltip.setText(item.actionProperty.getDescription());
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
                txtPropertyValue.getTextField().setText(item.flowActionProperty == null ? item.actionProperty.getValue() : item.flowActionProperty.getNewValue());
                txtPropertyValue.getTextField().getTooltip().setText(item.actionProperty.getDescription());
                gPane.getChildren().add(txtPropertyValue);
                // Clearing the field makes the open icon new on each update, so its click handler
                // captures this call's item.
                btnOpenFolder = null;
                if (btnOpenFolder == null) {
                    btnOpenFolder = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png");
                    btnOpenFolder.setLayoutX(92);
                    btnOpenFolder.setLayoutY(17);
                    btnOpenFolder.setFitHeight(10);
                    btnOpenFolder.setFitWidth(10);
                    btnOpenFolder.setOnMouseClicked(mouseEvent -> {
                        DirectoryChooser directoryChooser = new DirectoryChooser();
                        // The chooser starts in the saved path, taken from the pending value or,
                        // with no FlowActionProperty, the default, but only when that path is
                        // non-empty and exists; otherwise the platform default is used.
                        if (item.flowActionProperty == null) {
                            if (item.actionProperty.getValue() != null && !item.actionProperty.getValue().isEmpty()) {
                                File val = new File(item.actionProperty.getValue());
                                if (val.exists()) {
                                    directoryChooser.setInitialDirectory(val);
                                }
                            }
                        } else if (item.flowActionProperty.getNewValue() != null && !item.flowActionProperty.getNewValue().isEmpty()) {
                            File val = new File(item.flowActionProperty.getNewValue());
                            if (val.exists()) {
                                directoryChooser.setInitialDirectory(val);
                            }
                        }
                        // Opens with no owner window; a null result means the dialog was cancelled
                        // and nothing is changed.
                        File file = directoryChooser.showDialog(null);

                        if (file != null) {
                            // setText fires the change listener, which paints the text red because
                            // it differs from the saved value; the save and the black style that
                            // follow reset it.
                            txtPropertyValue.getTextField().setText(file.getPath());
                            if (item.flowActionProperty != null) {
                                item.flowActionProperty.setNewValue(txtPropertyValue.getText());
                            } else {
                                item.flowActionProperty = new FlowActionProperty(item.actionProperty, txtPropertyValue.getText(), item.flowAction);
                                item.flowAction.getFlowActionProperties().add(item.flowActionProperty);
                            }
                            txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                            // Uses object, which updateItem keeps equal to the item shown, to
                            // restore the description tooltip after the save.
                            txtPropertyValue.getTextField().getTooltip().setText(object.actionProperty.getDescription());
                        }
                    });
                }
                // The open icon is added only when editable, so a read-only FOLDER item shows just
                // the text.
                if (propertyEditable) {
                    gPane.getChildren().add(btnOpenFolder);
                }
                choiceBox = null;
                btnOpenFile = null;
                txtPropertyValuePassword = null;
                txtPropertyValue.getTextField().setEditable(propertyEditable);
                gridPaneSelectiveListEdit = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;
            } else if (myArr[0].toUpperCase().equals("FILE")) {
                // FILE shares the text box with STRING and FOLDER; only the picker and its filters
                // differ.
                if (txtPropertyValue == null) {
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4294967295L);
                    tooltip = new Tooltip();
                    tooltip.setText(item.actionProperty.getDescription());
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
                gPane.getChildren().add(txtPropertyValue);
                txtPropertyValue.getTextField().setText(item.flowActionProperty == null ? item.actionProperty.getValue() : item.flowActionProperty.getNewValue());
                txtPropertyValue.getTextField().getTooltip().setText(item.actionProperty.getDescription());
                btnOpenFile = null;
                if (btnOpenFile == null) {
                    btnOpenFile = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png");
                    btnOpenFile.setLayoutX(92);
                    btnOpenFile.setLayoutY(17);
                    btnOpenFile.setFitHeight(10);
                    btnOpenFile.setFitWidth(10);
                    btnOpenFile.setOnMouseClicked(mouseEvent -> {
                        FileChooser fileChooser = new FileChooser();
                        // The chooser starts in the parent folder of the saved file path. A bare
                        // name such as "a.txt" has no parent, so getParent() returns null and
                        // toString() throws; that and an unparsable path are caught, and the
                        // chooser keeps its default folder.
                        if (item.flowActionProperty == null) {
                            if (item.actionProperty.getValue() != null && !item.actionProperty.getValue().isEmpty()) {
                                try {
                                    File val = new File(Paths.get(item.actionProperty.getValue()).getParent().toString());
                                    if (val.exists()) {
                                        fileChooser.setInitialDirectory(val);
                                    }
                                } catch (Exception ex) {
                                    //no need to handle anything.
                                }
                            }
                        } else if (item.flowActionProperty.getNewValue() != null && !item.flowActionProperty.getNewValue().isEmpty()) {
                            try {
                                File val = new File(Paths.get(item.flowActionProperty.getNewValue()).getParent().toString());
                                if (val.exists()) {
                                    fileChooser.setInitialDirectory(val);
                                }
                            } catch (Exception ex) {
                                //no need to handle anything.
                            }
                        }
                        // Extension filters are given as description|pattern pairs
                        if (myArr.length > 1) {
                            // Options after ':' are read as description and pattern pairs;
                            // "Text|*.txt|All|*.*" gives two filters. With an odd count such as
                            // three parts, len is rounded down to two and the last part is
                            // ignored. Each pass consumes two entries through ++i.
                            String[] rightHalf = myArr[1].split("\\|");
                            int len = rightHalf.length % 2 == 0 ? rightHalf.length : rightHalf.length - 1;
                            for (int i = 0; i < len; i++) {
                                fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(rightHalf[i], rightHalf[++i]));
                            }
                        }
                        // Cancelling returns null and leaves the value unchanged; a chosen file is
                        // saved the same way as a chosen folder.
                        File file = fileChooser.showOpenDialog(null);

                        if (file != null) {
                            txtPropertyValue.getTextField().setText(file.getPath());
                            if (item.flowActionProperty != null) {
                                item.flowActionProperty.setNewValue(txtPropertyValue.getText());
                            } else {
                                item.flowActionProperty = new FlowActionProperty(item.actionProperty, txtPropertyValue.getText(), item.flowAction);
                                item.flowAction.getFlowActionProperties().add(item.flowActionProperty);
                            }
                            txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                            txtPropertyValue.getTextField().getTooltip().setText(object.actionProperty.getDescription());
                        }
                    });
                }
                // As with folders, the open icon appears only for editable items.
                if (propertyEditable) {
                    gPane.getChildren().add(btnOpenFile);
                }
                choiceBox = null;
                btnOpenFolder = null;
                txtPropertyValuePassword = null;
                txtPropertyValue.getTextField().setEditable(propertyEditable);
                gridPaneSelectiveListEdit = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;

            }
            // A separate test after the chain above: a SELECT or SELECTIVE LIST type matches none
            // of those branches, so each item still gets one control. A type matching no branch at
            // all leaves gPane with only the label.
            if (myArr[0].toUpperCase().equals("SELECT")) {
                // Clearing the field makes the choice box new on each update, so its listeners
                // capture this call's item.
                choiceBox = null;
                if (choiceBox == null) {
                    choiceBox = new ChoiceBox<>();
                    choiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            item.actionProperty.setValue(item.actionProperty.getValue());
                        }
                    });
                    tooltip = new Tooltip();
                    tooltip.setText(item.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    if (myArr.length > 1) {
                        // Options follow the ':' and are '|'-separated: "SELECT:Low|High" gives
                        // Low and High; with no ':' the box has no options.
                        String[] rightHalf = myArr[1].split("\\|");
                        choiceBox.getItems().addAll(rightHalf);
                    }
                    choiceBox.setTooltip(tooltip);
                    choiceBox.setLayoutX(0);
                    choiceBox.setLayoutY(12);
                    choiceBox.setPrefWidth(105);
                    // Every value change is saved at once, with no ENTER step as the text boxes
                    // need.
                    choiceBox.valueProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if (item.flowActionProperty != null) {
                                item.flowActionProperty.setNewValue(newValue);
                            } else {
                                item.flowActionProperty = new FlowActionProperty(item.actionProperty, newValue, item.flowAction);
                                item.flowAction.getFlowActionProperties().add(item.flowActionProperty);
                            }
                        }
                    });

                }
                gPane.getChildren().add(choiceBox);
                choiceBox.setDisable(!propertyEditable);
                // With the value listener already attached, this setValue fires it when the value
                // changes from the new box's empty state, so an item with no FlowActionProperty
                // gets one holding the default value.
                choiceBox.setValue(item.flowActionProperty == null ? item.actionProperty.getValue() : item.flowActionProperty.getNewValue());
                choiceBox.getTooltip().setText(item.actionProperty.getDescription());
                txtPropertyValue = null;
                btnOpenFolder = null;
                btnOpenFile = null;
                txtPropertyValuePassword = null;
                gridPaneSelectiveListEdit = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;
            } else if (myArr[0].toUpperCase().equals("SELECTIVE LIST")) {

                // Rows for the table; filled from the stored value after the table is built, and
                // read by every handler below that serialises the rows.
                ObservableList<CheckBoxTableEntry> selectiveListObserverables = FXCollections.observableArrayList();
                gridPaneSelectiveListEdit = null;
                if (gridPaneSelectiveListEdit == null) {
                    gridPaneSelectiveListEdit = new GridPane();
                    TableView<CheckBoxTableEntry> tableViewSelectiveList = new TableView<>();
                    // Shared buffer in which each handler re-serialises all rows as name[selected]
                    // joined by '|'; e.g. rows (a, true) and (b, false) give "a[true]|b[false]".
                    // It is emptied with setLength(0) before each rebuild.
                    StringBuilder valueBuilder = new StringBuilder();
                    tableViewSelectiveList.getColumns().clear();
                    TableColumn<CheckBoxTableEntry, Boolean> checkBoxColumn = new TableColumn<>();
                    checkBoxColumn.setCellFactory(column -> new CheckBoxTableCell());
                    checkBoxColumn.setCellValueFactory(param -> {
                        // Each call builds a new boolean property seeded from the row's flag; its
                        // listener copies a toggle back into the row and re-serialises every row,
                        // so ticking a box saves immediately.
                        SimpleBooleanProperty simpleBooleanProperty = new SimpleBooleanProperty(param.getValue().selected);
                        simpleBooleanProperty.addListener(new ChangeListener<Boolean>() {
                            @Override
                            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                param.getValue().selected = newValue;
                                String delim = "";
                                valueBuilder.setLength(0);
                                for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                                    valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                                    delim = "|";
                                }
                                if (item.flowActionProperty != null) {
                                    item.flowActionProperty.setNewValue(valueBuilder.toString());
                                } else {
                                    item.flowActionProperty = new FlowActionProperty(item.actionProperty, valueBuilder.toString(), item.flowAction);
                                    item.flowAction.getFlowActionProperties().add(item.flowActionProperty);
                                }
                            }
                        });
                        return simpleBooleanProperty;
                    });
                    checkBoxColumn.setMinWidth(25);
                    checkBoxColumn.setMaxWidth(25);
                    tableViewSelectiveList.getColumns().add(checkBoxColumn);
                    TableColumn<CheckBoxTableEntry, String> nameColumn = new TableColumn<>();
                    nameColumn.setCellFactory(TextFieldTableCell.forTableColumn());
                    nameColumn.setCellValueFactory(param -> new SimpleStringProperty(param.getValue().name));
                    tableViewSelectiveList.getColumns().add(nameColumn);
                    // Rejects the new name when it matches any row's name after trimming and
                    // ignoring case, equals the old name, or is blank; only an accepted name is
                    // stored in the row and saved.
                    nameColumn.setOnEditCommit(editEvent -> {

                        boolean duplicate = false;
                        for (CheckBoxTableEntry item1 : selectiveListObserverables) {
                            if (item1.name.toString().trim().equalsIgnoreCase(editEvent.getNewValue().trim())
                                    || editEvent.getNewValue().toString().trim().equalsIgnoreCase(editEvent.getOldValue().toString().trim())
                                    || editEvent.getNewValue().toString().trim().equalsIgnoreCase("")) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            editEvent.getRowValue().name = editEvent.getNewValue();
                            String delim = "";
                            valueBuilder.setLength(0);
                            for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                                valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                                delim = "|";
                            }
                            if (item.flowActionProperty != null) {
                                item.flowActionProperty.setNewValue(valueBuilder.toString());
                            } else {
                                item.flowActionProperty = new FlowActionProperty(item.actionProperty, valueBuilder.toString(), item.flowAction);
                                item.flowAction.getFlowActionProperties().add(item.flowActionProperty);
                            }

                        } else {
                            MessageBox.showErrorDialog("Already Exists or Empty value", null, "Key Already Exists or value is empty. Please type another.");
                            // The rejected name was never stored in the row; hiding and showing
                            // the first column makes the table lay out its columns again.
                            tableViewSelectiveList.getColumns().get(0).setVisible(false);
                            tableViewSelectiveList.getColumns().get(0).setVisible(true);
                        }

                    });
                    // The narrow name column and the 25-pixel check column, under the constrained
                    // resize policy, share the table's 95-pixel width.
                    nameColumn.setMaxWidth(50);
                    tableViewSelectiveList.setItems(selectiveListObserverables);
                    VBox vBox = new VBox();
                    Button addButton = new Button();
                    ImageView addButtonImg = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/add.png");
                    addButton.setGraphic(addButtonImg);
                    addButton.setMinSize(10, 10);
                    addButton.setMaxSize(10, 10);
                    Button removeButton = new Button();
                    ImageView removeButtonImg = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/remove.png");
                    removeButton.setGraphic(removeButtonImg);
                    removeButton.setMinSize(10, 10);
                    removeButton.setMaxSize(10, 10);
                    vBox.getChildren().setAll(addButton, removeButton);
                    vBox.setSpacing(5);
                    vBox.setAlignment(Pos.CENTER);

                    VBox.setMargin(addButton, new Insets(0, 0, 0, 5));
                    VBox.setMargin(removeButton, new Insets(0, 0, 0, 5));

                    addButton.setOnMouseClicked(mouseEvent -> {
                        // Adds a row from the dialog's name and flag, refusing a blank name or one
                        // matching an existing name after trimming and ignoring case; the stored
                        // name keeps its untrimmed form.
                        Optional<Pair<String, Boolean>> checkBoxSelectResult = MessageBox.
                                showCheckBoxListAddDialog("Add Selective List Option Value", "Add List Content", "Option Value", "Selected");
                        if (checkBoxSelectResult.isPresent()) {
                            Pair<String, Boolean> result = checkBoxSelectResult.get();
                            if (!selectiveListObserverables.stream().anyMatch(p -> p.name.equalsIgnoreCase(result.getKey().trim()))) {
                                if (!result.getKey().trim().equalsIgnoreCase("")) {
                                    selectiveListObserverables.add(new CheckBoxTableEntry(result.getKey(), result.getValue()));
                                    String delim = "";
                                    valueBuilder.setLength(0);
                                    for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                                        valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                                        delim = "|";
                                    }
                                    if (item.flowActionProperty != null) {
                                        item.flowActionProperty.setNewValue(valueBuilder.toString());
                                    } else {
                                        item.flowActionProperty = new FlowActionProperty(item.actionProperty, valueBuilder.toString(), item.flowAction);
                                        item.flowAction.getFlowActionProperties().add(item.flowActionProperty);
                                    }
                                } else {
                                    MessageBox.showErrorDialog("Empty Value", null, "Key can't be empty. Please type another.");
                                }
                            } else {
                                MessageBox.showErrorDialog("Already Exists", null, "Key Already Exists. Please type another.");
                            }
                        }
                        // Selects the last row afterwards, whether or not a row was added, so a
                        // following remove acts on it.
                        tableViewSelectiveList.getSelectionModel().select(selectiveListObserverables.size() - 1);
                    });
                    removeButton.setOnMouseClicked(mouseEvent -> {
                        // Removes the selected row and saves the remaining rows; with no selection
                        // nothing is removed, but the value is still rewritten.
                        CheckBoxTableEntry selectedItem = tableViewSelectiveList.getSelectionModel().getSelectedItem();
                        selectiveListObserverables.remove(selectedItem);
                        String delim = "";
                        valueBuilder.setLength(0);
                        for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                            valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                            delim = "|";
                        }
                        if (item.flowActionProperty != null) {
                            item.flowActionProperty.setNewValue(valueBuilder.toString());
                        } else {
                            item.flowActionProperty = new FlowActionProperty(item.actionProperty, valueBuilder.toString(), item.flowAction);
                            item.flowAction.getFlowActionProperties().add(item.flowActionProperty);
                        }

                    });
                    tableViewSelectiveList.setMinHeight(50);
                    tableViewSelectiveList.setMaxHeight(50);
                    tableViewSelectiveList.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
                    // Edits to names and ticks are allowed only when editable; the buttons stay in
                    // the layout but are hidden otherwise.
                    tableViewSelectiveList.setEditable(propertyEditable);
                    addButton.setVisible(propertyEditable);
                    removeButton.setVisible(propertyEditable);
                    // Hides the table header once it has been laid out
                    tableViewSelectiveList.widthProperty().addListener((ChangeListener) (observable, oldWidth, newValue) -> {
                        // lookup returns null until the table's skin has created the header, so
                        // the check repeats on each width change; once collapsed, the header is
                        // invisible and later changes skip it.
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
                    gridPaneSelectiveListEdit.add(tableViewSelectiveList, 1, 0);
                    gridPaneSelectiveListEdit.add(vBox, 2, 0);
                    gridPaneSelectiveListEdit.setLayoutX(0);
                    gridPaneSelectiveListEdit.setLayoutY(12);


                }
                // Stored value format: name[true]|other[false]
                String oldValue = item.flowActionProperty == null ? item.actionProperty.getValue() : item.flowActionProperty.getNewValue();
                // Each '|' part is split at '['; "a[true]" gives "a" and "true]", and dropping the
                // last character leaves "true". Parts without '[' are skipped, and Boolean.valueOf
                // turns anything other than "true" in any case into false.
                if (!oldValue.isEmpty()) {
                    String[] checkBoxTableVals = oldValue.split("\\|");
                    for (String checkTableVal : checkBoxTableVals) {
                        String[] arr = checkTableVal.split("\\[");
                        if (arr.length > 1) {
                            String isSelected = arr[1].substring(0, arr[1].length() - 1);
                            CheckBoxTableEntry checkBoxSelect = new CheckBoxTableEntry(arr[0], Boolean.valueOf(isSelected));
                            selectiveListObserverables.add(checkBoxSelect);
                        }
                    }
                }
                // The grid is added after the rows are loaded, so the table shows the stored
                // entries from the start.
                gPane.getChildren().add(gridPaneSelectiveListEdit);
                choiceBox = null;
                btnOpenFolder = null;
                btnOpenFile = null;
                txtPropertyValue = null;
                txtPropertyValuePassword = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;
            }

            // Text is cleared and the pane becomes the graphic, so the row shows only the controls
            // built above.
            setText(null);
            setGraphic(gPane);
        }
    }

    /**
     * Paints the text black when it equals the saved value, the pending new value or the default
     * when there is none, and red with an ENTER hint when it differs. It never saves; saving
     * happens only in txtPropertyValue_OnKeyPressed or the pickers.
     */
    ChangeListener<String> txtPropertyValue_ChangeListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            if (newValue.equals(object.flowActionProperty == null ? object.actionProperty.getValue() : object.flowActionProperty.getNewValue())) {
                txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                txtPropertyValue.getTextField().getTooltip().setText(object.actionProperty.getDescription());
            } else {
                txtPropertyValue.setStyle("-fx-text-inner-color: red;");
                txtPropertyValue.getTextField().getTooltip().setText("Hit ENTER to save");
            }

        }
    };

    /**
     * ENTER saves the current text, creating and registering a FlowActionProperty when the item
     * has none, then restores the black style and description tooltip. Other keys do nothing, so
     * text typed without ENTER stays unsaved and red.
     */
    EventHandler<KeyEvent> txtPropertyValue_OnKeyPressed = new EventHandler<KeyEvent>() {
        @Override
        public void handle(KeyEvent event) {

            if (event.getCode() == KeyCode.ENTER) {
                if (object.flowActionProperty != null) {
                    object.flowActionProperty.setNewValue(txtPropertyValue.getText());
                } else {
                    object.flowActionProperty = new FlowActionProperty(object.actionProperty, txtPropertyValue.getText(), object.flowAction);
                    object.flowAction.getFlowActionProperties().add(object.flowActionProperty);
                }
                txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                txtPropertyValue.getTextField().getTooltip().setText(object.actionProperty.getDescription());
            }
        }
    };

    /**
     * Same comparison as the text box listener, applied to the masked password field, so it also
     * marks unsaved password edits in red.
     */
    ChangeListener<String> txtPropertyValuePassword_ChangeListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            if (newValue.equals(object.flowActionProperty == null ? object.actionProperty.getValue() : object.flowActionProperty.getNewValue())) {
                txtPropertyValuePassword.setStyle("-fx-text-inner-color: black;");
                txtPropertyValuePassword.getTooltip().setText(object.actionProperty.getDescription());
            } else {
                txtPropertyValuePassword.setStyle("-fx-text-inner-color: red;");
                txtPropertyValuePassword.getTooltip().setText("Hit ENTER to save");
            }

        }
    };

    /**
     * Saves the masked field's text on ENTER with the same create-or-update rule; text typed in
     * the revealed plain box is saved by txtPropertyValue_OnKeyPressed instead.
     */
    EventHandler<KeyEvent> txtPropertyValuePassword_OnKeyPressed = new EventHandler<KeyEvent>() {
        @Override
        public void handle(KeyEvent event) {

            if (event.getCode() == KeyCode.ENTER) {
                if (object.flowActionProperty != null) {
                    object.flowActionProperty.setNewValue(txtPropertyValuePassword.getText());
                } else {
                    object.flowActionProperty = new FlowActionProperty(object.actionProperty, txtPropertyValuePassword.getText(), object.flowAction);
                    object.flowAction.getFlowActionProperties().add(object.flowActionProperty);
                }
                txtPropertyValuePassword.setStyle("-fx-text-inner-color: black;");
                txtPropertyValuePassword.getTooltip().setText(object.actionProperty.getDescription());
            }
        }
    };

    /**
     * One row of a SELECTIVE LIST table: a name and whether it is ticked. The table handlers
     * change both fields in place, and every change re-serialises all rows into the stored value.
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
