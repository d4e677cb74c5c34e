/*
 * Shows one trigger action property in a list as a fixed-width name label next to an editor picked
 * from the property's type string. The type string is matched case-insensitively, either whole or
 * by its part before the first ":", to STRING, PASSWORD, INT, LIST, FOLDER, FILE, SELECT or
 * SELECTIVE LIST. updateItem keeps one grid pane per cell and swaps editors in and out of it. Each
 * branch drops the controls of other kinds, so a reused cell never keeps a control wired to an
 * earlier item. Every edit is saved into the wrapper's triggerFlowActionProperty override, which
 * is created and added to the trigger action's property list the first time a value is saved. The
 * shared text and password handlers find the current item through the object field, which
 * updateItem sets before anything else.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.designer.trigger;

import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.TriggerFlowActionProperty;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.AutoFillTextBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox.TextBoxHelper;
import com.dormelor.tempo.workstation.ui.controllers.workflow.designer.trigger.TriggerFlowActionPane.TriggerFlowActionPropertyWrapper;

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
import javafx.geometry.Pos;
import javafx.scene.control.Button;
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
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.util.Pair;

/**
 * A list cell that shows one trigger action property as a name label plus an editor chosen by the
 * property type. Cells are reused. The text and password editors are built once and refilled on every
 * update, while the other editors are rebuilt for each item.
 */
public class MaxTriggerFlowActionPropertyImageListCell extends ListCell<TriggerFlowActionPropertyWrapper>
{

	/**
	 * Shared text editor for the STRING, INT, FOLDER and FILE branches. The change listener and
	 * Enter handler below act on this field, not on the control that fired the event.
	 */
	private AutoFillTextBox txtPropertyValue;
	/**
	 * Created on the first update and placed in column 0 when gPane is built; later updates only
	 * rename it.
	 */
	private Label lblPropertyName;
	/**
	 * Icon used as a clickable button in column 2 for FILE items; it is rebuilt for every FILE
	 * item because its handler captures that item's wrapper.
	 */
	private ImageView btnOpenFile;
	/**
	 * Same role as btnOpenFile, for FOLDER items.
	 */
	private ImageView btnOpenFolder;
	/**
	 * Editor for SELECT items, rebuilt for each such item so its listeners write to the right
	 * wrapper.
	 */
	private ChoiceBox<String> choiceBox;
	private PasswordField txtPropertyValuePassword;
	/**
	 * Holds the most recently built tooltip; each editor keeps its own and is later updated
	 * through getTooltip.
	 */
	private Tooltip tooltip;

	/**
	 * Project whose parameters feed the auto-fill suggestions of the text editors.
	 */
	private Project project;
	/**
	 * Items of the LIST editor; the LIST button handlers read and rewrite these items.
	 */
	private ListView<String> listPropertyListView;
	private GridPane gridPaneSelectiveList;
	/**
	 * Scratch buffer shared by the LIST button handlers. Each handler resets it to "" and then
	 * rebuilds the joined value from the current items.
	 */
	private String valueToPass = "";
	private GridPane gridPaneListEdit;
	/**
	 * Root graphic of the cell, built once and reused for every item.
	 */
	private GridPane gPane;
	/**
	 * Item currently shown. The field-level text and password handlers read it to decide which
	 * property an edit belongs to.
	 */
	private TriggerFlowActionPropertyWrapper object;
	// The type whose branch built txtPropertyValue.
	private String txtPropertyValueType;
	// Raised while the choice box is filled in for display, so its listeners write nothing.
	private boolean fillingChoiceBox;

	/**
	 * The wrapper given here only seeds object; updateItem replaces it with each item the cell
	 * shows.
	 */
	public MaxTriggerFlowActionPropertyImageListCell(TriggerFlowActionPropertyWrapper object, Project project)
	{
		this.object = object;
		this.project = project;
	}

	@Override
	protected void updateItem(TriggerFlowActionPropertyWrapper wrapper, boolean empty)
	{
		// Set first because the setText calls below fire the shared change listeners, which
		// compare the text against this item's stored value.
		this.object = wrapper;
		super.updateItem(wrapper, empty);

		// A fresh helper per update supplies the parameter lists used for auto-fill and for the
		// LIST dialogs.
		TextBoxHelper helper = new TextBoxHelper();

		// A null item clears the cell and leaves every cached control as it is for the next real
		// item.
		if (wrapper == null)
		{
			setText(null);
			setGraphic(null);
			return;
		}
		else
		{
			if (lblPropertyName == null)
			{
				lblPropertyName = new Label(wrapper.actionProperty.getName());
			}
			else
			{
				lblPropertyName.setText(wrapper.actionProperty.getName());
			}

			// Both grids capture the item they were built for, so they are rebuilt for every item.
			if (gridPaneListEdit != null)
			{
				gPane.getChildren().remove(gridPaneListEdit);
				gridPaneListEdit = null;
			}

			if (gridPaneSelectiveList != null)
			{
				gPane.getChildren().remove(gridPaneSelectiveList);
				gridPaneSelectiveList = null;
			}

			// Three columns: a fixed 150-pixel label column, a growing editor column and a fixed
			// 30-pixel column for the open icon. STRING, PASSWORD, INT and SELECT editors span
			// columns 1 and 2, while FOLDER and FILE editors use only column 1 and put the icon in
			// column 2.
			if (gPane == null)
			{
				gPane = new GridPane();
				ColumnConstraints col1 = new ColumnConstraints();
				col1.setMinWidth(150.0d);
				col1.setPrefWidth(150.0d);
				col1.setMaxWidth(150.0d);
				col1.setHgrow(Priority.NEVER);
				ColumnConstraints col2 = new ColumnConstraints();
				col2.setHgrow(Priority.ALWAYS);
				ColumnConstraints col3 = new ColumnConstraints();
				col3.setMinWidth(30d);
				col3.setPrefWidth(30d);
				col3.setMaxWidth(30d);
				col3.setHgrow(Priority.NEVER);
				gPane.getColumnConstraints().addAll(col1, col2, col3);
				gPane.setHgap(5.0d);
				gPane.setHgap(5.0d);
				gPane.add(lblPropertyName, 0, 0);
			}

			// For "FILE:Text|*.txt", myArr[0] is "FILE" and myArr[1] is "Text|*.txt". A type
			// without ":" gives a one-element array, so every later use of myArr[1] is guarded by
			// a length check.
			String[] myArr = wrapper.actionProperty.getType().split(":");

			// Suggestions for the auto-fill editors, drawn from the cell's project and this
			// trigger's workflow.
			ObservableList paramList = helper.getParamList(project, null, wrapper.triggerFlowAction.getWorkFlow());

			// The text box keeps the key filter and column span of the type that built it, so it
			// is only reused for an item of the same type.
			if (txtPropertyValue != null && !myArr[0].equalsIgnoreCase(txtPropertyValueType))
			{
				gPane.getChildren().remove(txtPropertyValue);
				txtPropertyValue = null;
			}
			// Recorded after the check, so the next item is compared against this one. Comparison
			// ignores case, so "string" and "STRING" share a text box.
			txtPropertyValueType = myArr[0];

			// Compared against the whole type string, so this branch and the PASSWORD, INT and
			// LIST branches only match a type with no ":" suffix.
			if (wrapper.actionProperty.getType().toUpperCase().equals("STRING"))
			{
				// Listeners are attached only when the box is created, so a reused box never
				// carries duplicate handlers.
				if (txtPropertyValue == null)
				{
					txtPropertyValue = new AutoFillTextBox(paramList);
					txtPropertyValue.getTextField().setCharacterLimit(4294967295d);
					tooltip = new Tooltip();
					tooltip.setText(wrapper.actionProperty.getDescription());
					tooltip.setGraphic(
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

					txtPropertyValue.setTooltip(tooltip);
					gPane.add(txtPropertyValue, 1, 0, 2, 1);
					txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
					txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
				}

				// Shows the trigger's override when one exists and the property's own value
				// otherwise. The change listener then sees text equal to the stored value and
				// keeps the text black.
				txtPropertyValue.getTextField()
						.setText(wrapper.triggerFlowActionProperty == null ? wrapper.actionProperty.getValue()
								: wrapper.triggerFlowActionProperty.getNewValue());
				txtPropertyValue.getTooltip().setText(wrapper.actionProperty.getDescription());

				// Each branch removes the controls of the other kinds from the grid and drops its
				// references to them. A later item of those kinds then builds fresh controls
				// instead of reusing ones set up for another item.
				gPane.getChildren().removeAll(choiceBox, btnOpenFolder, btnOpenFile, txtPropertyValuePassword);
				choiceBox = null;
				btnOpenFolder = null;
				btnOpenFile = null;
				txtPropertyValuePassword = null;
				gridPaneSelectiveList = null;
				gridPaneListEdit = null;
			}
			else if (wrapper.actionProperty.getType().toUpperCase().equals("PASSWORD"))
			{
				// Built once and then reused for PASSWORD items, with its own change and Enter
				// handlers that mirror the text box's.
				if (txtPropertyValuePassword == null)
				{
					txtPropertyValuePassword = new PasswordField();
					tooltip = new Tooltip();
					tooltip.setText(wrapper.actionProperty.getDescription());
					tooltip.setGraphic(
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

					txtPropertyValuePassword.setTooltip(tooltip);
					gPane.add(txtPropertyValuePassword, 1, 0, 2, 1);
					txtPropertyValuePassword.textProperty().addListener(txtPropertyValuePassword_ChangeListener);
					txtPropertyValuePassword.setOnKeyPressed(txtPropertyValuePassword_OnKeyPressed);
				}

				// Refills the field from the override or the default, as the text branch does.
				txtPropertyValuePassword
						.setText(wrapper.triggerFlowActionProperty == null ? wrapper.actionProperty.getValue()
								: wrapper.triggerFlowActionProperty.getNewValue());
				txtPropertyValuePassword.getTooltip().setText(wrapper.actionProperty.getDescription());

				// Clearing txtPropertyValue here makes a later text-type item build a new box
				// instead of reusing one that has been taken out of the grid.
				gPane.getChildren().removeAll(choiceBox, btnOpenFolder, btnOpenFile, txtPropertyValue);
				choiceBox = null;
				btnOpenFolder = null;
				btnOpenFile = null;
				txtPropertyValue = null;
				gridPaneSelectiveList = null;
				gridPaneListEdit = null;
			}
			else if (wrapper.actionProperty.getType().toUpperCase().equals("INT"))
			{
				// An INT box is only reused for another INT item, so the key filter below is
				// attached only to INT boxes.
				if (txtPropertyValue == null)
				{
					txtPropertyValue = new AutoFillTextBox(paramList);
					txtPropertyValue.getTextField().setCharacterLimit(4294967295d);
					// Accept only digits and a single, non-leading decimal point
					txtPropertyValue.addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>()
					{
						@Override
						public void handle(KeyEvent e)
						{
							txtPropertyValue = (AutoFillTextBox) e.getSource();
							// The check sees the text before the typed character is inserted. With
							// "12", typing "." is allowed. With "12.5", a second "." is consumed.
							// With empty text, a leading "." is consumed. A letter is always
							// consumed.
							if (e.getCharacter().matches("[0-9.]"))
							{
								if (txtPropertyValue.getText().contains(".") && e.getCharacter().matches("[.]"))
								{
									e.consume();
								}
								else if (txtPropertyValue.getText().length() == 0 && e.getCharacter().matches("[.]"))
								{
									e.consume();
								}
							}
							else
							{
								e.consume();
							}
						}
					});

					tooltip = new Tooltip();
					tooltip.setText(wrapper.actionProperty.getDescription());
					tooltip.setGraphic(
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

					txtPropertyValue.setTooltip(tooltip);
					gPane.add(txtPropertyValue, 1, 0, 2, 1);
					txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
					txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
				}

				txtPropertyValue.getTextField()
						.setText(wrapper.triggerFlowActionProperty == null ? wrapper.actionProperty.getValue()
								: wrapper.triggerFlowActionProperty.getNewValue());
				txtPropertyValue.getTooltip().setText(wrapper.actionProperty.getDescription());

				gPane.getChildren().removeAll(choiceBox, btnOpenFolder, btnOpenFile, txtPropertyValuePassword);
				choiceBox = null;
				btnOpenFolder = null;
				btnOpenFile = null;
				txtPropertyValuePassword = null;
				gridPaneSelectiveList = null;
				gridPaneListEdit = null;
			}
			else if (wrapper.actionProperty.getType().toUpperCase().equals("LIST"))
			{
				// Always null at this point, because the top of updateItem discards the grid, so
				// the list editor is rebuilt for each LIST item and its buttons capture that
				// item's wrapper.
				if (gridPaneListEdit == null)
				{
					// Parameters for the add and edit dialogs come from the project that owns the
					// action's tool, not from the cell's project field.
					Project pap = wrapper.actionProperty.getAction().getTool().getProject();
					ObservableList parameterList = helper.getParamList(pap, null, wrapper.triggerFlowAction.getWorkFlow());
					tooltip = new Tooltip();
					listPropertyListView = new ListView<>();
					tooltip.setText(wrapper.actionProperty.getDescription());
					tooltip.setGraphic(
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

					listPropertyListView.setTooltip(tooltip);
					gridPaneListEdit = new GridPane();

					// This first fill uses the property's own value. It is replaced below by a
					// fill that prefers the trigger's override.
					String content = wrapper.actionProperty.getValue();
					String[] values = content.split("\\|");
					ObservableList<String> data = FXCollections.observableArrayList(values);
					listPropertyListView.getItems().clear();
					listPropertyListView.setItems(data);
					listPropertyListView.setEditable(true);

					gridPaneListEdit.getChildren().clear();
					VBox vBox = new VBox();
					Button addButton = new Button();
					addButton.setGraphic(
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/add.png"));
					addButton.setMinSize(30.0d, 30.0d);
					addButton.setMaxSize(30.0d, 30.0d);
					Button removeButton = new Button();
					removeButton.setGraphic(
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/remove.png"));
					removeButton.setMinSize(30.0d, 30.0d);
					removeButton.setMinSize(30.0d, 30.0d);
					Button editButton = new Button();
					editButton.setGraphic(
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/rename.png"));
					editButton.setMinSize(30.0d, 30.0d);
					editButton.setMinSize(30.0d, 30.0d);
					vBox.getChildren().setAll(addButton, editButton, removeButton);
					vBox.setSpacing(10.0d);
					VBox.setMargin(addButton, new Insets(5.0d, 0.0d, 0.0d, 5.0d));
					VBox.setMargin(editButton, new Insets(0.0d, 0.0d, 0.0d, 5.0d));
					VBox.setMargin(removeButton, new Insets(0.0d, 0.0d, 0.0d, 5.0d));

					// When the dialog returns an empty Optional, value.get() throws and the catch
					// leaves the list and the stored value unchanged.
					addButton.setOnMouseClicked(event ->
					{
						try
						{
							Optional<String> value = MessageBox.showListValueAddDialog("Add New Value",
									"Enter the new value", "Type here", "", "Add", parameterList);

							listPropertyListView.getItems().add(value.get());
							// LIST items are joined with a "|" after every item, so ["a","b"]
							// becomes "a|b|". Reading it back with split drops the trailing empty
							// piece and gives ["a","b"] again. These edits go to this trigger's
							// override, not to the action property's own value.
							valueToPass = "";
							listPropertyListView.getItems().stream().forEach(string ->
							{
								valueToPass = valueToPass + string + "|";
							});
							if (wrapper.triggerFlowActionProperty != null)
							{
								wrapper.triggerFlowActionProperty.setNewValue(valueToPass);
							}
							else
							{
								wrapper.triggerFlowActionProperty = new TriggerFlowActionProperty(wrapper.actionProperty, valueToPass,
										wrapper.triggerFlowAction);
								wrapper.triggerFlowAction.getTriggerFlowActionProperties().add(wrapper.triggerFlowActionProperty);
							}
						}
						catch (Throwable exp)
						{

						}
					});

					// Works only on a selected item. A cancelled dialog throws
					// NoSuchElementException from get(), which is caught, so the item and the
					// stored value stay as they were.
					editButton.setOnMouseClicked(event ->
					{
						try
						{
							if ((listPropertyListView.getSelectionModel().getSelectedItem()) != null)
							{
								Optional<String> value = MessageBox.showListValueAddDialog("Edit Value",
										"Enter the new value", "New Value",
										listPropertyListView.getSelectionModel().getSelectedItem(), "Edit",
										parameterList);
								String item = value.get();
								// The index is read after the dialog closes, and the new text
								// replaces the item at that position.
								int selectedIndex = listPropertyListView.getSelectionModel().getSelectedIndex();
								listPropertyListView.getItems().set(selectedIndex, item);

								// Joins the items the same way as the add handler, so ["a","c"] is
								// stored as "a|c|".
								valueToPass = "";
								listPropertyListView.getItems().stream().forEach(string ->
								{
									valueToPass = valueToPass + string + "|";
								});
								if (wrapper.triggerFlowActionProperty != null)
								{
									wrapper.triggerFlowActionProperty.setNewValue(valueToPass);
								}
								else
								{
									wrapper.triggerFlowActionProperty = new TriggerFlowActionProperty(wrapper.actionProperty, valueToPass,
											wrapper.triggerFlowAction);
									wrapper.triggerFlowAction.getTriggerFlowActionProperties().add(wrapper.triggerFlowActionProperty);
								}
							}
						}
						catch (NoSuchElementException e)
						{

						}
					});

					// Removes the first item equal to the selected text. With nothing selected,
					// remove(null) removes nothing, but the joined value is still rewritten and an
					// override is created if none existed.
					removeButton.setOnMouseClicked(event ->
					{
						String selectedItem = listPropertyListView.getSelectionModel().getSelectedItem();
						listPropertyListView.getItems().remove(selectedItem);

						valueToPass = "";
						listPropertyListView.getItems().stream().forEach(string ->
						{
							valueToPass = valueToPass + string + "|";
						});
						if (wrapper.triggerFlowActionProperty != null)
						{
							wrapper.triggerFlowActionProperty.setNewValue(valueToPass);
						}
						else
						{
							wrapper.triggerFlowActionProperty = new TriggerFlowActionProperty(wrapper.actionProperty, valueToPass,
									wrapper.triggerFlowAction);
							wrapper.triggerFlowAction.getTriggerFlowActionProperties().add(wrapper.triggerFlowActionProperty);
						}
					});

					// The list sits in column 1 and its add, edit and remove buttons in column 2
					// of this inner grid.
					gridPaneListEdit.add(listPropertyListView, 1, 0);

					gridPaneListEdit.add(vBox, 2, 0);
					listPropertyListView.setMinHeight(100.0d);
					gridPaneListEdit.setMaxHeight(25.0d);
					gridPaneListEdit.setMaxWidth(200.0d);
					// Placed only in column 1 of the cell grid, unlike the selective list, which
					// spans both editor columns.
					gPane.add(gridPaneListEdit, 1, 0, 1, 1);
				}

				// For an override of "a|b|", split gives ["a","b"]. An empty value gives one empty
				// item, because splitting "" yields [""].
				String content = wrapper.triggerFlowActionProperty == null ? wrapper.actionProperty.getValue()
						: wrapper.triggerFlowActionProperty.getNewValue();
				String[] values = content.split("\\|");

				ObservableList<String> data = FXCollections.observableArrayList(values);

				// setItems replaces the backing list, so the handlers above act on this new list
				// from here on.
				listPropertyListView.getItems().clear();
				listPropertyListView.setItems(data);
				listPropertyListView.getTooltip().setText(wrapper.actionProperty.getDescription());

				// gridPaneListEdit is kept here because it is the control this branch shows.
				gPane.getChildren().removeAll(choiceBox, btnOpenFolder, btnOpenFile, txtPropertyValue,
						txtPropertyValuePassword);
				choiceBox = null;
				btnOpenFolder = null;
				btnOpenFile = null;
				txtPropertyValue = null;
				txtPropertyValuePassword = null;
				gridPaneSelectiveList = null;
			}
			else if (myArr[0].toUpperCase().equals("FOLDER"))
			{
				if (txtPropertyValue == null)
				{
					txtPropertyValue = new AutoFillTextBox(paramList);
					txtPropertyValue.getTextField().setCharacterLimit(4294967295d);
					tooltip = new Tooltip();
					tooltip.setText(wrapper.actionProperty.getDescription());
					tooltip.setGraphic(
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

					txtPropertyValue.setTooltip(tooltip);
					// Spans only column 1, leaving column 2 for the folder icon.
					gPane.add(txtPropertyValue, 1, 0, 1, 1);
					txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
					txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
				}

				txtPropertyValue.getTextField()
						.setText(wrapper.triggerFlowActionProperty == null ? wrapper.actionProperty.getValue()
								: wrapper.triggerFlowActionProperty.getNewValue());
				txtPropertyValue.getTooltip().setText(wrapper.actionProperty.getDescription());

				// The icon is always replaced, because its click handler captures the wrapper of
				// the item it was built for.
				gPane.getChildren().remove(btnOpenFolder);
				btnOpenFolder = null;
				if (btnOpenFolder == null)
				{
					btnOpenFolder = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png");
					gPane.add(btnOpenFolder, 2, 0, 1, 1);

					btnOpenFolder.setOnMouseClicked(event ->
					{
						DirectoryChooser directoryChooser = new DirectoryChooser();
						File val;
						// Starts the chooser in the stored folder, preferring the override over
						// the default, but only when that path exists on disk.
						if (wrapper.triggerFlowActionProperty == null)
						{
							if (wrapper.actionProperty.getValue() != null
									&& !wrapper.actionProperty.getValue().isEmpty())
							{
								val = new File(wrapper.actionProperty.getValue());
								if (val.exists())
								{
									directoryChooser.setInitialDirectory(val);
								}
							}
						}
						else
						{
							if (wrapper.triggerFlowActionProperty.getNewValue() != null
									&& !wrapper.triggerFlowActionProperty.getNewValue().isEmpty())
							{
								val = new File(wrapper.triggerFlowActionProperty.getNewValue());
								if (val.exists())
								{
									directoryChooser.setInitialDirectory(val);
								}
							}
						}

						// Opens with no owner window. A null result means the dialog was
						// cancelled, and nothing changes.
						File file = directoryChooser.showDialog(null);

						if (file != null)
						{
							// Setting the text fires the change listener before the override is
							// updated, which turns the text red. The style reset after saving
							// turns it black again.
							txtPropertyValue.getTextField().setText(file.getPath());

							if (wrapper.triggerFlowActionProperty != null)
							{
								wrapper.triggerFlowActionProperty.setNewValue(txtPropertyValue.getText());
							}
							else
							{
								wrapper.triggerFlowActionProperty = new TriggerFlowActionProperty(
										wrapper.actionProperty, txtPropertyValue.getText(), wrapper.triggerFlowAction);
								wrapper.triggerFlowAction.getTriggerFlowActionProperties()
										.add(wrapper.triggerFlowActionProperty);
							}

							txtPropertyValue.setStyle("-fx-text-inner-color: black;");
							txtPropertyValue.getTooltip().setText(object.actionProperty.getDescription());
						}
					});
				}

				// btnOpenFolder and txtPropertyValue are kept because this branch shows them.
				gPane.getChildren().removeAll(choiceBox, btnOpenFile, txtPropertyValuePassword);
				choiceBox = null;
				btnOpenFile = null;
				txtPropertyValuePassword = null;
				gridPaneSelectiveList = null;
				gridPaneListEdit = null;

			}
			else if (myArr[0].toUpperCase().equals("FILE"))
			{
				if (txtPropertyValue == null)
				{
					txtPropertyValue = new AutoFillTextBox(paramList);
					txtPropertyValue.getTextField().setCharacterLimit(4294967295d);
					tooltip = new Tooltip();
					tooltip.setText(wrapper.actionProperty.getDescription());
					tooltip.setGraphic(
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

					txtPropertyValue.setTooltip(tooltip);
					gPane.add(txtPropertyValue, 1, 0, 1, 1);
					txtPropertyValue.getTextField().textProperty().addListener(txtPropertyValue_ChangeListener);
					txtPropertyValue.setOnKeyPressed(txtPropertyValue_OnKeyPressed);
				}

				txtPropertyValue.getTextField()
						.setText(wrapper.triggerFlowActionProperty == null ? wrapper.actionProperty.getValue()
								: wrapper.triggerFlowActionProperty.getNewValue());
				txtPropertyValue.getTooltip().setText(wrapper.actionProperty.getDescription());

				gPane.getChildren().remove(btnOpenFile);
				btnOpenFile = null;
				if (btnOpenFile == null)
				{
					// Rebuilt for each FILE item for the same reason as the folder icon.
					btnOpenFile = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/open.png");
					gPane.add(btnOpenFile, 2, 0, 1, 1);

					btnOpenFile.setOnMouseClicked(event ->
					{
						FileChooser fileChooser = new FileChooser();
						File val;
						if (wrapper.triggerFlowActionProperty == null)
						{
							if (wrapper.actionProperty.getValue() != null
									&& !wrapper.actionProperty.getValue().isEmpty())
							{
								try
								{
									// The chooser opens in the folder that holds the stored file.
									// An invalid path makes Paths.get throw, and a bare file name
									// has no parent, so toString throws. The catch ignores both
									// and opens the chooser without an initial directory.
									val = new File(
											Paths.get(wrapper.actionProperty.getValue()).getParent().toString());
									if (val.exists())
									{
										fileChooser.setInitialDirectory(val);
									}
								}
								catch (Exception ex)
								{
								}
							}
						}
						else
						{
							if (wrapper.triggerFlowActionProperty.getNewValue() != null
									&& !wrapper.triggerFlowActionProperty.getNewValue().isEmpty())
							{
								try
								{
									val = new File(
											Paths.get(wrapper.triggerFlowActionProperty.getNewValue()).getParent()
													.toString());
									if (val.exists())
									{
										fileChooser.setInitialDirectory(val);
									}
								}
								catch (Exception ex)
								{
								}
							}
						}

						// Type suffix holds description|pattern pairs for the extension filters
						if (myArr.length > 1)
						{
							// For "FILE:Images|*.png|Text|*.txt", this adds the filters (Images,
							// *.png) and (Text, *.txt). With an odd count, such as three pieces,
							// len is 2 and the unpaired last piece is ignored. The ++i inside the
							// call moves to the pattern, so each pass uses two entries.
							String[] rightHalf = myArr[1].split("\\|");
							int len = rightHalf.length % 2 == 0 ? rightHalf.length : rightHalf.length - 1;
							for (int i = 0; i < len; i++)
							{
								fileChooser.getExtensionFilters()
										.add(new FileChooser.ExtensionFilter(rightHalf[i], rightHalf[++i]));
							}
						}

						// A new chooser is made on each click, so the filters never pile up
						// between clicks.
						File file = fileChooser.showOpenDialog(null);

						if (file != null)
						{
							txtPropertyValue.getTextField().setText(file.getPath());

							if (wrapper.triggerFlowActionProperty != null)
							{
								wrapper.triggerFlowActionProperty.setNewValue(txtPropertyValue.getText());
							}
							else
							{
								wrapper.triggerFlowActionProperty = new TriggerFlowActionProperty(
										wrapper.actionProperty, txtPropertyValue.getText(), wrapper.triggerFlowAction);
								wrapper.triggerFlowAction.getTriggerFlowActionProperties()
										.add(wrapper.triggerFlowActionProperty);
							}

							txtPropertyValue.setStyle("-fx-text-inner-color: black;");
							txtPropertyValue.getTooltip().setText(object.actionProperty.getDescription());
						}
					});
				}

				// btnOpenFile and txtPropertyValue stay because this branch shows them.
				gPane.getChildren().removeAll(choiceBox, btnOpenFolder, txtPropertyValuePassword);
				choiceBox = null;
				btnOpenFolder = null;
				txtPropertyValuePassword = null;
				gridPaneSelectiveList = null;
				gridPaneListEdit = null;

			}
			else if (myArr[0].toUpperCase().equals("SELECT"))
			{
				// The choice box is always rebuilt, because both listeners capture this item's
				// wrapper and the choices come from this item's type.
				gPane.getChildren().remove(choiceBox);
				choiceBox = null;
				if (choiceBox == null)
				{
					choiceBox = new ChoiceBox();
					// This listener writes the selection into the action property's own value,
					// while the value listener below writes it into the trigger's override.
					choiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>()
					{
						@Override
						public void changed(ObservableValue<? extends String> observable, String oldValue,
								String newValue)
						{
							if (fillingChoiceBox)
							{
								return;
							}
							wrapper.actionProperty.setValue(newValue);
						}
					});
					tooltip = new Tooltip();
					tooltip.setText(wrapper.actionProperty.getDescription());
					tooltip.setGraphic(
							new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

					// For "SELECT:low|medium|high", the choices are low, medium and high. A type
					// without a suffix gives an empty choice box.
					if (myArr.length > 1)
					{
						String[] rightHalf = myArr[1].split("\\|");
						choiceBox.getItems().addAll(rightHalf);
					}

					choiceBox.setTooltip(tooltip);
					gPane.add(choiceBox, 1, 0, 2, 1);

					choiceBox.valueProperty().addListener(new ChangeListener<String>()
					{
						@Override
						public void changed(ObservableValue<? extends String> observable, String oldValue,
								String newValue)
						{
							if (fillingChoiceBox)
							{
								return;
							}
							if (wrapper.triggerFlowActionProperty != null)
							{
								wrapper.triggerFlowActionProperty.setNewValue(newValue);
							}
							else
							{
								wrapper.triggerFlowActionProperty = new TriggerFlowActionProperty(
										wrapper.actionProperty, newValue, wrapper.triggerFlowAction);
								wrapper.triggerFlowAction.getTriggerFlowActionProperties()
										.add(wrapper.triggerFlowActionProperty);
							}
						}
					});
				}

				// Both listeners are already attached when this runs, so the value is shown with
				// fillingChoiceBox raised and neither listener writes anything for it.
				fillingChoiceBox = true;
				choiceBox.setValue(wrapper.triggerFlowActionProperty == null ? wrapper.actionProperty.getValue()
						: wrapper.triggerFlowActionProperty.getNewValue());
				fillingChoiceBox = false;
				// Runs after fillingChoiceBox is lowered. A tooltip change does not touch either
				// listener.
				choiceBox.getTooltip().setText(wrapper.actionProperty.getDescription());

				// Clearing txtPropertyValue forces a later text-type item to build a new box with
				// the right span and key filter.
				gPane.getChildren().removeAll(txtPropertyValue, btnOpenFolder, btnOpenFile, txtPropertyValuePassword);
				txtPropertyValue = null;
				btnOpenFolder = null;
				btnOpenFile = null;
				txtPropertyValuePassword = null;
				gridPaneSelectiveList = null;
				gridPaneListEdit = null;

			}
			else if (myArr[0].toUpperCase().equals("SELECTIVE LIST"))
			{
				// Values are stored as name[true|false] entries joined by "|"
				ObservableList<CheckBoxTableEntry> selectiveListObserverables = FXCollections.observableArrayList();
				if (gridPaneSelectiveList == null)
				{
					gridPaneSelectiveList = new GridPane();
					TableView<CheckBoxTableEntry> tableViewSelectiveList = new TableView<>();
					TableColumn<CheckBoxTableEntry, Boolean> checkBoxColumn;
					// Shared by the checkbox, rename and remove handlers, which each clear it and
					// rebuild the full stored value.
					StringBuilder valueBuilder = new StringBuilder();
					tableViewSelectiveList.getColumns().clear();

					checkBoxColumn = new TableColumn<>();
					checkBoxColumn.setCellFactory(column -> new CheckBoxTableCell<CheckBoxTableEntry, Boolean>());

					// Each call wraps the entry's flag in a new property. The listener writes the
					// toggle back to the entry and rebuilds the stored value, so entries alpha
					// checked and beta unchecked become "alpha[true]|beta[false]".
					checkBoxColumn.setCellValueFactory(param ->
					{
						SimpleBooleanProperty simpleBooleanProperty = new SimpleBooleanProperty(param.getValue().selected);

						simpleBooleanProperty.addListener(new ChangeListener<Boolean>()
						{
							@Override
							public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
									Boolean newValue)
							{
								param.getValue().selected = newValue;
								String delim = "";
								valueBuilder.setLength(0);
								for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables)
								{
									valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[")
											.append(checkBoxTableEntry.selected.toString()).append("]");
									delim = "|";
								}
								if (wrapper.triggerFlowActionProperty != null)
								{
									wrapper.triggerFlowActionProperty.setNewValue(valueBuilder.toString());
								}
								else
								{
									wrapper.triggerFlowActionProperty = new TriggerFlowActionProperty(
											wrapper.actionProperty, valueBuilder.toString(), wrapper.triggerFlowAction);
									wrapper.triggerFlowAction.getTriggerFlowActionProperties()
											.add(wrapper.triggerFlowActionProperty);
								}
							}
						});

						return simpleBooleanProperty;
					});

					checkBoxColumn.setMinWidth(25.0d);
					checkBoxColumn.setMaxWidth(25.0d);
					tableViewSelectiveList.getColumns().add(checkBoxColumn);

					TableColumn<CheckBoxTableEntry, String> nameColumn = new TableColumn<>();
					// Names are edited in place with a text field. A commit renames the entry and
					// rebuilds the stored value the same way as a checkbox toggle.
					nameColumn.setCellFactory(TextFieldTableCell.forTableColumn());

					nameColumn.setCellValueFactory(
							param -> (ObservableValue<String>) new SimpleStringProperty(param.getValue().name));
					tableViewSelectiveList.getColumns().add(nameColumn);

					nameColumn.setOnEditCommit(editEvent ->
					{
						editEvent.getRowValue().name = editEvent.getNewValue();
						String delim = "";
						valueBuilder.setLength(0);
						for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables)
						{
							valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[")
									.append(checkBoxTableEntry.selected.toString()).append("]");
							delim = "|";
						}
						if (wrapper.triggerFlowActionProperty != null)
						{
							wrapper.triggerFlowActionProperty.setNewValue(valueBuilder.toString());
						}
						else
						{
							wrapper.triggerFlowActionProperty = new TriggerFlowActionProperty(wrapper.actionProperty,
									valueBuilder.toString(), wrapper.triggerFlowAction);
							wrapper.triggerFlowAction.getTriggerFlowActionProperties()
									.add(wrapper.triggerFlowActionProperty);
						}
					});

					tableViewSelectiveList.setItems(selectiveListObserverables);

					VBox vBox = new VBox();
					Button addButton = new Button();
					ImageView addButtonImg = new ImageView(
							"com/dormelor/tempo/workstation/ui/views/images/icons/16/add.png");
					addButton.setGraphic(addButtonImg);
					addButton.setMinSize(30.0d, 30.0d);
					addButton.setMaxSize(30.0d, 30.0d);
					Button removeButton = new Button();
					ImageView removeButtonImg = new ImageView(
							"com/dormelor/tempo/workstation/ui/views/images/icons/16/remove.png");
					removeButton.setGraphic(removeButtonImg);
					removeButton.setMinSize(30.0d, 30.0d);
					removeButton.setMaxSize(30.0d, 30.0d);
					vBox.getChildren().setAll(addButton, removeButton);
					vBox.setSpacing(5.0d);
					vBox.setAlignment(Pos.CENTER);
					VBox.setMargin(addButton, new Insets(0.0d, 0.0d, 0.0d, 5.0d));
					VBox.setMargin(removeButton, new Insets(0.0d, 0.0d, 0.0d, 5.0d));

					// An empty dialog result skips the add. A key that matches an existing name
					// after trimming, ignoring case, shows an error instead.
					addButton.setOnMouseClicked(event ->
					{
						Optional<Pair<String, Boolean>> checkBoxSelectResult = MessageBox.showCheckBoxListAddDialog(
								"Add Selective List Value", "Add Selective List Content", "List Value", "Selected");

						if (checkBoxSelectResult.isPresent())
						{
							Pair<String, Boolean> result = checkBoxSelectResult.get();

							if (!selectiveListObserverables.stream()
									.anyMatch(entry -> entry.name.equalsIgnoreCase(result.getKey().trim())))
							{
								selectiveListObserverables
										.add(new CheckBoxTableEntry(result.getKey(), result.getValue().booleanValue()));
								// The new entry is appended to the stored string rather than
								// rebuilt from the table. With "alpha[true]" stored and key "beta"
								// unchecked, the result is "alpha[true]|beta[false]". With nothing
								// stored, no leading "|" is added.
								String oldValue = wrapper.triggerFlowActionProperty != null
										&& wrapper.triggerFlowActionProperty.getNewValue() != null
										&& !wrapper.triggerFlowActionProperty.getNewValue().isEmpty()
												? wrapper.triggerFlowActionProperty.getNewValue()
												: wrapper.actionProperty.getValue();
								if (oldValue == null)
								{
									oldValue = "";
								}
								String delim = "";
								if (!oldValue.isEmpty())
								{
									delim = "|";
								}
								String newValue = oldValue + delim + result.getKey() + "["
										+ result.getValue().toString() + "]";
								if (wrapper.triggerFlowActionProperty != null)
								{
									wrapper.triggerFlowActionProperty.setNewValue(newValue);
								}
								else
								{
									wrapper.triggerFlowActionProperty = new TriggerFlowActionProperty(
											wrapper.actionProperty, newValue, wrapper.triggerFlowAction);
									wrapper.triggerFlowAction.getTriggerFlowActionProperties()
											.add(wrapper.triggerFlowActionProperty);
								}
							}
							else
							{
								MessageBox.showErrorDialog("Already Exists", null, "Key Already Exists. Please type another.");
							}
						}

						// Selects the last row after every click, including a cancelled or
						// rejected add. On an empty table this passes -1.
						tableViewSelectiveList.getSelectionModel().select(selectiveListObserverables.size() - 1);
					});

					// With no row selected, remove(null) removes nothing, but the stored value is
					// still rebuilt from the current rows and an override is created if none
					// existed.
					removeButton.setOnMouseClicked(event ->
					{
						CheckBoxTableEntry selectedItem = tableViewSelectiveList.getSelectionModel().getSelectedItem();
						selectiveListObserverables.remove(selectedItem);
						String delim = "";
						valueBuilder.setLength(0);
						for (CheckBoxTableEntry checkBoxTableEntry : selectiveListObserverables)
						{
							valueBuilder.append(delim).append(checkBoxTableEntry.name).append("[")
									.append(checkBoxTableEntry.selected.toString()).append("]");
							delim = "|";
						}
						if (wrapper.triggerFlowActionProperty != null)
						{
							wrapper.triggerFlowActionProperty.setNewValue(valueBuilder.toString());
						}
						else
						{
							wrapper.triggerFlowActionProperty = new TriggerFlowActionProperty(wrapper.actionProperty,
									valueBuilder.toString(), wrapper.triggerFlowAction);
							wrapper.triggerFlowAction.getTriggerFlowActionProperties()
									.add(wrapper.triggerFlowActionProperty);
						}
						System.out.println("After remove: " +wrapper.triggerFlowActionProperty.getNewValue());
					});

					tableViewSelectiveList.setMinHeight(100.0d);
					tableViewSelectiveList.setMaxHeight(100.0d);
					tableViewSelectiveList.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
					tableViewSelectiveList.setEditable(true);
					// Hide the table header once it has been laid out
					tableViewSelectiveList.widthProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) ->
					{
						// lookup finds the header only after the table's skin exists, which is why
						// this runs on a width change. The isVisible check makes the hiding happen
						// once per table.
						Pane header = (Pane) tableViewSelectiveList.lookup("TableHeaderRow");
						if (null != header && header.isVisible())
						{
							header.setMaxHeight(0);
							header.setMinHeight(0);
							header.setPrefHeight(0);
							header.setVisible(false);
							header.setManaged(false);
						}
					});

					gridPaneSelectiveList.add(tableViewSelectiveList, 1, 0);
					gridPaneSelectiveList.add(vBox, 2, 0);

					gridPaneSelectiveList.setMaxHeight(25.0d);
					gridPaneSelectiveList.setMaxWidth(200.0d);
					// Spans both editor columns, so no open icon can sit beside it.
					gPane.add(gridPaneSelectiveList, 1, 0, 2, 1);
				}

				// Unlike the other branches, an empty override here falls back to the property's
				// own value instead of showing an empty editor.
				String initialValue = wrapper.triggerFlowActionProperty != null
						&& wrapper.triggerFlowActionProperty.getNewValue() != null
						&& !wrapper.triggerFlowActionProperty.getNewValue().isEmpty()
								? wrapper.triggerFlowActionProperty.getNewValue()
								: wrapper.actionProperty.getValue();

				if (initialValue != null && !initialValue.isEmpty())
				{
					String[] checkBoxTableVals = initialValue.split("\\|");
					for (String checkTableVal : checkBoxTableVals)
					{
						// Each entry must have the form name[flag]. For "alpha[true]", arr[0] is
						// "alpha" and arr[1] is "true]", and the substring strips the closing
						// bracket. Any flag other than "true" (ignoring case) reads as false. An
						// entry without "[" is skipped.
						String[] arr = checkTableVal.split("\\[");
						if (arr.length > 1)
						{
							String isSelected = arr[1].substring(0, arr[1].length() - 1);
							CheckBoxTableEntry checkBoxSelect = new CheckBoxTableEntry(arr[0],
									Boolean.valueOf(isSelected).booleanValue());
							selectiveListObserverables.add(checkBoxSelect);
						}
					}
				}

				// gridPaneSelectiveList is kept because this branch shows it. listPropertyListView
				// is also dropped because the LIST editor no longer exists.
				gPane.getChildren().removeAll(choiceBox, btnOpenFolder, btnOpenFile, txtPropertyValue,
						txtPropertyValuePassword);
				choiceBox = null;
				btnOpenFolder = null;
				btnOpenFile = null;
				txtPropertyValue = null;
				txtPropertyValuePassword = null;
				listPropertyListView = null;
				gridPaneListEdit = null;

			}

			// The type branches above only add or remove children of gPane. An unmatched type
			// shows the label plus whatever controls the grid still holds.
			setText(null);
			setGraphic(gPane);
		}
	}

	/**
	 * A mutable row of the selective list table. The handlers change name and selected in place
	 * and then rebuild the stored string from all rows.
	 */
	class CheckBoxTableEntry
	{

		/**
		 * Boxed so that toString gives the "true" or "false" that goes between the brackets.
		 */
		Boolean selected;
		String name;

		public CheckBoxTableEntry(String name, boolean selected)
		{
			this.selected = selected;
			this.name = name;
		}

	}

	/**
	 * Turns the text red with a "Hit ENTER to save" tooltip while the text differs from the stored
	 * value, using the override if present and the default otherwise. When the text matches again,
	 * it goes back to black with the description.
	 */
	ChangeListener<String> txtPropertyValue_ChangeListener = new ChangeListener<String>()
	{
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
		{
			if (newValue.equals(object.triggerFlowActionProperty == null ? object.actionProperty.getValue()
					: object.triggerFlowActionProperty.getNewValue()))
			{
				txtPropertyValue.setStyle("-fx-text-inner-color: black;");
				txtPropertyValue.getTooltip().setText(object.actionProperty.getDescription());
			}
			else
			{
				txtPropertyValue.setStyle("-fx-text-inner-color: red;");
				txtPropertyValue.getTooltip().setText("Hit ENTER to save");
			}
		}
	};

	/**
	 * Only ENTER saves. The first save creates the override and adds it to the trigger action's
	 * property list, and later saves update it. Then the text turns black again, matching the
	 * change listener's state.
	 */
	EventHandler<KeyEvent> txtPropertyValue_OnKeyPressed = new EventHandler<KeyEvent>()
	{
		@Override
		public void handle(KeyEvent event)
		{
			if (event.getCode() == KeyCode.ENTER)
			{
				if (object.triggerFlowActionProperty != null)
				{
					object.triggerFlowActionProperty.setNewValue(txtPropertyValue.getText());
				}
				else
				{
					object.triggerFlowActionProperty = new TriggerFlowActionProperty(object.actionProperty,
							txtPropertyValue.getText(), object.triggerFlowAction);
					object.triggerFlowAction.getTriggerFlowActionProperties().add(object.triggerFlowActionProperty);
				}

				txtPropertyValue.setStyle("-fx-text-inner-color: black;");
				txtPropertyValue.getTooltip().setText(object.actionProperty.getDescription());
			}
		}
	};

	/**
	 * Same comparison as the text listener, applied to the password field.
	 */
	ChangeListener<String> txtPropertyValuePassword_ChangeListener = new ChangeListener<String>()
	{
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
		{
			if (newValue.equals(object.triggerFlowActionProperty == null ? object.actionProperty.getValue()
					: object.triggerFlowActionProperty.getNewValue()))
			{
				txtPropertyValuePassword.setStyle("-fx-text-inner-color: black;");
				txtPropertyValuePassword.getTooltip().setText(object.actionProperty.getDescription());
			}
			else
			{
				txtPropertyValuePassword.setStyle("-fx-text-inner-color: red;");
				txtPropertyValuePassword.getTooltip().setText("Hit ENTER to save");
			}
		}
	};

	/**
	 * Enter-to-save for the password field. It follows the same create-or-update rule as the text
	 * handler.
	 */
	EventHandler<KeyEvent> txtPropertyValuePassword_OnKeyPressed = new EventHandler<KeyEvent>()
	{
		@Override
		public void handle(KeyEvent event)
		{
			if (event.getCode() == KeyCode.ENTER)
			{
				if (object.triggerFlowActionProperty != null)
				{
					object.triggerFlowActionProperty.setNewValue(txtPropertyValuePassword.getText());
				}
				else
				{
					object.triggerFlowActionProperty = new TriggerFlowActionProperty(object.actionProperty,
							txtPropertyValuePassword.getText(), object.triggerFlowAction);
					object.triggerFlowAction.getTriggerFlowActionProperties().add(object.triggerFlowActionProperty);
				}

				txtPropertyValuePassword.setStyle("-fx-text-inner-color: black;");
				txtPropertyValuePassword.getTooltip().setText(object.actionProperty.getDescription());
			}
		}
	};
}
