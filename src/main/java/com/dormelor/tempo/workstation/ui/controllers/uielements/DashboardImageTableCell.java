/*
 * Renders one table cell of a deployment dashboard as a small JavaFX grid showing the latest
 * deployment log for a component in an environment. It shows a status icon, or a progress
 * indicator while the run is executing, with version, workflow name, duration, start time and a
 * "More Info..." link. Users with the matching privilege also get a button whose menu starts any
 * workflow of that component. updateItem rebuilds the whole grid on every call and must create
 * gridPane before the helper methods add nodes to it. The cell never acts itself; clicks reach
 * outside code only as PropertyChangeSupport events.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.Component;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowActionExecuteLog;
import com.dormelor.tempo.engine.model.WorkFlow;
import com.dormelor.tempo.workstation.ui.userprivileges.UserPrivilegeMap;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

public class DashboardImageTableCell
		extends TableCell<Map.Entry<Component, Map<Environment, DeploymentLog>>, Map<Component, Map<Environment, DeploymentLog>>> {

	/**
	 * Inserted at index 0 of the cell's copy of the tool list, ahead of the caller's tool names.
	 */
	private final String AutomationToolDefaultDropDown = "Execution Tool...";

	private Label lblWorkflowName;
	private Label lblMoreInfo;
	private Label lblStartTime;
	private Label lblDuration;
	private Label lblVersion;
	private Label lblNodata;

	private Button btnexecuteAworkflow;
	private ImageView statusImage = null;
	private ProgressIndicator progressIndicator;
	private GridPane gridPane;
	private ContextMenu workflowContextMenu;

	/**
	 * Created with the cell as its source, so listeners receive this cell as the event source for
	 * all three event names.
	 */
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	/**
	 * The current* fields are overwritten on each updateItem and read by the click handlers when
	 * the event happens, not when the handler was built.
	 */
	private Environment currentEnvironment;
	private List<String> automationToolsList;
	private Component currentComponent;
	private DeploymentLog currentDeploymentLog;

	/**
	 * Constructor: Main 
	 * @param propertyChangeListener
	 * @param automationToolsList
	 */
	public DashboardImageTableCell(PropertyChangeListener propertyChangeListener, List<String> automationToolsList) {
		// The listener passed here is the only one unless more are added later through
		// addPropertyChangeListener.
		this.propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);

		// Create the tool list
		this.automationToolsList = new ArrayList<>(automationToolsList);
		// The list is copied first, so inserting the default entry leaves the caller's list
		// unchanged.
		this.automationToolsList.add(0, AutomationToolDefaultDropDown);

		// Registered once per cell. It reports the log the cell currently shows, if any, with
		// the grid as the old value.
		this.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (currentDeploymentLog != null) {
					propertyChangeSupport.firePropertyChange("dashboardImageTableCell.cellMouse_Click", gridPane,
							currentDeploymentLog);
				}
			}
		});
	}

	@Override
	protected void updateItem(Map<Component, Map<Environment, DeploymentLog>> dataMap, boolean empty) {
		// The superclass call must come first so the cell's own empty and item state match before
		// the graphic is replaced.
		super.updateItem(dataMap, empty);
		// Cleared on every update, so a reused cell that is now empty or has no log does not
		// report its previous log when clicked.
		currentDeploymentLog = null;

		if (empty) {
			this.setGraphic(null);
		} else {
			// Create a Grid pane for each cell
			gridPane = new GridPane();
			gridPane.setPadding(new Insets(5, 5, 5, 5));
			setupGridPaneForDeploymentLogs();

			if (dataMap != null) {
				// Only the first component key and that key's first environment are used, so the
				// map must hold at least one entry at both levels.
				currentComponent = dataMap.keySet().iterator().next();
				currentEnvironment = dataMap.get(currentComponent).keySet().iterator().next();
				// Details are drawn only when the inner map yields a value and that value is
				// non-null; otherwise the no-data label fills the grid.
				if (dataMap.values().iterator().next().values().iterator().hasNext()
						&& dataMap.values().iterator().next().values().iterator().next() != null) {
					currentDeploymentLog = dataMap.values().iterator().next().values().iterator().next();

					// Version Number
					lblVersion = new Label("Version: " + currentDeploymentLog.getVersion());
					lblVersion.setStyle("-fx-font-weight: bold");
					setNewToolTip(lblVersion, "Version");

					// Duration
					Date startTime = currentDeploymentLog.getStartTime();
					Date endTime = currentDeploymentLog.getEndTime();
					String durationFullStr = "";
					String durationHalfStr = "";
					if (startTime != null && endTime != null) {

						long diffInSeconds = 0;
						long diffInMinutes = 0;
						long diffInHours = 0;
						long diffInDays = 0;

						// Example: a start-to-end span of 90,061,000 ms splits into 1 day, 1 hour,
						// 1 minute and 1 second, shown as "01:01:01:01", with a tooltip of "1
						// day(s) , 1 hour(s) , 1 minute(s) , 1 second(s) ".
						long duration = currentDeploymentLog.getEndTime().getTime()
								- currentDeploymentLog.getStartTime().getTime();

						long[] timeArr = getTimeDurationIntArr(duration);

						durationFullStr = getTimeDurationFullString(timeArr);
						durationHalfStr = getTimeDurationHalfString(timeArr);

					}
					// When either time is missing, both strings stay empty, so the label is blank
					// and the tooltip reads just "Duration: ".
					lblDuration = new Label(durationHalfStr);
					setLabelMaxSizes(lblDuration, 70);
					setNewToolTip(lblDuration, "Duration: " + durationFullStr);

					// Start Time Format
					String startTimeStr = "";
					if (startTime != null) {
						// Uses a 12-hour clock ("hh") with an AM/PM marker ("a"), and the literal
						// word "at" between the date and the time.
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy 'at' hh:mm:ss a");
						startTimeStr = dateFormat.format(startTime);
					}
					lblStartTime = new Label(startTimeStr);
					setLabelMaxSizes(lblStartTime, 170);
					setNewToolTip(lblStartTime, "Start Time");

					// Environment name lookup; the result is not used
					new Environment().getEnvNameByDeployment(
							currentDeploymentLog.getWorkFlow().getProject(), currentDeploymentLog.getEnvironment());

					lblMoreInfo = new Label("More Info...");
					lblMoreInfo.setStyle("-fx-font-weight: bold;");
					setLabelMaxSizes(lblMoreInfo, 70);
					setNewToolTip(lblMoreInfo, "Click to view more information.");
					lblMoreInfo.setOnMouseEntered(new EventHandler<MouseEvent>() {
						public void handle(MouseEvent event) {
							// The cursor is set on the whole scene rather than on the label, so
							// the exit handler must restore it.
							getScene().setCursor(Cursor.HAND); // Change cursor
							lblMoreInfo.setUnderline(true);
						}
					});
					lblMoreInfo.setOnMouseExited(new EventHandler<MouseEvent>() {
						public void handle(MouseEvent event) {
							getScene().setCursor(Cursor.DEFAULT); // Change cursor to default
							lblMoreInfo.setUnderline(false);
						}
					});
					lblMoreInfo.setOnMouseClicked(new EventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent event) {
							// Fires with a null old value, so the event always reaches listeners.
							propertyChangeSupport.firePropertyChange("dashboardImageTableCell.lblMoreInfo_Click", null,
									currentDeploymentLog);
						}
					});

					// Workflow name
					String workflowName = currentDeploymentLog.getWorkFlow().getName();
					lblWorkflowName = new Label(workflowName);
					lblWorkflowName.setStyle("-fx-font-weight: bold");
					setLabelMaxSizes(lblWorkflowName, 170);
					setNewToolTip(lblWorkflowName, "Workflow");

					// Status image
					String successfulImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/success.png";
					String failedImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-red.png";
					String executingImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-light-blue.png";
					String stopImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-red-stop.png";
					String pauseImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-pause.png";
					String warningImgPath = "com/dormelor/tempo/workstation/ui/views/images/icons/32/status-yellow.png";

					// Pick the image matching the deployment status
					String statusStr = currentDeploymentLog.getStatus();

					// Status names are compared case-insensitively against the
					// FlowActionExecuteLog.STATUS constants; each matching status picks one of six
					// icons.
					if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.SUCCESS.toString())) {
						statusImage = new ImageView(successfulImgPath);

					} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FAIL.toString())) {
						statusImage = new ImageView(failedImgPath);

					} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
						statusImage = new ImageView(executingImgPath);

					} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.FORCE_STOP.toString())) {
						statusImage = new ImageView(stopImgPath);

					} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.PAUSE.toString())) {
						statusImage = new ImageView(pauseImgPath);

					} else if (statusStr.equalsIgnoreCase(FlowActionExecuteLog.STATUS.WARNING.toString())) {
						statusImage = new ImageView(warningImgPath);
					}

					// A 40-pixel fit matches the 40-pixel first grid column that the icon occupies
					// across all three rows.
					statusImage.setFitHeight(40);
					statusImage.setFitWidth(40);
					statusImage.setStyle("-fx-alignment: CENTER;"); // Set the position of image in column to be
																	// "CENTER"
					GridPane.setHalignment(statusImage, HPos.CENTER);

					double successCount = 0;
					double totalSize = currentDeploymentLog.getWorkFlow().getFlowActions().size();

					// Count the finished actions of the current workflow run
					for (FlowActionExecuteLog flowActionExecuteLog : currentDeploymentLog.getFlowActionExecuteLogs()) {
						// Counts logs that are not EXECUTING and whose deployment log ID equals
						// the current one; logs from other runs are skipped.
						if (!flowActionExecuteLog.getStatus()
								.equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())
								&& (flowActionExecuteLog.getDeploymentLog()
										.getDeploymentLogID() == currentDeploymentLog.getDeploymentLogID())) {
							successCount += 1;
						}
					}

					// Fraction of finished actions against all actions of the workflow
					double successAmount = successCount / totalSize;

					// The privilege "Execute Workflow From DashBoard" is looked up against the
					// permission of the log's workflow.
					boolean isAllowedSkipFailAction = UserPrivilegeMap.getMapValue("Execute Workflow From DashBoard",
							currentDeploymentLog.getWorkFlow().getPermission());
					if (isAllowedSkipFailAction) {
						// Add button only if user has permission
						addDropdownToggleButton(currentComponent);
					}

					// Add Progress bar if the workflow is still executing
					if (currentDeploymentLog.getStatus()
							.equalsIgnoreCase(FlowActionExecuteLog.STATUS.EXECUTING.toString())) {
						progressIndicator = new ProgressIndicator(successAmount);
						progressIndicator.setStyle("-fx-font-size:10;");
						progressIndicator.setPrefHeight(40);
						progressIndicator.setPrefWidth(40);
						progressIndicator.setMouseTransparent(true);

						// Disable button while the workflow is executing
						if (btnexecuteAworkflow != null) {
							// The button is enabled only when the ratio is exactly 1, meaning
							// every flow action counted as finished.
							if (successAmount == 1) {
								btnexecuteAworkflow.setDisable(false);
							} else {
								btnexecuteAworkflow.setDisable(true);
							}
						}

					} else {
						// Remove progress bar
						progressIndicator = null;
					}

					// Add main content
					addMainContent();
				} else { // There is no data from deployment log
					// Only reached for a non-null dataMap; a null item leaves the grid empty but
					// still sets it as the graphic.
					addNodataLabel();
				}
			}

			this.setGraphic(gridPane);
		}
	}

	/**
	 * Add Dropdown button options for deployments
	 * @param component
	 */
	private void addDropdownToggleButton(Component component) {
		// Create button
		String btnExecuteWorkflow = "com/dormelor/tempo/workstation/ui/views/images/icons/16/action.png";
		// This image view has its width set but is not placed on the button; the button gets its
		// own new view of the same icon.
		ImageView downImgView = new ImageView(btnExecuteWorkflow);
		workflowContextMenu = new ContextMenu();
		downImgView.setFitWidth(10);

		// buttonCell
		btnexecuteAworkflow = new Button(null, new ImageView(btnExecuteWorkflow));
		btnexecuteAworkflow.setMinWidth(20);
		btnexecuteAworkflow.setPrefWidth(20);
		btnexecuteAworkflow.setMaxWidth(20);
		btnexecuteAworkflow.setPrefHeight(20);
		setNewToolTip(btnexecuteAworkflow, "Select a Workflow to execute");

		// Only workflows of the component's project whose component ID equals this component's ID
		// are offered.
		List<WorkFlow> workFlowList = new ArrayList<>();
		workFlowList.addAll(component.getProject().getWorkFlows().stream()
				.filter(workFlow -> workFlow.getComponent().getComponentId() == component.getComponentId())
				.collect(Collectors.toList()));

		EventHandler<ActionEvent> eventHandler = new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				MenuItem mItem = (MenuItem) event.getSource();

				// The clicked item's text is matched against every workflow name, so each workflow
				// sharing that name fires its own executeWorkflow event. The current environment
				// is the old value and the workflow is the new value.
				workFlowList.stream().forEach(workFlow -> {
					String workflowName = mItem.getText();
					if (workFlow.getName().equals(workflowName)) {
						propertyChangeSupport.firePropertyChange("dashboardImageTableCell.executeWorkflow",
								currentEnvironment, workFlow);
					}
				});
			}
		};

		// Add the MenuItem to the drop down container
		workFlowList.stream().forEach(workFlow -> {
			MenuItem menuWorkflowItem = new MenuItem(workFlow.getName());
			menuWorkflowItem.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/workflow.png"));
			menuWorkflowItem.setId(workFlow.getName());
			menuWorkflowItem.setOnAction(eventHandler);
			workflowContextMenu.getItems().add(menuWorkflowItem);
		});

		// Set the ContextMenu for toggle button
		btnexecuteAworkflow.setContextMenu(workflowContextMenu);

		btnexecuteAworkflow.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Shows the menu 70 pixels left of the pointer on any mouse click. Because the
				// menu is also set as the button's context menu, a right-click can open it as
				// well.
				workflowContextMenu.show(btnexecuteAworkflow, event.getScreenX() - 70, event.getScreenY());
			}
		});

		// Add button to grid pane
		gridPane.add(btnexecuteAworkflow, 3, 0);
		GridPane.setRowSpan(btnexecuteAworkflow, 3);
		GridPane.setFillHeight(btnexecuteAworkflow, true);
	}

	/**
	 * Setup grid layout for deployments
	 */
	private void setupGridPaneForDeploymentLogs() {
		// The column widths 40, 170, 70 and 20 match the fixed widths given to the icon, the name
		// and start-time labels, the duration and More Info labels, and the execute button.
		ColumnConstraints col1 = new ColumnConstraints(40);
		col1.setHgrow(Priority.NEVER);
		ColumnConstraints col2 = new ColumnConstraints(170);
		col2.setHgrow(Priority.NEVER);
		ColumnConstraints col3 = new ColumnConstraints(70);
		col3.setHgrow(Priority.NEVER);
		ColumnConstraints col4 = new ColumnConstraints(20);
		col4.setHgrow(Priority.NEVER);

		// Three fixed 20-pixel rows hold version, name and duration, and start time and More Info.
		RowConstraints row1 = new RowConstraints(20);
		row1.setVgrow(Priority.NEVER);
		RowConstraints row2 = new RowConstraints(20);
		row2.setVgrow(Priority.NEVER);
		RowConstraints row3 = new RowConstraints(20);
		row3.setVgrow(Priority.NEVER);

		// Update grid pane
		gridPane.getColumnConstraints().addAll(col1, col2, col3, col4);
		gridPane.getRowConstraints().addAll(row1, row2, row3);
		gridPane.setHgap(5);
		gridPane.setVgap(5);
	}

	/**
	 * Show No data message for no deployments
	 */
	private void addNodataLabel() {
		lblNodata = new Label("No deployment Execution data.");
		gridPane.add(lblNodata, 0, 0);
		GridPane.setHalignment(lblNodata, HPos.CENTER);
		GridPane.setValignment(lblNodata, VPos.CENTER);
		// Spanning columns 0 to 2 and all three rows centres the message over the area the
		// deployment details would use.
		GridPane.setColumnSpan(lblNodata, 3);
		GridPane.setRowSpan(lblNodata, 3);
	}

	/**
	 * Show deployment data in grid
	 */
	private void addMainContent() {
		// The version label in row 0 spans columns 1 to 3. Rows 1 and 2 pair the name with the
		// duration and the start time with More Info.
		GridPane.setColumnSpan(lblVersion, 3);
		this.gridPane.add(lblVersion, 1, 0);
		this.gridPane.add(lblWorkflowName, 1, 1);
		this.gridPane.add(lblDuration, 2, 1);
		this.gridPane.add(lblStartTime, 1, 2);
		this.gridPane.add(lblMoreInfo, 2, 2);

		// The progress indicator, when present, takes column 0 in place of the status icon; only
		// one of the two is added.
		if (progressIndicator != null) {
			this.gridPane.add(progressIndicator, 0, 0);
			GridPane.setRowSpan(progressIndicator, 3);
		} else {
			this.gridPane.add(statusImage, 0, 0);
			GridPane.setRowSpan(statusImage, 3);
		}

		gridPane.setHgap(5);
		gridPane.setVgap(5);
	}

	/**
	 * Show tooltip to the controls
	 * @param controlObj
	 * @param tooltipText
	 */
	private void setNewToolTip(Control controlObj, String tooltipText) {
		// A new tooltip with an info icon is built for each control, so no tooltip is shared
		// between nodes.
		Tooltip tooltip = new Tooltip();
		tooltip.setText(tooltipText);
		tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
		tooltip.setStyle("-fx-font-weight: bold");
		controlObj.setTooltip(tooltip);
	}

	/**
	 * Set label min, preferred and max width
	 * @param label
	 * @param size
	 */
	private void setLabelMaxSizes(Label label, int size) {
		// Setting min, preferred and max to the same value fixes the label width, so long text is
		// cut rather than widening its grid column.
		label.setMinWidth(size);
		label.setPrefWidth(size);
		label.setMaxWidth(size);
	}

	/**
	 * Returns duration String in the format "d day(s) , h hour(s) , ..." omitting zero parts (Full String)
	 * 
	 * @param timeArr the time duration in [dd, hh, mm, ss] format
	 * @return formatted time String
	 */
	private String getTimeDurationFullString(long[] timeArr) {
		String durationStr = "";
		long diffInDays = timeArr[0];
		long diffInHours = timeArr[1];
		long diffInMinutes = timeArr[2];
		long diffInSeconds = timeArr[3];

		// creates the time duration string
		durationStr = durationStr + ((diffInDays != 0) ? diffInDays + " day(s) " : "");
		durationStr = durationStr
				+ ((diffInHours != 0) ? (durationStr.equals("") ? "" : ", ") + diffInHours + " hour(s) " : "");
		durationStr = durationStr
				+ ((diffInMinutes != 0) ? (durationStr.equals("") ? "" : ", ") + diffInMinutes + " minute(s) " : "");
		durationStr = durationStr
				+ ((diffInSeconds != 0) ? (durationStr.equals("") ? "" : ", ") + diffInSeconds + " second(s) " : "");

		return durationStr;
	}

	/**
	 * Returns duration String in the format dd:hh:mm:ss (Half String)
	 * 
	 * @param timeArr the time duration in [dd, hh, mm, ss] format
	 * @return formatted time String
	 */
	private String getTimeDurationHalfString(long[] timeArr) {
		String durationStr = "";
		long diffInDays = timeArr[0];
		long diffInHours = timeArr[1];
		long diffInMinutes = timeArr[2];
		long diffInSeconds = timeArr[3];

		// creates the time duration string
		durationStr = durationStr + (diffInDays < 10 ? "0" : "") + diffInDays + ":";
		durationStr = durationStr + (diffInHours < 10 ? "0" : "") + diffInHours + ":";
		durationStr = durationStr + (diffInMinutes < 10 ? "0" : "") + diffInMinutes + ":";
		durationStr = durationStr + (diffInSeconds < 10 ? "0" : "") + diffInSeconds;

		return durationStr;
	}

	/***
	 * Splits a millisecond duration into days, hours, minutes and seconds
	 * 
	 * @param duration the millisecond time duration
	 * @return time returns time in [day, hour, minute, seconds] format
	 */
	private long[] getTimeDurationIntArr(long duration) {

		long[] time = new long[4]; // array of time duration

		long diffInSeconds = 0;
		long diffInMinutes = 0;
		long diffInHours = 0;
		long diffInDays = 0;

		try {
			// 86,400,000 ms per day fits in int arithmetic before it is widened to long.
			long millisecsInADay = 1000 * 60 * 60 * 24;
			long millisecsInAnHour = 1000 * 60 * 60;
			long millisecsInAMin = 1000 * 60;

			// Each unit is taken by integer division, and its share is then subtracted so the next
			// unit sees only the remainder. Leftover milliseconds under one second are dropped.
			diffInDays = duration / millisecsInADay;
			duration = duration - (diffInDays * millisecsInADay);

			diffInHours = duration / millisecsInAnHour;
			duration = duration - (diffInHours * millisecsInAnHour);

			diffInMinutes = duration / millisecsInAMin;
			duration = duration - (diffInMinutes * millisecsInAMin);

			diffInSeconds = duration / 1000;

		} catch (java.lang.ArithmeticException e) {
		}

		time[0] = diffInDays;
		time[1] = diffInHours;
		time[2] = diffInMinutes;
		time[3] = diffInSeconds;

		return time;
	}

	/**
	 * Listeners added here receive the same cell-click, More Info and executeWorkflow events as
	 * the one passed to the constructor.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.propertyChangeSupport.addPropertyChangeListener(listener);
	}
}
