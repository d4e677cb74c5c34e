/*
 * Drives a JavaFX user-account tab that shows the signed-in user's details, their permissions in
 * non-archived projects, the members of a chosen project and that project's custom permission
 * rules. setUser fills both project combo boxes. Selection listeners registered in initialize then
 * reload the member list (cmbo_projectList) and the custom rule list (combo_projectList2). The
 * disableCombo flag is set from the user's rule for the selected project and is shared by the add
 * and remove buttons, the member list cells and the remove button's selection listener. Button
 * handlers open MessageBox dialogs, call the UserService or PermissionRuleService singletons,
 * treat the status string "true" as success and reload the affected list.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import com.dormelor.tempo.engine.exception.TempoEngineException;
import com.dormelor.tempo.engine.model.PermissionRule;
import com.dormelor.tempo.engine.model.Project;
import com.dormelor.tempo.engine.model.User;
import com.dormelor.tempo.engine.service.PermissionRuleService;
import com.dormelor.tempo.engine.service.UserService;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.uielements.UserPrivillegeListCell;

import java.net.URL;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.util.Callback;
import javafx.util.Pair;
import javafx.util.StringConverter;

/**
 * Implements Initializable, so JavaFX calls initialize once the public control fields are
 * injected; setUser has to run after that. The closing hook from IController does nothing here.
 */
public class UserAccountController implements IController, Initializable {

	/**
	 * The label lbl_user_name.
	 */
	public Label lbl_user_name;

	/**
	 * The label lbl_user_mail.
	 */
	public Label lbl_user_mail;

	/**
	 * The button btn_newUser.
	 */
	public Button btn_newUser;

	/**
	 * The button btn_removeUser.
	 */
	public Button btn_removeUser;

	/**
	 * The button btn_editDetails.
	 */
	public Button btn_editDetails;

	/**
	 * The list view lst_current_users.
	 */
	public ListView<InnerUser> lst_current_users;

	/**
	 * The combo box cmbo_projectList.
	 */
	public ComboBox<Project> cmbo_projectList;

	/**
	 * The combo box combo_projectList2.
	 */
	public ComboBox<Project> combo_projectList2;

	/**
	 * The table view tbl_myPrivileges.
	 */
	public TableView<PermissionRule> tbl_myPrivileges;

	/**
	 * The button btn_changePassword.
	 */
	public Button btn_changePassword;

	/**
	 * The image view img_default_user.
	 */
	public ImageView img_default_user;

	/**
	 * The image view user img view.
	 */
	public ImageView userImgView;

	/**
	 * The user.
	 */
	private User user;

	/**
	 * The disable combo.
	 */
	private Boolean disableCombo = false;

	/**
	 * The list view lst_CustomRules.
	 */
	public ListView<PermissionRule> lst_CustomRules;

	/**
	 * The button btn_addCustomRules.
	 */
	public Button btn_addCustomRules;

	/**
	 * The button btn_removeCustomRules.
	 */
	public Button btn_removeCustomRules;

	/**
	 * The button btn_editCustomRules.
	 */
	public Button btn_editCustomRules;

	/**
	 * The user service.
	 */
	UserService userService = UserService.getInstance();

	/**
	 * The permission rule service.
	 */
	PermissionRuleService permissionRuleService = PermissionRuleService.getInstance();

	/**
	 * The permission rules.
	 */
	ObservableList<PermissionRule> permissionRules;

	/**
	 * Compares permission rules by name, ignoring case.
	 */
	Comparator<? super PermissionRule> comparatorByUserName = (o1, o2) -> {
		// Both the member list and the custom rule list sort with this comparator; for example
		// "admin" sorts before "Developer" because case is ignored.
		return o1.getName().compareToIgnoreCase(o2.getName());
	};

	/**
	 * Gets the user.
	 *
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * Initialize user data in user account tab. This includes loading privileges
	 * table with privileges associated with the current user.
	 *
	 * @param user the new user
	 */
	public void setUser(User user) {

		// Stored first because the setValue calls below fire the initialize listeners, and
		// loadPrivilegesList hands this.user to its cells and listener.
		this.user = user;

		lbl_user_name.setText(user.getFirstName() + " " + user.getLastName() + "  (" + user.getUserName() + ")");
		lbl_user_mail.setText(user.getEmail());

		// Each non-archived project is added to both boxes and selected in turn, so after the loop
		// the last one is selected in each. Each setValue reloads the lists. With no active
		// projects both boxes stay empty and nothing is selected.
		for (Project p : UserService.getInstance().getProjects(user)) {

			if (!p.getArchived()) {
				cmbo_projectList.getItems().add(p);
				cmbo_projectList.setValue(p);
				combo_projectList2.getItems().add(p);
				combo_projectList2.setValue(p);
			}

		}

		// The converter shows the project name. fromString ignores the text and returns the
		// current selection.
		cmbo_projectList.setConverter(new StringConverter<Project>() {

			@Override
			public String toString(Project object) {
				return object.getName();
			}

			@Override
			public Project fromString(String string) {
				return cmbo_projectList.getSelectionModel().getSelectedItem();
			}
		});

		combo_projectList2.setConverter(new StringConverter<Project>() {

			@Override
			public String toString(Project object) {
				return object.getName();
			}

			@Override
			public Project fromString(String string) {
				return combo_projectList2.getSelectionModel().getSelectedItem();
			}
		});

		// Sets the first button state from the user's rules for the selected project: a rule other
		// than ADMIN disables add and remove. If several rules match, the last one iterated
		// decides disableCombo, but buttons disabled here are not re-enabled in this loop.
		for (PermissionRule permissionRule : user.getPermissionRules()) {

			// The null check covers the case where no active project was added to the box.
			if (cmbo_projectList.getSelectionModel().getSelectedItem() != null
					&& permissionRule.getProject().getProjectId() == cmbo_projectList.getSelectionModel()
					.getSelectedItem().getProjectId()) {
				String permission = permissionRule.getName();

				if (!permission.equals(PermissionRule.LEVEL.ADMIN.toString())) {
					disableCombo = true;
					btn_newUser.setDisable(true);
					btn_removeUser.setDisable(true);
				} else {

					disableCombo = false;
				}
			}

		}

		// Registered after the setValue calls above, so it runs only on later selection changes.
		// If the user holds no rule for the newly selected project, disableCombo keeps its
		// previous value and the buttons follow that.
		cmbo_projectList.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Project>() {
			@Override
			public void changed(ObservableValue<? extends Project> observable, Project oldValue, Project newValue) {

				for (PermissionRule permissionRule : user.getPermissionRules()) {

					if (permissionRule.getProject().getProjectId() == newValue.getProjectId()) {
						String permission = permissionRule.getName();

						if (!permission.equals(PermissionRule.LEVEL.ADMIN.toString())) {

							disableCombo = true;

						} else {

							disableCombo = false;
						}

					}
				}

				if (disableCombo) {

					btn_newUser.setDisable(true);
					btn_removeUser.setDisable(true);

				} else {

					btn_newUser.setDisable(false);
					btn_removeUser.setDisable(false);

				}

			}
		});

		// For a user whose getOtherAccount is non-null, detail editing and password change are
		// hidden, so their handlers can only be reached for other users.
		if (user.getOtherAccount() != null) {
			btn_editDetails.setVisible(false);
			btn_changePassword.setVisible(false);
		}

		// The privileges table reads the same user object that was just stored.
		this.loadTable(user);

	}

	@Override
	public void closing() {

	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// Registered before setUser runs, so the setValue calls in setUser trigger the first loads
		// of both lists, and every later pick reloads them.
		cmbo_projectList.getSelectionModel().selectedItemProperty()
				.addListener((ChangeListener<Project>) (observable, oldValue, newValue) -> this.loadPrivilegesList());

		combo_projectList2.getSelectionModel().selectedItemProperty()
				.addListener((ChangeListener<Project>) (observable, oldValue, newValue) -> this.loadCustomRuleList());

	}

	/**
	 * Action for edit user details button.
	 *
	 * @param event the event
	 */
	public void btn_editDetailsClicked(Event event) {

		// The dialog is prefilled with first name, last name and email, and its result array is
		// read back in that order at indexes 0 to 2.
		Optional<String[]> result = MessageBox.showMultipleInputBox("Update user details", "Update Details",
				user.getFirstName(), user.getLastName(), user.getEmail());

		// An empty dialog result makes result.get() throw NoSuchElementException, which the
		// generic catch absorbs, leaving the user unchanged.
		try {
			// The new values are written into the held user before the service call, so that
			// object carries them even when update returns null or throws.
			user.setFirstName(result.get()[0]);
			user.setLastName(result.get()[1]);
			user.setEmail(result.get()[2]);
			User updatedUser = userService.update(user);

			if (updatedUser == null) {
				MessageBox.showErrorDialog("Update unsuccessful", "Update user details failed",
						"User details have not been updated");
			} else {
				// Later handlers use the returned object, and the labels are rebuilt from it in
				// the same format setUser uses.
				user = updatedUser;
				MessageBox.showInformationDialog("Update successful", "User details update successful",
						"User details have been updated successfully");
				lbl_user_name.setText(
						user.getFirstName() + " " + user.getLastName() + "  (" + user.getUserName() + ")");
				lbl_user_mail.setText(user.getEmail());
			}
		} catch (TempoEngineException exp) {
			MessageBox.showExceptionDialog("Tempo Engine Exception", "Update user details failed", exp.getMessage(),
					exp);
		} catch (Exception exp) {

		}

	}

	/**
	 * Action for change password button.
	 *
	 * @param event the event
	 */
	public void btn_changePasswordClicked(Event event) {

		// The result array holds the current password at index 0, the new one at 1 and its
		// confirmation at 2.
		Optional<String[]> result = MessageBox.changePassword("Change Password",
				"Enter the current password and new password", "", "");
		// An empty dialog result throws NoSuchElementException from get(), which is caught and
		// ignored without a message.
		try {

			// For example, current "a1", new "b2" and confirm "b2" reach the service; confirm "b3"
			// shows the mismatch error; new "a1" equal to current is refused before any service
			// call.
			if (result.get()[1].equals(result.get()[2])) {

				if (result.get()[0].equals(result.get()[1])) {
					MessageBox.showErrorDialog("Enter a new password",
							"The new password matches with current password");
				} else {
					// Success is only the exact text "true" returned by the service; any other
					// text is shown as a failed change.
					String text = userService.updatePassword(user.getUserName(), result.get()[0], result.get()[1]);
					if (text.equals("true")) {
						MessageBox.showInformationDialog("Password change successful",
								"Your password has been changed successfully.");
					} else {
						MessageBox.showErrorDialog("Password change unsuccessful",
								"Please check the current password and new password");
					}
				}
			} else {
				MessageBox.showErrorDialog("Password change unsuccessful",
						"The new password and confirm password fields do not match",
						"Please check the new password field and the confirm password fields");
			}
		} catch (TempoEngineException exp) {
			MessageBox.showExceptionDialog("Tempo Engine Exception", "Update password failed", exp.getMessage(), exp);
		} catch (NoSuchElementException exp) {
		} catch (Exception exp) {
			MessageBox.showExceptionDialog("Password change unsuccessful", "Update password failed", exp.getMessage(),
					exp);
		}

	}

	/**
	 * Load privileges list.
	 */
	public void loadPrivilegesList() {

		ObservableList<PermissionRule> list = null;

		// The service returns the selected project's permission rules, each holding its users;
		// they are flattened below into one InnerUser per rule and user.
		list = FXCollections.observableArrayList(
				userService.getUsersByProject(cmbo_projectList.getSelectionModel().getSelectedItem()));

		// disableCombo and user are read when each cell is created, not when the factory is set.
		lst_current_users.setCellFactory(param -> new UserPrivillegeListCell(this.disableCombo, this.user));

		// Sorting by rule name groups the rows by rule; users inside one rule keep the order
		// getUsers yields.
		FXCollections.sort(list, comparatorByUserName);

		ObservableList<InnerUser> innerUsers = FXCollections.observableArrayList();

		// A user holding two rules in the project appears twice, once under each rule.
		list.forEach(permissionRule -> {

			permissionRule.getUsers()
					.forEach(user -> innerUsers.add(new InnerUser(permissionRule, user,
							cmbo_projectList.getSelectionModel().getSelectedItem())));
		});

		lst_current_users.setItems(innerUsers);

		lst_current_users.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<InnerUser>() {
			@Override
			public void changed(ObservableValue<? extends InnerUser> observable, InnerUser oldValue,
					InnerUser newValue) {
				// Removing yourself is blocked by disabling the button whenever the logged-in user
				// is selected. Otherwise the button follows the permission level held in disableCombo.
				if (newValue != null && newValue.getUser().getUserName().equals(user.getUserName())) {
					btn_removeUser.setDisable(true);
				} else {
					btn_removeUser.setDisable(disableCombo);
				}

			}
		});

	}

	/**
	 * Load custom rule list.
	 */
	public void loadCustomRuleList() {

		// Replaces the shared permissionRules list, which the add and edit handlers also scan for
		// name clashes. With no project selected, getPermissionRules is called on null and throws
		// NullPointerException.
		permissionRules = FXCollections
				.observableArrayList(combo_projectList2.getSelectionModel().getSelectedItem()
						.getPermissionRules());

		FXCollections.sort(permissionRules, comparatorByUserName);

		lst_CustomRules.setItems(permissionRules);

		// Each cell shows only the rule's name.
		lst_CustomRules.setCellFactory(new Callback<ListView<PermissionRule>, ListCell<PermissionRule>>() {
			@Override
			public ListCell<PermissionRule> call(ListView<PermissionRule> param) {
				ListCell<PermissionRule> cell = new ListCell<PermissionRule>() {
					@Override
					protected void updateItem(PermissionRule t, boolean bln) {
						super.updateItem(t, bln);
						if (t != null) {
							setText(t.getName());
						}
					}

				};
				return cell;
			}
		});

	}

	/**
	 * Load table.
	 *
	 * @param user the user
	 */
	public void loadTable(User user) {

		// Keeps only rules whose project is not archived, the same filter setUser applies to the
		// combo boxes.
		ObservableList<PermissionRule> data = FXCollections.observableArrayList();

		user.getPermissionRules().stream().forEach(permission -> {

			if (!permission.getProject().getArchived()) {
				data.add(permission);
			}
		});

		tbl_myPrivileges.setEditable(false);

		// Each column's value factory wraps a value from the row's PermissionRule in a new
		// SimpleStringProperty, so cells show a snapshot taken when they are rendered.
		TableColumn projectNameCol = new TableColumn("Project Name");
		projectNameCol.setMinWidth(100);

		projectNameCol.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<PermissionRule, String>, ObservableValue<String>>() {

			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<PermissionRule, String> param) {

				return new SimpleStringProperty(param.getValue().getProject().getName());

			}
		});

		TableColumn projectDescCol = new TableColumn("Project Description");
		projectDescCol.setMinWidth(100);

		projectDescCol.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<PermissionRule, String>, ObservableValue<String>>() {

			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<PermissionRule, String> param) {

				return new SimpleStringProperty(param.getValue().getProject().getDescription());

			}
		});

		TableColumn permissionLevelCol = new TableColumn("Permission Rule");
		permissionLevelCol.setMinWidth(200);

		permissionLevelCol.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<PermissionRule, String>, ObservableValue<String>>() {

			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<PermissionRule, String> param) {
				return new SimpleStringProperty(param.getValue().getName());

			}
		});

		tbl_myPrivileges.setItems(data);
		// Columns are appended to any already present; setUser calls this once per user.
		tbl_myPrivileges.getColumns().addAll(projectNameCol, projectDescCol, permissionLevelCol);
		// Constrained resizing spreads the table width across the three columns, with minimum
		// widths of 100, 100 and 200.
		tbl_myPrivileges.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

	}

	/**
	 * Action on adding new user button click.
	 *
	 * @param event the event
	 */
	public void btn_newUserClicked(Event event) {

		try {

			// Starts from every user and drops those already listed for the project, matched by
			// user name, so the dialog offers only users not yet in it.
			Set<User> userSet = userService.getAll();
			ObservableList<InnerUser> currentUsers = lst_current_users.getItems();
			System.out.println("currentUsers -> " + currentUsers.size());
			currentUsers.forEach(user -> {
				System.out.println(user.getUser().getUserName());
			});
			// For example, if getAll returns u1, u2 and u3 and the list shows u2 under two rules,
			// u1 and u3 remain.
			currentUsers.forEach(user1 -> {
				userSet.removeIf(user2 -> user2.getUserName().equals(user1.getUser().getUserName()));
			});
			// The dialog gets the remaining users and the selected project and yields the chosen
			// user with a rule; an empty result skips the block below.
			Optional<Pair<User, PermissionRule>> results = MessageBox.showUsersAndChoiceDialog("Add New User", null,
					"Content", userSet, cmbo_projectList.getSelectionModel().getSelectedItem());

			results.ifPresent(result -> {

				User user = result.getKey();
				// Only the rule id and the user name are sent to the service.
				int permissionRuleId = result.getValue().getPermissionRuleId();
				try {
					String status = permissionRuleService.addUserPermission(permissionRuleId, user.getUserName());
					if (status.equals("true")) {
						MessageBox.showInformationDialog("Add new user", "New user has been added");
						// The member list is reloaded only on success, so a failed add leaves it
						// as it was.
						this.loadPrivilegesList();
					} else {
						MessageBox.showErrorDialog("Add new user", "User cannot be added");
					}
				} catch (TempoEngineException exp1) {
					MessageBox.showExceptionDialog("Tempo Engine Exception", "User cannot be added", exp1.getMessage(),
							exp1);
					exp1.printStackTrace();
				}
			});

		} catch (TempoEngineException exp) {
			MessageBox.showExceptionDialog("Tempo Engine Exception", "User list cannot be retrieved", exp.getMessage(),
					exp);
		} catch (NoSuchElementException exp) {

		}

	}

	/**
	 * Action on removing the user button click.
	 *
	 * @param event the event
	 */
	public void btn_removeUserClicked(Event event) {

		// Without a selection the dialog is never shown and only an error is reported.
		if (lst_current_users.getSelectionModel().getSelectedItem() != null) {

			Optional<ButtonType> result = com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox
					.showYesNoDialog("Removal of user", "Remove the selected user ?",
							"This action will remove the user and cannot be undone");

			// Any button other than one labelled exactly "Yes" leaves the list untouched.
			if ("Yes".equals(result.get().getText())) {

				try {
					User SelectedUser = lst_current_users.getSelectionModel().getSelectedItem().getUser();
					// The logged-in user's own row is refused here by user name, in addition to
					// the disabled button.
					if (!user.getUserName().equals(SelectedUser.getUserName())) {
						// Removes only the selected row's rule and user pair, so a user listed
						// under other rules of the project keeps those rows.
						String response = permissionRuleService
								.deleteUserPermission(lst_current_users.getSelectionModel()
										.getSelectedItem().getPermissionRule().getPermissionRuleId(),
										SelectedUser.getUserName());
						if (response.equals("true")) {
							this.loadPrivilegesList();
							MessageBox.showInformationDialog("Remove user", "The user has been removed successfully");
						} else {
							MessageBox.showErrorDialog("Remove user", "The user has not been removed");
						}
					} else {
						MessageBox.showErrorDialog("Cannot remove user", "You cannot remove the owner of this project.");
					}

				} catch (TempoEngineException exp) {
					MessageBox.showExceptionDialog("Tempo Engine Exception", "User cannot be removed", exp.getMessage(),
							exp);
				}
			}

		} else {
			MessageBox.showErrorDialog("Remove User", "Please select a user from the list first");
		}

	}

	/**
	 * Action on add new privilege rule button.
	 *
	 * @param event the event
	 */
	public void btn_addCustomRulesClickedClicked(Event event) {

		// Rules are added to the project picked in combo_projectList2, not the one in the member
		// list's box.
		Project project = combo_projectList2.getSelectionModel().getSelectedItem();

		if (project != null) {

			// The draft starts with an empty name and description and the target project, which
			// lets the cancel check below recognise an untouched result.
			PermissionRule permissionRule = new PermissionRule();
			permissionRule.setName("");
			permissionRule.setDescription("");
			permissionRule.setProject(project);

			boolean cancel = false;

			// Loops until the dialog yields a valid rule or is cancelled; each pass reopens the
			// dialog with the previous result, so entered values are kept.
			while (true) {
				PermissionRule result = MessageBox.addCustomPermissionRule("Add Custom Rule", permissionRule);

				permissionRule = result;

				// An entirely empty result means the dialog was cancelled
				if (result.getName().equalsIgnoreCase("") && result.getDescription().equalsIgnoreCase("")
						&& result.getAdmin() == null && result.getEnvironment() == null && result.getComponent() == null
						&& result.getTool() == null && result.getCascadedWorkFlow() == null
						&& result.getWorkFlow() == null) {
					cancel = true;
					break;
				} else {
					try {

						// Reject empty names, names starting with a digit, rules without
						// any permission and duplicate names
						boolean foundDuplicate = false;
						// For example, the name "1read" is rejected for its leading digit, and
						// "Reader" is rejected when "reader" already exists because the check
						// ignores case. A null permission field throws here and is reported by the
						// catch below.
						if (result.getName().trim().isEmpty() || (result.getEnvironment().trim().equalsIgnoreCase("{}")
								&& result.getComponent().trim().equalsIgnoreCase("{}")
								&& result.getTool().trim().equalsIgnoreCase("{}")
								&& result.getWorkFlow().trim().equalsIgnoreCase("{}")
								&& result.getCascadedWorkFlow().trim().equalsIgnoreCase("{}"))) {
							foundDuplicate = true;
						} else if (Character.isDigit(result.getName().charAt(0))) {
							foundDuplicate = true;
						}
						// Relies on permissionRules having been loaded for the selected project by
						// loadCustomRuleList.
						for (PermissionRule ruleName : permissionRules) {

							if (foundDuplicate) {
								break;
							} else if (ruleName.getName().equalsIgnoreCase(result.getName())) {
								foundDuplicate = true;
								break;
							}
						}

						if (foundDuplicate) {
							MessageBox.showErrorDialog("Error Add Permission Rule",
									"Invalid Permission Rule Name or Adding without permission selecting",
									"Permission Rule name is either empty or being duplicated Or no permissions selected.");
						} else {
							// Leaving the loop here keeps permissionRule holding the validated
							// result.
							break;
						}
					} catch (Exception ex) {
						// After the error is reported the loop reopens the dialog.
						MessageBox.showExceptionDialog("Error Add Permission Rule", "Failed to process action",
								ex.getMessage(), ex);
					}
				}

			}
			if (!cancel) {
				try {
					// The rule returned by the service replaces the local draft.
					permissionRule = PermissionRuleService.getInstance().addPermissionRule(permissionRule);
					MessageBox.showInformationDialog("Permission Rule", "Success",
							"Permission Rule Successfully added");
					// Adds the saved rule to the project's own set and links it to the project
					// before reloading, so the list shows it without fetching it again.
					project.getPermissionRules().add(permissionRule);
					permissionRule.setProject(project);
					this.loadCustomRuleList();
				} catch (TempoEngineException e) {
					MessageBox.showErrorDialog("Adding Fail", null, "Permission Rule adding fail");
					e.printStackTrace();
				}
			}
		} else {
			MessageBox.showErrorDialog("Add Permission Rule", "Project not selected",
					"Before add Permission rule select a project.");
		}

	}

	/**
	 * Button action for removing a privilege rule.
	 *
	 * @param event the event
	 */
	public void btn_removeCustomRulesClicked(Event event) {

		if (lst_CustomRules.getSelectionModel().getSelectedItem() != null) {

			// A rule named ADMIN, compared ignoring case, cannot be removed.
			if (lst_CustomRules.getSelectionModel().getSelectedItem().getName()
					.equalsIgnoreCase(PermissionRule.LEVEL.ADMIN.toString()) == false) {
				Optional<ButtonType> result = MessageBox.showYesNoCancelDialog("Remove Permission Rule",
						"Are you sure?", "This action cannot be undone.\nAre you sure you want to delete "
								+ lst_CustomRules.getSelectionModel().getSelectedItem().getName() + "?");
				// Only a button labelled "Yes", ignoring case, continues; the other buttons leave
				// the rule in place.
				if (result.get().getText().equalsIgnoreCase("Yes")) {
					try {
						// Any status other than "true" is reported as the rule being in use.
						if (PermissionRuleService.getInstance().deletePermissionRule(lst_CustomRules
								.getSelectionModel().getSelectedItem().getPermissionRuleId()).equalsIgnoreCase("true")) {
							MessageBox.showInformationDialog("Removing Permission Rule", "Success",
									"Permission Rule Successfully Removed");
							// Removing the rule from its project's set means the reload below no
							// longer lists it.
							lst_CustomRules.getSelectionModel().getSelectedItem().getProject().getPermissionRules()
									.remove(lst_CustomRules.getSelectionModel().getSelectedItem());
						} else {
							MessageBox.showErrorDialog("Removing Permission Rule", "fail",
									"Permission rule in use. Can't remove.");
						}
					} catch (TempoEngineException e) {
						MessageBox.showExceptionDialog("Tempo Engine Exception", "Permission rule cannot be removed",
								e.getMessage(), e);
						e.printStackTrace();
					}
					// Reloads after success, failure or an exception alike.
					this.loadCustomRuleList();
				}
			} else {
				MessageBox.showErrorDialog("Remove Permission Rule", "Invalid Permission rule selected",
						"Cant Remove 'Admin' Permission Rule");
			}
		} else {
			MessageBox.showErrorDialog("Remove Permission Rule", "Permission Rule not selected",
					"Before remove Permission rule select a permission rule.");
		}

	}

	/**
	 * Button action for editing a privilege rule.
	 *
	 * @param event the event
	 */
	public void btn_editCustomRulesClicked(Event event) {

		if (lst_CustomRules.getSelectionModel().getSelectedItem() != null) {

			// Here the name is compared with the literal "Admin", ignoring case.
			if (lst_CustomRules.getSelectionModel().getSelectedItem().getName().equalsIgnoreCase("Admin") == false) {

			boolean cancel = false;

			// Snapshots the selected rule's fields so the loop can compare the dialog's result
			// against them.
			String name = lst_CustomRules.getSelectionModel().getSelectedItem().getName();
			String description = lst_CustomRules.getSelectionModel().getSelectedItem().getDescription();
			String admin = lst_CustomRules.getSelectionModel().getSelectedItem().getAdmin();
			String environment = lst_CustomRules.getSelectionModel().getSelectedItem().getEnvironment();
			String component = lst_CustomRules.getSelectionModel().getSelectedItem().getComponent();
			String tool = lst_CustomRules.getSelectionModel().getSelectedItem().getTool();
			String workflow = lst_CustomRules.getSelectionModel().getSelectedItem().getWorkFlow();
			String cascadedworkflow = lst_CustomRules.getSelectionModel().getSelectedItem().getCascadedWorkFlow();
			PermissionRule result;
			while (true) {

				// Unlike the add handler, each pass hands the dialog the selected rule again
				// rather than the previous result.
				result = MessageBox.addCustomPermissionRule("Edit Custom Rule",
						lst_CustomRules.getSelectionModel().getSelectedItem());

				// An unchanged result means the dialog was cancelled
				if (result.getName().equalsIgnoreCase(name)
						&& result.getDescription().equalsIgnoreCase(description) && result.getAdmin() == admin
						&& result.getEnvironment() == environment && result.getComponent() == component
						&& result.getTool() == tool && result.getCascadedWorkFlow() == cascadedworkflow
						&& result.getWorkFlow() == workflow) {
					cancel = true;
					break;
				} else {
					try {

						boolean foundDuplicate = false;
						if (result.getName().trim().isEmpty() || (result.getEnvironment().trim().equalsIgnoreCase("{}")
								&& result.getComponent().trim().equalsIgnoreCase("{}")
								&& result.getTool().trim().equalsIgnoreCase("{}")
								&& result.getWorkFlow().trim().equalsIgnoreCase("{}")
								&& result.getCascadedWorkFlow().trim().equalsIgnoreCase("{}"))) {
							foundDuplicate = true;
						} else if (Character.isDigit(result.getName().charAt(0))) {
							foundDuplicate = true;
						}

						// A name match is skipped when it has the same id, so a rule may keep or
						// re-case its own name; for example, renaming "Dev" to "dev" passes.
						for (PermissionRule ruleName : permissionRules) {

							if (foundDuplicate) {
								break;
							} else if (ruleName.getName().equalsIgnoreCase(result.getName())
									&& ruleName.getPermissionRuleId() != result.getPermissionRuleId()) {
								foundDuplicate = true;
								break;
							}
						}

						if (foundDuplicate) {
							MessageBox.showErrorDialog("Error Add Permission Rule",
									"Invalid Permission Rule Name or Adding without permission selecting",
									"Permission Rule name is either empty or being duplicated Or no permissions selected.");
						} else {
							break;
						}
					} catch (Exception ex) {
						MessageBox.showExceptionDialog("Error Add Permission Rule", "Failed to process action",
								ex.getMessage(), ex);
					}
				}

			}
			// The list is reloaded after a successful update, a failed update and a
			// TempoEngineException alike.
			if (!cancel) {
				try {
					// Only the status text "true", ignoring case, counts as a successful edit.
					if (PermissionRuleService.getInstance().updatePermissionRule(result)
							.equalsIgnoreCase("true")) {
						MessageBox.showInformationDialog("Editing Permission Rule", "Success",
								"Permission Rule Successfully Edited");
						// The dialog gave a new rule: it takes the edited one's place in the
						// project's rule list, which the reload below reads.
						Set<PermissionRule> projectRules = combo_projectList2.getSelectionModel().getSelectedItem().getPermissionRules();
						projectRules.remove(lst_CustomRules.getSelectionModel().getSelectedItem());
						projectRules.add(result);
					} else {
						MessageBox.showErrorDialog("Editing Fail", null, "Permission Rule editing fail");
					}
					this.loadCustomRuleList();
				} catch (TempoEngineException e) {
					MessageBox.showExceptionDialog("Tempo Engine Exception", "Permission rule cannot be edited",
							e.getMessage(), e);
					e.printStackTrace();
					this.loadCustomRuleList();
				}
			}
		} else {
			// Reached when the selected rule is named Admin.
			MessageBox.showErrorDialog("Edit Permission Rule", "Invalid Permission rule selected",
					"Cant Edit 'Admin' Permission Rule");
		}
		} else {
			// Reached when nothing is selected in the custom rule list.
			MessageBox.showErrorDialog("Edit Permission Rule", "Permission Rule not selected",
					"Before edit Permission rule select a permission rule.");
		}

	}

	/**
	 * A user together with the permission rule and project it is listed under.
	 */
	public class InnerUser {

		/**
		 * The permission rule.
		 */
		private PermissionRule permissionRule;

		/**
		 * The user.
		 */
		private User user;

		/**
		 * The project.
		 */
		private Project project;

		/**
		 * Instantiates a new inner user.
		 *
		 * @param permissionRule the permission rule
		 * @param user           the user
		 * @param project        the project
		 */
		public InnerUser(PermissionRule permissionRule, User user, Project project) {
			this.permissionRule = permissionRule;
			this.user = user;
			this.project = project;
		}

		/**
		 * Gets the permission rule.
		 *
		 * @return the permission rule
		 */
		public PermissionRule getPermissionRule() {
			return permissionRule;
		}

		/**
		 * Sets the permission rule.
		 *
		 * @param permissionRule the new permission rule
		 */
		public void setPermissionRule(PermissionRule permissionRule) {
			this.permissionRule = permissionRule;
		}

		/**
		 * Gets the user.
		 *
		 * @return the user
		 */
		public User getUser() {
			return user;
		}

		/**
		 * Sets the user.
		 *
		 * @param user the new user
		 */
		public void setUser(User user) {
			this.user = user;
		}

		/**
		 * Gets the project.
		 *
		 * @return the project
		 */
		public Project getProject() {
			return project;
		}

		/**
		 * Sets the project.
		 *
		 * @param project the new project
		 */
		public void setProject(Project project) {
			this.project = project;
		}
	}

}
