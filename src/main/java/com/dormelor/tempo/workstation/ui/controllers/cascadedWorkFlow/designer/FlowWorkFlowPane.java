/*
 * Draws one flow workflow as a draggable box on the cascaded workflow canvas and keeps that box,
 * its links and the underlying FlowWorkFlow model in step. The constructor builds the children
 * through initComponents, wires mouse and drag handlers, and then adds the pane to the
 * controller's canvas itself. Selection is kept exclusive through the controller, which also holds
 * the drag source shared by every pane during a drag-and-drop. Dropping one pane on another
 * records a SUCCESS link in the cascaded workflow and registers its polygon in the source's
 * outLinks and the target's inLinks. setLocation and delete walk those two lists so that moving or
 * removing a pane updates or removes its links.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.designer;

import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.FlowWorkFlowProperty;
import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.LinkFlowWorkFlow;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlowParam;
import com.dormelor.tempo.engine.toolbox.model.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Duration;
import javafx.util.StringConverter;

public class FlowWorkFlowPane extends AnchorPane {

	public static final double DEFAULT_WIDTH = 150;
	public static final double DEFAULT_HEIGHT = 48;
	public static final double DEFAULT_ROW_HEIGHT = 24;
	public static final double DEFAULT_ROW_GAP = 9;
	public static final double DEFAULT_LISTVIEW_WIDTH = 400;

	/**
	 * Offset of the grab point inside the pane, recorded when a drag starts and subtracted in
	 * setLocation so the point grabbed stays under the pointer; the defaults 75 and 24 are half of
	 * DEFAULT_WIDTH and DEFAULT_HEIGHT, the pane's centre.
	 */
	public double mouseClickX = 75;
	public double mouseClickY = 24;

	/**
	 * Package-private because other panes edit these lists directly: a drop adds to the source's
	 * outLinks and the target's inLinks, and delete removes entries from the partner pane's list.
	 */
	List<FlowWorkFlowLinkPolygon> inLinks = new ArrayList<>();
	List<FlowWorkFlowLinkPolygon> outLinks = new ArrayList<>();

	private FlowWorkFlow flowWorkFlow;
	private CascadedWorkFlowController cascadedWorkFlowController;
	private ImageView background;
	private ImageView icon;// for not getting skipped icon
	private ImageView iconSkipped;// for getting skipped icon

	private Label lblEnvironment;
	private Label lblAutomationTool;
	private Label lblVersion;
	private Label lblWorkFlowName;
	private TextField txtWorkFlowName;
	private Label lblComponentName;
	private AnchorPane envAnchorPane;
	private AnchorPane automationToolAnchorPane;
	private AnchorPane versionAnchorPane;
	private ListView<FlowWorkFlowParameterWrapper> parameterWrapperListView;
	private ObservableList<FlowWorkFlowParameterWrapper> parametersList;
	private GridPane settingListView;
	private ImageView btnProperties;
	private FadeTransition btnSettingsFadeIn;
	private FadeTransition btnSettingsFadeOut;
	private List<String> automationTools;

	private ChoiceBox<Environment> choiceBoxEnvironment;
	private ChoiceBox<String> choiceBoxAutomationTool;
	private ChoiceBox<Version> choiceBoxVersions;
	private ScrollPane scrollPane;

	/**
	 * Together with propertyViewVisibility this picks one of the four background images in
	 * setBackgroudImage.
	 */
	private boolean isSelected;

	private boolean propertyViewVisibility = false;
	/**
	 * Read when the component label is double-clicked and each time a list cell is created, so a
	 * later setEditable only affects cells built after it.
	 */
	private boolean isEditable;
	/**
	 * Gates the double-click on the name label that reveals the rename text field.
	 */
	private boolean isNameEditable = false;

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public boolean isNameEditable() {
		return isNameEditable;
	}

	public void setNameEditable(boolean isNameEditable) {
		this.isNameEditable = isNameEditable;
	}

	public FlowWorkFlow getFlowWorkFlow() {
		return flowWorkFlow;
	}

	/**
	 * initComponents must run before the handlers below are wired, because btnProperties and the
	 * fade transitions they use are created there.
	 */
	public FlowWorkFlowPane(FlowWorkFlow flowWorkFlow, CascadedWorkFlowController cascadedWorkFlowController,
			boolean isEditable, List<String> automationTools) {
		super();

		this.flowWorkFlow = flowWorkFlow;
		this.cascadedWorkFlowController = cascadedWorkFlowController;
		this.isEditable = isEditable;
		this.automationTools = automationTools;

		initComponents();

		this.setOnMouseClicked((MouseEvent event) -> {
			setSelected(true);
		});

		// playFromStart restarts the fade from its start value, so leaving before a fade-in ends
		// makes the icon jump to full opacity before it fades out.
		this.setOnMouseEntered((MouseEvent event) -> {
			btnSettingsFadeIn.playFromStart();
		});

		this.setOnMouseExited((MouseEvent event) -> {
			btnSettingsFadeOut.playFromStart();
		});

		// The dragboard only carries the workflow name so that targets can test hasString; the
		// real source pane travels through the controller's shared dragSource.
		this.setOnDragDetected((MouseEvent event) -> {

			setSelected(true);

			Dragboard db = this.startDragAndDrop(TransferMode.ANY);
			ClipboardContent cc = new ClipboardContent();
			cc.putString(flowWorkFlow.getName());
			db.setContent(cc);

			// The grab offset is stored on this pane, the source, because setLocation on the
			// source subtracts it when it is dropped on itself.
			cascadedWorkFlowController.dragSource.set(this);
			mouseClickX = event.getX();
			mouseClickY = event.getY();

		});

		this.setOnDragOver((DragEvent dragEvent) -> {
			Dragboard db = dragEvent.getDragboard();
			if (db.hasString()) {
				dragEvent.acceptTransferModes(TransferMode.ANY);
			}
		});

		this.setOnDragDropped((DragEvent dragEvent) -> {

			Dragboard db = dragEvent.getDragboard();
			// Only FlowWorkFlowPane sources are handled, but any drop with a string and a source
			// is marked completed and clears the shared source.
			if (db.hasString() && cascadedWorkFlowController.dragSource.get() != null) {

				if (cascadedWorkFlowController.dragSource.get() instanceof FlowWorkFlowPane) {
					FlowWorkFlowPane flowWorkFlowPane = (FlowWorkFlowPane) cascadedWorkFlowController.dragSource.get();
					// Panes are compared by their model objects, so a link is never created from a
					// workflow to itself, and a link that repeats or closes a path is refused.
					if (!flowWorkFlowPane.getFlowWorkFlow().equals(this.getFlowWorkFlow())
							&& !flowWorkFlowPane.checkLinkAvailabilityTo(this)
							&& !this.checkLinkAvailabilityTo(flowWorkFlowPane)) {
						// New links always start from the dragged pane and end at this pane, with
						// the SUCCESS link type, and are added to the cascaded workflow's link
						// list.
						LinkFlowWorkFlow linkFlowWorkFlow = new LinkFlowWorkFlow(
								cascadedWorkFlowController.getCascadedWorkFlow(), flowWorkFlowPane.getFlowWorkFlow(),
								this.getFlowWorkFlow(), LinkFlowAction.LinkType.SUCCESS.toString());
						cascadedWorkFlowController.getCascadedWorkFlow().getLinkFlowWorkFlow().add(linkFlowWorkFlow);

						FlowWorkFlowLinkPolygon flowWorkFlowLinkPolygon = new FlowWorkFlowLinkPolygon(linkFlowWorkFlow,
								cascadedWorkFlowController);
						flowWorkFlowLinkPolygon.setFromFlowWorkFlowPane(flowWorkFlowPane);
						flowWorkFlowLinkPolygon.setToFlowWorkFlowPane(this);

						// Registering the polygon on both ends lets setLocation refresh it when
						// either pane moves and lets delete find it from either side.
						flowWorkFlowPane.outLinks.add(flowWorkFlowLinkPolygon);
						this.inLinks.add(flowWorkFlowLinkPolygon);
					} else if (flowWorkFlowPane.getFlowWorkFlow().equals(this.getFlowWorkFlow())) {
						// The drop point is local to this pane, so adding the layout position
						// turns it into canvas coordinates; for example a pane at (200, 100)
						// grabbed at (30, 10) and dropped at local (50, 20) calls setLocation(250,
						// 120) and ends up at (220, 110).
						flowWorkFlowPane.setLocation(flowWorkFlowPane.getLayoutX() + dragEvent.getX(),
								flowWorkFlowPane.getLayoutY() + dragEvent.getY());
					}

				}

				// Reached also when a link was refused, so a refused drop still counts as
				// completed and the shared source is cleared.
				dragEvent.setDropCompleted(true);
				cascadedWorkFlowController.dragSource.set(null);
			} else {
				dragEvent.setDropCompleted(false);
			}
		});

		this.setOnDragEntered((DragEvent dragEvent) -> {
			Dragboard db = dragEvent.getDragboard();
			if (db.hasString()) {
				dragEvent.acceptTransferModes(TransferMode.ANY);
			}
		});

		// The settings icon toggles an inline parameter list: expanded, the pane is 150 high and
		// the list sits at x 11 (one gap plus 2) and y 48, just under the 48-pixel header, so its
		// 101-pixel height ends at 149.
		btnProperties.setOnMouseClicked((MouseEvent event) -> {

			if (this.propertyViewVisibility) {
				hidePropertyListView();
			} else {
				propertyViewVisibility = true;
				this.setMaxHeight(150);
				this.setHeight(150);
				background.setFitHeight(150);

				parameterWrapperListView.setLayoutX(0 + DEFAULT_ROW_GAP * 1 + 2);
				parameterWrapperListView.setLayoutY(DEFAULT_HEIGHT);
				parameterWrapperListView.setPrefHeight(101);
				parameterWrapperListView.setPrefWidth(129);
				parameterWrapperListView.setVisible(true);
			}

			// Runs after either branch because the chosen background depends on the new
			// propertyViewVisibility value.
			setBackgroudImage();
		});

		// The pane adds itself to the canvas, so code that creates a pane must not add it to the
		// canvas again.
		cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().add(this);

	}

	public boolean isSelected() {
		return this.isSelected;
	}

	/**
	 * Keeps a single selection: selecting this pane first deselects the controller's current pane
	 * and link, then records this one and brings it to the front; deselecting clears the
	 * controller's selected pane without checking that this pane was the one held there.
	 */
	public void setSelected(boolean isSelected) {

		if (isSelected) {
			if (cascadedWorkFlowController.getSelectedFlowWorkFlowPane() != null) {
				cascadedWorkFlowController.getSelectedFlowWorkFlowPane().setSelected(false);
			}
			if (cascadedWorkFlowController.getSelectedFlowWorkFlowLink() != null) {
				cascadedWorkFlowController.getSelectedFlowWorkFlowLink().setSelected(false);
			}
			cascadedWorkFlowController.setSelectedFlowWorkFlowPane(this);
			toFront();
			this.isSelected = true;

		} else {
			cascadedWorkFlowController.setSelectedFlowWorkFlowPane(null);
			this.isSelected = false;
		}

		setBackgroudImage();

	}

	/**
	 * Maps the two flags to one of four images (plain, selected, large, large and selected); the
	 * four branches cover every combination, and a new Image is loaded from the classpath on each
	 * call.
	 */
	public void setBackgroudImage() {

		if (!isSelected && !propertyViewVisibility) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png"));
		} else if (isSelected && !propertyViewVisibility) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-select.png"));
		} else if (!isSelected && propertyViewVisibility) {
			background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large.png"));
		} else if (isSelected && propertyViewVisibility) {
			background.setImage(
					new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-select.png"));
		}
	}

	/**
	 * Builds the children on the first call and refreshes them from the model on later calls:
	 * background, labels, text field, settings icon and parameter list are created only while
	 * still null, while the two skip icons and the contents of parametersList are rebuilt every
	 * time.
	 */
	public void initComponents() {

		this.setLayoutX(flowWorkFlow.getLocationX());
		this.setLayoutY(flowWorkFlow.getLocationY());

		if (background == null) {
			background = new ImageView("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png");
			background.setLayoutX(0.0);
			background.setLayoutY(0.0);
			background.setFitHeight(DEFAULT_HEIGHT);
			background.setFitWidth(DEFAULT_WIDTH);
			this.getChildren().addAll(background);
		}

		// Removes the icons from the previous call before new ones are made, so repeated calls
		// never leave stale icons behind.
		if (icon != null) {
			this.getChildren().removeAll(icon, iconSkipped);
		}
		icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/cascaded-workflow.png");
		iconSkipped = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-cascaded-workflow.png");

		// The skip flag is kept as a string; any value other than exactly "false" shows the
		// skipped icon.
		if (flowWorkFlow.getSkipped().equals("false")) {

			icon.setLayoutX(15);
			icon.setLayoutY(DEFAULT_ROW_GAP);
			this.getChildren().add(icon);

		} else {

			iconSkipped.setLayoutX(15);
			iconSkipped.setLayoutY(DEFAULT_ROW_GAP);
			this.getChildren().add(iconSkipped);
		}

		// A primary double-click on either icon swaps it for the other and writes "true" or
		// "false" back into the model's skip flag.
		icon.setOnMouseClicked((MouseEvent event) -> {

			if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() == 2) {

				iconSkipped.setLayoutX(15);
				iconSkipped.setLayoutY(DEFAULT_ROW_GAP);

				this.getChildren().remove(icon);
				this.getChildren().add(iconSkipped);

				flowWorkFlow.setSkipped("true");
			}
		});

		iconSkipped.setOnMouseClicked((MouseEvent event) -> {

			if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() == 2) {

				this.getChildren().remove(iconSkipped);
				icon.setLayoutX(15);
				icon.setLayoutY(DEFAULT_ROW_GAP);
				this.getChildren().add(icon);
				flowWorkFlow.setSkipped("false");
			}
		});

		Tooltip toolTipSkip = new Tooltip("Double Click icon to set workflow to Skip");
		toolTipSkip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

		Tooltip toolTipActive = new Tooltip("Double Click icon to set workflow to Active");
		toolTipActive.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

		icon.setOnMouseEntered((MouseEvent event) -> {

			toolTipSkip.setAutoHide(true);
			// Tooltip screen position comes from the name text field's scene position plus the
			// scene and window origins; the text field still has a layout position when hidden.
			Point2D p = txtWorkFlowName.localToScene(0.0, 0.0);
			toolTipSkip.show(icon,
					p.getX() + icon.getScene().getX() + icon.getScene().getWindow().getX() + iconSkipped.getFitHeight(),
					p.getY() + icon.getScene().getY() + icon.getScene().getWindow().getY());

		});

		iconSkipped.setOnMouseEntered((MouseEvent event) -> {

			toolTipActive.setAutoHide(true);
			Point2D p = txtWorkFlowName.localToScene(0.0, 0.0);
			toolTipActive.show(iconSkipped,
					p.getX() + iconSkipped.getScene().getX() + iconSkipped.getScene().getWindow().getX()
							+ iconSkipped.getFitHeight(),
					p.getY() + iconSkipped.getScene().getY() + iconSkipped.getScene().getWindow().getY());

		});

		icon.setOnMouseExited((MouseEvent event) -> {

			toolTipSkip.hide();

		});

		iconSkipped.setOnMouseExited((MouseEvent event) -> {

			toolTipActive.hide();

		});

		// The label starts at x 35 (1 plus two 9-pixel gaps plus 16), just right of the 16-pixel
		// icon placed at x 15.
		if (lblWorkFlowName == null) {
			lblWorkFlowName = new Label(flowWorkFlow.getName());
			lblWorkFlowName.setLayoutX(1 + DEFAULT_ROW_GAP * 2 + 16);
			lblWorkFlowName.setLayoutY(DEFAULT_ROW_GAP);
			lblWorkFlowName.setPrefWidth(100);
			lblWorkFlowName.setTextFill(new Color(0.01, 0.01, 0.01, 1.0));
			lblWorkFlowName.setFont(Font.font(10));

			lblWorkFlowName.setOnMouseClicked((MouseEvent event) -> {
				if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() == 2 && isNameEditable) {
					txtWorkFlowName.setText(flowWorkFlow.getName());
					txtWorkFlowName.setVisible(true);
				}
			});

			this.getChildren().addAll(lblWorkFlowName);
		} else {
			lblWorkFlowName.setText(flowWorkFlow.getName());
		}

		// The settings icon is 10 by 10 at (123, 12); it starts fully opaque, so it stays visible
		// until the pointer first leaves the pane and the 1.5 second fade-out runs.
		if (btnProperties == null) {
			btnProperties = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/other/settings10.png");
			btnProperties.setLayoutX(123);
			btnProperties.setLayoutY(DEFAULT_ROW_GAP + 3);
			btnProperties.setFitHeight(DEFAULT_ROW_GAP + 1);
			btnProperties.setFitWidth(DEFAULT_ROW_GAP + 1);

			this.getChildren().addAll(btnProperties);

			btnSettingsFadeIn = new FadeTransition(Duration.millis(1500));
			btnSettingsFadeIn.setNode(btnProperties);
			btnSettingsFadeIn.setFromValue(0.0);
			btnSettingsFadeIn.setToValue(1.0);
			btnSettingsFadeIn.setCycleCount(1);
			btnSettingsFadeIn.setAutoReverse(false);

			btnSettingsFadeOut = new FadeTransition(Duration.millis(1500));
			btnSettingsFadeOut.setNode(btnProperties);
			btnSettingsFadeOut.setFromValue(1.0);
			btnSettingsFadeOut.setToValue(0.0);
			btnSettingsFadeOut.setCycleCount(1);
			btnSettingsFadeOut.setAutoReverse(false);
		}

		// The text field sits at y 4, over the name label, and stays hidden until the label is
		// double-clicked.
		if (txtWorkFlowName == null) {
			txtWorkFlowName = new TextField(flowWorkFlow.getName());
			txtWorkFlowName.setLayoutX(1 + DEFAULT_ROW_GAP * 2 + 16);
			txtWorkFlowName.setLayoutY(DEFAULT_ROW_GAP - 5);
			txtWorkFlowName.setPrefWidth(100);
			txtWorkFlowName.setPrefHeight(8);
			txtWorkFlowName.setFont(Font.font(10));

			Tooltip tooltip = new Tooltip("Enter action name here.\nHit ENTER to save.");
			tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
			tooltip.setAutoHide(true);
			txtWorkFlowName.setTooltip(tooltip);

			// Text turns red and the hint tooltip is shown below the field's centre while the
			// typed text differs from the model's current name; it goes back to black when they
			// match.
			txtWorkFlowName.textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					if (newValue.equals(flowWorkFlow.getName())) {
						txtWorkFlowName.setStyle("-fx-text-inner-color: black;");
						txtWorkFlowName.getTooltip().setText("Enter action name here.\nHit ENTER to save.");
					} else {
						txtWorkFlowName.setStyle("-fx-text-inner-color: red;");
						txtWorkFlowName.getTooltip().setText("Hit ENTER to save");

						Point2D p = txtWorkFlowName.localToScene(0.0, 0.0);
						txtWorkFlowName.getTooltip()
								.show(txtWorkFlowName,
										p.getX() + txtWorkFlowName.getScene().getX()
												+ txtWorkFlowName.getScene().getWindow().getX()
												+ txtWorkFlowName.getWidth() / 2,
										p.getY() + txtWorkFlowName.getScene().getY()
												+ txtWorkFlowName.getScene().getWindow().getY()
												+ txtWorkFlowName.getHeight() - 10);
					}

				}
			});

			txtWorkFlowName.setOnKeyPressed(new EventHandler<KeyEvent>() {

				public void handle(KeyEvent event) {
					// ENTER rewrites the text in camel case: words are split on single spaces, the
					// first is kept as typed and each later non-empty word gets an upper-case
					// first letter, so "run nightly build" becomes "runNightlyBuild" and " x"
					// becomes "X".
					if (event.getCode() == KeyCode.ENTER) {

						String text;
						String[] arr = txtWorkFlowName.getText().split(" ");

						StringBuilder strBuilder = new StringBuilder();

						for (int i = 0; i < arr.length; i++) {
							if (i == 0) {
								strBuilder.append(arr[i]);
							} else if (!arr[i].isEmpty()) {
								strBuilder.append(arr[i].substring(0, 1).toUpperCase() + arr[i].substring(1));
							}

						}
						text = strBuilder.toString();
						flowWorkFlow.setName(text);
						lblWorkFlowName.setText(flowWorkFlow.getName());
						txtWorkFlowName.setVisible(false);
					}
				}
			});

			txtWorkFlowName.setVisible(false);
			this.getChildren().addAll(txtWorkFlowName);
		} else {
			txtWorkFlowName.setText(flowWorkFlow.getName());
		}

		// Shows "component.workflow" right-aligned in grey along the bottom of the pane, and stays
		// empty when the flow workflow has no workflow.
		if (lblComponentName == null) {
			lblComponentName = new Label();
			if (flowWorkFlow.getWorkFlow() != null) {
				lblComponentName.setText(
						flowWorkFlow.getWorkFlow().getComponent().getName() + "." + flowWorkFlow.getWorkFlow().getName());
			}
			lblComponentName.setLayoutX(DEFAULT_ROW_GAP * 3);
			lblComponentName.setLayoutY(DEFAULT_HEIGHT - 16);
			lblComponentName.setPrefHeight(DEFAULT_ROW_HEIGHT - 9);
			lblComponentName.setPrefWidth(110);
			lblComponentName.setAlignment(Pos.CENTER_RIGHT);
			lblComponentName.setTextFill(new Color(0.5, 0.5, 0.5, 1.0));
			lblComponentName.setFont(Font.font(10));

			Tooltip tooltip = new Tooltip("Double click to show flow action properties");
			tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
			tooltip.setAutoHide(true);

			lblComponentName.setTooltip(tooltip);

			lblComponentName.setOnMouseClicked((MouseEvent event) -> {

				// A primary double-click on an editable pane closes the inline list first and then
				// opens a modal dialog over the same parametersList, so edits in either view act
				// on the same wrappers.
				if (event.getButton().equals(MouseButton.PRIMARY) && isEditable && event.getClickCount() == 2) {
					if (propertyViewVisibility) {
						hidePropertyListView();
						setBackgroudImage();
					}

					ListView<FlowWorkFlowParameterWrapper> maxParametersListView = new ListView<>();

					maxParametersListView.setItems(parametersList);
					maxParametersListView.setCellFactory(p -> new MaxFlowWorkFlowPropertyImageListCell(automationTools,
							isEditable));

					Dialog<String> propertyViewer = new Dialog<>();
					propertyViewer.setTitle("Show WorkFlow Properties");
					propertyViewer.setHeaderText(flowWorkFlow.getName());
					propertyViewer.setResizable(true);

					// The dialog is sized at 33 pixels per row plus 120; with the four fixed rows
					// and three parameters that is 7 × 33 + 120 = 351.
					propertyViewer.getDialogPane().setPrefHeight(parametersList.size() * 33.0 + 120.0);
					propertyViewer.getDialogPane().setMaxHeight(parametersList.size() * 33.0 + 120.0);
					propertyViewer.getDialogPane().setPrefWidth(DEFAULT_LISTVIEW_WIDTH);
					propertyViewer.getDialogPane().setContent(maxParametersListView);

					propertyViewer.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
					// showAndWait blocks until the dialog's Close button or window close ends it.
					propertyViewer.showAndWait();
				}
			});

			this.getChildren().addAll(lblComponentName);
		} else if (flowWorkFlow.getWorkFlow() != null) {
			lblComponentName.setText(
					flowWorkFlow.getWorkFlow().getComponent().getName() + "." + flowWorkFlow.getWorkFlow().getName());
		}

		// Created once so that the inline list view and any dialog keep observing the same list,
		// which is cleared and refilled on each call.
		if (parametersList == null) {
			parametersList = FXCollections.observableArrayList();
		}

		// Works on a copy so that dropping parameters whose names start with "{Tempo.ActionSkip."
		// hides them from the list without changing the workflow's own parameter set.
		List<WorkFlowParam> workFlowParamSet = new ArrayList<>();
		if (flowWorkFlow.getWorkFlow() != null) {
			workFlowParamSet.addAll(flowWorkFlow.getWorkFlow().getWorkFlowParams());
			flowWorkFlow.getWorkFlow().getWorkFlowParams().stream().filter(p -> p.getName().startsWith("{Tempo.ActionSkip."))
					.forEach(workflowParam -> workFlowParamSet.remove(workflowParam));
		}
		Set<FlowWorkFlowProperty> flowWorkFlowProperties = flowWorkFlow.getFlowWorkFlowProperties();

		// The four fixed rows (environment, tool type, version, trigger) always come first,
		// followed by one row per remaining parameter, each paired with the override whose
		// parameter name matches, or null when none does.
		parametersList.clear();
		parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, null, null, PARAMTYPE.ENVIRONMENT));
		parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, null, null, PARAMTYPE.TOOLTYPE));
		parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, null, null, PARAMTYPE.VERSION));
		parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, null, null, PARAMTYPE.TRIGGER));

		workFlowParamSet.stream().forEach(workFlowParam -> {
			FlowWorkFlowProperty flowWorkFlowProperty = getFlowWorkFlowPropertyByWorkFlowParam(flowWorkFlowProperties,
					workFlowParam);
			parametersList.add(
					new FlowWorkFlowParameterWrapper(flowWorkFlow, flowWorkFlowProperty, workFlowParam, PARAMTYPE.WORKFLOWPARAM));
		});
		// Built once and bound to parametersList, hidden until the settings icon expands the pane.
		if (parameterWrapperListView == null) {
			parameterWrapperListView = new ListView<>();

			parameterWrapperListView.setItems(parametersList);
			parameterWrapperListView
					.setCellFactory(p -> new FlowWorkFlowPropertyImageListCell(automationTools, isEditable));
			parameterWrapperListView.setPrefHeight(101);
			parameterWrapperListView.setPrefWidth(129);
			parameterWrapperListView.setVisible(false);
			this.getChildren().add(parameterWrapperListView);
		}
		
		setBackgroudImage();
	}

	/**
	 * Builds a grid form with environment, automation tool and version combo boxes in rows 0 to 2
	 * and one text row per workflow parameter from row 3, where every selection writes straight
	 * into the model. It expects the flow workflow to have a workflow, and unlike initComponents
	 * it does not filter out any parameters.
	 */
	private GridPane getMaxWindowPropertyWindow() {
		GridPane maxWindowGridPane = new GridPane();

		// Shared column layout for every row: a fixed 150-pixel label column, a growing column and
		// a fixed 30-pixel column; each editor spans the last two.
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

		/* Environment */
		Label lblEnvironment = new Label("Environment");
		Set<Environment> environments = flowWorkFlow.getWorkFlow().getProject().getEnvironments();
		ObservableList<Environment> environmentObservableList = FXCollections.observableArrayList(environments);
		ComboBox<Environment> maxEnvironmentChoiceBox = new ComboBox<Environment>();
		maxEnvironmentChoiceBox.setConverter(new StringConverter<Environment>() {

			@Override
			public String toString(Environment object) {
				if (object == null) {
					return null;
				}
				return object.getName();
			}

			@Override
			public Environment fromString(String string) {
				// Maps a name back to the first environment with that name; with no match,
				// Optional.get throws NoSuchElementException.
				return environments.stream().filter(p -> p.getName().equals(string)).findFirst().get();
			}
		});
		maxEnvironmentChoiceBox.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<Environment>() {

					@Override
					public void changed(ObservableValue<? extends Environment> observable, Environment oldValue,
							Environment newValue) {
						flowWorkFlow.setEnvironment(newValue);
					}
				});
		maxEnvironmentChoiceBox.setItems(environmentObservableList);
		// When the model has no environment, the first list entry becomes the default; selecting
		// it fires the listener above, which writes the same value back.
		if (environmentObservableList.size() > 0) {
			if (flowWorkFlow.getEnvironment() == null) {
				flowWorkFlow.setEnvironment(environmentObservableList.get(0));
			}
			maxEnvironmentChoiceBox.getSelectionModel().select(flowWorkFlow.getEnvironment());
		}

		GridPane envGridPane = new GridPane();
		envGridPane.getColumnConstraints().addAll(col1, col2, col3);
		envGridPane.add(lblEnvironment, 0, 0);
		envGridPane.add(maxEnvironmentChoiceBox, 1, 0, 2, 1);
		envGridPane.setPadding(new Insets(0, 0, 5, 5));
		maxWindowGridPane.add(envGridPane, 0, 0);

		/* Automation Tool */
		Label lblAutomationTool = new Label("Automation Tool");

		// FXCollections.observableList wraps the given list rather than copying it, so the combo
		// box shows the same list object passed to the constructor.
		ObservableList<String> automationToolList = FXCollections.observableList(automationTools);

		ComboBox<String> maxAutomationToolChoiceBox = new ComboBox<String>();
		maxAutomationToolChoiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				flowWorkFlow.setToolType(newValue);
			}
		});
		maxAutomationToolChoiceBox.setItems(automationToolList);
		// Same defaulting as the environment row: the first tool is used when the model has none.
		if (automationToolList.size() > 0) {
			if (flowWorkFlow.getToolType() == null) {
				flowWorkFlow.setToolType(automationToolList.get(0));
			}
			maxAutomationToolChoiceBox.getSelectionModel().select(flowWorkFlow.getToolType());
		}

		GridPane automationToolGridPane = new GridPane();
		automationToolGridPane.getColumnConstraints().addAll(col1, col2, col3);
		automationToolGridPane.add(lblAutomationTool, 0, 0);
		automationToolGridPane.add(maxAutomationToolChoiceBox, 1, 0, 2, 1);
		automationToolGridPane.setPadding(new Insets(0, 0, 5, 5));
		maxWindowGridPane.add(automationToolGridPane, 0, 1);

		/* Version */
		Label lblVersion = new Label("Version");
		Set<Version> versionsSet = flowWorkFlow.getWorkFlow().getComponent().getVersions();
		ObservableList<Version> versionObservableList = FXCollections.observableArrayList(versionsSet);
		ComboBox<Version> maxVersionChoiceBox = new ComboBox<Version>();
		maxVersionChoiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Version>() {

			@Override
			public void changed(ObservableValue<? extends Version> observable, Version oldValue, Version newValue) {
				flowWorkFlow.setVersion(newValue);
			}
		});
		maxVersionChoiceBox.setConverter(new StringConverter<Version>() {

			@Override
			public String toString(Version object) {
				return object.getVersion();
			}

			@Override
			public Version fromString(String string) {
				return versionsSet.stream().filter(p -> p.getVersion().equals(string)).findAny().get();
			}
		});
		maxVersionChoiceBox.setItems(versionObservableList);
		// Same defaulting again: the first version in the set's iteration order is used when the
		// model has none.
		if (versionObservableList.size() > 0) {
			if (flowWorkFlow.getVersion() == null) {
				flowWorkFlow.setVersion(versionObservableList.get(0));
			}
			maxVersionChoiceBox.getSelectionModel().select(flowWorkFlow.getVersion());
		}

		GridPane versionGridPane = new GridPane();
		versionGridPane.getColumnConstraints().addAll(col1, col2, col3);
		versionGridPane.add(lblVersion, 0, 0);
		versionGridPane.add(maxVersionChoiceBox, 1, 0, 2, 1);
		versionGridPane.setPadding(new Insets(0, 0, 5, 5));
		maxWindowGridPane.add(versionGridPane, 0, 2);

		/* WorkFlow Parameters */
		List<FlowWorkFlowParameterWrapper> flowParameterWrapperList = new ArrayList<>();
		Set<WorkFlowParam> workFlowParamSet = flowWorkFlow.getWorkFlow().getWorkFlowParams();
		Set<FlowWorkFlowProperty> flowWorkFlowProperties = flowWorkFlow.getFlowWorkFlowProperties();

		workFlowParamSet.stream().forEach(workFlowParam -> {
			FlowWorkFlowProperty flowWorkFlowProperty = getFlowWorkFlowPropertyByWorkFlowParam(flowWorkFlowProperties,
					workFlowParam);
			flowParameterWrapperList
					.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, flowWorkFlowProperty, workFlowParam, PARAMTYPE.WORKFLOWPARAM));
		});

		int gridPaneRowIndex = 3;
		for (final FlowWorkFlowParameterWrapper flowWorkFlowParameterWrapper : flowParameterWrapperList) {
			Label lblParamName = new Label(flowWorkFlowParameterWrapper.workFlowParam.getName());

			final FlowWorkFlowProperty flowWorkFlowProperty = flowWorkFlowParameterWrapper.flowWorkFlowProperty;
			// The field starts from the override's new value when one exists, otherwise from the
			// parameter's default value.
			TextField txtFieldParamValue = new TextField(flowWorkFlowProperty == null
					? flowWorkFlowParameterWrapper.workFlowParam.getValue() : flowWorkFlowProperty.getNewValue());
			txtFieldParamValue.setTooltip(new Tooltip());

			txtFieldParamValue.textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					// The override's new value is read again on each change, so after ENTER saves
					// to an existing override the text counts as saved and turns black on the next
					// edit.
					if (newValue.equals(flowWorkFlowProperty == null
							? flowWorkFlowParameterWrapper.workFlowParam.getValue()
							: flowWorkFlowProperty.getNewValue())) {
						txtFieldParamValue.setStyle("-fx-text-inner-color: black;");
						txtFieldParamValue.getTooltip().setText("WorkFlow Parameter");
					} else {
						txtFieldParamValue.setStyle("-fx-text-inner-color: red;");
						txtFieldParamValue.getTooltip().setText("Hit ENTER to save");
					}
				}
			});

			txtFieldParamValue.setOnKeyPressed(new EventHandler<KeyEvent>() {

				public void handle(KeyEvent event) {
					// ENTER updates the existing override, or creates one holding the trimmed text
					// and adds it to the flow workflow's property set.
					if (event.getCode() == KeyCode.ENTER) {
						if (flowWorkFlowProperty != null) {
							flowWorkFlowProperty.setNewValue(txtFieldParamValue.getText());
						} else {
							FlowWorkFlowProperty newFlowWorkFlowProperty = new FlowWorkFlowProperty(flowWorkFlow,
									flowWorkFlowParameterWrapper.workFlowParam, txtFieldParamValue.getText().trim());
							flowWorkFlow.getFlowWorkFlowProperties().add(newFlowWorkFlowProperty);
						}
						txtFieldParamValue.setStyle("-fx-text-inner-color: black;");
					}
				}
			});

			GridPane gridPaneWorkFlowParam = new GridPane();
			gridPaneWorkFlowParam.getColumnConstraints().addAll(col1, col2, col3);
			gridPaneWorkFlowParam.add(lblParamName, 0, 0);
			gridPaneWorkFlowParam.add(txtFieldParamValue, 1, 0, 2, 1);
			gridPaneWorkFlowParam.setPadding(new Insets(0, 0, 5, 5));
			maxWindowGridPane.add(gridPaneWorkFlowParam, 0, gridPaneRowIndex);
			gridPaneRowIndex += 1;
		}

		return maxWindowGridPane;
	}

	/**
	 * Linear search that returns the first override whose parameter has the same name as the given
	 * parameter, or null when none matches; both builders use it to pair parameters with
	 * overrides.
	 */
	private FlowWorkFlowProperty getFlowWorkFlowPropertyByWorkFlowParam(
			Set<FlowWorkFlowProperty> flowWorkFlowProperties, WorkFlowParam workFlowParam) {
		for (FlowWorkFlowProperty flowWorkFlowProperty : flowWorkFlowProperties) {
			if (flowWorkFlowProperty.getWorkFlowParam().getName().equals(workFlowParam.getName())) {
				return flowWorkFlowProperty;
			}
		}
		return null;
	}

	/**
	 * Collapses the pane to its 48-pixel height and shrinks the inline list to zero size; it does
	 * not change the background, so callers call setBackgroudImage afterwards.
	 */
	private void hidePropertyListView() {
		propertyViewVisibility = false;
		background.setFitHeight(DEFAULT_HEIGHT);
		this.setMaxHeight(DEFAULT_HEIGHT);
		this.setHeight(DEFAULT_HEIGHT);

		parameterWrapperListView.setLayoutX(0);
		parameterWrapperListView.setLayoutY(0);
		parameterWrapperListView.setPrefHeight(0);
		parameterWrapperListView.setPrefWidth(0);
		parameterWrapperListView.setVisible(false);
	}

	/**
	 * Takes a pointer position in canvas coordinates and subtracts the grab offset to get the
	 * top-left corner, clamping each axis at 0; for example pointer (40, 300) with grab (75, 24)
	 * gives (-35, 276), stored as (0, 276).
	 */
	public void setLocation(double mouseX, double mouseY) {

		flowWorkFlow.setLocationX(mouseX - mouseClickX);
		flowWorkFlow.setLocationY(mouseY - mouseClickY);

		if (flowWorkFlow.getLocationX() < 0) {
			flowWorkFlow.setLocationX(0);
		}

		if (flowWorkFlow.getLocationY() < 0) {
			flowWorkFlow.setLocationY(0);
		}

		this.relocate(flowWorkFlow.getLocationX(), flowWorkFlow.getLocationY());

		// Every link attached to this pane, incoming or outgoing, is refreshed so its line follows
		// the pane.
		inLinks.stream().forEach(link -> {
			link.refresh();
		});

		outLinks.stream().forEach(link -> {
			link.refresh();
		});

	}

	/**
	 * Removes each incoming and outgoing link still present in the cascaded workflow: it detaches
	 * the link from the pane at the other end, removes the model link and removes its line and
	 * arrow from the canvas, then removes this pane's model, node and controller entry.
	 */
	public void delete() {

		inLinks.stream().forEach(link -> {

			// The contains check skips links whose model entry is already gone, so each link is
			// removed at most once.
			if (cascadedWorkFlowController.getCascadedWorkFlow().getLinkFlowWorkFlow()
					.contains(link.getLinkFlowWorkFlow())) {
				link.getFromFlowWorkFlowPane().outLinks.remove(link);
				cascadedWorkFlowController.getCascadedWorkFlow().getLinkFlowWorkFlow().remove(link.getLinkFlowWorkFlow());
				cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().remove(link.getLine());
				cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().remove(link.getArrow());
			}

		});

		outLinks.stream().forEach(link -> {

			if (cascadedWorkFlowController.getCascadedWorkFlow().getLinkFlowWorkFlow()
					.contains(link.getLinkFlowWorkFlow())) {
				link.getToFlowWorkFlowPane().inLinks.remove(link);
				cascadedWorkFlowController.getCascadedWorkFlow().getLinkFlowWorkFlow().remove(link.getLinkFlowWorkFlow());
				cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().remove(link.getLine());
				cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().remove(link.getArrow());
			}

		});

		cascadedWorkFlowController.getCascadedWorkFlow().getFlowWorkFlows().remove(this.getFlowWorkFlow());
		cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().remove(this);
		cascadedWorkFlowController.flowWorkFlowPanes.remove(this);
	}

	/**
	 * Returns true when the given pane can already be reached from this pane by following outgoing
	 * links, which is the case the drop handler refuses.
	 */
	public boolean checkLinkAvailabilityTo(FlowWorkFlowPane toFlowWorkFlowPane) {
		return checkLinkAvailabilityTo(toFlowWorkFlowPane, new ArrayList<>());
	}

	/**
	 * Depth-first search over outLinks with a visited list shared by all recursive calls, so
	 * cycles cannot recurse forever; for A→B→C, A to C checks B first and B's link reaches C,
	 * giving true.
	 */
	private boolean checkLinkAvailabilityTo(FlowWorkFlowPane toFlowWorkFlowPane,
			List<FlowWorkFlowPane> allFlowWorkFlows) {

		FlowWorkFlowPane fromFlowWorkFlowPane = this;
		allFlowWorkFlows.add(fromFlowWorkFlowPane);

		// The target itself is never marked visited, so asking whether a pane reaches itself is
		// true only through a real cycle.
		for (FlowWorkFlowLinkPolygon outLinkPol : fromFlowWorkFlowPane.outLinks) {
			if (outLinkPol.getToFlowWorkFlowPane() == toFlowWorkFlowPane) {
				return true;
			}
			if (!allFlowWorkFlows.contains(outLinkPol.getToFlowWorkFlowPane())
					&& outLinkPol.getToFlowWorkFlowPane().checkLinkAvailabilityTo(toFlowWorkFlowPane, allFlowWorkFlows)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Pairs a flow workflow with a toolbox Property.
	 */
	public class FlowWorkFlowSettingWrapper {
		public Property property;
		public FlowWorkFlow flowWorkFlow;

		public FlowWorkFlowSettingWrapper(FlowWorkFlow flowWorkFlow, Property property) {
			this.property = property;
			this.flowWorkFlow = flowWorkFlow;
		}
	}

	/**
	 * One row of the parameter lists: for the four fixed rows only the flow workflow and type are
	 * set, and for WORKFLOWPARAM rows the parameter is set and the override may be null when none
	 * exists.
	 */
	public class FlowWorkFlowParameterWrapper {
		public FlowWorkFlowProperty flowWorkFlowProperty;
		public WorkFlowParam workFlowParam;
		public FlowWorkFlow flowWorkFlow;
		public PARAMTYPE parameterType;

		public FlowWorkFlowParameterWrapper(FlowWorkFlow flowWorkFlow, FlowWorkFlowProperty flowWorkFlowProperty,
				WorkFlowParam workFlowParam, PARAMTYPE parameterType) {
			this.flowWorkFlow = flowWorkFlow;
			this.flowWorkFlowProperty = flowWorkFlowProperty;
			this.workFlowParam = workFlowParam;
			this.parameterType = parameterType;
		}
	}

	/**
	 * Tells list cells which kind of row a wrapper stands for; the first four rows built in
	 * initComponents use ENVIRONMENT, TOOLTYPE, VERSION and TRIGGER in that order.
	 */
	public enum PARAMTYPE {
		WORKFLOWPARAM, ENVIRONMENT, TOOLTYPE, VERSION, TRIGGER
	}

}
