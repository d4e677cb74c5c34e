/*
 * Draws one trigger action of a workflow as a draggable card on the controller's trigger canvas,
 * and keeps the TriggerFlowAction model in step with what the user does to the card. The
 * constructor builds the child nodes through initComponents and then wires mouse and drag
 * handlers. Those handlers move the card, select it through the shared WorkflowController, or
 * create SUCCESS links between cards. The pane keeps its inLinks and outLinks lists in step with
 * the workflow's link set, and setLocation, setKeyVariations and delete refresh or detach those
 * links. The card also shows a per-action skip toggle, an editable name, an expandable property
 * list, and a strip of per-environment skip markers stored as workflow params.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.designer.trigger;

import com.dormelor.tempo.engine.model.ActionProperty;
import com.dormelor.tempo.engine.model.Environment;
import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.TriggerFlowAction;
import com.dormelor.tempo.engine.model.TriggerFlowActionProperty;
import com.dormelor.tempo.engine.model.TriggerLinkFlowAction;
import com.dormelor.tempo.engine.model.WorkFlowParam;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;
import com.dormelor.tempo.workstation.ui.controllers.workflow.designer.WorkflowController;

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
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Duration;

/**
 * A fixed 150x48 card whose layout position mirrors the model's locationX/locationY; the card
 * stretches to 150 high only while the inline property list is open.
 */
public class TriggerFlowActionPane extends AnchorPane {

    public static final double DEFAULT_WIDTH = 150.0;
    public static final double DEFAULT_HEIGHT = 48.0;
    public static final double DEFAULT_ROW_HEIGHT = 24.0;
    public static final double DEFAULT_ROW_GAP = 9.0;
    public static final double DEFAULT_LISTVIEW_WIDTH = 400;
    /**
     * The model object this card edits in place: its name, location, skipped flag and properties
     * are written directly by the handlers below.
     */
    private TriggerFlowAction triggerFlowAction;
    /**
     * Shared editor state, holding the current selection, the drag source, the canvas and the
     * workflow whose link and action collections this pane mutates.
     */
    private WorkflowController workflowController;
    private ImageView background;
    private ImageView icon;
    private ImageView iconSkipped;
    private Label lblActionName;
    private TextField txtActionName;
    private Label lblToolName;
    private ImageView btnProperties;
    /**
     * Both transitions target btnProperties and are created together in initComponents; the mouse
     * enter and exit handlers restart them so the settings button fades in or out over 1.5
     * seconds.
     */
    private FadeTransition btnSettingsFadeIn;
    private FadeTransition btnSettingsFadeOut;

    /**
     * Inline list shown inside the card when the settings button is clicked; it is collapsed to
     * zero size and hidden otherwise.
     */
    private ListView<TriggerFlowActionPropertyWrapper> propertiesListView;
    /**
     * Backing list shared by the inline ListView and the larger dialog opened from the tool-name
     * label, so both show the same sorted wrappers.
     */
    private ObservableList<TriggerFlowActionPropertyWrapper> propertiesList;

    /**
     * One coloured column per project environment, drawn as a thin strip under the name; a
     * transparent column marks that environment as skipped for this action.
     */
    GridPane envSkipGridPane;
    /*Mouse position inside the pane when a drag starts*/
    public double mouseClickX = DEFAULT_WIDTH / 2 ;
    /**
     * Defaults to the card centre (75, 24), so a drop handled before any drag started from this
     * pane places the card centred on the drop point.
     */
    public double mouseClickY = DEFAULT_HEIGHT / 2 ;

    /* Incoming and outgoing action links */
    public List<TriggerFlowActionLinkPolygon> inLinks = new ArrayList<>();
    public List<TriggerFlowActionLinkPolygon> outLinks = new ArrayList<>();

    /**
     * Drives the background choice in setBackgroudImage together with propertyViewVisibility.
     */
    private boolean isSelected;
    private boolean propertyViewVisibility = false;
    /**
     * Read when the tool-name label is double-clicked and handed to the inline list's cells; when
     * false the properties dialog is not offered.
     */
    private boolean isEditable = true;
    /**
     * Starts false, so renaming by double-clicking the name label stays disabled until a caller
     * enables it.
     */
    private boolean isNameEditable = false;

    public TriggerFlowAction getTriggerFlowAction() {
        return triggerFlowAction;
    }

    public void setTriggerFlowAction(TriggerFlowAction triggerFlowAction) {
        this.triggerFlowAction = triggerFlowAction;
    }

    public ObservableList<TriggerFlowActionPropertyWrapper> getPropertiesList() {
        return propertiesList;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    /**
     * Identifies the workflow-status actions by their tool mapping id; such cards cannot be
     * renamed or open the properties dialog, and setBackgroudImage leaves their selection
     * backgrounds alone.
     */
    public boolean isInbuiltAction(TriggerFlowAction triggerFlowAction) {
        return triggerFlowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus");
    }

    /**
     * Builds the card for an existing model action, registers it on the controller's canvas and
     * wires its interaction handlers.
     */
    public TriggerFlowActionPane(TriggerFlowAction triggerFlowAction, WorkflowController workflowController) {

        this.workflowController = workflowController;
        setTriggerFlowAction(triggerFlowAction);

        /*Init components */
        initComponents();

        setOnMouseClicked(event -> {
            setSelected(true);
        });
        setOnMouseEntered(event -> {
            btnSettingsFadeIn.playFromStart();
        });

        setOnMouseExited(event -> {
            btnSettingsFadeOut.playFromStart();
        });

        // A drag puts the action name on the dragboard because the drag-over and drop handlers
        // only accept gestures carrying a string; the controller's dragSource records which card
        // is moving.
        setOnDragDetected(event -> {
            setSelected(true);
            Dragboard db = startDragAndDrop(TransferMode.ANY);
            ClipboardContent cc = new ClipboardContent();
            cc.putString(triggerFlowAction.getName());
            db.setContent(cc);
            workflowController.dragSource.set(this);
            // The grab offset within the card is later subtracted in setLocation so the card keeps
            // its position relative to the pointer.
            mouseClickX = event.getX();
            mouseClickY = event.getY();
        });

        setOnDragOver(event -> {
            // data is dragged over the target
            // accept it only if it has a string data
            Dragboard db = event.getDragboard();
            if (db.hasString()) {
                // allow for both copying and moving, whatever user chooses
                event.acceptTransferModes(TransferMode.ANY);
            }
        });

        setOnDragDropped(event -> {
            // data dropped
            // if there is a string data on dragboard, read it and use it
            Dragboard db = event.getDragboard();

            // Drops with no registered source are refused; a source that is not a trigger card is
            // still reported as a completed drop.
            if (db.hasString() && workflowController.dragSource.get() != null) {

                if (workflowController.dragSource.get() instanceof TriggerFlowActionPane) {
                    TriggerFlowActionPane triggerFlowActionPane
                            = (TriggerFlowActionPane) workflowController.dragSource.get();
                    // Dropping on a different action not yet reachable from the dragged pane adds a
                    // SUCCESS link from the dragged pane to this one, while the same action means a
                    // move. The link is registered in the
                    // workflow model and in both panes' link lists.
                    if (!triggerFlowActionPane.getTriggerFlowAction().equals(getTriggerFlowAction())) {
                        // Example: with links A→B and B→C, dragging A onto C finds a path through
                        // B and adds nothing, while dragging C onto A adds a new C→A link.
                        if (!triggerFlowActionPane.checkLinkAvailabilityTo(this)) {
                        TriggerLinkFlowAction triggerLinkFlowAction = new TriggerLinkFlowAction(
                                workflowController.getWorkflow(),
                                triggerFlowActionPane.getTriggerFlowAction(),
                                getTriggerFlowAction(), LinkFlowAction.LinkType.SUCCESS.toString());

                        /*Link two TriggerFlowActions*/
                        workflowController.getWorkflow().getTriggerLinkFlowActions().add(triggerLinkFlowAction);
                        TriggerFlowActionLinkPolygon triggerFlowActionLinkPolygon
                                = new TriggerFlowActionLinkPolygon(triggerLinkFlowAction, workflowController);
                        triggerFlowActionLinkPolygon.setFromTriggerFlowActionPane(triggerFlowActionPane);
                        triggerFlowActionLinkPolygon.setToTriggerFlowActionPane(this);
                        triggerFlowActionPane.outLinks.add(triggerFlowActionLinkPolygon);
                        inLinks.add(triggerFlowActionLinkPolygon);
                        }

                    } else {
                        // Dropping a card on itself moves it: event coordinates are local to the
                        // card, so adding the layout position gives canvas coordinates. Example: a
                        // card at x=100 grabbed at x=20 and dropped at local x=50 gets
                        // setLocation(150), which stores 150−20=130, moving it 30 pixels right.
                        triggerFlowActionPane.setLocation(
                                triggerFlowActionPane.getLayoutX() + event.getX(), triggerFlowActionPane.getLayoutY() + event.getY());
                    }
                }

                event.setDropCompleted(true);
                // Clearing the source ends the gesture so a later unrelated drop is not treated as
                // a link or move.
                workflowController.dragSource.set(null);
            } else {
                event.setDropCompleted(false);
            }
            // let the source know whether the string was successfully
            // transferred and used
        });

        setOnDragEntered(event -> {
            // the drag-and-drop gesture entered the target
            // show the user that it is an actual gesture target
            Dragboard db = event.getDragboard();
            if (db.hasString()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
        });

        // Toggles the inline property list. Opening grows the card to 150 high and places the
        // 129x101 list just below the 48-pixel header; closing restores the default size through
        // hidePropertyListView.
        btnProperties.setOnMouseClicked(event -> {
            if (propertyViewVisibility) {
                hidePropertyListView();
            } else {
                propertyViewVisibility = true;
                setMaxHeight(150.0);
                setHeight(150.0);
                background.setFitHeight(150.0);
                propertiesListView.setLayoutX(11.0);
                propertiesListView.setLayoutY(48.0);
                propertiesListView.setPrefHeight(101.0);
                propertiesListView.setPrefWidth(129.0);
                propertiesListView.setVisible(true);
            }
            // Repaint after either branch so the background switches between the normal and the
            // tall "large" image.
            setBackgroudImage();
        });

        workflowController.triggersCanvas.getChildren().add(this);
        // Requests focus for the name editor even though it starts hidden.
        txtActionName.requestFocus();
    }

    /**
     * Keeps a single selected item across the controller: selecting this card first deselects the
     * previous card and any selected link, then registers itself and brings itself to the front.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            if (workflowController.getSelectedTriggerFlowActionPane() != null) {
                // The previous card's setSelected(false) also clears the controller's selection,
                // which is set again just below.
                workflowController.getSelectedTriggerFlowActionPane().setSelected(false);
            }
            if (workflowController.getSelectedTriggerFlowActionLink() != null) {
                workflowController.getSelectedTriggerFlowActionLink().setSelected(false);
            }
            workflowController.setSelectedTriggerFlowActionPane(this);
            toFront();
            this.isSelected = true;
        } else {
            workflowController.setSelectedTriggerFlowActionPane(null);
            this.isSelected = false;
        }
        setBackgroudImage();
    }

    /**
     * Picks one of four backgrounds from the selected and expanded flags, skipping workflow-status
     * actions. The name checks that follow run afterwards and override that choice for cards named
     * exactly "Fail", "Success" or "Warning". A workflow-status card with none of those names
     * keeps whatever image it already has.
     */
    public void setBackgroudImage() {
        if (!isSelected && !propertyViewVisibility && !triggerFlowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png"));
        } else if (isSelected && !propertyViewVisibility && !triggerFlowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-select.png"));
        } else if (!isSelected && propertyViewVisibility && !triggerFlowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large.png"));
        } else if (isSelected && propertyViewVisibility && !triggerFlowAction.getAction().getTool().getToolMappingId().equals("TempoGeneral.WorkFlowStatus")) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-large-select.png"));
        }

        if (triggerFlowAction.getName().equals("Fail")) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-fail.png"));
        } 
        if (triggerFlowAction.getName().equals("Success")) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-success.png"));
        } 
        if (triggerFlowAction.getName().equals("Warning")) {
            background.setImage(new Image("com/dormelor/tempo/workstation/ui/views/images/action/48/full-warning.png"));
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
     * Lays out the card from the model. Most parts are built only when their field is still null
     * and otherwise just refreshed with the current name or tool text, so the card keeps its
     * existing child nodes. The two skip icons are created anew on each call.
     */
    public void initComponents() {
        /*Define pane location*/
        setLayoutX(triggerFlowAction.getLocationX());
        setLayoutY(triggerFlowAction.getLocationY());

        /*Setup pane background image*/
        if (background == null) {
            background = new ImageView("com/dormelor/tempo/workstation/ui/views/images/action/48/full.png");
            background.setLayoutX(0);
            background.setLayoutY(0);
            background.setFitHeight(DEFAULT_HEIGHT);
            background.setFitWidth(DEFAULT_WIDTH);
            this.getChildren().addAll(background);
        }

        /*Setup pane icon*/
        icon = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/flow.png");
        iconSkipped = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/16/skip-flow.png");
        //check if action is skippable or active
        if (triggerFlowAction.getSkipped().equals("false")) {
            //show action icon as active
            icon.setLayoutX(15.0);
            icon.setLayoutY(9.0);
            this.getChildren().add(icon);
        } else {
            //show action icon as skipped
            iconSkipped.setLayoutX(15.0);
            iconSkipped.setLayoutY(9.0);
            this.getChildren().add(iconSkipped);
        }

        //when active node is double clicked, convert it to skipped node
        icon.setOnMouseClicked(event -> {
            if (event.getButton().equals(MouseButton.PRIMARY)
                    && event.getClickCount() == 2) {
                //skip icon
                iconSkipped.setLayoutX(15.0);
                iconSkipped.setLayoutY(9.0);
                this.getChildren().remove(icon);
                this.getChildren().add(iconSkipped);
                triggerFlowAction.setSkipped("true");
            }
        });
        //when skipped node is double clicked, convert back to active node
        iconSkipped.setOnMouseClicked(event -> {
            if (event.getButton().equals(MouseButton.PRIMARY)
                    && event.getClickCount() == 2) {
                this.getChildren().remove(iconSkipped);
                icon.setLayoutX(15.0);
                icon.setLayoutY(9.0);
                this.getChildren().add(icon);
                triggerFlowAction.setSkipped("false");
            }
        });

        //tooltip to notify about skip, active function
        Tooltip toolTipSkip = new Tooltip("Double Click icon to set action to Skip");
        Tooltip toolTipActive = new Tooltip("Double Click icon to set action to Active");

        //show tooltip on active icon
        icon.setOnMouseEntered(event -> {
            toolTipSkip.setAutoHide(true);
            // Converts the name field's scene position to screen coordinates by adding the scene
            // offset inside the window and the window's screen position. The tooltip is then
            // shifted right by the skipped icon's fit height.
            Point2D p = txtActionName.localToScene(0.0, 0.0);
            toolTipSkip.show(icon,
                    p.getX() + icon.getScene().getX() + 
                            icon.getScene().getWindow().getX() + iconSkipped.getFitHeight(),
                    p.getY() + icon.getScene().getY() + 
                            icon.getScene().getWindow().getY());
        });

        //show tooltip on skipped icon
        iconSkipped.setOnMouseEntered(event -> {
            toolTipActive.setAutoHide(true);
            Point2D p = txtActionName.localToScene(0.0, 0.0);
            toolTipActive.show(iconSkipped,
                    p.getX() + iconSkipped.getScene().getX() + 
                            iconSkipped.getScene().getWindow().getX() + iconSkipped.getFitHeight(),
                    p.getY() + iconSkipped.getScene().getY() + 
                            iconSkipped.getScene().getWindow().getY());
        });
        //hide tooltip when mouse moved away from active icon
        icon.setOnMouseExited(event -> {
            toolTipSkip.hide();
        });

        //hide tooltip when mouse moved away from skipped icon
        iconSkipped.setOnMouseExited(event -> {
            toolTipActive.hide();
        });

        /*Setup pane label with action name*/
        if (lblActionName == null) {
            lblActionName = new Label(triggerFlowAction.getName());
            lblActionName.setLayoutX(35.0);
            lblActionName.setLayoutY(9.0);
            lblActionName.setPrefWidth(100.0);
            lblActionName.setTextFill(new Color(0.01, 0.01, 0.01, 1));
            lblActionName.setFont(Font.font(10.0));
            // Double-clicking the name opens the text field over the label, but only for
            // non-inbuilt actions and only when renaming has been enabled through setNameEditable.
            lblActionName.setOnMouseClicked(event -> {
                if (!isInbuiltAction(this.triggerFlowAction)) {
                    if (event.getButton().equals(MouseButton.PRIMARY)
                            && event.getClickCount() == 2 && isNameEditable) {
                        txtActionName.setText(triggerFlowAction.getName());
                        txtActionName.setVisible(true);
                    }
                }
            });
            this.getChildren().addAll(lblActionName);
        } else {
            lblActionName.setText(triggerFlowAction.getName());
        }

        /*Setup properties view button on pane*/
        if (btnProperties == null) {
            btnProperties = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/other/settings10.png");
            btnProperties.setLayoutX(DEFAULT_WIDTH - 27.0);
            btnProperties.setLayoutY(12.0);
            btnProperties.setFitHeight(10.0);
            btnProperties.setFitWidth(10.0);
            this.getChildren().addAll(btnProperties);
            // Both fades last 1.5 seconds and run once without reversing; each restart begins from
            // its own start value, so a quick enter and exit can make the button jump.
            btnSettingsFadeIn = new FadeTransition(Duration.millis(1500));
            btnSettingsFadeIn.setNode(btnProperties);
            btnSettingsFadeIn.setFromValue(0.0);
            btnSettingsFadeIn.setToValue(1);
            btnSettingsFadeIn.setCycleCount(1);
            btnSettingsFadeIn.setAutoReverse(false);
            btnSettingsFadeOut = new FadeTransition(Duration.millis(1500));
            btnSettingsFadeOut.setNode(btnProperties);
            btnSettingsFadeOut.setFromValue(1);
            btnSettingsFadeOut.setToValue(0.0);
            btnSettingsFadeOut.setCycleCount(1);
            btnSettingsFadeOut.setAutoReverse(false);
        }

        /*Setup pane textbox for edit when double clicked*/
        if (txtActionName == null) {
            txtActionName = new TextField(triggerFlowAction.getName());
            txtActionName.setLayoutX(35.0);
            txtActionName.setLayoutY(4.0);
            txtActionName.setPrefWidth(100.0);
            txtActionName.setPrefHeight(8.0);
            txtActionName.setFont(Font.font(10.0));
            Tooltip tooltip = new Tooltip("Enter action name here.\nHit ENTER to save.");
            tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
            tooltip.setAutoHide(true);
            txtActionName.setTooltip(tooltip);
            // Text that differs from the stored name turns red and shows the "Hit ENTER to save"
            // tooltip just below the field's centre; text that matches again turns black and
            // restores the longer hint.
            txtActionName.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue,
                        String newValue) {
                    if (newValue.equals(triggerFlowAction.getName())) {
                        txtActionName.setStyle("-fx-text-inner-color: black;");
                        txtActionName.getTooltip().setText("Enter action name here.\nHit ENTER to save.");
                    } else {
                        txtActionName.setStyle("-fx-text-inner-color: red;");
                        txtActionName.getTooltip().setText("Hit ENTER to save");
                        Point2D p = txtActionName.localToScene(0.0, 0.0);
                        txtActionName.getTooltip().show(txtActionName,
                                p.getX() + txtActionName.getScene().getX()
                                + txtActionName.getScene().getWindow().getX() + txtActionName.getWidth() / 2,
                                p.getY() + txtActionName.getScene().getY() + 
                                        txtActionName.getScene().getWindow().getY() 
                                        + txtActionName.getHeight() - 10);                        
                    }
                }
            });

            txtActionName.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    // ENTER commits the edit; any other key leaves the field open.
                    if (event.getCode() == KeyCode.ENTER) {                        
                        //Convert to camel case
                        if (!txtActionName.getText().trim().isEmpty()) {                            
                            // Splitting on single spaces yields empty pieces for repeated spaces,
                            // and those are skipped. Example: "  send  mail " trims to "send
                            // mail", splits to ["send", "", "mail"], and becomes "sendMail". The
                            // first word keeps its original case.
                            String[] arr = txtActionName.getText().trim().split(" ");
                            StringBuilder strBuilder = new StringBuilder();
                            for (int i = 0; i < arr.length; i++) {
                                if (i == 0) {
                                    strBuilder.append(arr[i]);
                                } else if (!arr[i].isEmpty()) {
                                    strBuilder.append(
                                            arr[i].substring(0, 1).toUpperCase() + arr[i].substring(1));
                                }
                            }
                            String text = strBuilder.toString();
                            // The new name goes to the model and the label before the field hides;
                            // the text listener will now see the field matching the stored name.
                            triggerFlowAction.setName(text);
                            lblActionName.setText(triggerFlowAction.getName());
                            txtActionName.setVisible(false);
                        } else {
                            // Blank input is discarded: the field reverts to the stored name and
                            // closes without changing the model.
                            txtActionName.setText(triggerFlowAction.getName());
                            txtActionName.setVisible(false);
                        }
                    }
                }
            });
            txtActionName.setVisible(false);

            this.getChildren().addAll(txtActionName);
        } else {
            txtActionName.setText(triggerFlowAction.getName());
        }

        /*Setup tool name on pane*/
        if (lblToolName == null) {
            lblToolName = new Label();
            // The tool label reads "ToolName.ActionName" and stays empty when the action has no
            // underlying Action.
            if (triggerFlowAction.getAction() != null) {
                lblToolName.setText(triggerFlowAction.getAction().getTool().getName() 
                        + "." + triggerFlowAction.getAction().getName());
            }
            lblToolName.setLayoutX(27.0);
            lblToolName.setLayoutY(32.0);
            lblToolName.setPrefHeight(15.0);
            lblToolName.setPrefWidth(110.0);
            lblToolName.setAlignment(Pos.CENTER_RIGHT);
            lblToolName.setTextFill(new Color(0.5, 0.5, 0.5, 1));
            lblToolName.setFont(Font.font(10.0));
            Tooltip tooltip = new Tooltip("Double-clck to show action properties.");
            tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));
            tooltip.setAutoHide(true);
            lblToolName.setTooltip(tooltip);
            // Double-clicking the tool label opens a modal dialog listing all properties in larger
            // cells. It requires the primary button, a non-inbuilt action and an editable card.
            lblToolName.setOnMouseClicked(event -> {
                if (event.getButton().equals(MouseButton.PRIMARY)
                        && !isInbuiltAction(triggerFlowAction)
                        && isEditable && event.getClickCount() == 2) {
                    if (this.propertiesList.size() > 0) {

                        // The inline list is collapsed first so the card returns to its default
                        // height while the dialog is open.
                        if (propertyViewVisibility) {
                            hidePropertyListView();
                            setBackgroudImage();
                        }

                        ListView<TriggerFlowActionPropertyWrapper> maxPropertiesListView = new ListView<>();                        
                        maxPropertiesListView.setItems(propertiesList);
                        maxPropertiesListView.setCellFactory((ListView<TriggerFlowActionPropertyWrapper> listView) -> new MaxTriggerFlowActionPropertyImageListCell(
                                new TriggerFlowActionPropertyWrapper(null, null, null)
                                , triggerFlowAction.getWorkFlow().getProject()));
                        Dialog<ButtonType> propertyViewer = new Dialog<>();
                        propertyViewer.setTitle("Show Action Properties");
                        propertyViewer.setHeaderText(triggerFlowAction.getAction().getName());
                        propertyViewer.setResizable(true);
                        // The height grows 33 pixels per property plus 120 for header and buttons.
                        // Example: 4 properties give 4×33+120 = 252.
                        propertyViewer.getDialogPane().setPrefHeight(
                                (maxPropertiesListView.getItems().size() * 33.0) + 120);
                        propertyViewer.getDialogPane().setMaxHeight(
                                (maxPropertiesListView.getItems().size() * 33.0) + 120);
                        propertyViewer.getDialogPane().setPrefWidth(DEFAULT_LISTVIEW_WIDTH);
                        propertyViewer.getDialogPane().setContent(maxPropertiesListView);
                        propertyViewer.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
                        // Blocks until the user closes the dialog; edits made through the cells
                        // act on the same wrappers as the inline list.
                        propertyViewer.showAndWait();
                    } else {
                        MessageBox.showInformationDialog(
                                "Show Action Properties", triggerFlowAction.getAction().getName(),
                                "This Action does not contain any action properties.");
                    }
                }
            });
            this.getChildren().addAll(lblToolName);
        } else {
            if (triggerFlowAction.getAction() != null) {
                lblToolName.setText(triggerFlowAction.getAction().getTool().getName() + "." 
                        + triggerFlowAction.getAction().getName());
            }
        }
        /*Setup Properties list viewer */
        if (propertiesListView == null) {
            propertiesListView = new ListView<>();

            // Built only once per card; the list is cleared and refilled from the current action
            // properties each time this block runs.
            if (propertiesList == null) {
                propertiesList = FXCollections.observableArrayList(
                        new ArrayList<TriggerFlowActionPropertyWrapper>());
            }

            propertiesList.clear();

            Set<ActionProperty> actionProperties = triggerFlowAction.getAction().getActionProperties();
            Set<TriggerFlowActionProperty> triggerFlowActionProperties
                    = triggerFlowAction.getTriggerFlowActionProperties();

            // Each property defined on the action gets one wrapper, paired with the trigger's
            // stored value for that property or with null when this trigger has none.
            actionProperties.stream().forEach((actionProperty) -> {
                TriggerFlowActionProperty triggerFlowActionProperty = getTriggerFlowActionPropertyByActionProperty(
                        triggerFlowActionProperties, actionProperty);
                propertiesList.add(new TriggerFlowActionPropertyWrapper(
                        triggerFlowAction, triggerFlowActionProperty, actionProperty));
            });

            // Sorted case-insensitively by property name; comparatorByPropertyName is a field
            // initializer, so it is already set when the constructor calls initComponents.
            FXCollections.sort(propertiesList, comparatorByPropertyName);

            propertiesListView.setItems(propertiesList);
            // Each cell receives an empty wrapper, the project and the editable flag read at this
            // point; the cells fill in the real items themselves.
            propertiesListView.setCellFactory(
                    (ListView<TriggerFlowActionPropertyWrapper> listView)
                    -> new TriggerFlowActionPropertyImageListCell(
                            new TriggerFlowActionPropertyWrapper(null, null, null),
                            triggerFlowAction.getWorkFlow().getProject(), isEditable
                    ));
            propertiesListView.setLayoutX(0.0);
            propertiesListView.setLayoutY(0.0);
            propertiesListView.setPrefHeight(0.0);
            propertiesListView.setPrefWidth(0.0);
            propertiesListView.setVisible(false);
            this.getChildren().addAll(propertiesListView);
        }

        /*Setup environment skip marking row*/
        if (envSkipGridPane == null) {
            envSkipGridPane = new GridPane();

            envSkipGridPane.setLayoutX(10.5);
            envSkipGridPane.setLayoutY(27.0);

            envSkipGridPane.setPrefHeight(3.0);
            envSkipGridPane.setPrefWidth(128.5);

            envSkipGridPane.setMinHeight(3.0);
            envSkipGridPane.setMinWidth(128.5);

            envSkipGridPane.setMaxHeight(3.0);
            envSkipGridPane.setMaxWidth(128.5);

            // Environments are copied and sorted case-insensitively by name, so columns keep a
            // fixed left-to-right order no matter how the project stores them.
            ArrayList<Environment> envLst
                    = new ArrayList<>(triggerFlowAction.getWorkFlow().getProject().getEnvironments());

            Collections.sort(envLst, new Comparator<Environment>() {
                @Override
                public int compare(Environment o1, Environment o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            // With no environments this loop never runs, so the per-column width divisions below
            // never divide by zero.
            envLst.forEach(environment -> {
                Label label = new Label();
                // Each label and column takes an equal share of the strip. Example: 4 environments
                // give columns of 25% and labels at least 129.5/4 ≈ 32.4 wide.
                label.setMinWidth(129.5 / envLst.size());
                label.setFont(new Font(3));
                Tooltip tooltip1 = new Tooltip("Environment : " + environment.getName()
                        + "\nDouble click to change skip property for this environment.");
                tooltip1.setGraphic(new ImageView("com/dormelor/tempo/workstation"
                        + "/ui/views/images/icons/24/info-white.png"));
                tooltip1.setAutoHide(true);
                tooltip1.setFont(new Font(14));
                label.setTooltip(tooltip1);
                WorkFlowParam workFlowParamSkip;
                try {
                    // Skip state is stored as a workflow param named
                    // "{Tempo.ActionSkip.Env:<environmentId>.TriggerFlowActionID:<triggerActionId>}";
                    // findFirst().get() throws when no param matches, and the catch turns that
                    // into null.
                    workFlowParamSkip = triggerFlowAction.getWorkFlow().getWorkFlowParams().stream()
                            .filter((p) -> p.getName()
                                    .equals("{Tempo.ActionSkip.Env:"
                                            + environment.getEnvironmentId()
                                            + ".TriggerFlowActionID:"
                                            + triggerFlowAction.getTriggerFlowActionId().getId() + "}"))
                            .findFirst().get();
                } catch (Exception ex) {
                    workFlowParamSkip = null;
                }
                // A param whose value is anything but "false" paints the column transparent
                // (skipped). A param equal to "false", or no param at all, shows the environment's
                // colour with its "0x" prefix rewritten as "#".
                if (workFlowParamSkip != null) {
                    if (!workFlowParamSkip.getValue().equalsIgnoreCase("false")) {
                        label.setStyle("-fx-background-color: " + "#ffffff00" + ";");
                    } else {
                        label.setStyle("-fx-background-color: " + environment.getColorCode().replace("0x", "#") + ";");
                    }
                } else {
                    label.setStyle("-fx-background-color: " + environment.getColorCode().replace("0x", "#") + ";");
                }
                // Any multi-click toggles the state. With no param, one is added with value "true"
                // and the column turns transparent; with an existing param, it is removed whatever
                // its value and the colour returns.
                label.setOnMouseClicked(event -> {
                    if (event.getClickCount() > 1) {
                        WorkFlowParam workFlowParam;
                        try {
                            workFlowParam = triggerFlowAction.getWorkFlow().getWorkFlowParams().stream()
                                    .filter((p) -> p.getName()
                                            .equals("{Tempo.ActionSkip.Env:"
                                                    + environment.getEnvironmentId()
                                                    + ".TriggerFlowActionID:"
                                                    + triggerFlowAction.getTriggerFlowActionId().getId() + "}"))
                                    .findFirst().get();
                        } catch (Exception ex) {
                            workFlowParam = null;
                        }
                        // The lookup is repeated on every click instead of reusing the value found
                        // during setup, so toggles made earlier are seen.
                        if (workFlowParam == null) {
                            workFlowParam = new WorkFlowParam("{Tempo.ActionSkip.Env:"
                                    + environment.getEnvironmentId()
                                    + ".TriggerFlowActionID:"
                                    + triggerFlowAction.getTriggerFlowActionId().getId() + "}",
                                    "true", triggerFlowAction.getWorkFlow());
                            triggerFlowAction.getWorkFlow().getWorkFlowParams().add(workFlowParam);
                            label.setStyle("-fx-background-color: " + "#ffffff00" + ";");
                        } else {
                            triggerFlowAction.getWorkFlow().getWorkFlowParams().remove(workFlowParam);
                            label.setStyle("-fx-background-color: " + environment.getColorCode().replace("0x", "#") + ";");
                        }
                    }
                });
                ColumnConstraints columnConstraint;
                columnConstraint = new ColumnConstraints();
                columnConstraint.setPercentWidth(100.0 / envLst.size());
                envSkipGridPane.getColumnConstraints().add(columnConstraint);
                // indexOf gives this environment's column in the sorted list.
                envSkipGridPane.add(label, envLst.indexOf(environment), 0);
            });
            this.getChildren().addAll(envSkipGridPane);
        }
        // Resets the card to its default size after the children are built; the background is then
        // chosen from the current flags.
        this.setHeight(DEFAULT_HEIGHT);
        this.setWidth(DEFAULT_WIDTH);

        setBackgroudImage();
    }

    /**
     * Linear scan for the trigger property whose action property id matches; returns the first
     * match, or null when the trigger has no stored value for it.
     */
    private TriggerFlowActionProperty getTriggerFlowActionPropertyByActionProperty(
            Set<TriggerFlowActionProperty> triggerFlowActionProperties, ActionProperty actionProperty) {
        Iterator<TriggerFlowActionProperty> it = triggerFlowActionProperties.iterator();
        while (it.hasNext()) {
            TriggerFlowActionProperty current = it.next();
            if (actionProperty.getActionPropertyId() == current.getActionProperty().getActionPropertyId()) {
                return current;
            }
        }
        return null;
    }

    /**
     * Undoes the expansion done by the settings button: the card and background return to 48 high
     * and the list shrinks to zero and hides. Callers repaint the background afterwards.
     */
    private void hidePropertyListView() {
        propertyViewVisibility = false;
        background.setFitHeight(DEFAULT_HEIGHT);
        setMaxHeight(DEFAULT_HEIGHT);
        setHeight(DEFAULT_HEIGHT);
        propertiesListView.setLayoutX(0.0);
        propertiesListView.setLayoutY(0.0);
        propertiesListView.setPrefHeight(0.0);
        propertiesListView.setPrefWidth(0.0);
        propertiesListView.setVisible(false);
    }

    /**
     * Takes a pointer position in canvas coordinates and subtracts the grab offset recorded at
     * drag start, so the card's corner lands where the grab point was. The result is clamped at 0
     * on both axes. Example: a drop at (40, 10) with a grab offset of (75, 24) gives (−35, −14),
     * which clamps to (0, 0).
     */
    public void setLocation(double x, double y) {
        triggerFlowAction.setLocationX(x - mouseClickX);
        triggerFlowAction.setLocationY(y - mouseClickY);
        if (triggerFlowAction.getLocationX() < 0) {
            triggerFlowAction.setLocationX(0);
        }

        if (triggerFlowAction.getLocationY() < 0) {
            triggerFlowAction.setLocationY(0);
        }

        // Moving the card changes the link endpoints, so every incoming and outgoing link is
        // refreshed after the relocate.
        relocate(triggerFlowAction.getLocationX(), triggerFlowAction.getLocationY());
        inLinks.stream().forEach((link) -> {
            link.refresh();
        });

        outLinks.stream().forEach((link) -> {
            link.refresh();
        });
    }

    /**
     * Nudges the card along one axis by variation, which may be negative, and clamps at 0.
     * Example: locationY 3 with variation −5 becomes 0. Links are refreshed in the same way as in
     * setLocation.
     */
    public void setKeyVariations(double variation, boolean isXChange) {

        if (isXChange) {
            triggerFlowAction.setLocationX(triggerFlowAction.getLocationX() + variation);
            if (triggerFlowAction.getLocationX() < 0) {
                triggerFlowAction.setLocationX(0);
            }
        } else {
            triggerFlowAction.setLocationY(triggerFlowAction.getLocationY() + variation);
            if (triggerFlowAction.getLocationY() < 0) {
                triggerFlowAction.setLocationY(0);
            }

        }

        relocate(triggerFlowAction.getLocationX(), triggerFlowAction.getLocationY());
        inLinks.stream().forEach((link) -> {
            link.refresh();
        });

        outLinks.stream().forEach((link) -> {
            link.refresh();
        });
    }

    /**
     * Removes the card and everything attached to it: each link still present in the workflow
     * model is detached from the pane at its other end, removed from the model, and its line and
     * arrow are taken off the canvas. The action itself is then removed from the model, the canvas
     * and the controller's pane list.
     */
    public void delete() {

        inLinks.stream().forEach((link) -> {
            // The contains check limits the removal to links the workflow still holds.
            if (workflowController.getWorkflow().getTriggerLinkFlowActions().contains(link.getTriggerLinkFlowAction())) {
                link.getFromTriggerFlowActionPane().outLinks.remove(link);
                workflowController.getWorkflow().getTriggerLinkFlowActions().remove(link.getTriggerLinkFlowAction());
                workflowController.triggersCanvas.getChildren().remove(link.getLine());
                workflowController.triggersCanvas.getChildren().remove(link.getArrow());
            }
        });

        outLinks.stream().forEach((link) -> {
            if (workflowController.getWorkflow().getTriggerLinkFlowActions().contains(link.getTriggerLinkFlowAction())) {
                link.getToTriggerFlowActionPane().inLinks.remove(link);
                workflowController.getWorkflow().getTriggerLinkFlowActions().remove(link.getTriggerLinkFlowAction());
                workflowController.triggersCanvas.getChildren().remove(link.getLine());
                workflowController.triggersCanvas.getChildren().remove(link.getArrow());
            }
        });

        workflowController.getWorkflow().getTriggerFlowActions().remove(this.getTriggerFlowAction());
        workflowController.triggersCanvas.getChildren().remove(this);
        workflowController.triggerFlowActionPanes.remove(this);
    }

    /**
     * Returns true when one of this pane's out links points directly at the target. Otherwise it
     * recurses along each out link whose target has not been visited yet. With no out links it
     * returns false.
     */
    public boolean checkLinkAvailabilityTo(TriggerFlowActionPane toTriggerFlowActionPane) {
        return checkLinkAvailabilityTo(toTriggerFlowActionPane, new ArrayList<>());
    }

    /**
     * Depth-first search that shares one visited list across the recursion, so every card is
     * expanded at most once and cycles in the link graph end. Example: for links A→B→C, asking A
     * about C marks A visited, recurses into B and matches B→C.
     */
    private boolean checkLinkAvailabilityTo(TriggerFlowActionPane toTriggerFlowActionPane,
            List<TriggerFlowActionPane> allFlowActions) {
        TriggerFlowActionPane fromTriggerFlowActionPane = this;
        // This card is marked visited before its links are scanned, so a link leading back here is
        // not followed again.
        allFlowActions.add(fromTriggerFlowActionPane);

        for (TriggerFlowActionLinkPolygon outLinkPol : fromTriggerFlowActionPane.outLinks) {

            if (outLinkPol.getToTriggerFlowActionPane() == toTriggerFlowActionPane) {
                return true;
            } else if (!allFlowActions.contains(outLinkPol.getToTriggerFlowActionPane())
                    && outLinkPol.getToTriggerFlowActionPane().checkLinkAvailabilityTo(toTriggerFlowActionPane, allFlowActions)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs the property definition with this trigger's stored value, if any, for display in the
     * list cells; triggerFlowActionProperty is null when the trigger holds no value for that
     * property.
     */
    public class TriggerFlowActionPropertyWrapper {

        public TriggerFlowActionProperty triggerFlowActionProperty;
        public ActionProperty actionProperty;
        public TriggerFlowAction triggerFlowAction;

        public TriggerFlowActionPropertyWrapper(TriggerFlowAction triggerFlowAction,
                TriggerFlowActionProperty triggerFlowActionProperty, ActionProperty actionProperty) {
            this.triggerFlowAction = triggerFlowAction;
            this.triggerFlowActionProperty = triggerFlowActionProperty;
            this.actionProperty = actionProperty;
        }
    }

    /**
     * Orders wrappers by actionProperty name ignoring case; every wrapper it sorts must have a
     * non-null actionProperty and name.
     */
    Comparator<? super TriggerFlowActionPropertyWrapper> comparatorByPropertyName
            = (o1, o2) -> o1.actionProperty.getName().compareToIgnoreCase(o2.actionProperty.getName());

}
