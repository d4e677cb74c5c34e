/*
 * Renders one action property of a trigger flow as a list cell: a small label with the property
 * name, and below it a read-only control chosen by the property's type string. The type is matched
 * without regard to case. STRING and INT are matched whole, while FOLDER, FILE, SELECT, LIST and
 * SELECTIVE LIST are matched on the part before the first ":". The pane and controls are built
 * once and reused across updateItem calls. After each branch only the control just used stays in
 * its field and the others are set to null. The field object always holds the current item, so the
 * choice box listeners act on whatever the cell shows at that moment.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.trigger;

import com.dormelor.tempo.engine.model.TriggerFlowActionProperty;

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
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

/**
 *         This class is a custom View implementation for Action Properties
 *         displayed in ListView Controls images are displayed for each List
 *         Entry.
 */

public class TriggerFlowActionPropertyImageListCell
		extends ListCell<TriggerFlowActionPane.TriggerFlowActionPropertyWrapper> {

	private TextField txtPropertyValue;
	private Label lblPropertyName;
	private ChoiceBox<String> choiceBox;
	private PasswordField txtPropertyValuePassword;
	private Tooltip tooltip;
	private GridPane gridPaneListEdit;
	private GridPane gridPaneSelectiveListEdit;

	private AnchorPane gPane;
	/**
	 * Replaced on every updateItem call, so the listeners created with the choice box write to the
	 * item shown now, not to the one present when the box was built.
	 */
	private TriggerFlowActionPane.TriggerFlowActionPropertyWrapper object;
	/**
	 * True only while updateItem sets the choice box value. It stops the selection listener from
	 * copying that value into the action property.
	 */
	private boolean settingChoiceBoxValue;

	public TriggerFlowActionPropertyImageListCell(TriggerFlowActionPane.TriggerFlowActionPropertyWrapper object) {
		this.object = object;
	}

	@Override
	protected void updateItem(TriggerFlowActionPane.TriggerFlowActionPropertyWrapper item, boolean empty) {
		// Set before any control is updated, because setting the choice box value below fires
		// listeners that read this field.
		this.object = item;
		super.updateItem(item, empty);

		// Only a null item clears the cell; the empty flag is not checked on its own.
		if (item == null) {
			setText(null);
			setGraphic(null);
		} else {
			if (lblPropertyName == null) {
				lblPropertyName = new Label(item.actionProperty.getName());
				lblPropertyName.setFont(javafx.scene.text.Font.font(9));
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
			// The pane is reused, so it is emptied first. Without this, the previous item's
			// control would stay next to the new one.
			gPane.getChildren().clear();
			gPane.getChildren().add(lblPropertyName);

			// For example, "SELECT:low|mid|high" gives "SELECT" and "low|mid|high". "STRING" gives
			// a single element, so myArr[0] always exists.
			String[] myArr = item.actionProperty.getType().split(":");

			// A type of "FILE:x" matches through its prefix, but "STRING:x" does not, because
			// STRING and INT are compared against the whole type.
			if (item.actionProperty.getType().toUpperCase().equals("STRING")
					|| item.actionProperty.getType().toUpperCase().equals("INT")
					|| myArr[0].toUpperCase().equals("FOLDER")
					|| myArr[0].toUpperCase().equals("FILE")) {

				if (txtPropertyValue == null) {
					txtPropertyValue = new TextField();
					tooltip = new Tooltip();
					tooltip.setText(item.actionProperty.getDescription());
					tooltip.setGraphic(new ImageView(
							"com/dormelor/tempo/workstation/ui/views/"
									+ "images/icons/24/info-white.png"));
					txtPropertyValue.setTooltip(tooltip);

					txtPropertyValue.setFont(javafx.scene.text.Font.font(9));
					txtPropertyValue.setLayoutX(0);
					txtPropertyValue.setLayoutY(12);
					txtPropertyValue.setPrefWidth(105);
					txtPropertyValue
							.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
				}

				// The trigger flow's own value wins when one exists. Otherwise the action
				// property's value is shown. The same rule picks the value in every branch.
				txtPropertyValue.setText(item.triggerFlowActionProperty == null ? item.actionProperty.getValue()
						: item.triggerFlowActionProperty.getNewValue());

				txtPropertyValue.getTooltip().setText(item.actionProperty.getDescription());
				txtPropertyValue.setEditable(false);

				gPane.getChildren().add(txtPropertyValue);

				// Only the text field is kept. If the next item needs another control type, that
				// control is built again from scratch.
				this.choiceBox = null;
				this.txtPropertyValuePassword = null;
				this.gridPaneListEdit = null;
				this.gridPaneSelectiveListEdit = null;

			} else if (item.actionProperty.getType().toUpperCase().equals("PASSWORD")) {
				if (txtPropertyValuePassword == null) {
					txtPropertyValuePassword = new PasswordField();
					tooltip = new Tooltip();
					tooltip.setText(item.actionProperty.getDescription());
					tooltip.setGraphic(new ImageView(
							"com/dormelor/tempo/workstation/ui/views/"
									+ "images/icons/24/info-white.png"));
					txtPropertyValuePassword.setTooltip(tooltip);

					txtPropertyValuePassword.setFont(javafx.scene.text.Font.font(9));
					txtPropertyValuePassword.setLayoutX(0);
					txtPropertyValuePassword.setLayoutY(12);
					txtPropertyValuePassword.setPrefWidth(105);
					txtPropertyValuePassword
							.setStyle("-fx-text-box-border: transparent;-fx-focus-color: transparent;");
				}

				txtPropertyValuePassword.setText(item.triggerFlowActionProperty == null ? item.actionProperty.getValue()
						: item.triggerFlowActionProperty.getNewValue());

				txtPropertyValuePassword.getTooltip().setText(item.actionProperty.getDescription());
				txtPropertyValuePassword.setEditable(false);

				gPane.getChildren().add(txtPropertyValuePassword);

				this.choiceBox = null;
				this.txtPropertyValue = null;
				this.gridPaneListEdit = null;
				this.gridPaneSelectiveListEdit = null;

			} else if (myArr[0].toUpperCase().equals("SELECT")) {

				if (choiceBox == null) {
					choiceBox = new ChoiceBox<>();
					// Fires when the user's selection changes. It is muted while updateItem sets
					// the value, so loading a cell does not overwrite the action property.
					choiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
						@Override
						public void changed(ObservableValue<? extends String> observable, String oldValue,
								String newValue) {
							if (!settingChoiceBoxValue) {
								object.actionProperty.setValue(newValue);
							}
						}
					});
					tooltip = new Tooltip();
					tooltip.setText(item.actionProperty.getDescription());
					tooltip.setGraphic(new ImageView(
							"com/dormelor/tempo/workstation/ui/views/"
									+ "images/icons/24/info-white.png"));

					// Options come from the part after ":" and are split on "|", so "SELECT:a|b"
					// offers a and b. They are added only when the box is created.
					if (myArr.length > 1) {
						String[] rightHalf = myArr[1].split("\\|");
						choiceBox.getItems().addAll(rightHalf);
					}

					choiceBox.setTooltip(tooltip);
					choiceBox.setLayoutX(0);
					choiceBox.setLayoutY(12);
					choiceBox.setPrefWidth(105);

					// This listener has no guard. Any value change, including the one made below
					// in updateItem, sets the new value on the existing trigger flow property. If
					// there is none, it creates one and appends it to the trigger flow action's
					// property list.
					choiceBox.valueProperty().addListener(new ChangeListener<String>() {
						@Override
						public void changed(ObservableValue<? extends String> observable, String oldValue,
								String newValue) {
							if (object.triggerFlowActionProperty != null) {
								object.triggerFlowActionProperty.setNewValue(newValue);
							} else {
								object.triggerFlowActionProperty = new TriggerFlowActionProperty(object.actionProperty,
										newValue, object.triggerFlowAction);
								object.triggerFlowAction.getTriggerFlowActionProperties()
										.add(object.triggerFlowActionProperty);
							}
						}

					});
				}

				// The box only shows the value; it takes no mouse input in this cell.
				choiceBox.setMouseTransparent(true);

				settingChoiceBoxValue = true;
				choiceBox.setValue(item.triggerFlowActionProperty == null ? item.actionProperty.getValue()
						: item.triggerFlowActionProperty.getNewValue());
				settingChoiceBoxValue = false;

				choiceBox.getTooltip().setText(item.actionProperty.getDescription());

				gPane.getChildren().add(choiceBox);

				this.txtPropertyValue = null;
				this.txtPropertyValuePassword = null;
				this.gridPaneListEdit = null;
				this.gridPaneSelectiveListEdit = null;

			} else if (myArr[0].toUpperCase().equals("LIST")) {
				// A new list is built on each call and then set on the reused list view, so values
				// from a previous item are not kept.
				ObservableList<String> data = FXCollections.observableArrayList();

				if (gridPaneListEdit == null) {
					gridPaneListEdit = new GridPane();

					tooltip = new Tooltip();

					ListView<String> listPropertyListView = new ListView<>();

					tooltip.setText(item.actionProperty.getDescription());
					tooltip.setGraphic(new ImageView(
							"com/dormelor/tempo/workstation/ui/views/"
									+ "images/icons/24/info-white.png"));
					listPropertyListView.setTooltip(tooltip);
					gridPaneListEdit.getChildren().clear();
					gridPaneListEdit.add(listPropertyListView, 1, 0);
					listPropertyListView.setMinHeight(100);
					gridPaneListEdit.setMaxHeight(25);
					gridPaneListEdit.setMaxWidth(105);
					gridPaneListEdit.setLayoutX(0);
					gridPaneListEdit.setLayoutY(12);
					listPropertyListView.getItems().clear();
					listPropertyListView.setItems(data);

					listPropertyListView.getTooltip().setText(item.actionProperty.getDescription());
					listPropertyListView.setEditable(false);

				}
				String content = item.triggerFlowActionProperty == null ? item.actionProperty.getValue()
						: item.triggerFlowActionProperty.getNewValue();
				// "a|b|c" gives three rows. An empty value gives one empty row, because split
				// returns one empty string.
				String[] values = content.split("\\|");
				data.addAll(values);
				// the list view is reused, so show the current item's values
				((ListView<String>) gridPaneListEdit.getChildren().get(0)).setItems(data);

				gPane.getChildren().add(gridPaneListEdit);

				this.choiceBox = null;
				this.txtPropertyValue = null;
				this.txtPropertyValuePassword = null;
				this.gridPaneSelectiveListEdit = null;

			} else if ((myArr[0].toUpperCase().equals("SELECTIVE LIST"))) {

				ObservableList<CheckBoxTableEntry> selectiveListObserverables = FXCollections.observableArrayList();

				if (gridPaneSelectiveListEdit == null) {
					gridPaneSelectiveListEdit = new GridPane();

					TableView<CheckBoxTableEntry> tableViewSelectiveList = new TableView<>();

					tableViewSelectiveList.getColumns().clear();
					TableColumn<CheckBoxTableEntry, Boolean> checkBoxColumn = new TableColumn<CheckBoxTableEntry, Boolean>();
					// Each tick is a new property built from the entry's flag. Ticks are never
					// written back to the entry, and the table is not editable.
					checkBoxColumn.setCellFactory(column -> new CheckBoxTableCell<CheckBoxTableEntry, Boolean>());
					checkBoxColumn.setCellValueFactory(
							cellData -> new SimpleBooleanProperty(cellData.getValue().selected.booleanValue()));
					checkBoxColumn.setMinWidth(25);
					checkBoxColumn.setMaxWidth(25);
					tableViewSelectiveList.getColumns().add(checkBoxColumn);

					TableColumn<CheckBoxTableEntry, String> nameColumn = new TableColumn<CheckBoxTableEntry, String>();
					nameColumn.setCellFactory(TextFieldTableCell.<CheckBoxTableEntry>forTableColumn());

					nameColumn.setCellValueFactory(
							cellData -> new SimpleStringProperty(cellData.getValue().name));
					tableViewSelectiveList.getColumns().add(nameColumn);

					nameColumn.setMaxWidth(50);

					tableViewSelectiveList.setItems(selectiveListObserverables);
					tableViewSelectiveList.setMinHeight(75);
					tableViewSelectiveList.setMaxHeight(75);
					tableViewSelectiveList.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
					tableViewSelectiveList.setEditable(false);

					// The header row can only be found after the table's skin exists, so the
					// lookup waits for a width change. Once hidden, isVisible is false and later
					// calls do nothing.
					tableViewSelectiveList.widthProperty()
							.addListener((ChangeListener<Number>) (observable, oldWidth, newValue) -> {
								// Hide the table's header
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
					gridPaneSelectiveListEdit.setLayoutX(0);
					gridPaneSelectiveListEdit.setLayoutY(12);

				}
				String oldValue = item.triggerFlowActionProperty == null ? item.actionProperty.getValue()
						: item.triggerFlowActionProperty.getNewValue();

				// Each entry has the form name[flag], e.g. "a[true]|b[false]" gives a ticked and b
				// not ticked. An entry without "[" is skipped.
				String[] checkBoxTableVals = oldValue.isEmpty() ? new String[0] : oldValue.split("\\|");

				for (String checkTableVal : checkBoxTableVals) {
					// For "a[true]" this gives "a" and "true]". The substring then drops the last
					// character to get "true". Any flag other than "true", ignoring case, reads as
					// false. In "a[true][x]" only "true]" is used.
					String[] arr = checkTableVal.split("\\[");
					if (arr.length > 1) {
						String isSelected = arr[1].substring(0, (arr[1].length() - 1));
						CheckBoxTableEntry checkBoxSelect = new CheckBoxTableEntry(arr[0], Boolean.valueOf(isSelected));
						selectiveListObserverables.add(checkBoxSelect);
					}
				}
				// the table is reused, so show the current item's entries
				((TableView<CheckBoxTableEntry>) gridPaneSelectiveListEdit.getChildren().get(0))
						.setItems(selectiveListObserverables);

				gPane.getChildren().add(gridPaneSelectiveListEdit);

				this.choiceBox = null;
				this.txtPropertyValue = null;
				this.txtPropertyValuePassword = null;
				this.gridPaneListEdit = null;

			}
			// When the type matches no branch, the pane holds only the name label.
			setText(null);
			setGraphic(gPane);
		}
	}

	/**
	 * One row of the selective list table, holding the entry's name and whether it is ticked. It
	 * is parsed from a "name[flag]" entry.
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
