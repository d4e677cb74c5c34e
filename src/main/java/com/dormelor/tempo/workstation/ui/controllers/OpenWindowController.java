/*
 * Lists the current user's projects that are not archived in a table, one row per permission rule,
 * and lets the user open, archive or delete one. loadTable rebuilds the table from the user's
 * permission rules, so setUser must be called before it, and initialize wires the row-press and
 * search handlers. A row press stores the selected rule and its project in fields that the Open
 * and Remove buttons then act on. Opening passes the project id to the main toolbar controller and
 * hides the window, so setMainToolbarController must also be called first.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.service.ProjectService;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;

import java.net.URL;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Callback;

public class OpenWindowController implements Initializable{

	public Button btnOpen;
	public Button btnDelete;
	public Button btnArchive;
	public Button btnRemove;
	public TextField txtFeildSearch;
	Stage stage;
	/**
	 * Rule from the last pressed row; it stays set after a delete or archive, so the success paths
	 * can still read its project.
	 */
	private PermissionRule selectedPermissionLevel;
	/**
	 * Project of the selected rule; null until a row is pressed and set back to null after a
	 * successful delete or archive, which makes Open show a prompt instead.
	 */
	private Project project;
	/**
	 * Full sorted list shown when the search box is blank; each search filters from this list, not
	 * from the items the table currently shows.
	 */
	ObservableList<PermissionRule> data;
	private User user;
	private ObservableList<PermissionRule> filteredData = FXCollections.observableArrayList();

	public TableView<PermissionRule> tblProject;
	public com.dormelor.tempo.workstation.ui.MainToolbarController mainToolbarController;
	public void setMainToolbarController(com.dormelor.tempo.workstation.ui.MainToolbarController mainToolbarController) {
		this.mainToolbarController = mainToolbarController;
	}

	public void setUser(User user) {
		this.user = user;
	}
	/**
	 * Clears and rebuilds both columns on every call, so it can be rerun after a delete or archive
	 * without duplicating columns. Rules whose project is archived are left out, and the rest are
	 * sorted by project name ignoring case, so 'alpha' comes before 'Beta'.
	 */
	public void loadTable() {

		List<PermissionRule> permissionRuleList = this.user.getPermissionRules().stream().filter(p -> !p.getProject().getArchived())
				.collect(Collectors.toList());
		data = FXCollections.observableArrayList(permissionRuleList);
		tblProject.getColumns().clear();
		tblProject.setEditable(false);
		TableColumn projectNameCol = new TableColumn("Project Name");
		projectNameCol.setMinWidth(400);

		projectNameCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<PermissionRule, String>, ObservableValue<String>>() {
					public ObservableValue<String> call(TableColumn.CellDataFeatures<PermissionRule, String> param) {

						return new SimpleStringProperty(param.getValue().getProject().getName());
					}
				});

		TableColumn permissionLevelCol = new TableColumn("Permission Rule");
		permissionLevelCol.setMinWidth(150);

		permissionLevelCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<PermissionRule, String>, ObservableValue<String>>() {
					public ObservableValue<String> call(TableColumn.CellDataFeatures<PermissionRule, String> param) {

						return new SimpleStringProperty(param.getValue().getName());
					}
				});
	
		FXCollections.sort(data, comparatorByProjectName);
	

		// The table shows data itself, so removing a rule from data removes its row at once.
		tblProject.setItems(data);
		tblProject.getColumns().addAll( projectNameCol, permissionLevelCol);
		tblProject.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

	}

	Comparator<? super PermissionRule> comparatorByProjectName = (o1 , o2) -> o1.getProject().getName()
			.compareToIgnoreCase(o2.getProject().getName());

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		tblProject.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {

				// If no row is selected, the fields and buttons keep their previous state.
				selectedPermissionLevel = tblProject.getSelectionModel().getSelectedItem();

				if (selectedPermissionLevel != null) {
					project = selectedPermissionLevel.getProject();

					// A primary-button double click opens the project at once, the same as the
					// Open button.
					if (event.isPrimaryButtonDown() && event.getClickCount() == 2) {
						mainToolbarController.setSelectedProjectID(project.getProjectId());
						tblProject.getScene().getWindow().hide();
					}

					btnOpen.setDisable(false);

					// Remove is enabled only when the rule's admin flag is the text 'true' in any
					// case, such as 'TRUE'; any other value disables it.
					btnRemove.setDisable(selectedPermissionLevel.getAdmin().equalsIgnoreCase("true") ? false : true);

				}

			}

		});

		// Each key release clears the selection and filters data by a case-insensitive substring
		// of the project name, so 'ab' matches 'Lab Setup'. Blank or whitespace-only text restores
		// the full list, but spaces around other text are kept when matching.
		txtFeildSearch.setOnKeyReleased(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				tblProject.getSelectionModel().clearSelection();
				String textToSearch = txtFeildSearch.getText();
				if (textToSearch != null && !textToSearch.trim().isEmpty()) {

					List<PermissionRule> searchResults = data.stream().filter(
							p -> p.getProject().getName().toLowerCase().contains(textToSearch.toLowerCase()))
							.collect(Collectors.toList());

					if (searchResults == null || searchResults.isEmpty()) {

						tblProject.setItems(FXCollections.observableArrayList());
					}else {
						tblProject.setItems(FXCollections.observableArrayList(searchResults));
					}

					
				} else {
					tblProject.setItems(data);
				}

			}

		});

		txtFeildSearch.setPromptText("Search..");

	}

	public void setStage(Stage stage) {
		this.stage = stage;
	
	}

	/**
	 * Acts on the project stored by the last row press; with none it shows an information dialog
	 * and leaves the window open.
	 */
	public void buttonOpen_Clicked(ActionEvent actionEvent) {

		if (project != null) {

			mainToolbarController.setSelectedProjectID(project.getProjectId());
			tblProject.getScene().getWindow().hide();

		} else {
			MessageBox.showInformationDialog("Select", "Select A Project to Open",
					"You Did not select a project to open" + " Select first to Open");

		}

	}

	/**
	 * Asks the user to choose Delete or Archive, with Archive preselected; cancelling the dialog
	 * does nothing. Each path calls ProjectService with the selected project's id. On a 'true'
	 * reply it removes the rule from both the table data and the user's own rule list, so a later
	 * loadTable does not bring it back.
	 */
	@FXML
	private void btnRemove_Clicked(ActionEvent actionEvent) {

		ObservableList<String> types = FXCollections.observableArrayList();
		types.add("Delete");
		types.add("Archive");

		Optional<String> result = MessageBox.showChoiceDialog("Confirmation", "Archive / Delete", "Please Select", types,
				"Archive");

		if (result.isPresent()) {

			if (result.get().equals("Delete")) {
				try {
					String trying = ProjectService.getInstance().delete(project.getProjectId());

					// Any reply other than 'true' shows no message, but the table is still
					// reloaded below.
					if (trying.equals("true")) {

						data.remove(selectedPermissionLevel);
						user.getPermissionRules().remove(selectedPermissionLevel);
						MessageBox.showInformationDialog("Success", "Project Deleted",
								"Project : '" + project.getName() + "' Deleted Successfully");
						
						project = null;
						btnOpen.setDisable(true);
						btnRemove.setDisable(true);
						
						// If the deleted project is the one set in the toolbar, its id is reset to
						// -1.
						if(mainToolbarController.getSelectedProjectID() == selectedPermissionLevel.getProject().getProjectId()) {
							mainToolbarController.setSelectedProjectID(-1);
						}

					}

					// Reloading shows the full list again, replacing any filtered search results.
					loadTable();

				} catch (TempoEngineException e) {
					e.printStackTrace();
					MessageBox.showErrorDialog("Delete Project", "Project : " + selectedPermissionLevel.getProject().getName() + " was Not Deleted.");
				}

			} else if (result.get().equals("Archive")) {
				try {
					String boolArchive = ProjectService.getInstance().updateArchived(project.getProjectId(), true);

					if (boolArchive.equals("true")) {
						data.remove(selectedPermissionLevel);
						user.getPermissionRules().remove(selectedPermissionLevel);
						
						if(mainToolbarController.getSelectedProjectID() == selectedPermissionLevel.getProject().getProjectId()) {
							mainToolbarController.setSelectedProjectID(-1);
						}

						com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showInformationDialog("Archive Project",
								"Successfully Archived the Project : " + selectedPermissionLevel.getProject().getName());

						project = null;
						btnOpen.setDisable(true);
						btnRemove.setDisable(true);

						loadTable();

					} else if (boolArchive.equals("false")) {
						com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showErrorDialog("Archive Project","Project : "+ selectedPermissionLevel.getProject().getName() + " was Not Archived.");
					}

				} catch (TempoEngineException e) {
					e.printStackTrace();
					MessageBox.showErrorDialog("Archive Project", "Project : " + selectedPermissionLevel.getProject().getName() + " was Not Archived.");
				}

			}
		}
	}

}
