/*
 * Builds the graphic of one list row that edits a flow action property. The graphic is a
 * three-column grid: a 150-pixel name label, an editor that takes the spare width, and a 30-pixel
 * column for a browse icon or a show-password box. updateItem stores the new item in the object
 * field first, clears the grid, refills it for the item's type and sets it as the cell graphic.
 * Handlers on reused text boxes read the item through that field, while handlers built inside one
 * update capture that update's item. LIST and SELECTIVE LIST rows keep their entries as one
 * '|'-separated string, and FILE, SELECT and SELECTIVE LIST types read their options from text
 * after a ':' in the type.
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
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.util.Pair;

/**
 * Renders one flow action property as a row: a name label plus an editor chosen from the property
 * type, compared ignoring case. Shown values come from flowActionProperty's new value when it
 * exists and from actionProperty otherwise. Every commit writes only to flowActionProperty,
 * creating it on first commit and appending it to the flow action's property list. Editors are
 * kept in fields. The text boxes of STRING, PASSWORD, FOLDER and FILE rows and the password field
 * are reused across updates, and the other editors are rebuilt on every update.
 */
public class MaxFlowActionPropertyImageListCell extends ListCell<FlowActionPane.FlowActionPropertyWrapper> {

    /**
     * Main auto-fill editor for STRING, INT, FOLDER and FILE rows, and the plain-text view of a
     * PASSWORD row. It survives an update only when the next type also uses it. LIST, SELECT and
     * SELECTIVE LIST rows set it to null, and INT rows always replace it with a new filtered box.
     */
    private AutoFillTextBox txtPropertyValue = null;
    private Label lblPropertyName = null;
    /**
     * Browse icons for FILE and FOLDER rows. Each is built again on every update of its type, so
     * its click handler captures the item of that update.
     */
    private ImageView btnOpenFile = null;
    private ImageView btnOpenFolder = null;
    private ChoiceBox<String> choiceBox = null;
    private PasswordField txtPropertyValuePassword = null;
    /**
     * Holds the tooltip built most recently by any branch. A PASSWORD row that builds its plain
     * text box hands this same instance to both editors, so setting the text through one editor
     * changes what the other shows.
     */
    private Tooltip tooltip = null;
    /**
     * Supplies parameter suggestions to every editor except the LIST dialogs, which use the
     * project reached through the action's tool.
     */
    private Project project = null;
    private GridPane gridPaneSelectiveList = null;

    /**
     * Accumulator for the LIST button handlers. Their lambdas cannot assign a local variable, so
     * each handler resets this field to empty and appends every entry followed by '|'. For
     * example, entries a and b give "a|b|".
     */
    private String valueToPass = "";
    /**
     * Inner grid holding a LIST row's list view and its button column. It is rebuilt on every LIST
     * update.
     */
    private GridPane gridPaneListEdit = null;
    /**
     * Show-password toggle for a PASSWORD row, placed in column 2 of the row grid.
     */
    private CheckBox checkBoxValuePassword = null;
    /**
     * Read during each update to set editability and to decide whether buttons and browse icons
     * are added. Handlers built earlier keep the editability they were given.
     */
    private boolean propertyEditable;

    /**
     * Takes effect on the next updateItem, which rebuilds the list and selective-list button
     * panels and the table's edit mode from it.
     */
    public void setPropertyEditable(boolean propertyEditable) {
        this.propertyEditable = propertyEditable;
    }

    /**
     * The wrapper passed here is replaced by the one given to each updateItem call, so it matters
     * only until the first update.
     */
    public MaxFlowActionPropertyImageListCell(FlowActionPane.FlowActionPropertyWrapper object, Project project, boolean propertyEditable) {
        this.object = object;
        this.project = project;
        this.propertyEditable = propertyEditable;
    }

    /**
     * Row grid created on the first non-null update and kept for the life of the cell. Each update
     * clears its children and adds the current editors again.
     */
    private GridPane gPane = null;

    /**
     * Item of the latest updateItem call. Handlers attached to reused text boxes read this field,
     * so a box carried over to another item commits to that item instead of the one it was built
     * for.
     */
    private FlowActionPane.FlowActionPropertyWrapper object = null;

    /**
     * One SELECTIVE LIST entry. The table's checkbox and name cells write into its fields, and
     * every serialization writes the entry as name[flag], using the Boolean's toString for the
     * flag.
     */
    class CheckBoxTableEntry {

        Boolean selected;
        String name;

        public CheckBoxTableEntry(String name, boolean selected) {
            this.selected = selected;
            this.name = name;
        }
    }

    /**
     * Compares the text with the committed value, or with the action property's default when
     * nothing is committed. A difference turns the text red and swaps the tooltip to a save hint.
     * Example: with "abc" committed, typing "abcd" turns red, and deleting back to "abc" restores
     * black and the description.
     */
    ChangeListener<String> txtPropertyValue_ChangeListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            if (newValue.equals(object.flowActionProperty == null ? object.actionProperty.getValue()
                    : object.flowActionProperty.getNewValue())) {
                // A match means nothing is pending, so the description is shown again in the
                // tooltip.
                txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                txtPropertyValue.getTextField().getTooltip().setText(object.actionProperty.getDescription());
            } else {
                txtPropertyValue.setStyle("-fx-text-inner-color: red;");
                txtPropertyValue.getTextField().getTooltip().setText("Hit ENTER to save");
            }
        }
    };
    /**
     * ENTER commits the text. An existing flow action property receives it as its new value.
     * Otherwise a new one is built from the action property, the text and the flow action, then
     * appended to the flow action's list so later updates read from it.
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
                // Colour and tooltip are reset by hand because the change listener runs only when
                // the text changes, and committing does not change it.
                txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                txtPropertyValue.getTextField().getTooltip().setText(object.actionProperty.getDescription());
            }
        }
    };

    /**
     * Applies the same pending-change check as the text box listener, but to the password field
     * and its tooltip.
     */
    ChangeListener<String> txtPropertyValuePassword_ChangeListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Reads the object field, so after the password field is reused it compares against
            // the item now shown.
            if (newValue.equals(object.flowActionProperty == null ? object.actionProperty.getValue()
                    : object.flowActionProperty.getNewValue())) {
                txtPropertyValuePassword.setStyle("-fx-text-inner-color: black;");
                txtPropertyValuePassword.getTooltip().setText(object.actionProperty.getDescription());
            } else {
                txtPropertyValuePassword.setStyle("-fx-text-inner-color: red;");
                txtPropertyValuePassword.getTooltip().setText("Hit ENTER to save");
            }
        }
    };

    /**
     * Commits the password text on ENTER with the same create-or-update step as the text box, then
     * returns the field to black with the description tooltip.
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
     * The list calls this whenever the cell is given an item or reused. Setting object first
     * matters: putting new text into a reused box fires its change listener, which compares
     * against the object's committed value. A stale object would colour the new text wrongly.
     */
    @Override
    protected void updateItem(FlowActionPane.FlowActionPropertyWrapper ap, boolean empty) {
        object = ap;

        super.updateItem(ap, empty);
        // A new helper is made on each update and is used only to fetch parameter lists.
        TextBoxHelper helper = new TextBoxHelper();

        // Only a null item clears the cell. The empty flag goes to the superclass but is not
        // tested here.
        if (ap == null) {
            setText(null);
            setGraphic(null);
        } else {
            //1ST COLUMN NAME
            if (lblPropertyName == null) {
                // The label is made once and only renamed on later updates, so it can be re-added
                // to the cleared grid.
                lblPropertyName = new Label(ap.actionProperty.getName());
            } else {
                lblPropertyName.setText(ap.actionProperty.getName());
            }
            if (gPane == null) {
                // Column 0 is fixed at 150 for the name, column 1 takes all spare width, and
                // column 2 is fixed at 30 for an icon or checkbox. Editors added with a column
                // span of 2 fill columns 1 and 2.
                gPane = new GridPane();
                ColumnConstraints col1 = new ColumnConstraints();
                col1.setMinWidth(150);
                col1.setPrefWidth(150);
                col1.setMaxWidth(150);
                col1.setHgrow(Priority.NEVER);

                ColumnConstraints col2 = new ColumnConstraints();
                col2.setHgrow(Priority.ALWAYS);

                ColumnConstraints col3 = new ColumnConstraints();
                col3.setMinWidth(30);
                col3.setPrefWidth(30);
                col3.setMaxWidth(30);
                col3.setHgrow(Priority.NEVER);
                gPane.getColumnConstraints().addAll(col1, col2, col3);

                gPane.setHgap(5);
                gPane.setHgap(5);
            }
            // Clearing comes first because the same label and reused editors are added again
            // below, and a GridPane refuses a node that is already one of its children.
            gPane.getChildren().clear();

            gPane.add(lblPropertyName, 0, 0);

            // Splits the type at ':' so that FOLDER, FILE, SELECT and SELECTIVE LIST can carry
            // options after it; for example "SELECT:Low|High" gives "SELECT" and "Low|High".
            // STRING, PASSWORD, INT and LIST are compared on the whole type, so "STRING:x" matches
            // no branch and the row shows only its label.
            String[] myArr = ap.actionProperty.getType().split(":");

            //PARAMETERS
            ObservableList paramList = helper.getParamList(project, null, ap.flowAction.getWorkFlow());

            // STRING rows show one auto-fill box across columns 1 and 2.
            if (ap.actionProperty.getType().toUpperCase().equals("STRING")) {
                //FOR STRING TYPE
                //2ND COLUMN VALUES
                if (txtPropertyValue == null) {
                    // Listeners and the key handler are attached only when the box is new. A
                    // reused box already has them, and adding them again would make each change
                    // fire twice.
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4294967295d);
                    tooltip = new Tooltip();
                    tooltip.setText(ap.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    txtPropertyValue.getTextField().setTooltip(tooltip);
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    // The key handler sits on the whole auto-fill box. Key presses in its inner
                    // text field bubble up to it, which is how ENTER in the field reaches the
                    // commit.
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                }

                // Shows the committed value, or else the action property's default. On a reused
                // box this fires the change listener, which finds the text equal to the value and
                // sets it black.
                txtPropertyValue.getTextField().setText(ap.flowActionProperty == null ? ap.actionProperty.getValue()
                        : ap.flowActionProperty.getNewValue());
                // Refreshes the description, because a reused box still holds the tooltip text of
                // its previous item.
                txtPropertyValue.getTextField().getTooltip().setText(ap.actionProperty.getDescription());
                txtPropertyValue.getTextField().setEditable(propertyEditable);

                gPane.add(txtPropertyValue, 1, 0, 2, 1);

                //Resetting other columns
                choiceBox = null;
                // Drops editors this type does not use, so a later row of their type builds fresh
                // ones. The text box is kept because the next STRING, PASSWORD, FOLDER or FILE row
                // can reuse it.
                btnOpenFolder = null;
                btnOpenFile = null;
                txtPropertyValuePassword = null;
                gridPaneSelectiveList = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;

            } else if (ap.actionProperty.getType().toUpperCase().equals("PASSWORD")) {
                //FOR PASSWORD TYPE

                //2ND COLUMN PASSWORD FIELD
                if (txtPropertyValuePassword == null) {
                    // The password field is built once and kept while PASSWORD rows follow each
                    // other. Any other type sets it to null.
                    txtPropertyValuePassword = new PasswordField();
                    tooltip = new Tooltip();
                    tooltip.setText(ap.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    txtPropertyValuePassword.setTooltip(tooltip);
                    txtPropertyValuePassword.textProperty().addListener(txtPropertyValuePassword_ChangeListener);
                    txtPropertyValuePassword.setOnKeyPressed(txtPropertyValuePassword_OnKeyPressed);
                }

                // Loads the committed value or the default. The field masks it, but getText still
                // returns the plain text.
                txtPropertyValuePassword.setText(ap.flowActionProperty == null ? ap.actionProperty.getValue()
                        : ap.flowActionProperty.getNewValue());
                txtPropertyValuePassword.getTooltip().setText(ap.actionProperty.getDescription());
                txtPropertyValuePassword.setEditable(propertyEditable);

                // Takes column 1 only, leaving column 2 for the show-password checkbox.
                gPane.add(txtPropertyValuePassword, 1, 0, 1, 1);

                //2ND COLUMN PLAIN TEXT ALTERNATIVE
                if (txtPropertyValue == null) {
                    // The plain-text view reuses the main text box if one exists, so a box left by
                    // an earlier STRING or INT row keeps its own tooltip and suggestions. It is
                    // not put in the grid here; the checkbox swaps it in.
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4294967295d);
                    txtPropertyValue.getTextField().setTooltip(tooltip);
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                }

                // Both editors get the same value so either can be swapped in without losing it.
                txtPropertyValue.getTextField().setText(ap.flowActionProperty == null ? ap.actionProperty.getValue()
                        : ap.flowActionProperty.getNewValue());
                txtPropertyValue.getTextField().getTooltip().setText(ap.actionProperty.getDescription());

                //3RD COLUMN CHECK-BOX
                checkBoxValuePassword = null;
                // The field was cleared just before, so every update makes a new, unticked
                // checkbox. Each update therefore starts with the password field showing.
                if (checkBoxValuePassword == null) {
                    checkBoxValuePassword = new CheckBox();
                    HBox checkBoxHBox = new HBox(checkBoxValuePassword);
                    checkBoxHBox.setAlignment(Pos.CENTER);
                    gPane.add(checkBoxHBox, 2, 0, 1, 1);
                    // Ticking swaps the password field for the plain text box and copies the
                    // password text across, and unticking does the reverse. The copied text fires
                    // the receiving editor's change listener, so an uncommitted value shows red in
                    // either view.
                    checkBoxValuePassword.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            if (checkBoxValuePassword.isSelected()) {
                                gPane.getChildren().remove(txtPropertyValuePassword);
                                // The plain box goes into column 1 alone so the checkbox in column
                                // 2 stays visible.
                                gPane.add(txtPropertyValue, 1, 0, 1, 1);
                                txtPropertyValue.getTextField().setText(txtPropertyValuePassword.getText());
                                checkBoxValuePassword.requestFocus();
                            } else {
                                gPane.getChildren().remove(txtPropertyValue);
                                gPane.add(txtPropertyValuePassword, 1, 0, 1, 1);
                                txtPropertyValuePassword.setText(txtPropertyValue.getText());
                            }
                        }
                    });
                }
                //Resetting other columns
                choiceBox = null;
                // PASSWORD keeps the password field, the text box and the checkbox, and drops the
                // rest.
                btnOpenFolder = null;
                btnOpenFile = null;
                gridPaneSelectiveList = null;
                gridPaneListEdit = null;

                // Editability is set once everything exists, since the checkbox is only built
                // above. A read-only row also cannot switch views.
                txtPropertyValuePassword.setEditable(propertyEditable);
                txtPropertyValue.getTextField().setEditable(propertyEditable);
                checkBoxValuePassword.setDisable(!propertyEditable);
            } else if (ap.actionProperty.getType().toUpperCase().equals("INT")) {
                //FOR INT TYPE

                //2ND COLUMN VALUES
                txtPropertyValue = null;
                // The field was cleared on the line before, so INT rows always build a new box
                // with the digit filter. That box then stays in the field and may be reused by
                // later STRING, PASSWORD, FOLDER or FILE rows.
                if (txtPropertyValue == null) {
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4294967295d);
                    // The filter lets through digits and a single '.', and never a '.' as the
                    // first character. With text "" a '.' is dropped, with "12" it is accepted,
                    // and with "1.2" a second '.' is dropped. Letters and '-' are always dropped.
                    txtPropertyValue.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
                        @Override
                        public void handle(KeyEvent e) {
                            // The box may later be reused by a row of another type, which is not
                            // filtered.
                            if (!object.actionProperty.getType().toUpperCase().equals("INT")) {
                                return;
                            }
                            // Takes the box from the event source, so the checks below read the
                            // text of the box being typed in.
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
                    tooltip.setText(ap.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    txtPropertyValue.getTextField().setTooltip(tooltip);
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                }

                txtPropertyValue.getTextField().setText(ap.flowActionProperty == null ? ap.actionProperty.getValue()
                        : ap.flowActionProperty.getNewValue());
                txtPropertyValue.getTextField().getTooltip().setText(ap.actionProperty.getDescription());
                txtPropertyValue.getTextField().setEditable(propertyEditable);

                // The INT box spans columns 1 and 2 like a STRING box.
                gPane.add(txtPropertyValue, 1, 0, 2, 1);

                //reset other columns
                choiceBox = null;
                btnOpenFolder = null;
                btnOpenFile = null;
                txtPropertyValuePassword = null;
                gridPaneSelectiveList = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;
            } else if (ap.actionProperty.getType().toUpperCase().equals("LIST")) {
                //FOR LIST TYPE
                final ObservableList<String> data = FXCollections.observableArrayList();

                //Initialize 2nd column with a listview
                gridPaneListEdit = null;
                // This is always true after the line above, so the list editor, its buttons and
                // their handlers are rebuilt on every update. They capture this update's ap, data
                // list and parameter list.
                if (gridPaneListEdit == null) {
                    Project pap;
                    // Suggestions for the add and edit dialogs come from the project of the
                    // action's tool, not from the cell's project.
                    pap = ap.actionProperty.getAction().getTool().getProject();
                    final ObservableList parameterList;

                    parameterList = helper.getParamList(pap, null, ap.flowAction.getWorkFlow());

                    tooltip = new Tooltip();
                    final ListView<String> listPropertyListView = new ListView<String>();
                    tooltip.setText(ap.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    listPropertyListView.setTooltip(tooltip);

                    gridPaneListEdit = new GridPane();
                    ap.actionProperty.getValue();
                    gridPaneListEdit.getChildren().clear();
                    VBox vBox = new VBox();
                    Button addButton = new Button();
                    addButton.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/add.png"));
                    addButton.setMinSize(30, 30);
                    addButton.setMaxSize(30, 30);
                    Button removeButton = new Button();
                    removeButton.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/remove.png"));
                    removeButton.setMinSize(30, 30);
                    removeButton.setMinSize(30, 30);
                    Button editButton = new Button();
                    editButton.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/rename.png"));
                    editButton.setMinSize(30, 30);
                    editButton.setMinSize(30, 30);

                    // Read-only rows get no buttons. The panel is rebuilt on every update, so this
                    // follows the current setting.
                    if (propertyEditable) {
                        // The vertical box stays empty on read-only rows, so the list is shown
                        // without controls.
                        vBox.getChildren().setAll(addButton, editButton, removeButton);
                    }
                    vBox.setSpacing(10);
                    VBox.setMargin(addButton, new Insets(5, 0, 0, 5));
                    VBox.setMargin(editButton, new Insets(0, 0, 0, 5));
                    VBox.setMargin(removeButton, new Insets(0, 0, 0, 5));

                    // Accepts several values separated by ';'. Each blank piece raises an error,
                    // and repeats within the input are kept once. Pieces equal to an existing
                    // entry, compared case-sensitively, are removed with an error each. Example:
                    // input "a;b;a; " with existing [b] adds only a, after one blank error and one
                    // duplicate error.
                    addButton.setOnMouseClicked((MouseEvent mouseEvent) -> {
                        try {
                            valueToPass = "";
                            // Nothing changes unless the dialog returns a value.
                            Optional<String> value1 = MessageBox.showListValueAddDialog("Add New Value", "Enter the new value", "Type here", "", "Add", parameterList);
                            if (value1.isPresent()) {
                                String fileListStr = value1.get();

                                // Values are split only on ';', so a value containing '|' becomes
                                // several entries when the stored string is split on the next
                                // update.
                                List<String> fileArr = Arrays.asList(fileListStr.split(";"));

                                List<String> finalList = new ArrayList<>();
                                for (String temp : fileArr) {
                                    if (!temp.trim().equalsIgnoreCase("")) {
                                        if (!finalList.contains(temp)) {
                                            finalList.add(temp);
                                        }
                                    } else {
                                        MessageBox.showErrorDialog("Empty Value", null, "Key value is Empty . Please type another.");
                                    }
                                }

                                // The commit runs whenever the input held a non-blank value. If
                                // every value was a duplicate, the unchanged list is written
                                // again.
                                if (finalList.size() > 0) {
                                    // Removing from finalList inside this loop works because the
                                    // loop walks the list view's items, not finalList.
                                    listPropertyListView.getItems().stream().forEach((string) -> {
                                        if (finalList.contains(string)) {
                                            finalList.remove(string);
                                            MessageBox.showErrorDialog("Already Exists", null, "Key Already Exists. Please type another.");
                                        }
                                    });
                                    listPropertyListView.getItems().addAll(finalList);

                                    // Rebuilds the stored value from every entry in view order,
                                    // each followed by '|'.
                                    listPropertyListView.getItems().stream().forEach((string) -> {
                                        valueToPass += string + "|";
                                    });
                                    // Same create-or-update commit as the text editors, using the
                                    // item captured when this handler was built.
                                    if (ap.flowActionProperty != null) {
                                        ap.flowActionProperty.setNewValue(valueToPass);
                                    } else {
                                        ap.flowActionProperty = new FlowActionProperty(ap.actionProperty, valueToPass, ap.flowAction);
                                        ap.flowAction.getFlowActionProperties().add(ap.flowActionProperty);
                                    }
                                }
                            }
                        } catch (Throwable exp) {
                        }
                    });

                    // Edits the selected entry and does nothing without a selection. A cancelled
                    // dialog makes value1.get() throw NoSuchElementException, and the catch below
                    // turns that into no change.
                    editButton.setOnMouseClicked((MouseEvent mouseEvent) -> {
                        try {
                            valueToPass = "";
                            if (listPropertyListView.getSelectionModel().getSelectedItem() != null) {
                                Optional<String> value1 = MessageBox.showListValueAddDialog("Edit Value", "Update existing value", "New Value", listPropertyListView.getSelectionModel().getSelectedItem(), "Edit", parameterList);
                                String item = value1.get();
                                for (String temp : listPropertyListView.getItems()) {

                                    // A new value equal to any entry ignoring case, including the
                                    // entry being edited, or an empty value shows an error and
                                    // keeps the old text. For example, editing "a" to "A" is
                                    // refused because it matches "a" itself.
                                    if (item.equalsIgnoreCase(temp) || item.equalsIgnoreCase("")) {
                                        MessageBox.showErrorDialog("List", "Error", "Cannot add duplicate values or Empty value");
                                        //If key exists then make as the current selected item
                                        item = listPropertyListView.getSelectionModel().getSelectedItem();
                                        break;
                                    }
                                }

                                int selectedIndex = listPropertyListView.getSelectionModel().getSelectedIndex();
                                // The entry is written back and the whole list recommitted even
                                // when the edit was refused, so the stored value is refreshed
                                // either way.
                                listPropertyListView.getItems().set(selectedIndex, item);

                                listPropertyListView.getItems().stream().forEach((string) -> {
                                    valueToPass += string + "|";
                                });

                                if (ap.flowActionProperty != null) {
                                    ap.flowActionProperty.setNewValue(valueToPass);
                                } else {
                                    ap.flowActionProperty = new FlowActionProperty(ap.actionProperty, valueToPass, ap.flowAction);
                                    ap.flowAction.getFlowActionProperties().add(ap.flowActionProperty);
                                }
                            }
                        } catch (NoSuchElementException e) {
                        }
                    });

                    // With no selection the selected item is null, remove finds nothing, and the
                    // unchanged list is still committed. If no flow action property existed yet,
                    // this creates one.
                    removeButton.setOnMouseClicked((MouseEvent mouseEvent) -> {
                        valueToPass = "";
                        String selectedItem = listPropertyListView.getSelectionModel().getSelectedItem();
                        listPropertyListView.getItems().remove(selectedItem);
                        listPropertyListView.getItems().stream().forEach((string) -> {
                            valueToPass += string + "|";
                        });

                        if (ap.flowActionProperty != null) {
                            ap.flowActionProperty.setNewValue(valueToPass);
                        } else {
                            ap.flowActionProperty = new FlowActionProperty(ap.actionProperty, valueToPass, ap.flowAction);
                            ap.flowAction.getFlowActionProperties().add(ap.flowActionProperty);
                        }
                    });

                    // The view is given the local data list, which is filled after this block from
                    // the stored value.
                    listPropertyListView.getItems().clear();

                    listPropertyListView.setItems(data);

                    // The description is set again on the tooltip built a few lines above.
                    listPropertyListView.getTooltip().setText(ap.actionProperty.getDescription());

                    // Inside the inner grid the list sits in column 1 and the buttons in column 2.
                    gridPaneListEdit.add(listPropertyListView, 1, 0);

                    gridPaneListEdit.add(vBox, 2, 0);

                    listPropertyListView.setMinHeight(100);
                    gridPaneListEdit.setMaxHeight(25);
                    gridPaneListEdit.setMaxWidth(200);

                }
                // Entries are stored joined by '|' with a trailing '|'. Split drops the trailing
                // empty piece, so "a|b|" yields a and b.
                String content = ap.flowActionProperty == null ? ap.actionProperty.getValue()
                        : ap.flowActionProperty.getNewValue();

                String[] values = content.split("\\|");

                // An empty value leaves the list empty, because splitting "" would yield one empty
                // entry.
                if (!content.isEmpty()) {
                    data.setAll(values);
                }

                // The inner grid takes column 1 of the row grid only.
                gPane.add(gridPaneListEdit, 1, 0, 1, 1);

                //reset other columns
                choiceBox = null;
                btnOpenFolder = null;
                btnOpenFile = null;
                // LIST uses no text box, so it is dropped here and the next text row builds its
                // own.
                txtPropertyValue = null;
                txtPropertyValuePassword = null;
                gridPaneSelectiveList = null;
            } else if (myArr[0].toUpperCase().equals("FOLDER")) {
                //FOR FOLDER TYPE
                //2ND COLUMN VALUES
                if (txtPropertyValue == null) {
                    // FOLDER reuses the text box when present; only a new box gets the listeners
                    // and key handler.
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4294967295d);

                    tooltip = new Tooltip();
                    tooltip.setText(ap.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    txtPropertyValue.getTextField().setTooltip(tooltip);
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                }
                txtPropertyValue.getTextField().setText(ap.flowActionProperty == null ? ap.actionProperty.getValue()
                        : ap.flowActionProperty.getNewValue());
                txtPropertyValue.getTextField().getTooltip().setText(ap.actionProperty.getDescription());

                //3RD COLUMN OPEN FOLDER ICON
                btnOpenFolder = null;
                // Rebuilt each update so the click handler below captures this update's item.
                if (btnOpenFolder == null) {
                    btnOpenFolder = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png");
                    btnOpenFolder.setOnMouseClicked((MouseEvent mouseEvent) -> {
                        DirectoryChooser directoryChooser = new DirectoryChooser();

                        // The chooser opens at the shown path when that path is non-empty and
                        // exists; otherwise the chooser keeps its default start.
                        if (ap.flowActionProperty == null) {
                            if (ap.actionProperty.getValue() != null && !ap.actionProperty.getValue().isEmpty()) {
                                File val = new File(ap.actionProperty.getValue());
                                if (val.exists()) {
                                    directoryChooser.setInitialDirectory(val);
                                }
                            }
                        } else if (ap.flowActionProperty.getNewValue() != null && !ap.flowActionProperty.getNewValue().isEmpty()) {
                            File val = new File(ap.flowActionProperty.getNewValue());
                            if (val.exists()) {
                                directoryChooser.setInitialDirectory(val);
                            }
                        }
                        // The chooser has no owner window. A cancelled chooser returns null and
                        // changes nothing.
                        File file = directoryChooser.showDialog(null);
                        if (file != null) {
                            // Setting the text first fires the change listener, which turns it red
                            // because the path is not yet committed. The commit follows, and style
                            // and tooltip are then reset by hand because the listener does not run
                            // again.
                            txtPropertyValue.getTextField().setText(file.getPath());
                            if (ap.flowActionProperty != null) {
                                ap.flowActionProperty.setNewValue(txtPropertyValue.getText());
                            } else {
                                ap.flowActionProperty = new FlowActionProperty(ap.actionProperty, txtPropertyValue.getText(), ap.flowAction);
                                ap.flowAction.getFlowActionProperties().add(ap.flowActionProperty);
                            }
                            txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                            txtPropertyValue.getTextField().getTooltip().setText(object.actionProperty.getDescription());
                        }
                    });
                }
                gPane.add(txtPropertyValue, 1, 0, 1, 1);
                // Read-only rows get no browse icon, leaving column 2 empty.
                if (propertyEditable) {
                    gPane.add(btnOpenFolder, 2, 0, 1, 1);
                }
                txtPropertyValue.getTextField().setEditable(propertyEditable);
                //reset other columns
                choiceBox = null;
                btnOpenFile = null;
                txtPropertyValuePassword = null;
                gridPaneSelectiveList = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;

            } else if (myArr[0].toUpperCase().equals("FILE")) {
                //FOR FILE TYPE

                //2ND COLUMN VALUES
                if (txtPropertyValue == null) {
                    // FILE follows the same reuse rule for the text box as FOLDER.
                    txtPropertyValue = new AutoFillTextBox(paramList);
                    txtPropertyValue.getTextField().setCharacterLimit(4294967295d);
                    tooltip = new Tooltip();
                    tooltip.setText(ap.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    txtPropertyValue.getTextField().setTooltip(tooltip);
                    txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
                    txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
                }
                txtPropertyValue.getTextField().setText(ap.flowActionProperty == null ? ap.actionProperty.getValue()
                        : ap.flowActionProperty.getNewValue());
                txtPropertyValue.getTextField().getTooltip().setText(ap.actionProperty.getDescription());

                //3RD COLUMN OPEN FILE ICON
                btnOpenFile = null;
                if (btnOpenFile == null) {
                    // Rebuilt each update; the handler captures this update's ap and myArr.
                    btnOpenFile = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png");
                    btnOpenFile.setOnMouseClicked((MouseEvent mouseEvent) -> {

                        FileChooser fileChooser = new FileChooser();
                        // The chooser starts in the parent folder of the shown path when that
                        // folder exists. A bare name such as "report.txt" has no parent, so
                        // getParent returns null and toString throws. That exception and an
                        // unparsable path are caught, and the default start is used.
                        if (ap.flowActionProperty == null) {
                            if (ap.actionProperty.getValue() != null && !ap.actionProperty.getValue().isEmpty()) {
                                try {
                                    File val = new File(Paths.get(ap.actionProperty.getValue()).getParent().toString());
                                    if (val.exists()) {
                                        fileChooser.setInitialDirectory(val);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        } else if (ap.flowActionProperty.getNewValue() != null && !ap.flowActionProperty.getNewValue().isEmpty()) {
                            try {
                                File val = new File(Paths.get(ap.flowActionProperty.getNewValue()).getParent().toString());
                                if (val.exists()) {
                                    fileChooser.setInitialDirectory(val);
                                }
                            } catch (Exception ex) {
                            }
                        }
                        // Options after ':' are read in pairs, and an odd count drops the last
                        // item. Example: "FILE:Text|*.txt|Any" yields one filter named Text for
                        // *.txt. A new chooser is made per click, so filters never pile up.
                        if (myArr.length > 1) {
                            // filters come as description|pattern pairs
                            String[] rightHalf = myArr[1].split("\\|");
                            int len = rightHalf.length % 2 == 0 ? rightHalf.length : rightHalf.length - 1;
                            for (int i = 0; i < len; i++) {
                                // i advances once inside the call and once in the loop header,
                                // stepping two items per filter.
                                fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(rightHalf[i], rightHalf[++i]));
                            }
                        }
                        File file = fileChooser.showOpenDialog(null);
                        if (file != null) {
                            // Same order as the folder case: set text, commit, then reset style
                            // and tooltip by hand.
                            txtPropertyValue.getTextField().setText(file.getPath());
                            if (ap.flowActionProperty != null) {
                                ap.flowActionProperty.setNewValue(txtPropertyValue.getText());
                            } else {
                                ap.flowActionProperty = new FlowActionProperty(ap.actionProperty, txtPropertyValue.getText(), ap.flowAction);
                                ap.flowAction.getFlowActionProperties().add(ap.flowActionProperty);
                            }
                            txtPropertyValue.setStyle("-fx-text-inner-color: black;");
                            txtPropertyValue.getTextField().getTooltip().setText(object.actionProperty.getDescription());
                        }
                    });
                }
                gPane.add(txtPropertyValue, 1, 0, 1, 1);
                txtPropertyValue.getTextField().setEditable(propertyEditable);

                // Read-only rows get no browse icon.
                if (propertyEditable) {
                    gPane.add(btnOpenFile, 2, 0, 1, 1);
                }
                //reset other columns
                choiceBox = null;
                btnOpenFolder = null;
                txtPropertyValuePassword = null;
                gridPaneSelectiveList = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;

            } else if (myArr[0].toUpperCase().equals("SELECT")) {
                //FOR SELECT TYPE

                //2ND COLUMN VALUES
                choiceBox = null;
                // This is always true after the line above, so the box and its listeners are
                // rebuilt each update and capture this update's ap.
                if (choiceBox == null) {
                    choiceBox = new ChoiceBox();

                    choiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            ap.actionProperty.setValue(ap.actionProperty.getValue());
                        }
                    });

                    tooltip = new Tooltip();
                    tooltip.setText(ap.actionProperty.getDescription());
                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
                    // Choices are the part after ':' split on '|'; for example "SELECT:Low|High"
                    // lists Low and High. Without a ':' part the box has no choices.
                    if (myArr.length > 1) {
                        String[] rightHalf = myArr[1].split("\\|");
                        choiceBox.getItems().addAll(rightHalf);
                    }
                    choiceBox.setTooltip(tooltip);
                    // Every value change commits. This includes the setValue call below during the
                    // update, so showing a SELECT row with a non-null value creates and appends a
                    // flow action property if none existed yet.
                    choiceBox.valueProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if (ap.flowActionProperty != null) {
                                ap.flowActionProperty.setNewValue(newValue);
                            } else {
                                ap.flowActionProperty = new FlowActionProperty(ap.actionProperty, newValue, ap.flowAction);
                                ap.flowAction.getFlowActionProperties().add(ap.flowActionProperty);
                            }
                        }
                    });
                }
                // The new box starts with no value, so a non-null value here always counts as a
                // change and reaches the listener above.
                choiceBox.setValue(ap.flowActionProperty == null ? ap.actionProperty.getValue()
                        : ap.flowActionProperty.getNewValue());
                choiceBox.getTooltip().setText(ap.actionProperty.getDescription());
                // Mouse transparency stops the box from opening or taking clicks on read-only
                // rows.
                choiceBox.setMouseTransparent(!propertyEditable);
                gPane.add(choiceBox, 1, 0, 2, 1);

                //reset other columns
                txtPropertyValue = null;
                btnOpenFolder = null;
                btnOpenFile = null;
                txtPropertyValuePassword = null;
                gridPaneSelectiveList = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;
            } else if (myArr[0].toUpperCase().equals("SELECTIVE LIST")) {
                //FOR SELECTIVE LIST TYPE

                final ObservableList<CheckBoxTableEntry> selectiveListObserverables = FXCollections.observableArrayList();

                gridPaneSelectiveList = null;
                // This is always true after the line above, so the table, buttons and handlers are
                // rebuilt each update and bound to a new entries list. That list is filled from
                // the stored value after this block.
                if (gridPaneSelectiveList == null) {
                    gridPaneSelectiveList = new GridPane();

                    final TableView<CheckBoxTableEntry> tableViewSelectiveList = new TableView<CheckBoxTableEntry>();

                    // Shared by the checkbox, name-edit and remove handlers to serialize all
                    // entries as name[flag] joined by '|', for example "a[true]|b[false]". Each
                    // use empties it first.
                    StringBuilder valueBuilder = new StringBuilder();

                    tableViewSelectiveList.getColumns().clear();
                    TableColumn<CheckBoxTableEntry, Boolean> checkBoxColumn = new TableColumn<>();
                    checkBoxColumn.setCellFactory(column -> new CheckBoxTableCell<>());
                    // Each time a cell asks, a fresh property is made and seeded from the entry.
                    // Its listener writes the tick back to the entry and recommits the whole list,
                    // so toggling b in "a[true]|b[false]" commits "a[true]|b[true]".
                    checkBoxColumn.setCellValueFactory((TableColumn.CellDataFeatures<CheckBoxTableEntry, Boolean> cellData) -> {
                        SimpleBooleanProperty simpleBooleanProperty = new SimpleBooleanProperty(cellData.getValue().selected);
                        simpleBooleanProperty.addListener(new ChangeListener<Boolean>() {
                            @Override
                            public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
                                //updating values
                                cellData.getValue().selected = newValue;
                                String delim = "";
                                valueBuilder.setLength(0);
                                for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                                    valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                                    delim = "|";
                                }
                                if (ap.flowActionProperty != null) {
                                    ap.flowActionProperty.setNewValue(valueBuilder.toString());
                                } else {
                                    ap.flowActionProperty = new FlowActionProperty(ap.actionProperty, valueBuilder.toString(), ap.flowAction);
                                    ap.flowAction.getFlowActionProperties().add(ap.flowActionProperty);
                                }
                            }
                        });
                        return simpleBooleanProperty;
                    });
                    // Fixes the checkbox column at 25 so the name column takes the rest under the
                    // constrained resize policy.
                    checkBoxColumn.setMinWidth(25);
                    checkBoxColumn.setMaxWidth(25);
                    tableViewSelectiveList.getColumns().add(checkBoxColumn);

                    TableColumn<CheckBoxTableEntry, String> nameColumn = new TableColumn<>();
                    // Text-field cells make names editable by double-click, but only while the
                    // table itself is editable.
                    nameColumn.setCellFactory(TextFieldTableCell.forTableColumn());
                    nameColumn.setCellValueFactory((TableColumn.CellDataFeatures<CheckBoxTableEntry, String> cellData) -> (new SimpleStringProperty(cellData.getValue().name)));
                    tableViewSelectiveList.getColumns().add(nameColumn);

                    // A new name is refused when, trimmed and ignoring case, it matches any
                    // entry's name (the edited one included), equals the old name, or is blank.
                    // Renaming "a" to " A " is refused because it matches "a". An accepted name is
                    // stored untrimmed and the whole list is recommitted.
                    nameColumn.setOnEditCommit(editEvent -> {
                        boolean duplicate = false;

                        for (CheckBoxTableEntry item : selectiveListObserverables) {
                            if (item.name.toString().trim().equalsIgnoreCase(editEvent.getNewValue().trim()) || editEvent.getNewValue().toString().trim().equalsIgnoreCase(editEvent.getOldValue().toString().trim()) || editEvent.getNewValue().toString().trim().equalsIgnoreCase("")) {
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
                            if (ap.flowActionProperty != null) {
                                ap.flowActionProperty.setNewValue(valueBuilder.toString());
                            } else {
                                ap.flowActionProperty = new FlowActionProperty(ap.actionProperty, valueBuilder.toString(), ap.flowAction);
                                ap.flowAction.getFlowActionProperties().add(ap.flowActionProperty);
                            }
                        } else {
                            MessageBox.showErrorDialog("Already Exists or Empty value", null, "Key Already Exists or value is empty. Please type another.");
                            tableViewSelectiveList.getColumns().get(0).setVisible(false);
                            tableViewSelectiveList.getColumns().get(0).setVisible(true);
                        }

                    });

                    // The table shows the entries list that is filled from the stored value below.
                    tableViewSelectiveList.setItems(selectiveListObserverables);

                    VBox vBox = new VBox();
                    Button addButton = new Button();
                    ImageView addButtonImg = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/add.png");
                    addButton.setGraphic(addButtonImg);
                    addButton.setMinSize(30, 30);
                    addButton.setMaxSize(30, 30);
                    Button removeButton = new Button();
                    ImageView removeButtonImg = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/remove.png");
                    removeButton.setGraphic(removeButtonImg);
                    removeButton.setMinSize(30, 30);
                    removeButton.setMaxSize(30, 30);

                    // Buttons are added only for editable rows; otherwise the box stays empty
                    // beside the table.
                    if (propertyEditable) {
                        vBox.getChildren().setAll(addButton, removeButton);
                    }
                    vBox.setSpacing(5);
                    vBox.setAlignment(Pos.CENTER);
                    VBox.setMargin(addButton, new Insets(0, 0, 0, 5));
                    VBox.setMargin(removeButton, new Insets(0, 0, 0, 5));

                    // Unlike the other handlers, this one appends to the committed string instead
                    // of rebuilding it. Old "a[true]" plus ("b", false) gives "a[true]|b[false]",
                    // and an empty old value gives "b[false]" with no delimiter.
                    addButton.setOnMouseClicked((MouseEvent mouseEvent) -> {
                        Optional<Pair<String, Boolean>> checkBoxSelectResult = MessageBox.showCheckBoxListAddDialog("Add Selective List Option Value", "Add Selective List Content", "Option Value", "Selected");

                        if (checkBoxSelectResult.isPresent()) {
                            Pair<String, Boolean> result = checkBoxSelectResult.get();

                            // A name matching an entry's name ignoring case, after trimming the
                            // new name, is refused, and so is a blank name. The stored name keeps
                            // any surrounding spaces.
                            if (!selectiveListObserverables.stream().anyMatch(p -> p.name.equalsIgnoreCase(result.getKey().trim()))) {
                                if (!result.getKey().trim().equalsIgnoreCase("")) {
                                    selectiveListObserverables.add(new CheckBoxTableEntry(result.getKey(), result.getValue()));

                                    String oldValue = ap.flowActionProperty != null ? ap.flowActionProperty.getNewValue()
                                            : ap.actionProperty.getValue();

                                    String delim = "";

                                    if (!oldValue.isEmpty()) {
                                        delim = "|";
                                    }

                                    String newValue = oldValue + delim + result.getKey() + "[" + result.getValue().toString() + "]";
                                    if (ap.flowActionProperty != null) {
                                        ap.flowActionProperty.setNewValue(newValue);
                                    } else {
                                        ap.flowActionProperty = new FlowActionProperty(ap.actionProperty, newValue, ap.flowAction);
                                        ap.flowAction.getFlowActionProperties().add(ap.flowActionProperty);
                                    }
                                } else {
                                    MessageBox.showErrorDialog("Empty Value", null, "Key can't be empty. Please type another.");
                                }
                            } else {
                                MessageBox.showErrorDialog("Already Exists", null, "Key Already Exists. Please type another.");
                            }
                        }

                        // Selects the last row after every click, whether or not an entry was
                        // added.
                        tableViewSelectiveList.getSelectionModel().select(selectiveListObserverables.size() - 1);
                    });

                    // With nothing selected, remove(null) leaves the list unchanged and the
                    // unchanged list is still committed. The resulting value is printed to
                    // standard output.
                    removeButton.setOnMouseClicked((MouseEvent mouseEvent) -> {
                        CheckBoxTableEntry selectedItem = tableViewSelectiveList.getSelectionModel().getSelectedItem();
                        selectiveListObserverables.remove(selectedItem);
                        String delim = "";
                        valueBuilder.setLength(0);
                        for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables) {
                            valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[").append(checkBoxTableEntry.selected.toString()).append("]");
                            delim = "|";
                        }
                        if (ap.flowActionProperty != null) {
                            ap.flowActionProperty.setNewValue(valueBuilder.toString());
                        } else {
                            ap.flowActionProperty = new FlowActionProperty(ap.actionProperty, valueBuilder.toString(), ap.flowAction);
                            ap.flowAction.getFlowActionProperties().add(ap.flowActionProperty);
                        }
                        System.out.println("After remove: " + ap.flowActionProperty.getNewValue());
                    });

                    tableViewSelectiveList.setMinHeight(100);
                    tableViewSelectiveList.setMaxHeight(100);
                    // Constrained resizing shares the table width among the columns so no
                    // horizontal scroll bar appears.
                    tableViewSelectiveList.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

                    //determine table can edit or not
                    tableViewSelectiveList.setEditable(propertyEditable);
                    //table header not visible
                    tableViewSelectiveList.widthProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
                        // The header row exists only after the table skin has been laid out, so it
                        // is looked up when the width changes. Hiding it and collapsing its size
                        // leaves only the rows. The visibility check makes this run once per
                        // table.
                        Pane header = (Pane) tableViewSelectiveList.lookup("TableHeaderRow");
                        if (header != null && header.isVisible()) {
                            header.setMaxHeight(0);
                            header.setMinHeight(0);
                            header.setPrefHeight(0);
                            header.setVisible(false);
                            header.setManaged(false);
                        }
                    });

                    // Inside the inner grid the table sits in column 1 and the buttons in column
                    // 2.
                    gridPaneSelectiveList.add(tableViewSelectiveList, 1, 0);

                    gridPaneSelectiveList.add(vBox, 2, 0);

                    gridPaneSelectiveList.setMaxHeight(25);
                    gridPaneSelectiveList.setMaxWidth(200);
                }
                String initialValue;
                // Here an empty or missing committed value counts as unset, unlike the other
                // types. A list emptied by removing every entry therefore shows the action
                // property's entries again on the next update.
                if (ap.flowActionProperty != null && ap.flowActionProperty.getNewValue() != null && !ap.flowActionProperty.getNewValue().isEmpty()) {
                    initialValue = ap.flowActionProperty.getNewValue();
                } else {
                    initialValue = ap.actionProperty.getValue();
                }

                if (initialValue != null && !initialValue.isEmpty()) {
                    String[] checkBoxTableVals = initialValue.split("\\|");

                    for (String checkTableVal : checkBoxTableVals) {
                        // Each entry has the form name[flag], and the flag is the text after the
                        // first '[' minus the final character. Example: "a[true]|b[false]" gives a
                        // ticked and b unticked. Boolean.valueOf yields true only for "true" in
                        // any case, so any other flag reads as unticked. An entry without '[' is
                        // skipped.
                        String[] arr = checkTableVal.split("\\[");
                        if (arr.length > 1) {
                            String isSelected = arr[1].substring(0, arr[1].length() - 1);
                            CheckBoxTableEntry checkBoxSelect = new CheckBoxTableEntry(arr[0], Boolean.valueOf(isSelected));
                            selectiveListObserverables.add(checkBoxSelect);
                        }
                    }
                }

                // The selective list spans columns 1 and 2 of the row grid.
                gPane.add(gridPaneSelectiveList, 1, 0, 2, 1);

                //reset other columns
                choiceBox = null;
                btnOpenFolder = null;
                btnOpenFile = null;
                txtPropertyValue = null;
                txtPropertyValuePassword = null;
                gridPaneListEdit = null;
                checkBoxValuePassword = null;
            }

            // Clearing the text leaves only the grid showing. A type matching no branch leaves the
            // grid holding just the name label.
            setText(null);
            setGraphic(gPane);
        }
    }
}
