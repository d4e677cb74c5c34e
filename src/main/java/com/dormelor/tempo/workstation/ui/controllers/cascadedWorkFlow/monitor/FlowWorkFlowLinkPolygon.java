/*
 * Draws one link between two workflow boxes on the monitor canvas as a JavaFX Polyline that ends
 * in a triangular Polygon arrowhead. refresh, which the constructor also runs, takes the old
 * shapes off the canvas first. makeArrowedLineCoordinates then reads the source and target boxes'
 * location, width and height from the link model and writes a route of two, three or four points,
 * plus an arrowhead, into the shared result object. makePolyAndArrow copies those points into
 * fresh shapes and colours them by the link's type, and addLink appends both shapes to the
 * controller's canvas. delete takes the link out of the model, out of the two panes' link lists
 * and off the canvas.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.monitor;

import com.dormelor.tempo.engine.model.LinkFlowWorkFlow;
import com.dormelor.tempo.workstation.ui.CascadedWorkflowExecutionMonitorController;

import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;

public class FlowWorkFlowLinkPolygon {
    
  //@formatter:off
  class Triangle{
        /**
         * Arrowhead vertices: index 0 is the tip, which touches an edge of the target box. Indices
         * 1 and 2 are the base corners, 10 units back along the line and 5 to either side of it.
         */
        double x[]= new double[3];
        double y[]= new double[3];
    }
    
  /**
   * Route written by makeArrowedLineCoordinates. x and y are parallel arrays of polyline vertices.
   * Every branch allocates them anew with length 2, 3 or 4, depending on how many bends the route
   * needs, and makePolyAndArrow reads that count back through x.length.
   */
  class ArrowedLine{
        double x []= null;
        double y []= null;
        /**
         * Allocated once with the holder and overwritten in place by every branch, so the same
         * triangle arrays serve every refresh.
         */
        Triangle triangle= new Triangle();
        /**
         * A point placed at an offset from the arrow tip. The offset is set per branch and depends
         * on the direction the arrow points.
         */
        double settingX; 
        double settingY;
    }
  //@formatter:on
    private LinkFlowWorkFlow linkFlowWorkFlow = null;
    /**
     * The start and end panes are assigned only through their setters, and delete dereferences
     * both, so they must be set before delete runs.
     */
    private FlowWorkFlowPane fromFlowWorkFlowPane = null;
    private FlowWorkFlowPane toFlowWorkFlowPane = null;
    /**
     * Owns the canvas whose children list receives line and arrow, and the cascaded workflow whose
     * link list delete edits.
     */
    private CascadedWorkflowExecutionMonitorController cascadedWorkflowExecutionMonitorController = null;

    /**
     * refresh replaces both shapes each time, so a reference taken earlier from getLine or
     * getArrow points to a shape that is no longer on the canvas.
     */
    private Polyline line = null;
    private Polygon arrow = null;
    /**
     * Filled by makeArrowedLineCoordinates and read by makePolyAndArrow, so those two must run in
     * that order within one refresh.
     */
    private ArrowedLine result = new ArrowedLine();
    private final double CONSTANT_COORDINATE = 20;

    public Polygon getArrow() {
        return arrow;
    }

    public Polyline getLine() {
        return line;
    }

    public LinkFlowWorkFlow getLinkFlowWorkFlow() {
        return linkFlowWorkFlow;
    }

    /**
     * Runs refresh at once, so both linked workflows of the model and the controller's canvas must
     * already be available here. The panes are not needed yet, because only delete uses them.
     */
    public FlowWorkFlowLinkPolygon(LinkFlowWorkFlow linkFlowWorkFlow,
            CascadedWorkflowExecutionMonitorController cascadedWorkflowExecutionMonitorController) {
        this.linkFlowWorkFlow = linkFlowWorkFlow;
        this.cascadedWorkflowExecutionMonitorController = cascadedWorkflowExecutionMonitorController;
        refresh();
    }

    public FlowWorkFlowPane getFromFlowWorkFlowPane() {
        return fromFlowWorkFlowPane;
    }

    /**
     * Must be called before delete, which removes this link from this pane's outLinks.
     */
    public void setFromFlowWorkFlowPane(FlowWorkFlowPane fromFlowWorkFlowPane) {
        this.fromFlowWorkFlowPane = fromFlowWorkFlowPane;
    }

    public FlowWorkFlowPane getToFlowWorkFlowPane() {
        return toFlowWorkFlowPane;
    }

    /**
     * Must be called before delete, which removes this link from this pane's inLinks.
     */
    public void setToFlowWorkFlowPane(FlowWorkFlowPane toFlowWorkFlowPane) {
        this.toFlowWorkFlowPane = toFlowWorkFlowPane;
    }

    /**
     * Rebuilds the drawing from the model's current positions and sizes. The old shapes are
     * removed before the fields are pointed at new ones; otherwise this object would lose its only
     * handle on them and they would stay on the canvas. On the first call, from the constructor,
     * both fields are null and nothing is removed.
     */
    public void refresh() {
        if (line != null) {
            cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().remove(line);
        }
        line = new Polyline();
        if (arrow != null) {
            cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().remove(arrow);
        }
        arrow = new Polygon();
        // Coordinates first, then shapes, then canvas: makePolyAndArrow reads result, and addLink
        // adds the shapes that makePolyAndArrow has just filled.
        makeArrowedLineCoordinates();
        makePolyAndArrow();
        addLink();
    }

    /**
     * Picks one of fourteen routes by comparing the target box with the source box, first
     * horizontally and then vertically, and writes it into result. Boxes are given by their
     * top-left location plus width and height, and y grows downward as on a JavaFX pane. There are
     * four horizontal cases: target wholly right, wholly left, overlapping with its right edge
     * inside the source span, or overlapping with that edge at or past it.
     */
    private void makeArrowedLineCoordinates() {
        // Source span shrunk by 10 on each side; a target has to clear these limits to count as
        // fully right or fully left. Example: source x 100 and width 200 give rightLimit 290 and
        // leftLimit 110, so a target starting at x 290 or beyond is treated as lying to the right.
        double rightLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - 10;
        double leftLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + 10;
        if (rightLimit <= linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) {
            // Vertical bands for targets off to one side. A target counts as above when its bottom
            // is less than 10 below the source top, which is what to.y < upperLimit reduces to. It
            // counts as below when its top is lower than 10 above the source bottom. Anything in
            // between counts as level and gets a single straight segment.
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    - linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + 10;
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - 10;
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() < upperLimit) {// up
                                                                                   // right
                result.x = new double[3];
                // Up route: starts on the source's top edge 20 in from its right corner, rises to
                // 10 above the target's bottom, then runs right to 10 short of the target's left
                // edge. Example: source x 100 and width 200 put the vertical leg at x 280.
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - 20;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - 20;
                result.y[1] =
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                                - 10;
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() - 10;
                result.y[2] =
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                                - 10;

                // The tip lies 10 past the line's end, exactly on the target's left edge, and the
                // base sits back on the line end, so the arrow points right.
                result.triangle.x[0] = result.x[2] + 10;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] - 10;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] - 10;
                result.triangle.y[2] = result.triangle.y[0] - 5;

                // Offset point 22 left of and 16 above the tip, the same as in the level branch;
                // the downward branch uses 2 below the tip instead.
                result.settingX = result.triangle.x[0] - 22;
                result.settingY = result.triangle.y[0] - 16;
            } else if (upperLimit <= linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                    && linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                            + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() <= lowerLimit) {// mid
                                                                                               // right
                result.x = new double[2];
                // Level route: one horizontal segment starting on the source's right edge, at a
                // height halfway between the source top and the target bottom. Example: source y 0
                // height 50, target y 10 height 50 give bands -40 and 90, so this branch applies,
                // and y = 0 + (60 - 0) / 2 = 30.
                result.y = new double[2];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth();
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                                - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()) / 2;
                // Ends 10 short of the target's left edge, which leaves room for the 10-long
                // arrowhead whose tip lands on that edge.
                result.x[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() - 10;
                result.y[1] = result.y[0];

                result.triangle.x[0] = result.x[1] + 10;
                result.triangle.y[0] = result.y[1];
                result.triangle.x[1] = result.triangle.x[0] - 10;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] - 10;
                result.triangle.y[2] = result.triangle.y[0] - 5;

                result.settingX = result.triangle.x[0] - 22;
                result.settingY = result.triangle.y[0] - 16;
            } else {// down right
                // Down route, the mirror of the up route: starts on the source's bottom edge 20 in
                // from its right corner, drops to 10 below the target's top, then turns right
                // toward the target's left edge.
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - 20;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - 20;
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + 10;
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() - 10;
                result.y[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + 10;

                result.triangle.x[0] = result.x[2] + 10;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] - 10;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] - 10;
                result.triangle.y[2] = result.triangle.y[0] - 5;

                result.settingX = result.triangle.x[0] - 22;
                // The offset goes 2 below the tip here, where the other two rightward branches
                // place it 16 above.
                result.settingY = result.triangle.y[0] + 2;
            }
        } else if (leftLimit >= linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()) {// left
            // Targets on the left reuse the same vertical bands, and each branch mirrors its
            // rightward counterpart. The route starts 20 in from the source's left corner, or on
            // its left edge for the level case. It ends 10 past the target's right edge, and the
            // tip sits on that right edge pointing left.
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    - linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + 10;
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - 10;
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() < upperLimit) {// up
                                                                                   // left
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + 20;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + 20;
                result.y[1] =
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                                - 10;
                // Example: a target at x 0 with width 60 puts the line's end at 70, the tip at 60
                // and both base corners at 70.
                result.x[2] =
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth() + 10;
                result.y[2] =
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                                - 10;

                // The base corners lie 10 to the right of the tip, so the triangle points left.
                // The offset point moves to 12 right of the tip to match.
                result.triangle.x[0] = result.x[2] - 10;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] + 10;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] + 10;
                result.triangle.y[2] = result.triangle.y[0] - 5;

                result.settingX = result.triangle.x[0] + 12;
                result.settingY = result.triangle.y[0] - 16;
            } else if (upperLimit <= linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                    && linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                            + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() <= lowerLimit) {// mid
                                                                                               // left
                result.x = new double[2];
                result.y = new double[2];
                // Starts on the source's left edge, at the same midpoint height that the rightward
                // level route uses.
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX();
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                                - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()) / 2;
                result.x[1] =
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth() + 10;
                result.y[1] = result.y[0];

                result.triangle.x[0] = result.x[1] - 10;
                result.triangle.y[0] = result.y[1];
                result.triangle.x[1] = result.triangle.x[0] + 10;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] + 10;
                result.triangle.y[2] = result.triangle.y[0] - 5;

                result.settingX = result.triangle.x[0] + 12;
                result.settingY = result.triangle.y[0] - 16;
            } else {// lower left
                // Lower route: starts on the source's bottom edge 20 in from its left corner,
                // drops to 10 below the target's top, then runs left.
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + 20;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + 20;
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + 10;
                result.x[2] =
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth() + 10;
                result.y[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + 10;

                result.triangle.x[0] = result.x[2] - 10;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] + 10;
                result.triangle.y[1] = result.triangle.y[0] + 5;
                result.triangle.x[2] = result.triangle.x[0] + 10;
                result.triangle.y[2] = result.triangle.y[0] - 5;

                result.settingX = result.triangle.x[0] + 12;
                result.settingY = result.triangle.y[0] + 2;
            }
        } else if (leftLimit < linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                && rightLimit > linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()) {// center
                                                                            // left
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    - linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - 10;
            // Target overlaps the source horizontally, with its right edge inside the shrunk span.
            // These bands use -10 and +10 where the side cases use the opposite signs. Here above
            // means the target's bottom is at least 10 clear of the source top, and below means
            // its top is at least 10 clear of the source bottom. That gap is the room a 10-long
            // vertical arrowhead needs.
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + 10;
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() <= upperLimit) {// up
                                                                                    // centre
                result.x = new double[2];
                result.y = new double[2];
                // One vertical segment at x midway between the further right of the two left edges
                // and the target's right edge. Example: source x 100 width 200, target x 50 width
                // 100 gives 100 + (150 - 100) / 2 = 125, inside both boxes. The arrow points up
                // with its tip on the target's bottom.
                result.x[0] = Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX())
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                                - Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX())) / 2;
                // The segment runs from the source's top edge to 10 below the target's bottom,
                // which is exactly the arrowhead's length.
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] =
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                                + 10;

                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] - 10;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] + 10;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] + 10;

                // Offset point 4 right of the tip and 10 below it, which puts it level with the
                // arrow's base.
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + 10;
            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() >= lowerLimit) {// down
                                                                                       // centre
                result.x = new double[2];
                // Down route: uses the same overlap-midpoint x as the up route and runs from the
                // source's bottom edge to 10 above the target's top. The tip lands on that top
                // edge, pointing down.
                result.y = new double[2];
                result.x[0] = Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX())
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                                - Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX())) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() - 10;

                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] + 10;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] - 10;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] - 10;

                result.settingX = result.triangle.x[0] + 4;
                // The offset sits 24 above the tip, which is 14 above the arrow's base.
                result.settingY = result.triangle.y[0] - 24;
            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() > upperLimit
                    && linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                            + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() < linkFlowWorkFlow.getFromFlowWorkFlow()
                                    .getLocationY()
                            + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()) {// overlapping,
                                                                                   // routed below
                result.x = new double[4];
                // Target is neither clear above nor clear below, and its bottom is higher than the
                // source's bottom. The route leaves the source's bottom edge, steps down 10 and
                // runs sideways. It then climbs to 10 below the target's bottom, so the arrow
                // points up into the target.
                result.y = new double[4];
                // Start x is halfway between the source's left edge and the target's right edge.
                // Example: source x 100 width 200, target x 40 width 120 give 100 + (160 - 100) /
                // 2 = 130.
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                                - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] + 10;
                // The vertical leg sits halfway between the two left edges. With the example above
                // that is 40 + (100 - 40) / 2 = 70, which lies left of the source's edge at 100.
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                                - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] =
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                                + 10;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] - 10;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] + 10;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] + 10;

                // The offset goes 14 left of the tip here, where the other upward arrows place it
                // 4 to the right.
                result.settingX = result.triangle.x[0] - 14;
                result.settingY = result.triangle.y[0] + 10;
            } else {
                // Last case here: the target is not clear above, and its bottom is level with or
                // below the source's bottom but still short of lowerLimit. The route mirrors the
                // previous one over the source's top edge. It rises 10, runs sideways to the same
                // left-edge midpoint, then goes to 10 above the target's top, with the arrow
                // pointing down.
                result.x = new double[4];
                result.y = new double[4];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                                - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                // y decreases here, so this step lifts the route 10 above the source's top edge
                // before the sideways run.
                result.y[1] = result.y[0] - 10;
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                                - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() - 10;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] + 10;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] - 10;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] - 10;

                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - 24;
            }
        } else {// center right
            // Remaining horizontal case: the target overlaps the source span, with its right edge
            // at or beyond rightLimit. The vertical bands and the order of branches match the
            // previous case; only the x positions differ.
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    - linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - 10;
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + 10;
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() <= upperLimit) {// up
                                                                                    // centre
                result.x = new double[2];
                result.y = new double[2];
                // x is halfway between the target's left edge and the source's right edge.
                // Example: source x 100 width 200 y 200 height 50, target x 250 width 100 y 50
                // height 40. rightLimit 290 passes 250 but not 350, and upperLimit 200 - 40 - 10 =
                // 150 holds 50. So x = 250 + (300 - 250) / 2 = 275, the line runs from y 200 up to
                // 100, and the tip sits at 90.
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()
                                - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] =
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                                + 10;

                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] - 10;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] + 10;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] + 10;

                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + 10;
            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() >= lowerLimit) {// down
                                                                                       // centre
                result.x = new double[2];
                result.y = new double[2];
                // Uses the same x as the up route, running from the source's bottom edge to 10
                // above the target's top.
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()
                                - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() - 10;

                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] + 10;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] - 10;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] - 10;

                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - 24;
            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() > upperLimit
                    && linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                            + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() < linkFlowWorkFlow.getFromFlowWorkFlow()
                                    .getLocationY()
                            + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()) {// overlapping,
                                                                                   // routed below
                result.x = new double[4];
                // Target's bottom is higher than the source's bottom. The route leaves the source
                // bottom, drops 10, runs sideways, then climbs to 10 below the target's bottom.
                result.y = new double[4];
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()
                                - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] + 10;
                // The vertical leg sits halfway between the source's and the target's right edges.
                // Example: right edges at 300 and 360 give 300 + 60 / 2 = 330.
                result.x[2] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                                - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                                - linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()) / 2;
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] =
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                                + 10;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] - 10;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] + 10;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] + 10;

                // Unlike the matching branch of the previous case, the offset here stays 4 right
                // of the tip.
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + 10;
            } else {
                // Routed over the source's top edge: up 10, sideways to the right-edge midpoint,
                // then to 10 above the target's top, with a downward arrow.
                result.x = new double[4];
                result.y = new double[4];
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()
                                - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] - 10;
                result.x[2] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                                - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                                - linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()) / 2;
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() - 10;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] + 10;
                result.triangle.x[1] = result.triangle.x[0] - 5;
                result.triangle.y[1] = result.triangle.y[0] - 10;
                result.triangle.x[2] = result.triangle.x[0] + 5;
                result.triangle.y[2] = result.triangle.y[0] - 10;

                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - 24;
            }
        }
    }

    /**
     * Copies result into the shapes that refresh has just created. The point count comes from
     * result.x.length: 2 gives a straight segment, 3 gives one bend, and any other length is read
     * as 4 points. It then styles both shapes and appends the three arrowhead vertices.
     */
    private void makePolyAndArrow() {
        if (result.x.length == 2) {
            // line without elbows
            line.getPoints().addAll(new Double[]{result.x[0], result.y[0], result.x[1], result.y[1],});
            double EndX = result.x[1];
            double EndY = result.y[1];
        } else if (result.x.length == 3) {
            // line with one elbow
            line.getPoints().addAll(
                    new Double[]{result.x[0], result.y[0], result.x[1], result.y[1], result.x[2], result.y[2],});
            double EndX = result.x[2];
            double EndY = result.y[2];
        } else {
            // line with two elbows
            line.getPoints().addAll(new Double[]{result.x[0], result.y[0], result.x[1], result.y[1], result.x[2],
                    result.y[2], result.x[3], result.y[3],});
            double EndX = result.x[3];
            double EndY = result.y[3];
        }
        line.setStrokeWidth(2);

        arrow.setStrokeWidth(2);
        // Colouring only needs line and arrow to exist, which refresh guarantees, so doing it
        // before the arrow's points are added changes nothing.
        refreshPolygonColor();
        arrow.getPoints().addAll(new Double[]{result.triangle.x[0], result.triangle.y[0], result.triangle.x[1],
                result.triangle.y[1], result.triangle.x[2], result.triangle.y[2],});

    }

    /**
     * Colours the shapes by comparing the model's type string with toString of four LinkType
     * constants. The line gets a stroke, and the arrowhead gets the same stroke plus a second
     * colour as fill. A type matching none of the four leaves the JavaFX defaults, and a null type
     * throws NullPointerException at the first equals.
     */
    private void refreshPolygonColor() {
        if (linkFlowWorkFlow.getType().equals(LinkFlowWorkFlow.LinkType.SUCCESS.toString())) {
            line.setStroke(Color.GREEN);
            arrow.setStroke(Color.GREEN);
            arrow.setFill(Color.GREENYELLOW);
        } else if (linkFlowWorkFlow.getType().equals(LinkFlowWorkFlow.LinkType.WARNING.toString())) {
            line.setStroke(Color.DARKORANGE);
            arrow.setStroke(Color.DARKORANGE);
            arrow.setFill(Color.YELLOW);
        } else if (linkFlowWorkFlow.getType().equals(LinkFlowWorkFlow.LinkType.FAIL.toString())) {
            line.setStroke(Color.RED);
            arrow.setStroke(Color.RED);
            arrow.setFill(Color.ORANGE);
        } else if (linkFlowWorkFlow.getType().equals(LinkFlowWorkFlow.LinkType.FREE.toString())) {
            line.setStroke(Color.BLACK);
            arrow.setStroke(Color.BLACK);
            arrow.setFill(Color.GRAY);
        }
    }

    /**
     * Children are painted in list order, so the link is drawn over nodes added earlier, and the
     * arrow, added last, sits above its own line.
     */
    private void addLink() {
        cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().add(line);
        cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().add(arrow);
    }

    /**
     * Undoes the link in three places: the cascaded workflow's link list, the source pane's
     * outLinks and target pane's inLinks, and the canvas. It does not call refresh, so the shapes
     * removed are the ones currently held in line and arrow.
     */
    public void delete() {
        // Remove link from model

        cascadedWorkflowExecutionMonitorController.getCascadedWorkFlow().getLinkFlowWorkFlow()
                .remove(getLinkFlowWorkFlow());

        // Remove link from nodes
        fromFlowWorkFlowPane.outLinks.remove(this);
        toFlowWorkFlowPane.inLinks.remove(this);

        // Remove link from canvas
        cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().remove(getLine());
        cascadedWorkflowExecutionMonitorController.cascadedWorkflowCanvas.getChildren().remove(getArrow());

    }

}
