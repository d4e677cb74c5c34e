/*
 * Draws one link between two trigger flow actions on the workflow controller's triggers canvas as
 * a polyline, an arrow head and a small settings label, and lets the user select the link and
 * change its link type. refresh is the central step: it takes the old shapes off the canvas,
 * builds fresh ones, computes a route from the model's source and target locations and sizes in
 * makeArrowedLineCoordinates, turns that route into shape points in makePolyAndArrow, and puts the
 * shapes back with addLink. The route is passed between those two steps in the shared ArrowedLine
 * field, so they must run in that order. Selection is held both in isSelected and in the
 * controller's selected-link slot, and setSelected keeps the two in step while deselecting
 * whatever link or pane was selected before. delete takes the link out of the workflow model, out
 * of both panes' link lists and off the canvas.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.designer.trigger;

import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.TriggerLinkFlowAction;
import com.dormelor.tempo.workstation.ui.controllers.workflow.designer.WorkflowController;

import javafx.animation.FadeTransition;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;
import javafx.util.Duration;

/**
 * Sup class for trigger action link polygon in designer
 */
public class TriggerFlowActionLinkPolygon {
    /**
     * Model object for the link; its source and target actions supply every coordinate of the
     * route, and its type string picks the colours and the checked menu item.
     */
    private TriggerLinkFlowAction triggerLinkFlowAction = null;
    /**
     * The two pane fields are set only through the setters, never by refresh; delete needs both of
     * them set, because it removes this link from the source pane's outLinks and the target pane's
     * inLinks.
     */
    private TriggerFlowActionPane fromTriggerFlowActionPane = null;
    private TriggerFlowActionPane toTriggerFlowActionPane = null;
    /**
     * Owner of triggersCanvas, where all three shapes live, and of the single selected link and
     * selected pane that setSelected keeps in step.
     */
    private WorkflowController workflowController = null;
    /**
     * Line and arrow are replaced with new objects on every refresh, so a reference taken earlier
     * from getLine or getArrow can point at a shape that is no longer on the canvas.
     */
    private Polyline line = null;
    private Polygon arrow = null;

    /**
     * The settings label is built once, on the first refresh, and afterwards only moved and
     * re-added, so its menu, click handler and fades carry over through every later refresh.
     */
    private Label btnProperties = null;
    private FadeTransition btnPropertiesFadeIn;
    private FadeTransition btnPropertiesFadeOut;
    /**
     * Context menu offering the three link types; the label's left-click handler opens it only
     * while the link is selected.
     */
    private ContextMenu propertiesContextMenu = null;

    /**
     * Scratch result shared by makeArrowedLineCoordinates, which fills it, and makePolyAndArrow,
     * which reads it; its point arrays are replaced on each computation, while its Triangle object
     * is reused and overwritten.
     */
    private ArrowedLine result = new ArrowedLine();
    /**
     * Inset of 20 px from the source's left or right edge at which bent routes leave the source;
     * it is also part of the label's horizontal offset for arrows that point right.
     */
    private final double CONSTANT_COORDINATE = 20d;
    /**
     * Mirrors whether the controller holds this link as selected; it decides the line's stroke
     * width, whether the label's click opens the menu, and whether a refresh fades the label out.
     */
    private boolean isSelected = false;

    public Polygon getArrow() {
        return arrow;
    }

    public Polyline getLine() {
        return line;
    }

    public TriggerLinkFlowAction getTriggerLinkFlowAction() {
        return triggerLinkFlowAction;
    }

    /**
     * The constructor draws the link at once through refresh, so the controller and its
     * triggersCanvas must already exist; both pane fields stay null until their setters are
     * called.
     */
    public TriggerFlowActionLinkPolygon(TriggerLinkFlowAction triggerLinkFlowAction,
                                        WorkflowController workflowController) {
        this.triggerLinkFlowAction = triggerLinkFlowAction;
        this.workflowController = workflowController;
        refresh();
    }

    public TriggerFlowActionPane getFromTriggerFlowActionPane() {
        return fromTriggerFlowActionPane;
    }

    /**
     * Only recorded here; refresh never reads the panes, because all geometry comes from the
     * model's actions.
     */
    public void setFromTriggerFlowActionPane(TriggerFlowActionPane fromTriggerFlowActionPane) {
        this.fromTriggerFlowActionPane = fromTriggerFlowActionPane;
    }

    public TriggerFlowActionPane getToTriggerFlowActionPane() {
        return toTriggerFlowActionPane;
    }

    public void setToTriggerFlowActionPane(TriggerFlowActionPane toTriggerFlowActionPane) {
        this.toTriggerFlowActionPane = toTriggerFlowActionPane;
    }

    /**
     * Rebuilds the link's shapes, for example after the source or target has moved or changed
     * size. The order matters: old shapes leave the canvas first so addLink does not add them a
     * second time, the line and arrow are replaced with empty shapes because makePolyAndArrow
     * appends points with addAll and would otherwise extend the old route, and the route is
     * computed before it is drawn.
     */
    public void refresh() {
        // Null only on the first call, from the constructor; on later calls the previous line is
        // taken off the canvas before it is replaced.
        if (line != null) {
            workflowController.triggersCanvas.getChildren().remove(line);
        }
        // A reused line would keep its old points, so a new empty one is made before the route is
        // added.
        line = new Polyline();
        if (arrow != null) {
            workflowController.triggersCanvas.getChildren().remove(arrow);
        }
        // The label is taken off the canvas but kept, since addLink adds it back; JavaFX rejects a
        // node that is added twice to the same children list.
        if (btnProperties != null) {
            workflowController.triggersCanvas.getChildren().remove(btnProperties);
        }
        // Runs only on the first refresh; the checked menu item is set from the type at that
        // moment, and afterwards the type changes only through the menu handlers.
        if (btnProperties == null) {
            btnProperties = new Label();
            btnProperties.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/other/settings10.png"));
            // The radio items are not placed in a toggle group, so each handler clears the other
            // two itself; without that, more than one type could show as checked.
            RadioMenuItem mnuSuccess = new RadioMenuItem("Success");
            RadioMenuItem mnuFail = new RadioMenuItem("Fail");
            RadioMenuItem mnuFree = new RadioMenuItem("Free");
            mnuSuccess.setStyle("-fx-text-fill: green;");
            mnuFail.setStyle("-fx-text-fill: red;");
            mnuFree.setStyle("-fx-text-fill: black;");
            // Each handler writes the new type to the model and recolours the line and arrow; it
            // reads those fields at click time, so it reaches the shapes built by the latest
            // refresh.
            mnuSuccess.setOnAction(event -> {
                triggerLinkFlowAction.setType(TriggerLinkFlowAction.LinkType.SUCCESS.toString());
                mnuFail.setSelected(false);
                mnuFree.setSelected(false);
                refreshPolygonColor();
            });
            mnuFail.setOnAction(event -> {
                triggerLinkFlowAction.setType(TriggerLinkFlowAction.LinkType.FAIL.toString());
                mnuSuccess.setSelected(false);
                mnuFree.setSelected(false);
                refreshPolygonColor();
            });
            mnuFree.setOnAction(event -> {
                triggerLinkFlowAction.setType(TriggerLinkFlowAction.LinkType.FREE.toString());
                mnuSuccess.setSelected(false);
                mnuFail.setSelected(false);
                refreshPolygonColor();
            });
            // This match ignores case, so a type stored in any letter case still checks its item;
            // a type equal to none of the three names leaves all items unchecked.
            if (triggerLinkFlowAction.getType().equalsIgnoreCase(TriggerLinkFlowAction.LinkType.SUCCESS.toString())) {
                mnuSuccess.setSelected(true);
            }
            if (triggerLinkFlowAction.getType().equalsIgnoreCase(TriggerLinkFlowAction.LinkType.FAIL.toString())) {
                mnuFail.setSelected(true);
            }
            if (triggerLinkFlowAction.getType().equalsIgnoreCase(TriggerLinkFlowAction.LinkType.FREE.toString())) {
                mnuFree.setSelected(true);
            }
            propertiesContextMenu = new ContextMenu(mnuSuccess, mnuFail, mnuFree);
            btnProperties.setContextMenu(propertiesContextMenu);

            // A left click on the label opens the menu at the pointer's screen position only while
            // the link is selected; on an unselected link the click does nothing.
            btnProperties.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    if (isSelected) {
                        propertiesContextMenu.show(btnProperties, event.getScreenX(), event.getScreenY());
                    }
                }
            });
            // Both fades take 1500 ms between fully hidden and fully shown. The label fades in on
            // selection, and fades out on deselection and after a refresh of an unselected link.
            btnPropertiesFadeIn = new FadeTransition(Duration.millis(1500));
            btnPropertiesFadeIn.setNode(btnProperties);
            btnPropertiesFadeIn.setFromValue(0.0);
            btnPropertiesFadeIn.setToValue(1.0);
            btnPropertiesFadeIn.setCycleCount(1);
            btnPropertiesFadeIn.setAutoReverse(false);

            btnPropertiesFadeOut = new FadeTransition(Duration.millis(1500));
            btnPropertiesFadeOut.setNode(btnProperties);
            btnPropertiesFadeOut.setFromValue(1.0);
            btnPropertiesFadeOut.setToValue(0.0);
            btnPropertiesFadeOut.setCycleCount(1);
            btnPropertiesFadeOut.setAutoReverse(false);
        }
        // New empty arrow for the same reason as the line: its corners are appended later by
        // makePolyAndArrow.
        arrow = new Polygon();
        // makePolyAndArrow reads result, so the route has to be computed first and these two calls
        // cannot swap.
        makeArrowedLineCoordinates();
        makePolyAndArrow();
        addLink();
        // A refresh fades the settings label out unless the link is selected.
        if (!isSelected) {
            btnPropertiesFadeOut.playFromStart();
        }
    }

    //For Arrowed Line Coordinates
    private void makeArrowedLineCoordinates() {
        // Chooses one of fourteen routes from where the target sits relative to the source and
        // stores it in result: two to four path points, the three corners of the arrow head, and
        // the label position. The outer test splits on the horizontal relation: target to the
        // right, to the left, with its right edge inside the source's inner span, or overlapping
        // and reaching past that span; each of these then splits on the vertical relation.
        // rightLimit and leftLimit are the source's right and left edges pulled 10 px inward.
        double rightLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                triggerLinkFlowAction.getFromTriggerFlowAction().getWidth() - 10d;
        double leftLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + 10d;
        // Target starts at or beyond the source's right edge minus 10 px, so it lies to the right
        // and each route in this branch ends with an arrow pointing right onto the target's left
        // edge.
        if (rightLimit <= triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) {
            // to.y < upperLimit means the target's bottom is less than 10 px below the source's
            // top, and to.y + to.h <= lowerLimit means the target's top is at least 10 px above
            // the source's bottom; between the two, the boxes share at least 10 px of height.
            double upperLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() -
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight() + 10d;
            double lowerLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                    triggerLinkFlowAction.getFromTriggerFlowAction().getHeight() +
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight() - 10d;
            // Target mostly above: the route leaves the source's top edge 20 px in from its right
            // side, rises to 10 px above the target's bottom, then runs right.
            if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() < upperLimit) {
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getWidth() - CONSTANT_COORDINATE;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getWidth() - CONSTANT_COORDINATE;
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getHeight() - 10d;
                // The line stops 10 px short of the target's left edge, and the arrow head fills
                // that gap up to the edge.
                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() - 10d;
                result.y[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getHeight() - 10d;
                // The tip sits on the target's left edge, with its base 10 px to the left and 5 px
                // above and below; the label goes 22 px left of the tip and 16 px above the line.
                result.triangle.x[0] = result.x[2] + 10d;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] - 10d;
                result.triangle.y[1] = result.triangle.y[0] + 5d;
                result.triangle.x[2] = result.triangle.x[0] - 10d;
                result.triangle.y[2] = result.triangle.y[0] - 5d;
                result.settingX = result.triangle.x[0] - CONSTANT_COORDINATE - 2d;
                result.settingY = result.triangle.y[0] - 16d;
            } else if ((upperLimit <= triggerLinkFlowAction.getToTriggerFlowAction().getLocationY()) &&
                    (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight() <= lowerLimit)) {
                // The boxes share enough height for one straight line from the source's right
                // edge, at a y halfway between the source's top and the target's bottom. Example:
                // source at (100,100) sized 80 by 40 and target at (250,110) with height 40 give
                // rightLimit 170 <= 250, upperLimit 70 and lowerLimit 170; since 110 >= 70 and 150
                // <= 170, the line runs from (180,125) to (240,125), the tip is at (250,125) and
                // the label at (228,109).
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getWidth();
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                        (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                                triggerLinkFlowAction.getToTriggerFlowAction().getHeight() -
                                triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY()) / 2d;
                result.x[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() - 10d;
                result.y[1] = result.y[0];
                result.triangle.x[0] = result.x[1] + 10d;
                result.triangle.y[0] = result.y[1];
                result.triangle.x[1] = result.triangle.x[0] - 10d;
                result.triangle.y[1] = result.triangle.y[0] + 5d;
                result.triangle.x[2] = result.triangle.x[0] - 10d;
                result.triangle.y[2] = result.triangle.y[0] - 5d;
                result.settingX = result.triangle.x[0] - CONSTANT_COORDINATE - 2d;
                result.settingY = result.triangle.y[0] - 16d;
            } else {
                // Target mostly below: the route leaves the source's bottom edge 20 px in from its
                // right side, drops to 10 px below the target's top, then runs right; the label
                // sits 2 px below the line instead of above it.
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getWidth() - CONSTANT_COORDINATE;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getHeight();
                result.x[1] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getWidth() - CONSTANT_COORDINATE;
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + 10d;
                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() - 10d;
                result.y[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + 10d;
                result.triangle.x[0] = result.x[2] + 10d;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] - 10d;
                result.triangle.y[1] = result.triangle.y[0] + 5d;
                result.triangle.x[2] = result.triangle.x[0] - 10d;
                result.triangle.y[2] = result.triangle.y[0] - 5d;
                result.settingX = result.triangle.x[0] - CONSTANT_COORDINATE - 2d;
                result.settingY = result.triangle.y[0] + 2d;
            }
        } else if (leftLimit >= triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                triggerLinkFlowAction.getToTriggerFlowAction().getWidth()) {
            // Target ends at or before the source's left edge plus 10 px, so it lies to the left;
            // the three routes mirror those above, leaving 20 px in from the source's left side
            // and ending with an arrow that points left onto the target's right edge.
            double upperLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() -
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight() + 10d;
            double lowerLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                    triggerLinkFlowAction.getFromTriggerFlowAction().getHeight() +
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight() - 10d;
            if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() < upperLimit) {
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + CONSTANT_COORDINATE;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + CONSTANT_COORDINATE;
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getHeight() - 10d;
                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getWidth() + 10d;
                result.y[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getHeight() - 10d;
                // The tip is on the target's right edge and the base 10 px to its right, so the
                // head points left; the label goes 12 px right of the tip.
                result.triangle.x[0] = result.x[2] - 10d;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] + 10d;
                result.triangle.y[1] = result.triangle.y[0] + 5d;
                result.triangle.x[2] = result.triangle.x[0] + 10d;
                result.triangle.y[2] = result.triangle.y[0] - 5d;
                result.settingX = result.triangle.x[0] + 12d;
                result.settingY = result.triangle.y[0] - 16d;
            } else if ((upperLimit <= triggerLinkFlowAction.getToTriggerFlowAction().getLocationY()) &&
                    (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight() <= lowerLimit)) {
                // Straight line from the source's left edge to 10 px past the target's right edge,
                // at the same halfway height as the matching right-hand case.
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX();
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                        (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                                triggerLinkFlowAction.getToTriggerFlowAction().getHeight() -
                                triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY()) / 2d;
                result.x[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getWidth() + 10d;
                result.y[1] = result.y[0];
                result.triangle.x[0] = result.x[1] - 10d;
                result.triangle.y[0] = result.y[1];
                result.triangle.x[1] = result.triangle.x[0] + 10d;
                result.triangle.y[1] = result.triangle.y[0] + 5d;
                result.triangle.x[2] = result.triangle.x[0] + 10d;
                result.triangle.y[2] = result.triangle.y[0] - 5d;
                result.settingX = result.triangle.x[0] + 12d;
                result.settingY = result.triangle.y[0] - 16d;
            } else {
                // Target mostly below and to the left: the route drops from the source's bottom
                // edge and then runs left, with the label 2 px below the line.
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + CONSTANT_COORDINATE;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getHeight();
                result.x[1] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + CONSTANT_COORDINATE;
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + 10d;
                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getWidth() + 10d;
                result.y[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + 10d;
                result.triangle.x[0] = result.x[2] - 10d;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] + 10d;
                result.triangle.y[1] = result.triangle.y[0] + 5d;
                result.triangle.x[2] = result.triangle.x[0] + 10d;
                result.triangle.y[2] = result.triangle.y[0] - 5d;
                result.settingX = result.triangle.x[0] + 12d;
                result.settingY = result.triangle.y[0] + 2d;
            }
        } else if ((leftLimit < triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                triggerLinkFlowAction.getToTriggerFlowAction().getWidth()) && (rightLimit >
                triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getWidth())) {
            // The target's right edge falls inside the source's width, within the 10 px margins,
            // so the boxes overlap horizontally. These limits use the opposite sign from the side
            // cases. A straight vertical link therefore needs a 10 px gap between the boxes, not
            // 10 px of overlap. The x of a straight vertical link is halfway between the further
            // right of the two left edges and the target's right edge, so it stays inside both.
            double upperLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() -
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight() - 10d;
            double lowerLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                    triggerLinkFlowAction.getFromTriggerFlowAction().getHeight() +
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight() + 10d;
            // Target's bottom is at least 10 px above the source's top: a straight line rises from
            // the source's top edge to 10 px below the target, and the tip on the target's bottom
            // edge points up, with its base 10 px lower and 5 px to either side.
            if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() <= upperLimit) {
                // Example: a source at x 100 with width 80 gives limits 110 and 170; a target at x
                // 60 with width 100 has its right edge at 160, inside that span, so the line runs
                // at x = 100 + (160 - 100) / 2 = 130.
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = Math.max(triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX(),
                        triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) + (
                        (triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                                triggerLinkFlowAction.getToTriggerFlowAction().getWidth() -
                                Math.max(triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX(),
                                        triggerLinkFlowAction.getToTriggerFlowAction().getLocationX())) / 2d);
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getHeight() + 10d;
                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] - 10d;
                result.triangle.x[1] = result.triangle.x[0] - 5d;
                result.triangle.y[1] = result.triangle.y[0] + 10d;
                result.triangle.x[2] = result.triangle.x[0] + 5d;
                result.triangle.y[2] = result.triangle.y[0] + 10d;
                result.settingX = result.triangle.x[0] + 4d;
                result.settingY = result.triangle.y[0] + 10d;
            } else if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight() >= lowerLimit) {
                // Target's top is at least 10 px below the source's bottom: the straight line
                // drops from the source's bottom edge to 10 px above the target, the head points
                // down onto the target's top edge, and the label sits 24 px above the tip.
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = Math.max(triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX(),
                        triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) +
                        ((triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                                triggerLinkFlowAction.getToTriggerFlowAction().getWidth() -
                                Math.max(triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX(),
                                        triggerLinkFlowAction.getToTriggerFlowAction().getLocationX())) / 2d);
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() - 10d;
                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] + 10d;
                result.triangle.x[1] = result.triangle.x[0] - 5d;
                result.triangle.y[1] = result.triangle.y[0] - 10d;
                result.triangle.x[2] = result.triangle.x[0] + 5d;
                result.triangle.y[2] = result.triangle.y[0] - 10d;
                result.settingX = result.triangle.x[0] + 4d;
                result.settingY = result.triangle.y[0] - 24d;
            } else if ((triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() > upperLimit) &&
                    (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction.getToTriggerFlowAction().getHeight()
                            < triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                            triggerLinkFlowAction.getFromTriggerFlowAction().getHeight())) {
                // Boxes overlap vertically and the target's bottom is above the source's bottom: a
                // four-point route leaves the source's bottom, drops 10 px, runs sideways and
                // rises to 10 px below the target, so the head enters the target's bottom edge
                // pointing up. The exit x is halfway between the source's left edge and the
                // target's right edge.
                result.x = new double[4];
                result.y = new double[4];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + (
                        (triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                                triggerLinkFlowAction.getToTriggerFlowAction().getWidth() -
                                triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX()) / 2d);
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] + 10d;
                // The vertical leg into the target runs halfway between the target's and the
                // source's left edges; the label sits 14 px left of the tip.
                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                        (triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() -
                                triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) / 2d;
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getHeight() + 10d;
                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] - 10d;
                result.triangle.x[1] = result.triangle.x[0] - 5d;
                result.triangle.y[1] = result.triangle.y[0] + 10d;
                result.triangle.x[2] = result.triangle.x[0] + 5d;
                result.triangle.y[2] = result.triangle.y[0] + 10d;
                result.settingX = result.triangle.x[0] - 14d;
                result.settingY = result.triangle.y[0] + 10d;
            } else {
                // Remaining case, where the target overlaps vertically and its bottom is at or
                // below the source's bottom: the route leaves the source's top, rises 10 px, runs
                // sideways, then goes vertically to 10 px above the target, and the head points
                // down onto its top edge.
                result.x = new double[4];
                result.y = new double[4];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + (
                        (triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                                triggerLinkFlowAction.getToTriggerFlowAction().getWidth() -
                                triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX()) / 2d);
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] - 10d;
                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                        (triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() -
                                triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) / 2d;
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() - 10d;
                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] + 10d;
                result.triangle.x[1] = result.triangle.x[0] - 5d;
                result.triangle.y[1] = result.triangle.y[0] - 10d;
                result.triangle.x[2] = result.triangle.x[0] + 5d;
                result.triangle.y[2] = result.triangle.y[0] - 10d;
                result.settingX = result.triangle.x[0] + 4d;
                result.settingY = result.triangle.y[0] - 24d;
            }
        } else {
            // Target's right edge is at or past the source's right edge minus 10 px while its left
            // edge is still left of that point, so the boxes overlap horizontally with the target
            // reaching further right. The same four vertical cases follow, with straight lines
            // halfway between the target's left edge and the source's right edge.
            double upperLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() -
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight()
                    - 10d;
            double lowerLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                    triggerLinkFlowAction.getFromTriggerFlowAction().getHeight() +
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight() + 10d;
            if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() <= upperLimit) {
                result.x = new double[2];
                result.y = new double[2];
                // Example: source at x 100 with width 80 and target at x 150 with width 100 give
                // rightLimit 170 > 150, leftLimit 110 < 250 and 250 >= 170, so this branch applies
                // and the line runs at x = 150 + (180 - 150) / 2 = 165.
                result.x[0] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                        ((triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                                triggerLinkFlowAction.getFromTriggerFlowAction().getWidth() -
                                triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) / 2d);
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getHeight() + 10d;
                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] - 10d;
                result.triangle.x[1] = result.triangle.x[0] - 5d;
                result.triangle.y[1] = result.triangle.y[0] + 10d;
                result.triangle.x[2] = result.triangle.x[0] + 5d;
                result.triangle.y[2] = result.triangle.y[0] + 10d;
                result.settingX = result.triangle.x[0] + 4d;
                result.settingY = result.triangle.y[0] + 10d;
            } else if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                    triggerLinkFlowAction.getToTriggerFlowAction().getHeight() >= lowerLimit) {
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                        ((triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                                triggerLinkFlowAction.getFromTriggerFlowAction().getWidth() -
                                triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) / 2d);
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() - 10d;
                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] + 10d;
                result.triangle.x[1] = result.triangle.x[0] - 5d;
                result.triangle.y[1] = result.triangle.y[0] - 10d;
                result.triangle.x[2] = result.triangle.x[0] + 5d;
                result.triangle.y[2] = result.triangle.y[0] - 10d;
                result.settingX = result.triangle.x[0] + 4d;
                result.settingY = result.triangle.y[0] - 24d;
            } else if ((triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() > upperLimit) &&
                    (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction.getToTriggerFlowAction().getHeight()
                            < triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                            triggerLinkFlowAction.getFromTriggerFlowAction().getHeight())) {
                // Detour below the source, as in the matching overlapping case, but the label sits
                // 4 px right of the tip.
                result.x = new double[4];
                result.y = new double[4];
                result.x[0] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                        ((triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                                triggerLinkFlowAction.getFromTriggerFlowAction().getWidth() -
                                triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) / 2d);
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] + 10d;
                // The vertical leg into the target runs halfway between the source's right edge
                // and the target's right edge; with right edges 180 and 250, x = 180 + (250 - 180)
                // / 2 = 215.
                result.x[2] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getWidth() + (
                        (triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                                triggerLinkFlowAction.getToTriggerFlowAction().getWidth() -
                                triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() -
                                triggerLinkFlowAction.getFromTriggerFlowAction().getWidth()) / 2d);
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() +
                        triggerLinkFlowAction.getToTriggerFlowAction().getHeight() + 10d;
                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] - 10d;
                result.triangle.x[1] = result.triangle.x[0] - 5d;
                result.triangle.y[1] = result.triangle.y[0] + 10d;
                result.triangle.x[2] = result.triangle.x[0] + 5d;
                result.triangle.y[2] = result.triangle.y[0] + 10d;
                result.settingX = result.triangle.x[0] + 4d;
                result.settingY = result.triangle.y[0] + 10d;
            } else {
                // Detour above the source, ending with a downward head on the target's top edge;
                // the legs use the same x values as the detour below.
                result.x = new double[4];
                result.y = new double[4];
                result.x[0] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + (
                        (triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                                triggerLinkFlowAction.getFromTriggerFlowAction().getWidth() -
                                triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) / 2d);
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] - 10d;
                result.x[2] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() +
                        triggerLinkFlowAction.getFromTriggerFlowAction().getWidth() +
                        (triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() +
                                triggerLinkFlowAction.getToTriggerFlowAction().getWidth() -
                                triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() -
                                triggerLinkFlowAction.getFromTriggerFlowAction().getWidth()) / 2d;
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() - 10d;
                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] + 10d;
                result.triangle.x[1] = result.triangle.x[0] - 5d;
                result.triangle.y[1] = result.triangle.y[0] - 10d;
                result.triangle.x[2] = result.triangle.x[0] + 5d;
                result.triangle.y[2] = result.triangle.y[0] - 10d;
                result.settingX = result.triangle.x[0] + 4d;
                result.settingY = result.triangle.y[0] - 24d;
            }
        }
    }

    //For Polyline And Arrow
    private void makePolyAndArrow() {

        // Copies the two, three or four route points from result into the new line; any length
        // other than 2 or 3 is read as 4, which covers every route makeArrowedLineCoordinates
        // builds. The line must be empty here, because points are appended, not replaced.
        if (result.x.length == 2) {
            line.getPoints().addAll(
                    result.x[0], result.y[0],
                    result.x[1], result.y[1]
            );
            double EndX = result.x[1]; //one end for line
            double EndY = result.y[1];
        } else if (result.x.length == 3) {
            line.getPoints().addAll(
                    result.x[0], result.y[0],
                    result.x[1], result.y[1],
                    result.x[2], result.y[2]
            );
            double EndX = result.x[2]; //one end for line
            double EndY = result.y[2];
        } else {
            line.getPoints().addAll(
                    result.x[0], result.y[0],
                    result.x[1], result.y[1],
                    result.x[2], result.y[2],
                    result.x[3], result.y[3]
            );
            double EndX = result.x[3]; //one end for line
            double EndY = result.y[3];
        }
        // Width 2 is the unselected width, and setSelected switches the line between 2 and 4. A
        // rebuild keeps the width that matches isSelected.
        line.setStrokeWidth(isSelected ? 4 : 2);
        // The arrow's outline keeps width 2 whether or not the link is selected; only the line
        // thickens.
        arrow.setStrokeWidth(2);
        // Colours have to be set here as well as in the menu handlers, because the line and arrow
        // are new objects after each refresh.
        refreshPolygonColor();
        // Handlers are attached to the new shapes on each refresh; a click on either shape toggles
        // selection through setSelected, which also updates the controller.
        line.setOnMouseClicked(event -> {
            setSelected(!isSelected);
        });
        arrow.setOnMouseClicked(event -> {
            setSelected(!isSelected);
        });
        // Tip first, then the two base corners, so the polygon closes into a triangle.
        arrow.getPoints().addAll(
                result.triangle.x[0], result.triangle.y[0],
                result.triangle.x[1], result.triangle.y[1],
                result.triangle.x[2], result.triangle.y[2]
        );
        // Places the label's layout position at the offsets chosen together with the route, so the
        // label moves with the arrow head.
        btnProperties.setLayoutX(result.settingX);
        btnProperties.setLayoutY(result.settingY);
    }

    /**
     * Maps the model's type to colours: green line with green-yellow head for success, red with
     * orange for fail, black with grey for free. The match here is exact and uses the
     * LinkFlowAction.LinkType names; a type matching none of the three leaves the current stroke
     * and fill as they are.
     */
    private void refreshPolygonColor() {
        if (triggerLinkFlowAction.getType().equals(LinkFlowAction.LinkType.SUCCESS.toString())) {
            line.setStroke(Color.GREEN);
            arrow.setStroke(Color.GREEN);
            arrow.setFill(Color.GREENYELLOW);
        } else if (triggerLinkFlowAction.getType().equals(LinkFlowAction.LinkType.FAIL.toString())) {
            line.setStroke(Color.RED);
            arrow.setStroke(Color.RED);
            arrow.setFill(Color.ORANGE);
        } else if (triggerLinkFlowAction.getType().equals(LinkFlowAction.LinkType.FREE.toString())) {
            line.setStroke(Color.BLACK);
            arrow.setStroke(Color.BLACK);
            arrow.setFill(Color.GRAY);
        }
    }

    /**
     * Selecting first deselects the controller's current link and pane, then marks this link,
     * thickens the line, records the link in the controller and brings its shapes forward;
     * deselecting clears the controller's link and thins the line. The previous link must be
     * deselected before this one is recorded, because its setSelected(false) empties the
     * controller's slot and would otherwise erase this link. If this link is already the selected
     * one, it deselects itself and then selects itself again.
     */
    public void setSelected(boolean select) {
        if (select) {
            if (workflowController.getSelectedTriggerFlowActionLink() != null) {
                workflowController.getSelectedTriggerFlowActionLink().setSelected(false);
            }
            if (workflowController.getSelectedTriggerFlowActionPane() != null) {
                workflowController.getSelectedTriggerFlowActionPane().setSelected(false);
            }
            isSelected = true;
            line.setStrokeWidth(4);
            workflowController.setSelectedTriggerFlowActionLink(this);
            // Raises line, then arrow, then label, so the label ends on top of the arrow and both
            // sit above the line and above the other nodes on the canvas.
            line.toFront();
            arrow.toFront();
            btnProperties.toFront();
            btnPropertiesFadeIn.playFromStart();
        } else {
            // Empties the controller's selected-link slot without checking that it held this link.
            workflowController.setSelectedTriggerFlowActionLink(null);
            line.setStrokeWidth(2);
            isSelected = false;
            btnPropertiesFadeOut.playFromStart();
        }
    }

    /**
     * One computed route: the path vertices in x and y, which every branch sizes equally with two,
     * three or four entries, plus the arrow head and the label's layout position.
     */
    class ArrowedLine {
        double[] x;
        double[] y;
        /**
         * Reused across computations; every branch writes all three corners, so no corner from an
         * earlier route survives.
         */
        Triangle triangle = new Triangle();
        double settingX;
        double settingY;
    }

    /**
     * Corners of the arrow head: index 0 is the tip on the target's edge, and 1 and 2 are the base
     * corners 10 px back along the line and 5 px to either side.
     */
    class Triangle {
        double[] x = new double[3];
        double[] y = new double[3];
    }

    //For Line & Arrow
    private void addLink() {
        // The order of these adds sets the stacking on the canvas: line at the bottom, then arrow,
        // then the label on top.
        workflowController.triggersCanvas.getChildren().add(line);
        workflowController.triggersCanvas.getChildren().add(arrow);
        workflowController.triggersCanvas.getChildren().add(btnProperties);
    }

    /**
     * Removes the link wherever it is recorded: the workflow's list of trigger links, the source
     * pane's outLinks, the target pane's inLinks, and the canvas. Both panes must have been set
     * through the setters beforehand. The controller's selected-link slot is left as it is.
     */
    public void delete() {
        workflowController.getWorkflow().getTriggerLinkFlowActions().remove(getTriggerLinkFlowAction());
        fromTriggerFlowActionPane.outLinks.remove(this);
        toTriggerFlowActionPane.inLinks.remove(this);

        workflowController.triggersCanvas.getChildren().remove(getLine());
        workflowController.triggersCanvas.getChildren().remove(getArrow());
        workflowController.triggersCanvas.getChildren().remove(btnProperties);


    }
}
