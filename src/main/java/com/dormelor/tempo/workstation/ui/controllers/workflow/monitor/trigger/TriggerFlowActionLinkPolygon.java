/*
 * Draws a directed link between two trigger actions on the monitor's triggers canvas, as a JavaFX
 * polyline plus a filled triangular arrowhead. refresh, which the constructor runs, first removes
 * any earlier shapes from the canvas. It then routes the link from the positions and sizes of the
 * model's source and target actions into the shared ArrowedLine buffer, copies that buffer into a
 * new polyline and polygon, colors them by link type and adds them to the canvas. The route is
 * chosen first by horizontal relation (target to the right, to the left, overlapping with its
 * right edge inside the source, or overlapping past it) and then by vertical relation, giving a
 * path of 2 to 4 points that stops half of CONSTANT_COORDINATE short of the target edge, where the
 * arrowhead fills the gap. The two pane references are read only by delete, so both setters must
 * run before it.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.trigger;

import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.TriggerLinkFlowAction;
import com.dormelor.tempo.workstation.ui.controllers.workflow.monitor.WorkflowExecutionMonitorController;

import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;

/**
 * Holds multiple polygons in order to draw the link.
 */
public class TriggerFlowActionLinkPolygon {

    /**
     * Link model whose from and to trigger actions supply every position and size used for
     * routing, and whose type string picks the colors; it is read again on each refresh, so
     * calling refresh after an action moves reroutes the link.
     */
    private TriggerLinkFlowAction triggerLinkFlowAction = null;

    /**
     * Source pane whose outLinks list holds this object; it stays null until its setter runs, and
     * only delete reads it.
     */
    private TriggerFlowActionPane fromTriggerFlowActionPane = null;

    /**
     * Target pane whose inLinks list holds this object; like the source pane it is null until set,
     * and only delete reads it.
     */
    private TriggerFlowActionPane toTriggerFlowActionPane = null;

    /**
     * Owner of triggersCanvas, where the line and arrow are added and removed, and of the workflow
     * whose link list delete edits.
     */
    private WorkflowExecutionMonitorController workflowExecutionMonitorController = null;

    /**
     * Current path shape; refresh swaps in a new empty Polyline each time, because
     * makePolyAndArrow appends points rather than replacing them.
     */
    private Polyline line = null;

    /**
     * Current arrowhead shape; recreated on each refresh together with the line, for the same
     * reason.
     */
    private Polygon arrow = null;

    /**
     * Scratch buffer reused by every refresh; each routing branch allocates fresh x and y arrays
     * sized to its route and overwrites all three triangle vertices, so nothing from an earlier
     * route survives into the next drawing.
     */
    private ArrowedLine result = new ArrowedLine();

    /**
     * Offset from FlowActionPane.
     */
    private final double CONSTANT_COORDINATE = 20.0;

    /**
     * Arrowhead vertices: index 0 is the tip, placed on the target's edge, and indices 1 and 2 are
     * the base corners, 10 back along the line and 5 to either side of it, so every head is 10
     * long and 10 wide.
     */
    class Triangle {
        double[] x = new double[3];
        double[] y = new double[3];
    }

    /**
     * Routing result: x and y hold 2, 3 or 4 path vertices in drawing order, from a point on the
     * source edge to the point where the arrow base sits; makePolyAndArrow picks its branch from
     * the length of x.
     */
    class ArrowedLine {
        double[] x;
        double[] y;
        Triangle triangle = new Triangle();
        double settingX;
        double settingY;
    }

    /**
     * Returns the current arrowhead; a refresh replaces it with a new Polygon, so a reference held
     * across a refresh points at a shape no longer on the canvas.
     */
    public Polygon getArrow() {
        return arrow;
    }

    /**
     * Returns the current line; like the arrow, it is replaced on every refresh.
     */
    public Polyline getLine() {
        return line;
    }

    public TriggerLinkFlowAction getTriggerLinkFlowAction() {
        return triggerLinkFlowAction;
    }

    /**
     * Stores the model and controller and draws the link at once, so the shapes are on the canvas
     * as soon as construction ends; the pane fields stay null until their setters run.
     */
    public TriggerFlowActionLinkPolygon(TriggerLinkFlowAction triggerLinkFlowAction,
                                        WorkflowExecutionMonitorController workflowExecutionMonitorController) {
        this.triggerLinkFlowAction = triggerLinkFlowAction;
        this.workflowExecutionMonitorController = workflowExecutionMonitorController;
        refresh();
    }

    public TriggerFlowActionPane getFromTriggerFlowActionPane() {
        return fromTriggerFlowActionPane;
    }

    /**
     * The pane is not attached to the link here; it is only recorded so that delete can remove
     * this object from the pane's outLinks.
     */
    public void setFromTriggerFlowActionPane(TriggerFlowActionPane fromTriggerFlowActionPane) {
        this.fromTriggerFlowActionPane = fromTriggerFlowActionPane;
    }

    public TriggerFlowActionPane getToTriggerFlowActionPane() {
        return toTriggerFlowActionPane;
    }

    /**
     * Recorded only so that delete can remove this object from the target pane's inLinks.
     */
    public void setToTriggerFlowActionPane(TriggerFlowActionPane toTriggerFlowActionPane) {
        this.toTriggerFlowActionPane = toTriggerFlowActionPane;
    }

    /**
     * Rebuilds the link from the model's current geometry. Old shapes must leave the canvas first,
     * or each refresh would leave one more stale copy drawn. New empty shapes are created before
     * the points are computed, because makePolyAndArrow appends to their point lists.
     */
    public void refresh() {

        if (this.line != null) {
            workflowExecutionMonitorController.triggersCanvas.getChildren().remove(this.line);
        }
        this.line = new Polyline();

        if (this.arrow != null) {
            workflowExecutionMonitorController.triggersCanvas.getChildren().remove(this.arrow);
        }
        this.arrow = new Polygon();

        makeArrowedLineCoordinates();
        makePolyAndArrow();

        // Adding comes last, so the canvas only receives shapes whose points and colors are
        // already set.
        addLink();
    }

    /**
     * Picks one of fourteen routes: four horizontal cases, tested in order, each split into three
     * or four vertical cases. Every branch assigns all path vertices, all triangle vertices and
     * both setting values, so after the call result describes exactly one complete route.
     */
    private void makeArrowedLineCoordinates() {

        // Both limits pull the source's horizontal span in by 10 at each side: a source at x 100
        // with width 100 gives leftLimit 110 and rightLimit 190, so a target whose left edge is at
        // 190 or beyond falls in the first case.
        double rightLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                .getFromTriggerFlowAction().getWidth() - CONSTANT_COORDINATE / 2;
        double leftLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + CONSTANT_COORDINATE / 2;

        // First case, target to the right: every route ends with a horizontal run into the
        // target's left edge, with the arrow pointing right.
        if (rightLimit <= triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) {
            // Vertical split for side targets: a target counts as above when its bottom is less
            // than 10 below the source top, and as level when its top is at least 10 above the
            // source bottom. With source y 100 and height 40 and target height 40, upperLimit is
            // 70 and lowerLimit is 170; a target at y 50 is above, one at y 100 is level, and one
            // at y 140 (bottom 180) is below.
            double upperLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() - triggerLinkFlowAction
                    .getToTriggerFlowAction().getHeight() + CONSTANT_COORDINATE / 2;
            double lowerLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                    .getFromTriggerFlowAction().getHeight() + triggerLinkFlowAction.getToTriggerFlowAction()
                    .getHeight() - CONSTANT_COORDINATE / 2;
            // Target above: elbow leaving the source top edge 20 in from its right edge, rising to
            // 10 above the target's bottom, then running right to 10 short of the target's left
            // edge.
            if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() < upperLimit) {
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getWidth() - CONSTANT_COORDINATE;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getWidth() - CONSTANT_COORDINATE;
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getToTriggerFlowAction().getHeight() - CONSTANT_COORDINATE / 2;
                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() - CONSTANT_COORDINATE / 2;
                result.y[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getToTriggerFlowAction().getHeight() - CONSTANT_COORDINATE / 2;
                // Adding 10 back onto the line's end puts the tip exactly on the target's left
                // edge; the base corners sit 10 to its left, 5 above and 5 below.
                result.triangle.x[0] = result.x[2] + CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - 5;
                result.settingX = result.triangle.x[0] - CONSTANT_COORDINATE - 2;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE + 4;

            } else if (upperLimit <= triggerLinkFlowAction.getToTriggerFlowAction().getLocationY()
                    && (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                    .getToTriggerFlowAction().getHeight()) <= lowerLimit) {
                // Target level: a single horizontal segment from the source's right edge to 10
                // short of the target's left edge. Its y is halfway between the source top and the
                // target bottom: source y 100 and target y 120 with height 40 give 100 + (160 -
                // 100) / 2 = 130.
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getWidth();
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + (triggerLinkFlowAction
                        .getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction.getToTriggerFlowAction()
                        .getHeight() - triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY()) / 2;
                result.x[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() - CONSTANT_COORDINATE / 2;
                result.y[1] = result.y[0];
                result.triangle.x[0] = result.x[1] + CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[1];
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - 5;
                result.settingX = result.triangle.x[0] - CONSTANT_COORDINATE - 2;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE + 4;

            } else {
                // Target below: elbow leaving the source bottom edge 20 in from its right edge,
                // dropping to 10 below the target's top, then running right to 10 short of the
                // target's left edge.
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getWidth() - CONSTANT_COORDINATE;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getHeight();
                result.x[1] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getWidth() - CONSTANT_COORDINATE;
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + CONSTANT_COORDINATE / 2;
                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() - CONSTANT_COORDINATE / 2;
                result.y[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + CONSTANT_COORDINATE / 2;
                // The literal 10 equals half of CONSTANT_COORDINATE, so the tip again lands on the
                // target's left edge.
                result.triangle.x[0] = result.x[2] + 10;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - 5;
                result.settingX = result.triangle.x[0] - 22;
                result.settingY = result.triangle.y[0] + 2;

            }
        } else if (leftLimit >= triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                .getToTriggerFlowAction().getWidth()) {

            // Second case, target to the left: the same vertical limits as the first case, with
            // routes mirrored so that they leave 20 in from the source's left edge and end 10 past
            // the target's right edge, the arrow pointing left.
            double upperLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() - triggerLinkFlowAction
                    .getToTriggerFlowAction().getHeight() + CONSTANT_COORDINATE / 2;
            double lowerLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                    .getFromTriggerFlowAction().getHeight() + triggerLinkFlowAction.getToTriggerFlowAction()
                    .getHeight() - CONSTANT_COORDINATE / 2;
            // Target above: rises from the source top to 10 above the target's bottom, then runs
            // left.
            if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() < upperLimit) {
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + CONSTANT_COORDINATE;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + CONSTANT_COORDINATE;
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getToTriggerFlowAction().getHeight() - CONSTANT_COORDINATE / 2;
                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                        .getToTriggerFlowAction().getWidth() + CONSTANT_COORDINATE / 2;
                result.y[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getToTriggerFlowAction().getHeight() - CONSTANT_COORDINATE / 2;
                // Subtracting 10 puts the tip on the target's right edge; the base corners sit 10
                // to its right, so the head points left.
                result.triangle.x[0] = result.x[2] - CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - 5;
                result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE - 8;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE + 4;

            } else if (upperLimit <= triggerLinkFlowAction.getToTriggerFlowAction().getLocationY()
                    && (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                    .getToTriggerFlowAction().getHeight()) <= lowerLimit) {
                // Target level: a horizontal segment from the source's left edge to 10 past the
                // target's right edge, at the same midpoint y as the right-hand level case.
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX();
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + (triggerLinkFlowAction
                        .getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction.getToTriggerFlowAction()
                        .getHeight() - triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY()) / 2;
                result.x[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                        .getToTriggerFlowAction().getWidth() + CONSTANT_COORDINATE / 2;
                result.y[1] = result.y[0];
                result.triangle.x[0] = result.x[1] - CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[1];
                result.triangle.x[1] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - 5;
                result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE - 8;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE + 4;

            } else {
                // Target below: drops from the source bottom to 10 below the target's top, then
                // runs left into the target's right edge.
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + CONSTANT_COORDINATE;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getHeight();
                result.x[1] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + CONSTANT_COORDINATE;
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + CONSTANT_COORDINATE / 2;
                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                        .getToTriggerFlowAction().getWidth() + CONSTANT_COORDINATE / 2;
                result.y[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + CONSTANT_COORDINATE / 2;
                result.triangle.x[0] = result.x[2] - CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - 5;
                result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE - 8;
                result.settingY = result.triangle.y[0] + 2;
            }

        } else if (leftLimit < triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                .getToTriggerFlowAction().getWidth() && rightLimit > triggerLinkFlowAction.getToTriggerFlowAction()
                .getLocationX() + triggerLinkFlowAction.getToTriggerFlowAction().getWidth()) {

            // Third case: the target's right edge lies strictly between leftLimit and rightLimit,
            // so the boxes overlap horizontally and the routes run vertically. These limits add
            // the 10 gap instead of subtracting it: with source y 100 and height 40 and target
            // height 40, upperLimit is 50 and lowerLimit is 190, so the target is above only when
            // its bottom is at least 10 above the source top, and below only when its top is at
            // least 10 below the source bottom.
            double upperLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() - triggerLinkFlowAction
                    .getToTriggerFlowAction().getHeight() - CONSTANT_COORDINATE / 2;
            double lowerLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                    .getFromTriggerFlowAction().getHeight() + triggerLinkFlowAction.getToTriggerFlowAction()
                    .getHeight() + CONSTANT_COORDINATE / 2;
            // Target clearly above: one vertical segment from the source top up to 10 below the
            // target's bottom.
            if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() <= upperLimit) {

                result.x = new double[2];
                result.y = new double[2];
                // The shared x is the midpoint between the further right of the two left edges and
                // the target's right edge, so the line stays inside both boxes. Source x 100 with
                // target x 40 and width 100 gives 100 + (140 - 100) / 2 = 120.
                result.x[0] = Math.max(triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX(),
                        triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) + (triggerLinkFlowAction
                        .getToTriggerFlowAction().getLocationX() + triggerLinkFlowAction.getToTriggerFlowAction()
                        .getWidth() - Math.max(triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX(),
                        triggerLinkFlowAction.getToTriggerFlowAction().getLocationX())) / 2;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getToTriggerFlowAction().getHeight() + CONSTANT_COORDINATE / 2;
                // The tip sits on the target's bottom edge, 10 above the line's end, with the base
                // corners 5 to either side, so the head points up.
                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE / 2;

            } else if ((triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                    .getToTriggerFlowAction().getHeight()) >= lowerLimit) {
                // Target clearly below: one vertical segment from the source bottom, at the same x
                // as the above case, down to 10 above the target's top, with the head pointing
                // down onto it.
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = Math.max(triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX(),
                        triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) + (triggerLinkFlowAction
                        .getToTriggerFlowAction().getLocationX() + triggerLinkFlowAction.getToTriggerFlowAction()
                        .getWidth() - Math.max(triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX(),
                        triggerLinkFlowAction.getToTriggerFlowAction().getLocationX())) / 2;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() - CONSTANT_COORDINATE / 2;
                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] + CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE - 4;

            } else if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() > upperLimit
                    && (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                    .getToTriggerFlowAction().getHeight()) < (triggerLinkFlowAction.getFromTriggerFlowAction()
                    .getLocationY() + triggerLinkFlowAction.getFromTriggerFlowAction().getHeight())) {
                // Boxes close vertically, with the target's bottom above the source's bottom: a
                // four-point detour that leaves the source bottom, steps 10 down, crosses to a
                // second x, and then runs vertically to 10 below the target's bottom, where the
                // arrow points up into it. With source x 100, target x 40 and width 100, the first
                // x is 100 + (140 - 100) / 2 = 120 and the second is 40 + (100 - 40) / 2 = 70.
                result.x = new double[4];
                result.y = new double[4];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + (triggerLinkFlowAction
                        .getToTriggerFlowAction().getLocationX() + triggerLinkFlowAction.getToTriggerFlowAction()
                        .getWidth() - triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX()) / 2;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] + CONSTANT_COORDINATE / 2;

                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + (triggerLinkFlowAction
                        .getFromTriggerFlowAction().getLocationX() - triggerLinkFlowAction.getToTriggerFlowAction()
                        .getLocationX()) / 2;
                result.y[2] = result.y[1];

                result.x[3] = result.x[2];
                result.y[3] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getToTriggerFlowAction().getHeight() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] - 14;
                result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE / 2;

            } else {
                // Remaining vertical case: the target's bottom is at or below the source's bottom.
                // The detour uses the same two x values but leaves the source top, steps 10 up,
                // crosses, then runs vertically to 10 above the target's top, where the arrow
                // points down.
                result.x = new double[4];
                result.y = new double[4];
                result.x[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + (triggerLinkFlowAction
                        .getToTriggerFlowAction().getLocationX() + triggerLinkFlowAction.getToTriggerFlowAction()
                        .getWidth() - triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX()) / 2;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] - CONSTANT_COORDINATE / 2;
                result.x[2] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + (triggerLinkFlowAction
                        .getFromTriggerFlowAction().getLocationX() - triggerLinkFlowAction.getToTriggerFlowAction()
                        .getLocationX()) / 2;
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() - CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] + CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE - 4;

            }

        } else {
            // Fourth case, reached when the target's left edge is left of rightLimit and its right
            // edge is at or past it, so the boxes overlap horizontally with the target reaching
            // further right. The vertical limits match the third case; the shared x is halfway
            // between the target's left edge and the source's right edge: source x 100 with width
            // 100 and target x 150 give 150 + (200 - 150) / 2 = 175.
            double upperLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() - triggerLinkFlowAction
                    .getToTriggerFlowAction().getHeight() - CONSTANT_COORDINATE / 2;
            double lowerLimit = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                    .getFromTriggerFlowAction().getHeight() + triggerLinkFlowAction.getToTriggerFlowAction()
                    .getHeight() + CONSTANT_COORDINATE / 2;
            // Target clearly above: a vertical segment from the source top up to 10 below the
            // target's bottom, with the head pointing up.
            if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() <= upperLimit) {
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + (triggerLinkFlowAction
                        .getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction.getFromTriggerFlowAction()
                        .getWidth() - triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) / 2;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getToTriggerFlowAction().getHeight() + CONSTANT_COORDINATE / 2;
                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE / 2;

            } else if ((triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                    .getToTriggerFlowAction().getHeight()) >= lowerLimit) {
                // Target clearly below: a vertical segment from the source bottom down to 10 above
                // the target's top, with the head pointing down.
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + (triggerLinkFlowAction
                        .getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction.getFromTriggerFlowAction()
                        .getWidth() - triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) / 2;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() - CONSTANT_COORDINATE / 2;
                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] + CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE - 4;

            } else if (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() > upperLimit
                    && (triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                    .getToTriggerFlowAction().getHeight()) < (triggerLinkFlowAction.getFromTriggerFlowAction()
                    .getLocationY() + triggerLinkFlowAction.getFromTriggerFlowAction().getHeight())) {
                // Close vertically, with the target's bottom above the source's bottom: the detour
                // leaves the source bottom, steps 10 down, and crosses to halfway between the two
                // right edges before running vertically into the target's bottom. With source x
                // 100 and width 100, and target x 150 and width 100, the first x is 175 and the
                // second is 200 + (250 - 200) / 2 = 225.
                result.x = new double[4];
                result.y = new double[4];

                result.x[0] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + (triggerLinkFlowAction
                        .getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction.getFromTriggerFlowAction()
                        .getWidth() - triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) / 2;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] + CONSTANT_COORDINATE / 2;

                result.x[2] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getWidth() + (triggerLinkFlowAction.getToTriggerFlowAction()
                        .getLocationX() + triggerLinkFlowAction.getToTriggerFlowAction().getWidth() -
                        triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() -
                        triggerLinkFlowAction.getFromTriggerFlowAction().getWidth()) / 2;
                result.y[2] = result.y[1];

                result.x[3] = result.x[2];
                result.y[3] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() + triggerLinkFlowAction
                        .getToTriggerFlowAction().getHeight() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE / 2;

            } else {
                // Remaining vertical case: the same two x values, but the path leaves the source
                // top, steps 10 up, crosses, and then runs vertically to 10 above the target's
                // top, where the head points down.
                result.x = new double[4];
                result.y = new double[4];

                result.x[0] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationX() + (triggerLinkFlowAction
                        .getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction.getFromTriggerFlowAction()
                        .getWidth() - triggerLinkFlowAction.getToTriggerFlowAction().getLocationX()) / 2;
                result.y[0] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] - CONSTANT_COORDINATE / 2;

                result.x[2] = triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() + triggerLinkFlowAction
                        .getFromTriggerFlowAction().getWidth() + (triggerLinkFlowAction.getToTriggerFlowAction()
                        .getLocationX() + triggerLinkFlowAction.getToTriggerFlowAction().getWidth() -
                        triggerLinkFlowAction.getFromTriggerFlowAction().getLocationX() -
                        triggerLinkFlowAction.getFromTriggerFlowAction().getWidth()) / 2;
                result.y[2] = result.y[1];

                result.x[3] = result.x[2];
                result.y[3] = triggerLinkFlowAction.getToTriggerFlowAction().getLocationY() - CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] + CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE - 4;

            }

        }
    }

    /**
     * Turns the routing result into shapes. Points are appended, so this relies on refresh having
     * just created empty shapes; a second call on the same shapes would chain two routes into one
     * line and draw six points in the arrowhead.
     */
    private void makePolyAndArrow() {
        double EndX;
        double EndY;

        // Any length other than 2 or 3 reads four points, which covers every route that
        // makeArrowedLineCoordinates builds.
        if (result.x.length == 2) {
            line.getPoints().addAll(
                    result.x[0], result.y[0], result.x[1], result.y[1]);
            EndX = result.x[1];
            EndY = result.y[1];
        } else if (result.x.length == 3) {
            line.getPoints().addAll(
                    result.x[0], result.y[0], result.x[1], result.y[1], result.x[2], result.y[2]);
            EndX = result.x[2];
            EndY = result.y[2];
        } else {
            line.getPoints().addAll(
                    result.x[0], result.y[0],
                    result.x[1], result.y[1],
                    result.x[2], result.y[2],
                    result.x[3], result.y[3]
            );
            EndX = result.x[3];
            EndY = result.y[3];
        }

        // Both shapes use the same stroke width, so the arrowhead outline matches the line's
        // thickness.
        line.setStrokeWidth(2);
        arrow.setStrokeWidth(2);

        // Colors are set before the arrow points are added; the order has no effect on what is
        // drawn, because the shape is not on the canvas until addLink runs.
        refreshPolygonColor();

        // A Polygon closes itself back to its first point, so these three vertices give a closed,
        // filled triangle with its tip at index 0.
        arrow.getPoints().addAll(
                result.triangle.x[0], result.triangle.y[0],
                result.triangle.x[1], result.triangle.y[1],
                result.triangle.x[2], result.triangle.y[2]);

    }

    /**
     * Compares the model's type string with the LinkType constant names: success gives a green
     * line with a green-yellow head, fail a red line with an orange head, and free a black line
     * with a gray head. Any other string sets no color, leaving the shapes with their JavaFX
     * defaults, and a null type throws NullPointerException from the equals call.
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
     * The line is added before the arrow, and later children paint over earlier ones, so where the
     * two strokes meet the arrowhead is drawn on top.
     */
    private void addLink() {
        workflowExecutionMonitorController.triggersCanvas.getChildren().add(line);
        workflowExecutionMonitorController.triggersCanvas.getChildren().add(arrow);
    }

    /**
     * Detaches the link from everywhere it is registered: the workflow's link list, the source
     * pane's outLinks, the target pane's inLinks and the canvas. Both pane setters must have run
     * first; otherwise a null pane throws after the model link has already left the workflow,
     * leaving the shapes on the canvas.
     */
    public void delete() {
        workflowExecutionMonitorController.getWorkflow().getTriggerLinkFlowActions().remove(getTriggerLinkFlowAction());
        fromTriggerFlowActionPane.outLinks.remove(this);
        toTriggerFlowActionPane.inLinks.remove(this);
        workflowExecutionMonitorController.triggersCanvas.getChildren().remove(getLine());
        workflowExecutionMonitorController.triggersCanvas.getChildren().remove(getArrow());
    }
}
