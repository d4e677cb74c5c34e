/*
 * Represents one workflow action as a draggable JavaFX node on the designer canvas, with its name,
 * tool label, skip icon, per-environment skip strip and a collapsible property list. The
 * constructor builds the child controls through initComponents, wires the mouse and drag handlers,
 * and adds the pane to the controller's canvas. Dragging one pane onto another creates a SUCCESS
 * LinkFlowAction in the workflow and a FlowActionLinkPolygon, which is held in the source pane's
 * outLinks and the target's inLinks. A link is refused when either pane can already reach the
 * other. Selection, the current drag source and the workflow's link, action and parameter
 * collections are shared through the WorkflowController. Moves, link refreshes and deletion all go
 * through those link lists.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.designer;

import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.FlowAction;
import com.dormelor.tempo.engine.model.FlowActionProperty;
import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.WorkFlowParam;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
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
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Duration;

/**
 * Acts both as a drag source and as a drop target, so the link-creation logic runs on the pane
 * that receives the drop.
 */
public class FlowActionPane extends AnchorPane {

    /**
     * Collapsed size of the pane and its background image. Expanding the property list raises the
     * height to 150, and hidePropertyListView brings it back to this value.
     */
    public final static double DEFAULT_WIDTH = 150;
    public final static double DEFAULT_HEIGHT = 48;
    /**
     * Height of one row in the inline property list, which is sized to four rows plus 5 px: 24 * 4
     * + 5 = 101.
     */
    public final static double DEFAULT_ROW_HEIGHT = 24;
    public final static double DEFAULT_ROW_GAP = 9;
    /**
     * Preferred width of the modal property dialog opened by double-clicking the tool-name label.
     */
    public final static double DEFAULT_LISTVIEW_WIDTH = 400;

    private FlowAction flowAction;
    private WorkflowController workflowController;

    private ImageView background;
    private ImageView icon;
    private ImageView iconSkipped;
    private Label lblActionName;
    private TextField txtActionName;
    private Label lblToolName;
    private Label lblSkipAction;
    private ImageView btnProperties;
    private FadeTransition btnSettingsFadeIn;
    private FadeTransition btnSettingsFadeOut;
    private GridPane envSkipGridPane;
    private ListView<FlowActionPropertyWrapper> propertiesListView;
    private ObservableList<FlowActionPropertyWrapper> propertiesList;

    /**
     * Offset of the pointer inside the pane when a drag started, subtracted by setLocation so the
     * grabbed point stays under the cursor. The defaults 75 and 24 are the centre of the 150 x 48
     * pane.
     */
    public double mouseClickX = 75;
    public double mouseClickY = 24;
    /**
     * Link polygons ending at and starting from this pane. The reachability walk, the link refresh
     * after a move and delete all depend on these lists being kept in step with the workflow's
     * link list.
     */
    public List<FlowActionLinkPolygon> inLinks = new ArrayList<>();
    public List<FlowActionLinkPolygon> outLinks = new ArrayList<>();
    private boolean isSelected;
    /**
     * True while the inline property list is expanded; this drives the pane height and which
     * background image is chosen.
     */
    private boolean propertyViewVisibility = false;
    /**
     * Read by the cell factories each time a property cell is created, so changing it affects only
     * cells built afterwards.
     */
    private boolean isEditable = false;
    /**
     * Gates the double-click on the name label that reveals the rename text field.
     */
    private boolean isNameEditable = false;

    public FlowAction getFlowAction() {
        return flowAction;
    }

    public void setFlowAction(FlowAction flowAction) {
        this.flowAction = flowAction;
    }

    public ObservableList<FlowActionPropertyWrapper> getPropertiesList() {
        return propertiesList;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Compares the tool mapping id case-sensitively, whereas the drop handler's status-node check
     * ignores case.
     */
    public boolean isInbuiltAction(FlowAction flowAction) {
        if (flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
            return true;
        }
        return false;
    }

    /**
     * initComponents must run before the handlers are wired, because the properties-button handler
     * is attached to btnProperties, which initComponents creates. The fade transitions are also
     * created there and played by the enter and exit handlers.
     */
    public FlowActionPane(FlowAction flowAction, WorkflowController workflowController) {
        this.workflowController = workflowController;
        setFlowAction(flowAction);
        initComponents();

        setOnMouseClicked(e -> {
            /* Selected on clicks. */
            setSelected(true);
        });

        setOnMouseEntered(e -> {
            btnSettingsFadeIn.playFromStart();
        });

        setOnMouseExited(e -> {
            btnSettingsFadeOut.playFromStart();
        });

        // Starting a drag selects the pane, records it as the controller's drag source and stores
        // the grab offset. The dragboard carries only the action name, because the drop side
        // checks hasString and nothing more.
        setOnDragDetected(e -> {
            /* Set as dragged. */
            setSelected(true);

            /* initialize dragging .*/
            Dragboard db = startDragAndDrop(TransferMode.ANY);
            ClipboardContent cc = new ClipboardContent();                
            cc.putString(this.flowAction.getName());
            db.setContent(cc);

            workflowController.dragSource.set(this);

            mouseClickX = e.getX();
            mouseClickY = e.getY();
        });
        // Accepts any transfer that carries a string, so drops from other sources with text reach
        // the drop handler. That handler then acts only when the controller's drag source is a
        // pane.
        setOnDragOver(e -> {
            Dragboard db = e.getDragboard();
            if (db.hasString()) {
                e.acceptTransferModes(TransferMode.ANY);
            }
        });
        // The drop is acted on only when the dragboard has a string and a drag source is recorded.
        // A non-pane source falls through to marking the drop complete and clearing the drag
        // source without changes.
        setOnDragDropped(e -> {
            Dragboard db = e.getDragboard();
            if (db.hasString() && workflowController.dragSource.get() != null) {

                // check whether from-flow is dragging to self
                if (workflowController.dragSource.get() instanceof FlowActionPane) {
                    // Both panes being workflow status nodes (compared ignoring case) shows an
                    // error and creates nothing. Control then still reaches the completion code
                    // below, so the drag source is cleared.
                    FlowActionPane flowActionPane = (FlowActionPane) workflowController.dragSource.get();

                    // check whether two workflow status nodes are linked
                    if (flowActionPane.getFlowAction().getAction().getTool().getToolMappingId().equalsIgnoreCase("TempoGeneral.WorkFlowStatus")
                            && this.getFlowAction().getAction().getTool().getToolMappingId().equalsIgnoreCase("TempoGeneral.WorkFlowStatus")
                            ) {
                        com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox.showErrorDialog("Cannot cannot status nodes with status nodes", "Workflow status nodes cannot be linked with another workflow status node");
                    } else if (!flowActionPane.getFlowAction().equals(this.getFlowAction())) {
                        // check link availability
                        if (flowActionPane.checkLinkAvailabilityTo(this) || this.checkLinkAvailabilityTo(flowActionPane)) {
                            e.setDropCompleted(true);
                            workflowController.dragSource.set(null);
                            return;
                        }

                        // add a link to controller
                        LinkFlowAction linkFlowAction = new LinkFlowAction(workflowController.getWorkflow(), flowActionPane.getFlowAction(),
                                this.getFlowAction(), LinkFlowAction.LinkType.SUCCESS.toString());
                        workflowController.getWorkflow().getLinkFlowActions().add(linkFlowAction);

                        // draw a link polygon
                        FlowActionLinkPolygon flowActionLinkPolygon = new FlowActionLinkPolygon(linkFlowAction, workflowController);
                        flowActionLinkPolygon.setFromFlowActionPane(flowActionPane);
                        flowActionLinkPolygon.setToFlowActionPane(this);

                        flowActionPane.outLinks.add(flowActionLinkPolygon);
                        this.inLinks.add(flowActionLinkPolygon);

                    } else {
                        // if from-flow is dragging to self
                        flowActionPane.setLocation(flowActionPane.getLayoutX() + e.getX(),
                                flowActionPane.getLayoutY() + e.getY());
                    }
                }

                e.setDropCompleted(true);
                workflowController.dragSource.set(null);
            } else {
                // Without a string or a recorded drag source, the drop is reported as not
                // completed and the drag source is left as it was.
                e.setDropCompleted(false);
            }
        });

        setOnDragEntered(e -> {
            Dragboard db = e.getDragboard();
            if (db.hasString()) {
                e.acceptTransferModes(TransferMode.ANY);
            }
        });

        // Toggles the inline property list. Expanding makes the pane 150 px tall and places the
        // list below the header at x 11, y 48, with size 129 x 101 (150 - 21 wide, four rows plus
        // 5 high). Both branches end by refreshing the background, because hidePropertyListView
        // does not do so itself.
        btnProperties.setOnMouseClicked(e -> {
            if (propertyViewVisibility) {
                hidePropertyListView();
            } else {
                propertyViewVisibility = true;
                setMaxHeight(150);
                setHeight(150);
                background.setFitHeight(150);

                propertiesListView.setLayoutX(11);
                propertiesListView.setLayoutY(DEFAULT_HEIGHT);
                propertiesListView.setPrefHeight(DEFAULT_ROW_HEIGHT * 4 + 5);
                propertiesListView.setPrefWidth(DEFAULT_WIDTH - 21);
                propertiesListView.setVisible(true);
            }
            setBackgroudImage();
        });
        workflowController.workflowCanvas.getChildren().add(this);
        txtActionName.requestFocus();
    }

    /**
     * Keeps a single selection through the controller. The previously selected pane and link are
     * deselected before this pane registers itself. Deselecting any pane sets the controller's
     * selected pane to null, which is why that call must come before
     * setSelectedFlowActionPane(this). Selecting also brings the pane to the front.
     */
    public void setSelected(boolean isSelected) {
        if (isSelected) {//selecting
            if (workflowController.getSelectedFlowActionPane() != null) {
                workflowController.getSelectedFlowActionPane().setSelected(false);
            }
            if (workflowController.getSelectedFlowActionLink() != null) {
                workflowController.getSelectedFlowActionLink().setSelected(false);
            }
            workflowController.setSelectedFlowActionPane(this);
            this.toFront();
            this.isSelected = true;
        } else {
            workflowController.setSelectedFlowActionPane(null);
            this.isSelected = false;
        }
        setBackgroudImage();
    }

    /**
     * Workflow status nodes named exactly Fail, Success or Warning get a coloured image that
     * depends only on whether the property list is expanded, so selection does not change their
     * look. Every other pane picks one of four images from the selection and expansion flags. A
     * new Image is loaded on each call.
     */
    public void setBackgroudImage() {
        if(flowAction.getName().equals("Fail") && !propertyViewVisibility && flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")){
             background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-fail.png"));
        }else if(flowAction.getName().equals("Fail") && propertyViewVisibility && flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")){
             background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-fail.png"));
        }else if(flowAction.getName().equals("Success") && !propertyViewVisibility && flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")){
             background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-success.png"));
        }else if(flowAction.getName().equals("Success") && propertyViewVisibility && flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")){
             background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-success.png"));
        }else if(flowAction.getName().equals("Warning") && !propertyViewVisibility && flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")){
             background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-warning.png"));
        }else if(flowAction.getName().equals("Warning") && propertyViewVisibility && flowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")){
             background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-warning.png"));
        }else if (!isSelected && !propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png"));
        } else if (isSelected && !propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-select.png"));
        } else if (!isSelected && propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large.png"));
        } else if (isSelected && propertyViewVisibility) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-select.png"));
        }
    }

    public boolean isNameEditable() {
        return isNameEditable;
    }

    public void setNameEditable(boolean isNameEditable) {
        this.isNameEditable = isNameEditable;
    }


    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Positions the pane from the model coordinates and builds the children. Most sections are
     * guarded by a null check, so they are built once, and on later calls their else branches only
     * reset texts from the flow action.
     */
    public void initComponents() {

        this.setLayoutX(flowAction.getLocationX());
        this.setLayoutY(flowAction.getLocationY());

        /* back ground setup */
        if (background == null) {
            background = new ImageView("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png");
            background.setLayoutX(0);
            background.setLayoutY(0);
            background.setFitHeight(DEFAULT_HEIGHT);
            background.setFitWidth(DEFAULT_WIDTH);
            this.getChildren().addAll(background);
        }

        icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png");
        iconSkipped = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-flow.png");
        // The skipped flag is a string. Only the exact value "false" shows the active icon; any
        // other value shows the skipped icon.
        if (flowAction.getSkipped().equals("false")) {
            icon.setLayoutX(15);
            icon.setLayoutY(9);
            this.getChildren().add(icon);
        } else {
            iconSkipped.setLayoutX(15);
            iconSkipped.setLayoutY(9);
            this.getChildren().add(iconSkipped);
        }

        // A primary double-click on the active icon swaps it for the skipped icon and writes
        // "true" to the model. The handler on iconSkipped below does the reverse with "false".
        icon.setOnMouseClicked(e -> {
            if (e.getButton().equals(MouseButton.PRIMARY)) {
                if (e.getClickCount() == 2) {

                    iconSkipped.setLayoutX(15);
                    iconSkipped.setLayoutY(9);
                    this.getChildren().remove(icon);
                    this.getChildren().add(iconSkipped);

                    flowAction.setSkipped("true");
                }
            }
        });

        iconSkipped.setOnMouseClicked(e -> {
            if (e.getButton().equals(MouseButton.PRIMARY)) {
                if (e.getClickCount() == 2) {

                    this.getChildren().remove(iconSkipped);
                    icon.setLayoutX(15);
                    icon.setLayoutY(9);
                    this.getChildren().add(icon);

                    flowAction.setSkipped("false");
                }
            }
        });

        final Tooltip toolTipSkip = new Tooltip("Double Click icon to set action to Skip");
        toolTipSkip.setGraphic(new ImageView(
                "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"
        ));

        final Tooltip toolTipActive = new Tooltip("Double Click icon to set action to Active");
        toolTipActive.setGraphic(new ImageView(
                "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"
        ));

        // The hover tooltip is placed in screen coordinates: the name field's scene position, plus
        // the scene's offset in its window, plus the window's screen position. The result is then
        // shifted right by the skipped icon's fit height.
        icon.setOnMouseEntered(e -> {
            toolTipSkip.setAutoHide(true);
            Point2D p = txtActionName.localToScene(0.0, 0.0);
            toolTipSkip.show(icon,
                    p.getX() + icon.getScene().getX()
                    + icon.getScene().getWindow().getX() + iconSkipped.getFitHeight(),
                    p.getY() + icon.getScene().getY() + icon.getScene().getWindow().getY()
            );

        });

        iconSkipped.setOnMouseEntered(e -> {
            toolTipActive.setAutoHide(true);
            Point2D p = txtActionName.localToScene(0.0, 0.0);
            toolTipActive.show(iconSkipped,
                    p.getX() + iconSkipped.getScene().getX()
                    + iconSkipped.getScene().getWindow().getX() + iconSkipped.getFitHeight(),
                    p.getY() + iconSkipped.getScene().getY() + iconSkipped.getScene().getWindow().getY()
            );

        });

        icon.setOnMouseExited(e -> {
            toolTipSkip.hide();
        });
        iconSkipped.setOnMouseExited(e -> {
            toolTipActive.hide();
        });

        /* action name */
        if (lblActionName == null) {
            lblActionName = new Label(flowAction.getName());
            lblActionName.setLayoutX(35);
            lblActionName.setLayoutY(9);
            lblActionName.setPrefWidth(100);
            lblActionName.setTextFill(new Color(0.01, 0.01, 0.01, 1));
            lblActionName.setFont(Font.font(10));
            // A primary double-click reveals the editor, preloaded with the current name, only
            // when name editing has been enabled through setNameEditable.
            lblActionName.setOnMouseClicked(e -> {
                if (e.getButton().equals(MouseButton.PRIMARY)) {
                    if (e.getClickCount() == 2) {
                        if (isNameEditable) {
                            txtActionName.setText(flowAction.getName());
                            txtActionName.setVisible(true);
                        }
                    }
                }
            });
            this.getChildren().addAll(lblActionName);
        } else {
            lblActionName.setText(flowAction.getName());
        }

        /* show properties button */
        if (btnProperties == null) {
            btnProperties = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/other/settings10.png");
            btnProperties.setLayoutX(123);
            btnProperties.setLayoutY(12);
            btnProperties.setFitHeight(10);
            btnProperties.setFitWidth(10);
            this.getChildren().addAll(btnProperties);

            // animate button properties                
            btnSettingsFadeIn = new FadeTransition(Duration.millis(1500));
            btnSettingsFadeIn.setNode(btnProperties);
            btnSettingsFadeIn.setFromValue(0.0);
            btnSettingsFadeIn.setToValue(1.0);
            btnSettingsFadeIn.setCycleCount(1);
            btnSettingsFadeIn.setAutoReverse(false);

            // animate button properties                
            btnSettingsFadeOut = new FadeTransition(Duration.millis(1500));
            btnSettingsFadeOut.setNode(btnProperties);
            btnSettingsFadeOut.setFromValue(1.0);
            btnSettingsFadeOut.setToValue(0.0);
            btnSettingsFadeOut.setCycleCount(1);
            btnSettingsFadeOut.setAutoReverse(false);
        }

        /* action name full editor field */
        if (txtActionName == null) {
            txtActionName = new TextField(flowAction.getName());
            txtActionName.setLayoutX(35);
            txtActionName.setLayoutY(4);
            txtActionName.setPrefWidth(100);
            txtActionName.setPrefHeight(8);
            txtActionName.setFont(Font.font(10));

            final Tooltip tooltip = new Tooltip("Enter action name here.\nHit ENTER to save.");

            tooltip.setGraphic(new ImageView(
                    "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"
            ));
            tooltip.setAutoHide(true);
            txtActionName.setTooltip(tooltip);
            // Gives live feedback while typing. Text equal to the saved name is black with the
            // default hint. Any difference turns it red and shows the tooltip just below the
            // field's horizontal centre, prompting the user to press ENTER.
            txtActionName.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (newValue.equals(flowAction.getName())) {
                        txtActionName.setStyle("-fx-text-inner-color: black;");
                        txtActionName.getTooltip().setText("Enter action name here.\nHit ENTER to save.");
                    } else {
                        txtActionName.setStyle("-fx-text-inner-color: red;");
                        txtActionName.getTooltip().setText("Hit ENTER to save");

                        Point2D p = txtActionName.localToScene(0.0, 0.0);
                        txtActionName.getTooltip().show(txtActionName,
                                p.getX() + txtActionName.getScene().getX()
                                + txtActionName.getScene().getWindow().getX() + txtActionName.getWidth() / 2,
                                p.getY() + txtActionName.getScene().getY()
                                + txtActionName.getScene().getWindow().getY() + txtActionName.getHeight() - 10);
                    }
                }
            });
            // ENTER saves, and other keys are ignored. Blank or whitespace-only input restores the
            // previous name and hides the editor without changing the model.
            txtActionName.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent t) {
                    if (t.getCode() == KeyCode.ENTER) {
                        if (!txtActionName.getText().trim().isEmpty()) {
                            // join the words in camel case
                            String[] arr = txtActionName.getText().trim().split(" ");
                            StringBuilder strBuilder = new StringBuilder();
                            for (int i = 0; i < arr.length; i++) {
                                if (i == 0) {
                                     strBuilder.append(arr[i]);
                                } else if (!arr[i].isEmpty()) {
                                     strBuilder.append(arr[i].substring(0, 1).toUpperCase() + arr[i].substring(1));
                                }
                            }
                            String text = strBuilder.toString();

                            // The model is updated first and the label then reads the name back
                            // from it, so the label shows exactly what was stored.
                            flowAction.setName(text);
                            lblActionName.setText(flowAction.getName());
                            txtActionName.setVisible(false);
                        } else {
                            txtActionName.setText(flowAction.getName());
                            txtActionName.setVisible(false);
                        }
                    }
                }
            });
            txtActionName.setVisible(false);
            this.getChildren().addAll(txtActionName);
        } else {
            txtActionName.setText(flowAction.getName());
        }

        /* tool name */
        if (lblToolName == null) {
            // Shows "ToolName.ActionName" right-aligned in grey; the text is set only when the
            // flow action has an action.
            lblToolName = new Label();
            if (flowAction.getAction() != null) {
                lblToolName.setText(flowAction.getAction().getTool().getName()
                        + "." + flowAction.getAction().getName());
            }
            lblToolName.setLayoutX(27);
            lblToolName.setLayoutY(32);
            lblToolName.setPrefHeight(15);
            lblToolName.setPrefWidth(110);
            lblToolName.setAlignment(Pos.CENTER_RIGHT);
            lblToolName.setTextFill(new Color(0.5, 0.5, 0.5, 1));
            lblToolName.setFont(Font.font(10));
            final Tooltip tooltip = new Tooltip("Double-clck to show action properties.");

            tooltip.setGraphic(new ImageView(
                    "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"
            ));
            tooltip.setAutoHide(true);
            lblToolName.setTooltip(tooltip);
            // A primary double-click opens a modal, non-resizable dialog listing all properties of
            // the action. If the inline list is open, it is collapsed and the background reset
            // first.
            lblToolName.setOnMouseClicked(e -> {
                if (e.getButton().equals(MouseButton.PRIMARY)) {
                    if (e.getClickCount() == 2) {
                        if (propertiesList.size() > 0) {
                            if (propertyViewVisibility) {
                                hidePropertyListView();
                                setBackgroudImage();
                            }

                            // The dialog's list view shares the same propertiesList as the inline
                            // view, but it uses the larger cell type.
                            final ListView<FlowActionPropertyWrapper> maxPropertiesListView = new ListView<>();
                            maxPropertiesListView.setItems(propertiesList);
                            maxPropertiesListView.setCellFactory(listView -> new MaxFlowActionPropertyImageListCell(new FlowActionPropertyWrapper(null, null, null),
                                    flowAction.getWorkFlow().getProject(), isEditable));

                            Dialog propertyViewer = new Dialog<>();
                            propertyViewer.setTitle("Show Action Properties");
                            propertyViewer.setHeaderText(flowAction.getAction().getName());
                            propertyViewer.setResizable(false);
                            // The dialog height grows with the number of properties: (n + 5) * 33
                            // + 30. For example, 3 properties give 8 * 33 + 30 = 294 px. Setting
                            // the same value as the max height keeps the dialog from growing
                            // beyond it.
                            propertyViewer.getDialogPane().setPrefHeight((maxPropertiesListView.getItems().size() + 5) * 33 + 30);
                            propertyViewer.getDialogPane().setMaxHeight((maxPropertiesListView.getItems().size() + 5) * 33 + 30);
                            propertyViewer.getDialogPane().setPrefWidth(DEFAULT_LISTVIEW_WIDTH);
                            propertyViewer.getDialogPane().setContent(maxPropertiesListView);
                            propertyViewer.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);

                            // showAndWait blocks the handler until the dialog is closed with its
                            // single CLOSE button.
                            propertyViewer.showAndWait();
                        } else {
                            // An action with no properties gets an information dialog instead of
                            // an empty list.
                            MessageBox.showInformationDialog(
                                    "Show Action Properties",
                                    flowAction.getAction().getName(),
                                    "This Action does not contain any action properties.");
                        }
                    }
                }
            });
            this.getChildren().addAll(lblToolName);
        } else {
            if (flowAction.getAction() != null) {
                lblToolName.setText(flowAction.getAction().getTool().getName() + "." + flowAction.getAction().getName());
            }
        }

        /* properties list view */
        if (propertiesListView == null) {
            // Builds one wrapper per property defined on the action. Each wrapper pairs the
            // property with this flow action's matching FlowActionProperty, or with null when the
            // flow action has no value for it. The list is then sorted by property name, ignoring
            // case.
            propertiesListView = new ListView<>();
            if (propertiesList == null) {
                propertiesList = FXCollections.observableArrayList(new ArrayList<>());
            }
            propertiesList.clear();

            Set<ActionProperty> actionProperties = flowAction.getAction().getActionProperties();
            Set<FlowActionProperty> flowActionProperties = flowAction.getFlowActionProperties();
            actionProperties.stream().forEach(actionProperty -> {
                FlowActionProperty flowActionProperty = getFlowActionPropertyByActionProperty(flowActionProperties, actionProperty);
                propertiesList.add(new FlowActionPropertyWrapper(
                        flowAction, flowActionProperty, actionProperty));
            });

            FXCollections.sort(propertiesList, comparatorByPropertyName);

            propertiesListView.setItems(propertiesList);
            propertiesListView.setCellFactory(listView -> new FlowActionPropertyImageListCell(new FlowActionPropertyWrapper(null, null, null),
                    flowAction.getWorkFlow().getProject(), isEditable));

            // The list view starts hidden at zero size and at the origin; only the properties
            // button expands it.
            propertiesListView.setLayoutX(0);
            propertiesListView.setLayoutY(0);
            propertiesListView.setPrefHeight(0);
            propertiesListView.setPrefWidth(0);
            propertiesListView.setVisible(false);

            this.getChildren().addAll(propertiesListView);

        }

        /* environments skip node indicator */
        if (envSkipGridPane == null) {
            // Builds a 3 px strip under the name with one cell per project environment. The
            // environments are sorted by name ignoring case, so the column order is stable. Each
            // cell shows the environment's colour while the action runs there and turns
            // transparent while it is skipped.
            envSkipGridPane = new GridPane();

            envSkipGridPane.setLayoutX(10.5);
            envSkipGridPane.setLayoutY(27);
            envSkipGridPane.setPrefHeight(3);
            envSkipGridPane.setPrefWidth(128.5);
            envSkipGridPane.setMinHeight(3);
            envSkipGridPane.setMinWidth(128.5);
            envSkipGridPane.setMaxHeight(3);
            envSkipGridPane.setMaxWidth(128.5);
            ArrayList<Environment> envLst = new ArrayList<>(flowAction.getWorkFlow().getProject().getEnvironments());
            Collections.sort(envLst, new Comparator<Environment>() {
                @Override
                public int compare(Environment o1, Environment o2) {
                    return (o1.getName().compareToIgnoreCase(o2.getName()));
                }

            });
            envLst.forEach(environment -> {
                final Label label = new Label();

                // Each column gets an equal share of the strip. For example, 4 environments give
                // 25% per column and a label minimum width of (150 - 20.5) / 4 = 32.375 px. With
                // no environments the loop does not run and the strip stays empty.
                label.setMinWidth((DEFAULT_WIDTH - 20.5) / envLst.size());

                label.setFont(new javafx.scene.text.Font(3));
                final Tooltip tooltip1;
                tooltip1 = new Tooltip(
                        "Environment : " + environment.getName() + "\nDouble click to change skip property for this environment.");
                tooltip1.setGraphic(new ImageView(
                        "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"
                ));
                tooltip1.setAutoHide(true);
                tooltip1.setFont(new javafx.scene.text.Font(14));
                label.setTooltip(tooltip1);

                WorkFlowParam workFlowParamSkip;
                try {
                    // The skip setting for an environment is a workflow parameter whose name
                    // combines the environment id and the flow action id. When no parameter
                    // matches, findFirst().get() throws and the value becomes null.
                    workFlowParamSkip = flowAction.getWorkFlow().getWorkFlowParams().stream()
                            .filter(p -> p.getName()
                                    .equals("{Tempo.ActionSkip.Env:" + environment.getEnvironmentId() + ".FlowActionID:"
                                            + flowAction.getFlowActionId().getId() + "}"))
                            .findFirst().get();
                } catch (Exception ex) {
                    workFlowParamSkip = null;
                }

                // A missing parameter, or one whose value is "false" ignoring case, counts as not
                // skipped. The environment colour is converted from the 0x prefix to CSS #
                // notation.
                if (workFlowParamSkip == null || workFlowParamSkip.getValue().equalsIgnoreCase("false")) {
                    label.setStyle("-fx-background-color: " + environment.getColorCode().replace("0x", "#") + ";");
                } else {
                    label.setStyle("-fx-background-color: #ffffff00;");
                }

                // A double-click looks the parameter up again, because earlier clicks may have
                // added or removed it since the cell was built.
                label.setOnMouseClicked(e -> {
                    if (e.getClickCount() > 1) {

                        WorkFlowParam workFlowParam;
                        try {
                            workFlowParam = flowAction.getWorkFlow().getWorkFlowParams().stream()
                                    .filter(
                                            p -> p.getName().equals(
                                                    "{Tempo.ActionSkip.Env:" + environment.getEnvironmentId()
                                                    + ".FlowActionID:" + flowAction.getFlowActionId().getId() + "}"))
                                    .findFirst().get();
                        } catch (Exception ex) {
                            workFlowParam = null;
                        }

                        // No parameter means the action is active here, so a parameter with value
                        // "true" is added and the cell turns transparent. An existing parameter is
                        // removed whatever its value, and the colour is restored.
                        if (workFlowParam == null) {
                            workFlowParam = new WorkFlowParam(
                                    "{Tempo.ActionSkip.Env:" + environment.getEnvironmentId() + ".FlowActionID:"
                                    + flowAction.getFlowActionId().getId() + "}", "true",
                                    flowAction.getWorkFlow());
                            flowAction.getWorkFlow().getWorkFlowParams().add(workFlowParam);

                            label.setStyle("-fx-background-color: #ffffff00;");
                        } else {
                            flowAction.getWorkFlow().getWorkFlowParams().remove(workFlowParam);

                            label.setStyle("-fx-background-color: " + environment.getColorCode().replace("0x", "#") + ";");
                        }
                    }
                });

                ColumnConstraints columnConstraint = new ColumnConstraints();
                columnConstraint.setPercentWidth((100.0 / envLst.size()));
                envSkipGridPane.getColumnConstraints().add(columnConstraint);
                // The column index is the environment's position in the sorted list, which matches
                // the column constraints added in the same order.
                envSkipGridPane.add(label, envLst.indexOf(environment), 0);

            });
            this.getChildren().addAll(envSkipGridPane);
        }

        // Resets the pane to its collapsed size and picks the background matching the current
        // state.
        this.setHeight(DEFAULT_HEIGHT);
        this.setWidth(DEFAULT_WIDTH);

        setBackgroudImage();
    }

    /**
     * Orders property wrappers by the action property's name ignoring case. It reads the wrapper's
     * public field directly, so every wrapper in the list must carry an actionProperty.
     */
    Comparator<? super FlowActionPropertyWrapper> comparatorByPropertyName = (o1, o2) -> {
        return (o1.actionProperty.getName().compareToIgnoreCase(o2.actionProperty.getName()));
    };

    /**
     * Linear scan that returns the first flow action property whose action property id matches
     * (compared with ==), or null when none matches.
     */
    private FlowActionProperty getFlowActionPropertyByActionProperty(
            Set<FlowActionProperty> flowActionProperties, ActionProperty actionProperty) {
        Iterator<FlowActionProperty> it = flowActionProperties.iterator();
        while (it.hasNext()) {
            FlowActionProperty current = it.next();

            if (actionProperty.getActionPropertyId() == current.getActionProperty().getActionPropertyId()) {
                return current;
            }
        }
        return null;
    }

    /**
     * Collapses the inline list and restores the default height. It does not change the background
     * image, so callers follow it with setBackgroudImage.
     */
    private void hidePropertyListView() {
        propertyViewVisibility = false;
        background.setFitHeight(DEFAULT_HEIGHT);
        this.setMaxHeight(DEFAULT_HEIGHT);
        this.setHeight(DEFAULT_HEIGHT);
        propertiesListView.setLayoutX(0);
        propertiesListView.setLayoutY(0);
        propertiesListView.setPrefHeight(0);
        propertiesListView.setPrefWidth(0);
        propertiesListView.setVisible(false);
    }

    /**
     * Takes pointer coordinates on the canvas and subtracts the grab offset. Each axis is clamped
     * at 0, so the pane cannot leave the top or left edge. For example, setLocation(30, 100) with
     * offset (75, 24) gives (-45, 76), which becomes (0, 76). The links at both ends are then
     * redrawn.
     */
    public void setLocation(double mouseX, double mouseY) {
        flowAction.setLocationX(mouseX - mouseClickX);
        flowAction.setLocationY(mouseY - mouseClickY);

        if (flowAction.getLocationX() < 0) {
            flowAction.setLocationX(0.0);
        }

        if (flowAction.getLocationY() < 0) {
            flowAction.setLocationY(0.0);
        }

        this.relocate(flowAction.getLocationX(), flowAction.getLocationY());
        inLinks.stream().forEach(link -> {
            link.refresh();
        });
        outLinks.stream().forEach(link -> {
            link.refresh();
        });
    }

    /**
     * Nudges the pane by variation along one axis, where a negative value moves it left or up. The
     * result is clamped at 0: an x of 5 with a variation of -10 gives -5, which becomes 0.
     * Connected links are refreshed afterwards.
     */
    public void setKeyVariations(double variation, boolean isXChange) {
        if (isXChange) {
            flowAction.setLocationX(flowAction.getLocationX() + variation);

            if (flowAction.getLocationX() < 0) {
                flowAction.setLocationX(0.0);
            }
        } else {
            flowAction.setLocationY(flowAction.getLocationY() + variation);

            if (flowAction.getLocationY() < 0) {
                flowAction.setLocationY(0.0);
            }
        }

        this.relocate(flowAction.getLocationX(), flowAction.getLocationY());

        inLinks.stream().forEach(link -> {
            link.refresh();
        });
        outLinks.stream().forEach(link -> {
            link.refresh();
        });
    }

    /**
     * For each connected link still in the workflow's link list, the link is detached from the
     * pane at its other end, removed from the workflow, and its line and arrow are removed from
     * the canvas. The action and the pane are then removed from the workflow, the canvas and the
     * controller's pane list.
     */
    public void delete() {
        inLinks.stream().forEach(link -> {
            if (workflowController.getWorkflow().getLinkFlowActions().contains(link.getLinkFlowAction())) {
                link.getFromFlowActionPane().outLinks.remove(link);
                workflowController.getWorkflow().getLinkFlowActions().remove(link.getLinkFlowAction());
                workflowController.workflowCanvas.getChildren().remove(link.getLine());
                workflowController.workflowCanvas.getChildren().remove(link.getArrow());
            }
        });
        outLinks.stream().forEach(link -> {
            if (workflowController.getWorkflow().getLinkFlowActions().contains(link.getLinkFlowAction())) {
                link.getToFlowActionPane().inLinks.remove(link);
                workflowController.getWorkflow().getLinkFlowActions().remove(link.getLinkFlowAction());
                workflowController.workflowCanvas.getChildren().remove(link.getLine());
                workflowController.workflowCanvas.getChildren().remove(link.getArrow());
            }
        });
        workflowController.getWorkflow().getFlowActions().remove(getFlowAction());
        workflowController.workflowCanvas.getChildren().remove(this);
        workflowController.flowActionPanes.remove(this);
    }

    /**
     * Walks outgoing links from this pane. Returns true when one of its out links ends directly at
     * the target. Otherwise it recurses into the end panes of all links not yet visited and returns
     * true when any of them reaches the target. The visited list is shared across the whole walk.
     */
    public boolean checkLinkAvailabilityTo(FlowActionPane toFlowActionPane) {
        return checkLinkAvailabilityTo(toFlowActionPane, new ArrayList<>());
    }

    /**
     * Depth-first search in which the visited list is shared by every recursive call, so each pane
     * is entered at most once per walk and cycles cannot cause endless recursion. Example: with
     * links A to B and B to C, A.checkLinkAvailabilityTo(C) visits A, finds that B is not C and
     * not yet visited, recurses into B, and B's link to C returns true.
     */
    private boolean checkLinkAvailabilityTo(FlowActionPane toFlowActionPane, List<FlowActionPane> allFlowActions) {
        FlowActionPane fromFlowActionPane = this;

        allFlowActions.add(fromFlowActionPane);

        for (FlowActionLinkPolygon outLinkPol : fromFlowActionPane.outLinks) {
            if (outLinkPol.getToFlowActionPane() == toFlowActionPane) {
                return true;
            }

            if (!allFlowActions.contains(outLinkPol.getToFlowActionPane())
                    && outLinkPol.getToFlowActionPane().checkLinkAvailabilityTo(toFlowActionPane, allFlowActions)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pairs a flow action with one property definition of its action and that flow action's stored
     * value for it, which may be null. It is the item type of both property list views. Its public
     * fields are read directly, for example by the name comparator.
     */
    public class FlowActionPropertyWrapper {

        public FlowActionProperty flowActionProperty;
        public ActionProperty actionProperty;
        public FlowAction flowAction;

        public FlowActionPropertyWrapper(FlowAction flowAction, FlowActionProperty flowActionProperty, ActionProperty actionProperty) {
            this.flowAction = flowAction;
            this.flowActionProperty = flowActionProperty;
            this.actionProperty = actionProperty;
        }

    }
}
