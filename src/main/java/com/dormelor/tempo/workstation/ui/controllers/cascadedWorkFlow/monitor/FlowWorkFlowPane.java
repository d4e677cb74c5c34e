/*
 * A draggable node on the cascaded-workflow monitor canvas that stands for one FlowWorkFlow. It
 * draws a background image, a status icon, the name, a "component.workflow" label, a thin progress
 * bar, a settings button that fades on hover and a parameter list that is hidden until the button
 * is clicked. The constructor builds the children through initComponents, wires the mouse handlers
 * and adds the pane to the controller's canvas. Selection is shared with the controller, which
 * records the one selected pane. Links held in inLinks and outLinks are redrawn when the pane
 * moves and are unhooked from the model and canvas when it is deleted.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.monitor;

import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.ExecuteResult;
import com.dormelor.tempo.engine.model.FlowWorkFlow;
import com.dormelor.tempo.engine.model.FlowWorkFlowProperty;
import com.dormelor.tempo.engine.model.Version;
import com.dormelor.tempo.engine.model.WorkFlowParam;
import com.dormelor.tempo.workstation.ui.CascadedWorkflowExecutionMonitorController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * An AnchorPane whose children are positioned by absolute layout coordinates inside a 150 by 48
 * box, or 150 by 150 while the parameter list is open.
 */
public class FlowWorkFlowPane extends AnchorPane {

    /**
     * Collapsed node size. The background is fit to these values, and height returns to
     * DEFAULT_HEIGHT when the parameter list is hidden.
     */
    public static final double DEFAULT_WIDTH = 150.0;
    public static final double DEFAULT_HEIGHT = 48.0;
    public static final double DEFAULT_ROW_HEIGHT = 24.0;
    public static final double DEFAULT_ROW_GAP = 9.0;
    public static final double DEFAULT_LISTVIEW_WIDTH = 400.0;

    /**
     * Grab offset that setLocation subtracts from the mouse position. The defaults are half of 150
     * by 48, so the node's centre follows the cursor: a mouse at (300, 100) puts the node at (225,
     * 76).
     */
    public double mouseClickX = 75.0;
    public double mouseClickY = 24.0;

    /**
     * Links ending at this pane (inLinks) and links starting from it (outLinks). setLocation
     * refreshes both, delete walks both, and checkLinkAvailabilityTo follows outLinks only.
     */
    public List<FlowWorkFlowLinkPolygon> inLinks = new ArrayList<FlowWorkFlowLinkPolygon>();
    public List<FlowWorkFlowLinkPolygon> outLinks = new ArrayList<FlowWorkFlowLinkPolygon>();

    private FlowWorkFlow flowWorkFlow;
    /**
     * Supplies the canvas this pane sits on, the pane list, the cascaded workflow model and the
     * record of which pane is selected.
     */
    private CascadedWorkflowExecutionMonitorController cascadedWorkflowExecutionMonitorController;

    private ImageView background;
    private ImageView icon;
    private Label lblWorkFlowName;
    private TextField txtWorkFlowName;
    private Label lblComponentName;
    private ListView<FlowWorkFlowParameterWrapper> parameterWrapperListView;
    private ImageView btnProperties;
    /**
     * Both transitions animate btnProperties' opacity. Because each one sets an explicit start
     * value, playFromStart jumps to that value even if the other fade is mid-way.
     */
    private FadeTransition btnSettingsFadeIn;
    private FadeTransition btnSettingsFadeOut;
    private List<String> automationTools;
    private ChoiceBox<Environment> choiceBoxEnvironment;
    private ChoiceBox<String> choiceBoxAutomationTool;
    private ChoiceBox<Version> choiceBoxVersions;
    private ScrollPane scrollPane;
    /**
     * Together with propertyViewVisibility, this picks one of four background images in
     * setBackgroudImage.
     */
    private boolean isSelected;
    private boolean propertyViewVisibility = false;
    public Pane progressBar;
    /**
     * Full width of the progress bar in pixels. Starting at x 10.5, a full bar ends at 139, inside
     * the 150-wide node.
     */
    private final double PROGRESS_BAR_MAX = 128.5;
    /**
     * Backing list of the parameter ListView. The instance is kept and only cleared and refilled,
     * so the ListView bound to it once in initComponents shows every rebuild.
     */
    private ObservableList<FlowWorkFlowParameterWrapper> parametersList;
    private GridPane settingListView;

    /**
     * initComponents must run before the handlers are attached, because it creates btnProperties
     * and the two fade transitions they use. The last step adds the pane to the canvas, so the
     * caller does not add it.
     */
    public FlowWorkFlowPane(FlowWorkFlow flowWorkFlow, CascadedWorkflowExecutionMonitorController cascadedWorkflowExecutionMonitorController, List<String> automationTools) {

        this.flowWorkFlow = flowWorkFlow;
        this.cascadedWorkflowExecutionMonitorController = cascadedWorkflowExecutionMonitorController;
        this.automationTools = automationTools;
        initComponents();

        // Clicking only selects the pane. Deselection happens when another pane is selected.
        setOnMouseClicked(event -> {
            this.setSelected(true);
        });

        setOnMouseEntered(event -> {
            btnSettingsFadeIn.playFromStart();
        });

        setOnMouseExited(event -> {
            btnSettingsFadeOut.playFromStart();
        });

        // Toggles the parameter list. Opening grows the node to 150 high and places the list at
        // (11, 48) at 129 by 101, so it ends at y 149 and x 140, inside the enlarged node. Closing
        // is done by hidePropertyListView.
        btnProperties.setOnMouseClicked(event -> {
            if (propertyViewVisibility) {
                hidePropertyListView();
            } else {
                propertyViewVisibility = true;
                this.setMaxHeight(150.0);
                this.setHeight(150.0);
                background.setFitHeight(150.0);
                parameterWrapperListView.setLayoutX(11.0);
                parameterWrapperListView.setLayoutY(48.0);
                parameterWrapperListView.setPrefHeight(101.0);
                parameterWrapperListView.setPrefWidth(129.0);
                parameterWrapperListView.setVisible(true);
            }
            // Runs after the flag has flipped so the background switches between the normal and
            // large images.
            setBackgroudImage();
        });

        // The pane places itself on the canvas; the controller does not do it.
        cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().add(this);
    }

    /**
     * With no execute log, the icon reflects the skipped flag, and getSkipped() must be non-null
     * because equals is called on it. With a log, the status string is compared against each
     * ExecuteResult.STATUS value's toString in turn. Several statuses share an image: the
     * force-skip variants use skip-cascade-flow, the skip variants use skipped and the force-stop
     * variants use status-red-stop. A status that matches none leaves the icon as it was.
     */
    public void updateIcon() {
        if (flowWorkFlow.getFlowWorkFlowExecuteLog() == null) {
            if (flowWorkFlow.getSkipped().equals("false")) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/cascaded-workflow.png"));
            } else {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-cascaded-workflow.png"));
            }
        } else {
            if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.SUCCESS.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.FAIL.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.EXECUTING.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/inprogress.gif"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-cascade-flow.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_STOP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/fail-node.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/warning-node.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-cascade-flow.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-cascade-flow.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-cascade-flow.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
            }
        }
    }

    /**
     * Uses the same mapping as updateIcon with two differences. An EXECUTING status shows a pause
     * image when isPause is true. The three *_NODE_FORCE_SKIP statuses use skip-workflow.png
     * instead of skip-cascade-flow.png. The branch order also differs, but each status matches
     * exactly one branch.
     */
    public void pauseUpdateIcon(boolean isPause) {
        if (flowWorkFlow.getFlowWorkFlowExecuteLog() == null) {
            if (flowWorkFlow.getSkipped().equals("false")) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/cascaded-workflow.png"));
            } else {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-cascaded-workflow.png"));
            }
        } else {
            if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.SUCCESS.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.FAIL.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/failed.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-cascade-flow.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.EXECUTING.toString())) {
                // Only the executing state reacts to pause. Finished states keep their result
                // icon.
                if (isPause) {
                    icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-pause.png"));
                } else {
                    icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/inprogress.gif"));
                }
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.FORCE_STOP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/success.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/fail-node.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/warning-node.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-workflow.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_SKIP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skipped.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_SUCCESS_NODE_FORCE_STOP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_FAIL_NODE_FORCE_STOP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
            } else if (flowWorkFlow.getFlowWorkFlowExecuteLog().getStatus().equals(ExecuteResult.STATUS.WORKFLOW_STATUS_WARNING_NODE_FORCE_STOP.toString())) {
                icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/status-red-stop.png"));
            }
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Selecting first deselects the pane the controller currently holds; that call sets the
     * controller's record to null. Only then is this pane registered, so the record ends up on
     * this pane even when it was already the selected one. Deselecting clears the controller's
     * record whichever pane it held.
     */
    public void setSelected(boolean isSelected) {

        if (isSelected) {
            if (cascadedWorkflowExecutionMonitorController.getSelectedFlowWorkFlowPane() != null)
                cascadedWorkflowExecutionMonitorController.getSelectedFlowWorkFlowPane().setSelected(false);
            cascadedWorkflowExecutionMonitorController.setSelectedFlowWorkFlowPane(this);
            // Raises the pane above overlapping siblings on the canvas.
            this.toFront();
            this.isSelected = true;
        } else {
            cascadedWorkflowExecutionMonitorController.setSelectedFlowWorkFlowPane(null);
            this.isSelected = false;
        }

        setBackgroudImage();
    }

    /**
     * The two flags give four combinations, and exactly one branch matches each.
     */
    public void setBackgroudImage() {
        if (!isSelected && !propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png"));
        } else if (isSelected && !propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-select.png"));
        } else if (!isSelected && propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large.png"));
        } else if (isSelected && propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-select.png"));
        }
    }

    /**
     * Each child is created only while its field is null, so calling this again refreshes
     * position, icon, name, component label and parameter rows without adding duplicate children.
     * The order in which children are added sets the stacking order: the background is at the back
     * and the parameter list is on top.
     */
    public void initComponents() {

        // Position comes from the model's stored location, the same values setLocation writes.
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

        if (icon == null) {
            icon = new ImageView();
            icon.setLayoutX(15.0);
            icon.setLayoutY(9.0);
            this.getChildren().addAll(icon);
        }

        // Runs on every call and replaces any status icon set by updateIcon with the idle or
        // skipped image.
        if (flowWorkFlow.getSkipped().equals("false")) {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/cascaded-workflow.png"));
        } else {
            icon.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-cascaded-workflow.png"));
        }

        if (lblWorkFlowName == null) {
            lblWorkFlowName = new Label(flowWorkFlow.getName());
            lblWorkFlowName.setLayoutX(35.0);
            lblWorkFlowName.setLayoutY(9.0);
            lblWorkFlowName.setPrefWidth(100.0);
            lblWorkFlowName.setTextFill(new Color(0.01, 0.01, 0.01, 1.0));
            lblWorkFlowName.setFont(Font.font(10.0));
            this.getChildren().addAll(lblWorkFlowName);
        } else {
            lblWorkFlowName.setText(flowWorkFlow.getName());
        }

        if (progressBar == null) {
            progressBar = new Pane();
            // A 2-pixel strip at y 29, between the name row at y 9 and the component label at y
            // 32.
            progressBar.setLayoutX(10.5);
            progressBar.setLayoutY(29.0);
            progressBar.setPrefHeight(2.0);
            progressBar.setPrefWidth(0.0); // default size have to be zero
            progressBar.setMinHeight(2.0);
            progressBar.setMinWidth(0.0);
            progressBar.setMaxHeight(2.0);
            progressBar.setMaxWidth(PROGRESS_BAR_MAX);
            progressBar.setStyle("-fx-background-color: #22bad9;");
            this.getChildren().addAll(progressBar);
        }

        if (btnProperties == null) {
            btnProperties = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/other/settings10.png");
            btnProperties.setLayoutX(123.0);
            btnProperties.setLayoutY(12.0);
            btnProperties.setFitHeight(10.0);
            btnProperties.setFitWidth(10.0);
            this.getChildren().addAll(btnProperties);

            // 1500 ms, one cycle each. The button starts fully opaque until the first mouse exit
            // fades it out.
            btnSettingsFadeIn = new FadeTransition(Duration.millis(1500));
            btnSettingsFadeIn.setNode(btnProperties);
            btnSettingsFadeIn.setFromValue(0.0f);
            btnSettingsFadeIn.setToValue(1.0f);
            btnSettingsFadeIn.setCycleCount(1);
            btnSettingsFadeIn.setAutoReverse(false);

            btnSettingsFadeOut = new FadeTransition(Duration.millis(1500));
            btnSettingsFadeOut.setNode(btnProperties);
            btnSettingsFadeOut.setFromValue(1.0f);
            btnSettingsFadeOut.setToValue(0.0f);
            btnSettingsFadeOut.setCycleCount(1);
            btnSettingsFadeOut.setAutoReverse(false);
        }

        if (lblComponentName == null) {
            lblComponentName = new Label();
            // Left blank when no workflow is attached. When one is attached, its component must be
            // non-null, because getName is called on it.
            if (flowWorkFlow.getWorkFlow() != null) {
                lblComponentName.setText(flowWorkFlow.getWorkFlow().getComponent().getName() + "." + flowWorkFlow.getWorkFlow().getName());
            }
            lblComponentName.setLayoutX(27.0);
            lblComponentName.setLayoutY(32.0);
            lblComponentName.setPrefHeight(15.0);
            lblComponentName.setPrefWidth(110.0);
            // Right-aligned in a 110-pixel box starting at x 27, so the text ends at x 137.
            lblComponentName.setAlignment(Pos.CENTER_RIGHT);
            lblComponentName.setTextFill(new Color(0.5, 0.5, 0.5, 1.0));
            lblComponentName.setFont(Font.font(10.0));
            this.getChildren().addAll(lblComponentName);
        } else {
            if (flowWorkFlow.getWorkFlow() != null) {
                lblComponentName.setText(flowWorkFlow.getWorkFlow().getComponent().getName() + "." + flowWorkFlow.getWorkFlow().getName());
            }
        }

        if (parametersList == null) {
            parametersList = FXCollections.observableArrayList();
        }

        // A copy of the workflow's parameters. Removing entries from it leaves the model's
        // collection untouched, and the original collection can be streamed while the copy is
        // changed.
        List<WorkFlowParam> workFlowParamSet = new ArrayList<WorkFlowParam>();
        if (flowWorkFlow.getWorkFlow() != null) {
            workFlowParamSet.addAll(flowWorkFlow.getWorkFlow().getWorkFlowParams());

            // removing special parameters from the view
            flowWorkFlow.getWorkFlow().getWorkFlowParams().stream().filter(p -> p.getName().startsWith("{Tempo.ActionSkip.")).forEach(workflowParam -> {
                // List.remove matches by equals and drops the first equal entry.
                workFlowParamSet.remove(workflowParam);
            });
        }

        // Looked up once per remaining parameter. It must be non-null whenever at least one
        // parameter remains.
        Set<FlowWorkFlowProperty> flowWorkFlowProperties = flowWorkFlow.getFlowWorkFlowProperties();

        // for environment variable as fist
        parametersList.clear();
        // The three fixed rows carry a null property and a null parameter; the cell tells them
        // apart by PARAMTYPE. The list therefore holds 3 + n rows, for example 5 rows for 2
        // visible parameters.
        parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, null, null, PARAMTYPE.ENVIRONMENT));
        parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, null, null, PARAMTYPE.TOOLTYPE));
        parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, null, null, PARAMTYPE.VERSION));

        // Each remaining parameter is paired with its matching property, or with null when none
        // matches by name.
        workFlowParamSet.stream().forEach(workFlowParam -> {
            FlowWorkFlowProperty flowWorkFlowProperty = getFlowWorkFlowPropertyByWorkFlowParam(flowWorkFlowProperties, workFlowParam);
            parametersList.add(new FlowWorkFlowParameterWrapper(flowWorkFlow, flowWorkFlowProperty, workFlowParam, PARAMTYPE.WORKFLOWPARAM));
        });

        if (parameterWrapperListView == null) {
            // Created once with its items bound to parametersList. Every cell is a
            // FlowWorkFlowPropertyImageListCell given the automation tool names. The list starts
            // hidden and gets its position when the settings button opens it.
            parameterWrapperListView = new ListView();
            parameterWrapperListView.setItems(parametersList);
            parameterWrapperListView.setCellFactory(new Callback<ListView<FlowWorkFlowParameterWrapper>, ListCell<FlowWorkFlowParameterWrapper>>() {
                @Override
                public ListCell<FlowWorkFlowParameterWrapper> call(ListView<FlowWorkFlowParameterWrapper> param) {
                    return new FlowWorkFlowPropertyImageListCell(automationTools);
                }
            });
            parameterWrapperListView.setPrefHeight(101.0);
            parameterWrapperListView.setPrefWidth(129.0);
            parameterWrapperListView.setVisible(false);
            this.getChildren().add(parameterWrapperListView);
        }

        // Makes the background match the current selection and expansion flags after a rebuild.
        setBackgroudImage();
    }

    /**
     * Linear scan that returns the first property whose parameter has the same name, or null if
     * none does. Each property's getWorkFlowParam() must be non-null. Over all parameters this
     * costs properties times parameters comparisons.
     */
    private FlowWorkFlowProperty getFlowWorkFlowPropertyByWorkFlowParam(Set<FlowWorkFlowProperty> flowWorkFlowProperties, WorkFlowParam workFlowParam) {
        for (FlowWorkFlowProperty flowWorkFlowProperty : flowWorkFlowProperties) {
            if (flowWorkFlowProperty.getWorkFlowParam().getName().equals(workFlowParam.getName())) {
                return flowWorkFlowProperty;
            }
        }

        return null;
    }

    /**
     * The value is a fraction of the full bar: 0.5 gives a width of 64.25 pixels and 1.0 gives
     * 128.5.
     */
    public void setProgress(double value) {
        progressBar.setPrefWidth(value * PROGRESS_BAR_MAX);
    }

    /**
     * Undoes the expansion made by the settings button and shrinks the list to zero size at the
     * origin. It does not change the background, so the caller follows it with setBackgroudImage,
     * as the button handler does.
     */
    private void hidePropertyListView() {
        propertyViewVisibility = false;

        background.setFitHeight(DEFAULT_HEIGHT);
        this.setMaxHeight(DEFAULT_HEIGHT);
        this.setHeight(DEFAULT_HEIGHT);
        parameterWrapperListView.setLayoutX(0.0);
        parameterWrapperListView.setLayoutY(0.0);
        parameterWrapperListView.setPrefHeight(0.0);
        parameterWrapperListView.setPrefWidth(0.0);
        parameterWrapperListView.setVisible(false);
    }

    /**
     * Subtracts the grab offset, then clamps negative coordinates to 0 so the node cannot leave
     * the canvas past its top or left edge. For example, a mouse at (50, 10) with the default
     * offset gives (-25, -14), which is clamped to (0, 0).
     */
    public void setLocation(double mouseX, double mouseY) {
        flowWorkFlow.setLocationX(mouseX - mouseClickX);
        flowWorkFlow.setLocationY(mouseY - mouseClickY);
        if (flowWorkFlow.getLocationX() < 0)
            flowWorkFlow.setLocationX(0.0);
        if (flowWorkFlow.getLocationY() < 0)
            flowWorkFlow.setLocationY(0.0);

        // The model is updated first and the node is moved to the clamped values, so the two stay
        // in step.
        this.relocate(flowWorkFlow.getLocationX(), flowWorkFlow.getLocationY());

        // Links are refreshed after relocate, so each one reads the pane's new position at both of
        // its ends.
        inLinks.stream().forEach(link -> {
            link.refresh();
        });

        outLinks.stream().forEach(link -> {
            link.refresh();
        });
    }

    /**
     * A link is detached only while its model link is still in the cascaded workflow. Links
     * already removed from the model are skipped, and their line and arrow stay on the canvas.
     */
    public void delete() {
        inLinks.stream().forEach(link -> {
            if (cascadedWorkflowExecutionMonitorController.getCascadedWorkFlow().getLinkFlowWorkFlow().contains(link.getLinkFlowWorkFlow())) {
                // The link is removed from the far pane's list. This pane's own inLinks and
                // outLinks are not changed while they are being iterated.
                link.getFromFlowWorkFlowPane().outLinks.remove(link);
                cascadedWorkflowExecutionMonitorController.getCascadedWorkFlow().getLinkFlowWorkFlow().remove(link.getLinkFlowWorkFlow());
                cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().remove(link.getLine());
                cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().remove(link.getArrow());
            }
        });

        outLinks.stream().forEach(
                link -> {
                    if (cascadedWorkflowExecutionMonitorController.getCascadedWorkFlow().getLinkFlowWorkFlow().contains(link.getLinkFlowWorkFlow())) {
                        link.getToFlowWorkFlowPane().inLinks.remove(link);
                        cascadedWorkflowExecutionMonitorController.getCascadedWorkFlow().getLinkFlowWorkFlow().remove(link.getLinkFlowWorkFlow());
                        cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().remove(link.getLine());
                        cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().remove(link.getArrow());
                    }
                }
        );

        // After the links, the pane's FlowWorkFlow is removed from the model, the node from the
        // canvas and the pane from the controller's pane list.
        cascadedWorkflowExecutionMonitorController.getCascadedWorkFlow().getFlowWorkFlows().remove(this.getFlowWorkFlow());
        cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().remove(this);
        cascadedWorkflowExecutionMonitorController.flowWorkFlowPanes.remove(this);
    }

    /**
     * Depth-first search along outLinks that returns true when the target can be reached from this
     * pane through one or more links. Example: with links A to B and B to C,
     * A.checkLinkAvailabilityTo(C) finds that B is not C, recurses into B and finds C there, so it
     * returns true.
     */
    public boolean checkLinkAvailabilityTo(FlowWorkFlowPane toFlowWorkFlowPane) {
        // A fresh list is made on every call and holds only the pane that call started from, so
        // the contains check skips only links that point back to that same pane.
        List<FlowWorkFlowPane> allFlowWorkFlows = new ArrayList<>();
        FlowWorkFlowPane fromFlowWorkFlowPane = this;

        allFlowWorkFlows.add(fromFlowWorkFlowPane);

        for (FlowWorkFlowLinkPolygon outLinkPol : fromFlowWorkFlowPane.outLinks) {
            if (outLinkPol.getToFlowWorkFlowPane() == toFlowWorkFlowPane) {
                return true;
            } else if (!allFlowWorkFlows.contains(outLinkPol.getToFlowWorkFlowPane())) {
                // keep searching the remaining out links when this branch does not reach the target
                if (outLinkPol.getToFlowWorkFlowPane().checkLinkAvailabilityTo(toFlowWorkFlowPane)) {
                    return true;
                }
            }
        }

        return false;
    }

    public FlowWorkFlow getFlowWorkFlow() {
        return flowWorkFlow;
    }

    /**
     * One row of the parameter list. It is an inner class, so each instance also refers to the
     * pane that created it. For ENVIRONMENT, TOOLTYPE and VERSION rows, flowWorkFlowProperty and
     * workFlowParam are null.
     */
    public class FlowWorkFlowParameterWrapper {
        public FlowWorkFlowProperty flowWorkFlowProperty;
        public WorkFlowParam workFlowParam;
        public FlowWorkFlow flowWorkFlow;
        public PARAMTYPE parameterType;

        public FlowWorkFlowParameterWrapper(FlowWorkFlow flowWorkFlow, FlowWorkFlowProperty flowWorkFlowProperty, WorkFlowParam workFlowParam, PARAMTYPE parameterType) {
            this.flowWorkFlow = flowWorkFlow;
            this.flowWorkFlowProperty = flowWorkFlowProperty;
            this.workFlowParam = workFlowParam;
            this.parameterType = parameterType;
        }
    }

    /**
     * Row kind that the list cell uses to decide what to show. Only WORKFLOWPARAM rows carry a
     * parameter, and they may also carry a matching property.
     */
    public enum PARAMTYPE {
        WORKFLOWPARAM,
        ENVIRONMENT,
        TOOLTYPE,
        VERSION;
    }
}
