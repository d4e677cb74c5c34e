/*
 * Shows one editable property of a trigger flow action as a small cell in a JavaFX list. The
 * editor it builds depends on the type string of the wrapper's action property, which can be a
 * text box, a password field, a numeric box, a folder or file picker, a choice box, a value list
 * or a checkbox table. Each editor shows the trigger's saved value when the wrapper holds a
 * TriggerFlowActionProperty, and otherwise the action property's own value. User edits are written
 * back into that TriggerFlowActionProperty. On the first edit one is created and appended to the
 * trigger flow action's property list. updateItem builds the controls, reuses or detaches them
 * with removeFromPane, and places them all in one AnchorPane that serves as the cell's graphic.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.designer.trigger;

import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.TriggerFlowActionProperty;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.AutoFillTextBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.TextBoxHelper;

import java.io.File;
import java.nio.file.Paths;
import java.util.NoSuchElementException;
import java.util.Optional;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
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
import javafx.util.Callback;
import javafx.util.Pair;

/**
 * List cell that lays out a 105 wide pane, with the property name as a small label at y 0 and the
 * type-specific editor at y 12. Controls of the previous item's type are kept when the next item
 * has the same type; all others are detached and nulled so the next branch that needs them builds
 * them again.
 */
public class TriggerFlowActionPropertyImageListCell extends ListCell<TriggerFlowActionPane.TriggerFlowActionPropertyWrapper> {

    private AutoFillTextBox txtPropertyValue;
    private Label lblPropertyName;
    private ImageView btnOpenFile;
    private ImageView btnOpenFolder;
    private ChoiceBox<String> choiceBox;
    private PasswordField txtPropertyValuePassword;
    private Tooltip tooltip;
    private Project project;
    /**
     * Accumulator for the LIST editor's joined value. It is a field because the button lambdas
     * must assign it, and they cannot assign a captured local.
     */
    private String valueToPass = "";
    private GridPane gridPaneSelectiveListEdit;
    private GridPane gridPaneListEdit;
    /**
     * Read-only mode for every editor: text boxes become non-editable, picker icons and the choice
     * box are disabled, and list buttons are hidden or not added. Defaults to true when the
     * two-argument constructor is used.
     */
    private boolean propertyEditable = true;
    /**
     * Root graphic of the cell. It is created once on the first non-null item, holds the label for
     * good, and gains or loses editor controls on each update.
     */
    private AnchorPane gPane;
    /**
     * The wrapper the cell shows now. The shared text listeners, key handlers and picker clicks
     * read this field at event time, so they act on the current item rather than the one they were
     * built for.
     */
    private TriggerFlowActionPane.TriggerFlowActionPropertyWrapper object;
    /**
     * Set by updateItem while it fills the choice box, so that the box's own listeners skip the
     * changes that loading causes.
     */
    private boolean choiceBoxLoading = false;

    /**
     * Same as the two-argument constructor, but can turn off editing for every editor this cell
     * builds.
     */
    public TriggerFlowActionPropertyImageListCell(TriggerFlowActionPane.TriggerFlowActionPropertyWrapper object, Project project, boolean editable) {
        this(object, project);
        this.propertyEditable = editable;
    }

    /**
     * Keeps the initial item and the project. The project is used to fetch the suggestion list for
     * the STRING, INT, FOLDER and FILE text boxes; updateItem replaces object with each new item.
     */
    public TriggerFlowActionPropertyImageListCell(TriggerFlowActionPane.TriggerFlowActionPropertyWrapper object, Project project) {

        this.object = object;
        this.project = project;

    }

    /**
     * Colours the text box by comparing its text with the stored value. The stored value is the
     * trigger's newValue when a TriggerFlowActionProperty exists, and the action property's value
     * otherwise. Matching text is black with the description tooltip, and any difference is red
     * with a save hint. Example: stored "abc", typing "abcd" turns it red, and deleting the "d"
     * turns it black again.
     */
    ChangeListener<String> txtPropertyValue_ChangeListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            if (newValue.equals(object.triggerFlowActionProperty == null ? object.actionProperty.getValue() : object.triggerFlowActionProperty.getNewValue())) {
                txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                txtPropertyValue.getTooltip().setText(object.actionProperty.getDescription());
            } else {
                txtPropertyValue.setStyle("-fx-text-inner-color: red;");
                txtPropertyValue.getTooltip().setText("Hit ENTER to save");
            }
        }
    };
    /**
     * ENTER commits the text box contents as the trigger's value, and any other key is ignored.
     * Until ENTER is pressed, the text stays red and nothing is stored.
     */
    EventHandler<KeyEvent> txtPropertyValue_OnKeyPressed = new EventHandler<KeyEvent>() {
        @Override
        public void handle(KeyEvent event) {
            if (event.getCode() == KeyCode.ENTER) {
                if (object.triggerFlowActionProperty != null) {
                    object.triggerFlowActionProperty.setNewValue(txtPropertyValue.getText());
                } else {
                    // On the first commit no trigger property exists yet. A new one is built from
                    // the action property, the text and the trigger action, kept on the wrapper
                    // and added to the action's list, so later commits only call setNewValue on
                    // it.
                    object.triggerFlowActionProperty = new TriggerFlowActionProperty(object.actionProperty, txtPropertyValue.getText(), object.triggerFlowAction);
                    object.triggerFlowAction.getTriggerFlowActionProperties().add(object.triggerFlowActionProperty);
                }
                // Committing makes the stored value equal to the text, so black and the
                // description are restored here without waiting for another text change.
                txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                txtPropertyValue.getTooltip().setText(object.actionProperty.getDescription());
            }
        }
    };
    /**
     * Same comparison as the text box listener, applied to the password field.
     */
    ChangeListener<String> txtPropertyValuePassword_ChangeListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            if (newValue.equals(object.triggerFlowActionProperty == null ? object.actionProperty.getValue() : object.triggerFlowActionProperty.getNewValue())) {
                txtPropertyValuePassword.setStyle("-fx-text-inner-color: black;");
                txtPropertyValuePassword.getTooltip().setText(object.actionProperty.getDescription());
            } else {
                txtPropertyValuePassword.setStyle("-fx-text-inner-color: red;");
                txtPropertyValuePassword.getTooltip().setText("Hit ENTER to save");
            }
        }
    };
    /**
     * ENTER commit for the password field, with the same create-on-first-save rule as the text
     * box.
     */
    EventHandler<KeyEvent> txtPropertyValuePassword_OnKeyPressed = new EventHandler<KeyEvent>() {
        @Override
        public void handle(KeyEvent event) {
            if (event.getCode() == KeyCode.ENTER) {
                if (object.triggerFlowActionProperty != null) {
                    object.triggerFlowActionProperty.setNewValue(txtPropertyValuePassword.getText());
                } else {
                    object.triggerFlowActionProperty = new TriggerFlowActionProperty(object.actionProperty, txtPropertyValuePassword.getText(), object.triggerFlowAction);
                    object.triggerFlowAction.getTriggerFlowActionProperties().add(object.triggerFlowActionProperty);
                }
                txtPropertyValuePassword.setStyle("-fx-text-inner-color: black;");
                txtPropertyValuePassword.getTooltip().setText(object.actionProperty.getDescription());
            }
        }
    };

    /**
     * Called by the ListView whenever the cell is given an item. It picks the editor branch from
     * the item's type and fills it with the item's values.
     */
    @Override
    protected void updateItem(TriggerFlowActionPane.TriggerFlowActionPropertyWrapper item, boolean empty) {
        // object is set before any control is refilled, because setText below fires the shared
        // change listeners, and they must compare against the new item's stored value or the new
        // text would show red.
        this.object = item;
        super.updateItem(item, empty);
        // Only used to fetch suggestion lists for the editors built in this call.
        TextBoxHelper helper = new TextBoxHelper();
       
        // Only a null item clears the cell; the pane and its controls stay in the fields for
        // reuse.
        if (item == null) {
            setText(null);
            setGraphic(null);
        } else {
           
            // The cell keeps most of its controls across updateItem calls. Those are created once
            // and afterwards only refilled with the new item's values.
            if (this.lblPropertyName == null) {               
                // Built once with a 9 point font and the same 105 width as the editors under it.
                this.lblPropertyName = new Label(item.actionProperty.getName());
                lblPropertyName.setFont(Font.font(9));
                lblPropertyName.setLayoutX(0);
                lblPropertyName.setLayoutY(0);
                lblPropertyName.setPrefWidth(105);
            } else {
               // On later updates only the text changes.
               lblPropertyName.setText(item.actionProperty.getName());
            }

            // Both grids are taken out of the pane on every update, so a list-type editor is
            // built anew for each item.
            gridPaneSelectiveListEdit = removeFromPane(gridPaneSelectiveListEdit);
            gridPaneListEdit = removeFromPane(gridPaneListEdit);
            // Created with the first non-null item, with the label as its permanent first child.
            if (gPane == null) {
                gPane = new AnchorPane();
                gPane.setPrefWidth(105);
                gPane.setPrefHeight(30);
                gPane.setStyle("-fx-background-color: transparent;");             
                gPane.getChildren().add(this.lblPropertyName);
            }

            // Splits the type at ":" into a kind and its options, e.g. "FILE:Text|*.txt" gives
            // ["FILE", "Text|*.txt"] and "FOLDER" gives ["FOLDER"]. FOLDER, FILE, SELECT and
            // SELECTIVE LIST are matched on the part before the colon.
            String[] myArr = item.actionProperty.getType().split(":");
            // Fetched from this cell's project and the item's workflow on every update, though it
            // is only used when a text box is created in this call.
            ObservableList paramList = helper.getParamList(this.project, null,item.triggerFlowAction.getWorkFlow());
            // STRING, PASSWORD, INT and LIST must equal the whole type string, ignoring case, so a
            // type with anything after a colon matches none of them.
            if (item.actionProperty.getType().toUpperCase().equals("STRING")) {
                // A text box left by a STRING, INT, FOLDER or FILE item is reused as it is; a new
                // one gets the suggestion list, tooltip, font, layout and the shared listeners.
                if (txtPropertyValue == null) {
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4.294967295E09);
                    tooltip = new Tooltip();
                    tooltip.setText(item.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    txtPropertyValue.setTooltip(tooltip);
                    txtPropertyValue.getTextField().setFont(Font.font(9));
                    txtPropertyValue.setLayoutX(0);
                    txtPropertyValue.setLayoutY(12);
                    txtPropertyValue.setPrefWidth(105);
                    txtPropertyValue.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
                    gPane.getChildren().add(txtPropertyValue);
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                    
                }

                // Shows the trigger's saved value if there is one, otherwise the action property's
                // value. Since object already points to this item, the change listener sees equal
                // strings and leaves the text black.
                txtPropertyValue.getTextField().setText(item.triggerFlowActionProperty == null ? item.actionProperty.getValue() : item.triggerFlowActionProperty.getNewValue());
                txtPropertyValue.getTooltip().setText(item.actionProperty.getDescription());

                // Detaches every control that belongs to other types. Each call returns null, so
                // the field is emptied too and the control will be rebuilt if it is needed again.
                choiceBox = removeFromPane(choiceBox);
                btnOpenFolder = removeFromPane(btnOpenFolder);
                btnOpenFile = removeFromPane(btnOpenFile);
                txtPropertyValuePassword = removeFromPane(txtPropertyValuePassword);
                gridPaneSelectiveListEdit = null;
                gridPaneListEdit = null;
                // Applied on each update because the box may be reused across cells' editable
                // settings.
                txtPropertyValue.getTextField().setEditable(propertyEditable);
            } else if (item.actionProperty.getType().toUpperCase().equals("PASSWORD")) {
                // The password field is built once and kept while consecutive PASSWORD items are
                // shown.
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
                    gPane.getChildren().add(txtPropertyValuePassword);
                    txtPropertyValuePassword.textProperty().addListener(txtPropertyValuePassword_ChangeListener);
                    txtPropertyValuePassword.setOnKeyPressed(txtPropertyValuePassword_OnKeyPressed);                    

                }

                // Filled the same way as the text box, firing the password change listener against
                // this item's stored value.
                txtPropertyValuePassword.setText(item.triggerFlowActionProperty == null ? item.actionProperty.getValue() : item.triggerFlowActionProperty.getNewValue());
                txtPropertyValuePassword.getTooltip().setText(item.actionProperty.getDescription());

                // The shared text box is detached here as well, so a following STRING item gets a
                // fresh one.
                choiceBox = removeFromPane(choiceBox);
                btnOpenFolder = removeFromPane(btnOpenFolder);
                btnOpenFile = removeFromPane(btnOpenFile);
                txtPropertyValue = removeFromPane(txtPropertyValue);
                gridPaneSelectiveListEdit = null;
                txtPropertyValuePassword.setEditable(propertyEditable);
                gridPaneListEdit = null;
            } else if (item.actionProperty.getType().toUpperCase().equals("INT")) {
                // A box made for another type lacks the numeric filter, so a new one is made.
                txtPropertyValue = removeFromPane(txtPropertyValue);
                if (txtPropertyValue == null) {
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4.294967295E09);                    
                    txtPropertyValue.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
                        @Override
                        public void handle(KeyEvent e) {
                            //making numeric fields. if user entered non numeric char,then keyevent is consumed.                           
                            if (!object.actionProperty.getType().toUpperCase().equals("INT")) {
                                // Returns without consuming when the cell now shows a non-INT
                                // item. A box built here stays in txtPropertyValue, and later
                                // STRING, FOLDER or FILE items reuse it when it is not null.
                                return;
                            }
                            // The filter was added to this box, so the source is the same box that
                            // currently shows the INT item.
                            txtPropertyValue = (AutoFillTextBox) e.getSource();
                            // For an INT item this filter consumes every typed key except digits
                            // and one dot, so only unsigned numbers such as "12.5" get through. A dot is refused
                            // when the text already has one or when the field is empty, so the
                            // value cannot start with "." or hold two dots. A minus sign is
                            // refused.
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
                    txtPropertyValue.setTooltip(tooltip);
                    txtPropertyValue.getTextField().setFont(Font.font(9));
                    txtPropertyValue.setLayoutX(0);
                    txtPropertyValue.setLayoutY(12);
                    txtPropertyValue.setPrefWidth(105);
                    txtPropertyValue.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
                    gPane.getChildren().add(txtPropertyValue);
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                }

                // The stored value is not checked against the key filter; the filter only blocks
                // typed keys, so text set here can hold any characters.
                txtPropertyValue.getTextField().setText(item.triggerFlowActionProperty == null ? item.actionProperty.getValue() : item.triggerFlowActionProperty.getNewValue());
                txtPropertyValue.getTooltip().setText(item.actionProperty.getDescription());

                choiceBox = removeFromPane(choiceBox);
                btnOpenFolder = removeFromPane(btnOpenFolder);
                btnOpenFile = removeFromPane(btnOpenFile);
                txtPropertyValuePassword = removeFromPane(txtPropertyValuePassword);
                txtPropertyValue.getTextField().setEditable(propertyEditable);
                gridPaneSelectiveListEdit = null;
                gridPaneListEdit = null;
            } else if ((item.actionProperty.getType().toUpperCase().equals("LIST"))) {

                // Fresh backing list for this update. The list view built below shows it, and it
                // is filled after the view is set up.
                ObservableList<String> data = FXCollections.observableArrayList();

                if (gridPaneListEdit == null) {
                    gridPaneListEdit = new GridPane();
                    // Suggestions for the list dialogs come from the project reached through the
                    // action property's tool, not from the cell's project field.
                    Project pap = item.actionProperty.getAction().getTool().getProject();
                    ObservableList parameterList = helper.getParamList(pap, null,item.triggerFlowAction.getWorkFlow());
                    tooltip = new Tooltip();
                    ListView<String> listPropertyListView = new ListView<>();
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

                    // Without editing the buttons are never added to the box, so the list can only
                    // be viewed.
                    if (propertyEditable) {
                        vBox.getChildren().setAll(addButton, editButton, removeButton);
                    }
                    vBox.setSpacing(10);
                    VBox.setMargin(addButton, new Insets(5, 0, 0, 5));
                    VBox.setMargin(editButton, new Insets(0, 0, 0, 5));
                    VBox.setMargin(removeButton, new Insets(0, 0, 0, 5));

                    addButton.setOnMouseClicked((event) -> {
                        try {
                            // Reset before the dialog, then rebuilt from every row in view order
                            // with each value followed by "|". Rows x and y give "x|y|", and an
                            // empty list gives "".
                            valueToPass = "";
                            // If the dialog yields an empty Optional, get() throws and the catch
                            // ends the handler before anything is added or stored.
                            Optional<String> value = MessageBox.showListValueAddDialog("Add New Value", "Enter the new value", "List Value", "", "Add", parameterList);
                            listPropertyListView.getItems().add(value.get());
                            listPropertyListView.getItems().stream().forEach((string) -> {
                                valueToPass += string + "|";
                            });
                            // List edits go into this trigger's TriggerFlowActionProperty, as the
                            // other editors do, not into the action property's own value.
                            if (item.triggerFlowActionProperty != null) {
                                item.triggerFlowActionProperty.setNewValue(valueToPass);
                            } else {
                                item.triggerFlowActionProperty = new TriggerFlowActionProperty(item.actionProperty, valueToPass, item.triggerFlowAction);
                                item.triggerFlowAction.getTriggerFlowActionProperties().add(item.triggerFlowActionProperty);
                            }
                        } catch (Throwable exp) {
                           
                        }
                    });

                    editButton.setOnMouseClicked((event) -> {

                        try {
                            // Edit does nothing without a selected row; the dialog opens prefilled
                            // with that row's text.
                            if (listPropertyListView.getSelectionModel().getSelectedItem() != null) {

                                Optional<String> value = MessageBox.showListValueAddDialog("Edit Value", "Update existing value", "New Value", listPropertyListView.getSelectionModel().getSelectedItem(), "Edit", parameterList);
                                String updated = value.get();
                                valueToPass = "";
                                // The row is replaced in place, so the order of values, and with
                                // it the joined string, keeps its position.
                                int selectedIndex = listPropertyListView.getSelectionModel().getSelectedIndex();
                                listPropertyListView.getItems().set(selectedIndex, updated);

                                listPropertyListView.getItems().stream().forEach((string) -> {
                                    valueToPass += string + "|";
                                });
                                if (item.triggerFlowActionProperty != null) {
                                    item.triggerFlowActionProperty.setNewValue(valueToPass);
                                } else {
                                    item.triggerFlowActionProperty = new TriggerFlowActionProperty(item.actionProperty, valueToPass, item.triggerFlowAction);
                                    item.triggerFlowAction.getTriggerFlowActionProperties().add(item.triggerFlowActionProperty);
                                }
                            }
                        } catch (NoSuchElementException e) {

                        }
                    });

                    // Remove takes the selected text out of the list. With no selection the rows
                    // stay the same, but the value is still rebuilt and stored, which also creates
                    // the trigger property if there is none.
                    removeButton.setOnMouseClicked((event) -> {
                        valueToPass = "";
                        String selectedItem = listPropertyListView.getSelectionModel().getSelectedItem();
                        // Removal is by value, so with duplicate rows the first equal one goes,
                        // which may not be the selected row.
                        listPropertyListView.getItems().remove(selectedItem);
                        listPropertyListView.getItems().stream().forEach((string) -> {
                            valueToPass += string + "|";
                        });
                        if (item.triggerFlowActionProperty != null) {
                            item.triggerFlowActionProperty.setNewValue(valueToPass);
                        } else {
                            item.triggerFlowActionProperty = new TriggerFlowActionProperty(item.actionProperty, valueToPass, item.triggerFlowAction);
                            item.triggerFlowAction.getTriggerFlowActionProperties().add(item.triggerFlowActionProperty);
                        }

                    });
                    // List in grid column 1, with the button column beside it in column 2.
                    gridPaneListEdit.add(listPropertyListView, 1, 0);
                    gridPaneListEdit.add(vBox, 2, 0);
                    listPropertyListView.setMinHeight(100);
                   
                    gridPaneListEdit.setMaxHeight(25);
                    gridPaneListEdit.setMaxWidth(105);
                    gPane.getChildren().add(gridPaneListEdit);
                    listPropertyListView.getItems().clear();
                    listPropertyListView.setItems(data);
                    listPropertyListView.getTooltip().setText(item.actionProperty.getDescription());
                    listPropertyListView.setEditable(propertyEditable);
                }
                // Shown value follows the same rule as the other editors: the trigger's saved
                // value if present, else the default.
                String content = item.triggerFlowActionProperty == null ? item.actionProperty.getValue() : item.triggerFlowActionProperty.getNewValue();
                // Reading reverses the "|" join. "a|b|" splits to ["a", "b"] because trailing
                // empty pieces are dropped, so saving and reloading keeps the same rows.
                String[] values = content.split("\\|");
                data.addAll(values);

                choiceBox = removeFromPane(choiceBox);
                btnOpenFolder = removeFromPane(btnOpenFolder);
                btnOpenFile = removeFromPane(btnOpenFile);
                txtPropertyValue = removeFromPane(txtPropertyValue);
                txtPropertyValuePassword = removeFromPane(txtPropertyValuePassword);
                gridPaneSelectiveListEdit = null;
            } else if (myArr[0].toUpperCase().equals("FOLDER")) {

                // FOLDER shares the text box with STRING, INT and FILE; a box left by one of those
                // is reused and only refilled.
                if (this.txtPropertyValue == null) {
                    this.txtPropertyValue = new AutoFillTextBox(paramList);
                    this.txtPropertyValue.getTextField().setCharacterLimit(4.294967295E09);

                    tooltip = new Tooltip();
                    tooltip.setText(item.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    txtPropertyValue.setTooltip(tooltip);
                    txtPropertyValue.getTextField().setFont(Font.font(9));
                    txtPropertyValue.setLayoutX(0);
                    txtPropertyValue.setLayoutY(12);
                    txtPropertyValue.setPrefWidth(105);
                    txtPropertyValue.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
                    gPane.getChildren().add(txtPropertyValue);
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                }

                // Setting the text fires the shared change listener against this item's stored
                // value.
                this.txtPropertyValue.getTextField().setText(item.triggerFlowActionProperty == null ? item.actionProperty.getValue() : item.triggerFlowActionProperty.getNewValue());
                txtPropertyValue.getTooltip().setText(item.actionProperty.getDescription());

                // The folder icon is built once and kept while consecutive FOLDER items are shown.
                // It sits at x 92, y 17 at 10 by 10, over the right end of the 105 wide text box.
                if (btnOpenFolder == null) {
                    btnOpenFolder = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png");
                    this.btnOpenFolder.setLayoutX(92);
                    this.btnOpenFolder.setLayoutY(17);
                    this.btnOpenFolder.setFitHeight(10);
                    this.btnOpenFolder.setFitWidth(10);
                    gPane.getChildren().add(this.btnOpenFolder);
                    btnOpenFolder.setOnMouseClicked((event) -> {
                        DirectoryChooser directoryChooser = new DirectoryChooser();
                        // The dialog opens in the stored folder when there is a non-empty value
                        // naming an existing path; otherwise the chooser picks its own start.
                        if (object.triggerFlowActionProperty == null) {
                            if (object.actionProperty.getValue() != null && !object.actionProperty.getValue().isEmpty()) {
                                File val = new File(object.actionProperty.getValue());
                                if (val.exists()) {
                                    directoryChooser.setInitialDirectory(val);
                                }
                            }
                        } else {
                            if (object.triggerFlowActionProperty.getNewValue() != null && !object.triggerFlowActionProperty.getNewValue().isEmpty()) {
                                File val = new File(object.triggerFlowActionProperty.getNewValue());
                                if (val.exists()) {
                                    directoryChooser.setInitialDirectory(val);
                                }
                            }
                        }
                        // Opened with no owner window. A null result means the user cancelled, and
                        // nothing changes.
                        File file = directoryChooser.showDialog(null);
                        if (file != null) {
                            // Setting the text fires the change listener first, which turns it red
                            // because it differs from the stored value. The save and the style
                            // reset below then make it black again.
                            this.txtPropertyValue.getTextField().setText(file.getPath());
                            if (object.triggerFlowActionProperty != null) {
                                object.triggerFlowActionProperty.setNewValue(this.txtPropertyValue.getText());
                            } else {
                                object.triggerFlowActionProperty = new TriggerFlowActionProperty(object.actionProperty, this.txtPropertyValue.getText(), object.triggerFlowAction);
                                object.triggerFlowAction.getTriggerFlowActionProperties().add(object.triggerFlowActionProperty);
                            }
                            txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                            txtPropertyValue.getTooltip().setText(object.actionProperty.getDescription());
                        }
                    });
                }

                choiceBox = removeFromPane(choiceBox);
                btnOpenFile = removeFromPane(btnOpenFile);
                txtPropertyValuePassword = removeFromPane(txtPropertyValuePassword);
                this.txtPropertyValue.getTextField().setEditable(propertyEditable);
                // The icon is disabled rather than removed in read-only mode, so the layout stays
                // the same.
                this.btnOpenFolder.setDisable(!propertyEditable);
                gridPaneSelectiveListEdit = null;
                gridPaneListEdit = null;
            } else if (myArr[0].toUpperCase().equals("FILE")) {

                // FILE shares the text box in the same way as FOLDER.
                if (this.txtPropertyValue == null) {
                    this.txtPropertyValue = new AutoFillTextBox(paramList);
                    this.txtPropertyValue.getTextField().setCharacterLimit(4.294967295E09);
                    tooltip = new Tooltip();
                    tooltip.setText(item.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    txtPropertyValue.setTooltip(tooltip);
                    txtPropertyValue.getTextField().setFont(Font.font(9));
                    txtPropertyValue.setLayoutX(0);
                    txtPropertyValue.setLayoutY(12);
                    txtPropertyValue.setPrefWidth(105);
                    txtPropertyValue.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
                    gPane.getChildren().add(txtPropertyValue);
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                    
                }

                this.txtPropertyValue.getTextField().setText(item.triggerFlowActionProperty == null ? item.actionProperty.getValue() : item.triggerFlowActionProperty.getNewValue());
                txtPropertyValue.getTooltip().setText(item.actionProperty.getDescription());

                // File icon built once, with the same position and size as the folder icon, which
                // removeFromPane has already detached.
                if (btnOpenFile == null) {
                    btnOpenFile = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png");

                    this.btnOpenFile.setLayoutX(92);
                    this.btnOpenFile.setLayoutY(17);
                    this.btnOpenFile.setFitHeight(10);
                    this.btnOpenFile.setFitWidth(10);
                    gPane.getChildren().add(this.btnOpenFile);
                    btnOpenFile.setOnMouseClicked((event) -> {
                        FileChooser fileChooser = new FileChooser();
                        // The dialog opens in the parent folder of the stored file path. Example:
                        // "/data/in.csv" starts in "/data". A bare name such as "in.csv" has no
                        // parent, so getParent() is null and toString() throws; this is caught, as
                        // is a path that cannot be parsed, and no start folder is set.
                        if (object.triggerFlowActionProperty == null) {
                            if (object.actionProperty.getValue() != null && !object.actionProperty.getValue().isEmpty()) {
                                try {
                                    File val = new File(Paths.get(object.actionProperty.getValue()).getParent().toString());
                                    if (val.exists()) {
                                        fileChooser.setInitialDirectory(val);
                                    }
                                } catch (Exception ex) {
                                }

                            }
                        } else {
                            if (object.triggerFlowActionProperty.getNewValue() != null && !object.triggerFlowActionProperty.getNewValue().isEmpty()) {
                                try {
                                    File val = new File(Paths.get(object.triggerFlowActionProperty.getNewValue()).getParent().toString());
                                    if (val.exists()) {
                                        fileChooser.setInitialDirectory(val);
                                    }
                                } catch (Exception ex) {
                                }

                            }
                        }

                        // extension filters come as description|pattern pairs, read from the
                        // property the cell shows now, which may differ from the one the button was
                        // built for
                        String[] typeParts = object.actionProperty.getType().split(":");
                        if (typeParts.length > 1) {
                            String[] rightHalf = typeParts[1].split("\\|");
                            // An odd piece count drops the last piece so every description has a
                            // pattern. Example: "Text|*.txt|All" gives len 2 and one filter,
                            // ("Text", "*.txt").
                            int len = rightHalf.length % 2 == 0 ? rightHalf.length : rightHalf.length - 1;
                            for (int i = 0; i < len; i++) {
                                // The ++i in the second argument advances the index past the
                                // pattern, so with the loop's own i++ each step moves two pieces.
                                fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(rightHalf[i], rightHalf[++i]));
                            }
                        }

                        // A chosen file is stored as its full path, using the same red-then-black
                        // sequence as the folder picker.
                        File file = fileChooser.showOpenDialog(null);
                        if (file != null) {
                            this.txtPropertyValue.getTextField().setText(file.getPath());
                            if (object.triggerFlowActionProperty != null) {
                                object.triggerFlowActionProperty.setNewValue(this.txtPropertyValue.getText());
                            } else {
                                object.triggerFlowActionProperty = new TriggerFlowActionProperty(object.actionProperty, this.txtPropertyValue.getText(), object.triggerFlowAction);
                                object.triggerFlowAction.getTriggerFlowActionProperties().add(object.triggerFlowActionProperty);
                            }
                            txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                            txtPropertyValue.getTooltip().setText(object.actionProperty.getDescription());
                        }
                    });
                }

                choiceBox = removeFromPane(choiceBox);
                btnOpenFolder = removeFromPane(btnOpenFolder);
                txtPropertyValuePassword = removeFromPane(txtPropertyValuePassword);
                this.txtPropertyValue.getTextField().setEditable(propertyEditable);
                // The icon is disabled rather than removed in read-only mode.
                this.btnOpenFile.setDisable(!propertyEditable);
                gridPaneSelectiveListEdit = null;
                gridPaneListEdit = null;
            }

            // Second chain, matched on the part before the colon. None of the types handled above
            // can have SELECT or SELECTIVE LIST there, so at most one editor branch runs per
            // update.
            if (myArr[0].toUpperCase().equals("SELECT")) {
                // The choice box and its listeners are built once and kept while consecutive
                // SELECT items are shown.
                if (choiceBox == null) {
                    choiceBox = new ChoiceBox<>();
                    choiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            // Loading the options and value in updateItem would otherwise look
                            // like a user choice.
                            if (choiceBoxLoading) {
                                return;
                            }
                            object.actionProperty.setValue(newValue);
                        }

                    });
                    tooltip = new Tooltip();
                    tooltip.setText(item.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

                    choiceBox.setTooltip(tooltip);
                    choiceBox.setLayoutX(0);
                    choiceBox.setLayoutY(12);
                    choiceBox.setPrefWidth(105);
                    gPane.getChildren().add(choiceBox);
                    // A user pick is stored as the trigger's value, and the trigger property is
                    // created on the first pick.
                    choiceBox.valueProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if (choiceBoxLoading) {
                                return;
                            }
                            if (object.triggerFlowActionProperty != null) {
                                object.triggerFlowActionProperty.setNewValue(newValue);
                            } else {
                                object.triggerFlowActionProperty = new TriggerFlowActionProperty(object.actionProperty, newValue, object.triggerFlowAction);
                                object.triggerFlowAction.getTriggerFlowActionProperties().add(object.triggerFlowActionProperty);
                            }
                        }
                    });
                }
                // Read-only mode disables the box, so it still shows the value.
                choiceBox.setDisable(!propertyEditable);
                // Replacing the items clears the selection, and setting the value changes it
                // again. Both would reach the listeners and store a null or the displayed value as
                // if the user had chosen it, so the flag is raised around both calls and dropped
                // right after.
                choiceBoxLoading = true;
                // SELECT options come after the colon, separated by "|", so "SELECT:a|b" offers a
                // and b. With no colon the box has no options. They are set for each item shown.
                choiceBox.getItems().setAll(myArr.length > 1 ? myArr[1].split("\\|") : new String[0]);
                // Shows the trigger's saved value if present, else the action property's value.
                choiceBox.setValue(item.triggerFlowActionProperty == null ? item.actionProperty.getValue() : item.triggerFlowActionProperty.getNewValue());
                choiceBoxLoading = false;
                choiceBox.getTooltip().setText(item.actionProperty.getDescription());

                // The shared text box is detached, so the next text-based item builds a fresh one.
                txtPropertyValue = removeFromPane(txtPropertyValue);
                btnOpenFolder = removeFromPane(btnOpenFolder);
                btnOpenFile = removeFromPane(btnOpenFile);
                txtPropertyValuePassword = removeFromPane(txtPropertyValuePassword);
                gridPaneSelectiveListEdit = null;
                gridPaneListEdit = null;
            } else if (myArr[0].toUpperCase().equals("SELECTIVE LIST")) {
                // Fresh row list for this update. The table is bound to it, and it is filled from
                // the stored value after the table is built.
                ObservableList<CheckBoxTableEntry> selectiveListObserverables = FXCollections.observableArrayList();
                if (gridPaneSelectiveListEdit == null) {
                    gridPaneSelectiveListEdit = new GridPane();
                    TableView<CheckBoxTableEntry> tableViewSelectiveList = new TableView<>();
                    // Shared by every handler of this table. Each one clears it with setLength(0)
                    // and joins all rows again, so the stored string always lists the rows in
                    // table order.
                    StringBuilder valueBuilder = new StringBuilder();

                    tableViewSelectiveList.getColumns().clear();
                    TableColumn<CheckBoxTableEntry, Boolean> checkBoxColumn = new TableColumn<>();
                    checkBoxColumn.setCellFactory(column -> new CheckBoxTableCell<>());
                    // Called by the table for each cell. It returns a new property seeded from the
                    // entry's selected flag, which the checkbox cell binds to.
                    checkBoxColumn.setCellValueFactory(new Callback<CellDataFeatures<CheckBoxTableEntry, Boolean>, ObservableValue<Boolean>>() {
                        @Override
                        public ObservableValue<Boolean> call(CellDataFeatures<CheckBoxTableEntry, Boolean> cellData) {
                            SimpleBooleanProperty simpleBooleanProperty = new SimpleBooleanProperty(cellData.getValue().selected);
                            simpleBooleanProperty.addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                    // A toggle writes back to the entry before the rows are joined
                                    // again, so the new state is part of the string.
                                    cellData.getValue().selected = newValue;
                                    String delim = "";
                                    valueBuilder.setLength(0);
                                    for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                                        // Rows are joined as name[flag] with "|" only between
                                        // them, e.g. rows a ticked and b not give
                                        // "a[true]|b[false]". Unlike the LIST editor, there is no
                                        // trailing "|".
                                        valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                                        delim = "|";
                                    }
                                    if (item.triggerFlowActionProperty != null) {
                                        item.triggerFlowActionProperty.setNewValue(valueBuilder.toString());
                                    } else {
                                        item.triggerFlowActionProperty = new TriggerFlowActionProperty(item.actionProperty, valueBuilder.toString(), item.triggerFlowAction);
                                        item.triggerFlowAction.getTriggerFlowActionProperties().add(item.triggerFlowActionProperty);
                                    }
                                }
                            });

                            return simpleBooleanProperty;
                        }
                    });
                    checkBoxColumn.setMinWidth(25);
                    checkBoxColumn.setMaxWidth(25);
                    tableViewSelectiveList.getColumns().add(checkBoxColumn);

                    TableColumn<CheckBoxTableEntry, String> nameColumn = new TableColumn<>();

                    nameColumn.setCellFactory(TextFieldTableCell.forTableColumn());
                    nameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().name));
                    tableViewSelectiveList.getColumns().add(nameColumn);
                    // Renaming a row in the text cell changes the entry's name and stores the
                    // rebuilt string.
                    nameColumn.setOnEditCommit((TableColumn.CellEditEvent<CheckBoxTableEntry, String> event) -> {
                        event.getRowValue().name = event.getNewValue();
                        String delim = "";
                        valueBuilder.setLength(0);
                        for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                            valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                            delim = "|";
                        }
                        if (item.triggerFlowActionProperty != null) {
                            item.triggerFlowActionProperty.setNewValue(valueBuilder.toString());
                        } else {
                            item.triggerFlowActionProperty = new TriggerFlowActionProperty(item.actionProperty, valueBuilder.toString(), item.triggerFlowAction);
                            item.triggerFlowAction.getTriggerFlowActionProperties().add(item.triggerFlowActionProperty);
                        }
                    });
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
                    vBox.setAlignment(javafx.geometry.Pos.CENTER);
                    VBox.setMargin(addButton, new Insets(0, 0, 0, 5));
                    VBox.setMargin(removeButton, new Insets(0, 0, 0, 5));

                    addButton.setOnMouseClicked((event) -> {
                        // The dialog returns the new row's name and its initial checked state; an
                        // empty result adds nothing.
                        Optional<Pair<String, Boolean>> checkBoxSelectResult = MessageBox.showCheckBoxListAddDialog("Add List Value", "Add List Content", "List Value", "Selected");
                        if (checkBoxSelectResult.isPresent()) {
                            Pair<String, Boolean> result = checkBoxSelectResult.get();
                            // Names are compared case-blind against the trimmed input, but the
                            // untrimmed input is stored. Example: with "Alpha" present, " alpha "
                            // is refused with an error dialog.
                            if (!selectiveListObserverables.stream().anyMatch(p -> p.name.equalsIgnoreCase(result.getKey().trim()))) {
                                selectiveListObserverables.add(new CheckBoxTableEntry(result.getKey(), result.getValue()));

                                String delim = "";
                                valueBuilder.setLength(0);
                                for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                                    valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                                    delim = "|";
                                }
                                if (item.triggerFlowActionProperty != null) {
                                    item.triggerFlowActionProperty.setNewValue(valueBuilder.toString());
                                } else {
                                    item.triggerFlowActionProperty = new TriggerFlowActionProperty(item.actionProperty, valueBuilder.toString(), item.triggerFlowAction);
                                    item.triggerFlowAction.getTriggerFlowActionProperties().add(item.triggerFlowActionProperty);
                                }

                            } else {
                                MessageBox.showErrorDialog("Already Exists", null, "Key Already Exists. Please type another.");
                            }
                        }
                        // Selects the last row after any dialog outcome, so a just-added row is
                        // ready for removal.
                        tableViewSelectiveList.getSelectionModel().select(selectiveListObserverables.size() - 1);                       
                    });

                    // Removes the selected row; with no selection the rows stay the same, but the
                    // string is still rebuilt and stored.
                    removeButton.setOnMouseClicked((event) -> {
                        CheckBoxTableEntry selectedItem = tableViewSelectiveList.getSelectionModel().getSelectedItem();
                        selectiveListObserverables.remove(selectedItem);

                        String delim = "";
                        valueBuilder.setLength(0);
                        for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                            valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                            delim = "|";
                        }
                        if (item.triggerFlowActionProperty != null) {
                            item.triggerFlowActionProperty.setNewValue(valueBuilder.toString());
                        } else {
                            item.triggerFlowActionProperty = new TriggerFlowActionProperty(item.actionProperty, valueBuilder.toString(), item.triggerFlowAction);
                            item.triggerFlowAction.getTriggerFlowActionProperties().add(item.triggerFlowActionProperty);
                        }

                    });

                    // Fixed 50 high, with columns squeezed to the 95 table width set below.
                    tableViewSelectiveList.setMinHeight(50);
                    tableViewSelectiveList.setMaxHeight(50);
                    tableViewSelectiveList.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
                    tableViewSelectiveList.setEditable(propertyEditable);
                    addButton.setVisible(propertyEditable);
                    removeButton.setVisible(propertyEditable);
                    // hide the table header once it has been laid out
                    tableViewSelectiveList.widthProperty().addListener((ChangeListener<Number>) (observable, oldWidth, newWidth) -> {
                        Pane header = (Pane) tableViewSelectiveList.lookup("TableHeaderRow");
                        // Checking visibility makes later width changes skip a header that is
                        // already hidden.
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
                    gPane.getChildren().add(gridPaneSelectiveListEdit);
                }
                // Same shown-value rule as the other editors. The string is parsed back into rows
                // in the name[flag] format written above.
                String oldValue = item.triggerFlowActionProperty == null ? item.actionProperty.getValue() : item.triggerFlowActionProperty.getNewValue();
                // "a[true]|b[false]" splits into "a[true]" and "b[false]".
                String[] checkBoxTableVals = oldValue.split("\\|");

                for (String checkTableVal : checkBoxTableVals) {
                    String[] arr = checkTableVal.split("\\[");
                    // An empty entry, or one without "[", is skipped.
                    if (arr.length < 2) {
                        continue;
                    }
                    // Drops the closing bracket, so "true]" becomes "true"; Boolean.valueOf gives
                    // true only for "true" in any case, and false for anything else.
                    String isSelected = arr[1].substring(0, arr[1].length() - 1);
                    // Each parsed row is added to the list the table already shows.
                    CheckBoxTableEntry checkBoxSelect = new CheckBoxTableEntry(arr[0], Boolean.valueOf(isSelected));
                    selectiveListObserverables.add(checkBoxSelect);
                }

                choiceBox = removeFromPane(choiceBox);
                btnOpenFolder = removeFromPane(btnOpenFolder);
                btnOpenFile = removeFromPane(btnOpenFile);
                txtPropertyValue = removeFromPane(txtPropertyValue);
                txtPropertyValuePassword = removeFromPane(txtPropertyValuePassword);
                gridPaneListEdit = null;
            }

            // The cell draws only the pane, never its own text.
            setText(null);
            setGraphic(gPane);

        }
    }

    /**
     * Detaches a control from the cell pane when both exist, and always returns null. Callers
     * write x = removeFromPane(x) to detach the control and clear the field in one step, so the
     * next branch that needs it builds a new one. The generic return type lets the null be
     * assigned to any control field.
     */
    private <T extends Node> T removeFromPane(T node) {
        if (node != null && gPane != null) {
            gPane.getChildren().remove(node);
        }
        return null;
    }

    /**
     * One row of the SELECTIVE LIST table. Handlers change both fields in place, and each change
     * is then written back through the joined name[flag] string.
     */
    class CheckBoxTableEntry {

        /**
         * Boxed so toString can be called on it when rows are joined; the constructor always fills
         * it from a primitive, so it is never null.
         */
        Boolean selected;
        String name;

        /**
         * Takes the name as given, without trimming, and the checked state of the row.
         */
        public CheckBoxTableEntry(String name, boolean selected) {
            this.selected = selected;
            this.name = name;
        }
    }
}
