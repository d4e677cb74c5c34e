/*
 * Draws a link between two workflow boxes on the cascaded workflow canvas as a JavaFX polyline
 * ending in a filled triangular arrowhead, colored by the link's type. The constructor calls
 * refresh, which removes any previous shapes from the canvas and computes path and arrowhead
 * coordinates from the source and destination boxes' location and size into the shared result
 * object. It then turns those coordinates into polyline and polygon points, colors them, and adds
 * both shapes to the canvas. The coordinate step picks one of four horizontal relations between
 * the boxes and, within each, one of three or four vertical relations, giving paths of two, three
 * or four points. The source and destination panes are set separately through setters and are only
 * needed by delete, which detaches the link from the deployment log's link collection, from both
 * panes and from the canvas.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedDeploymentLogs;

import com.dormelor.tempo.engine.model.LinkFlowWorkFlow;
import com.dormelor.tempo.workstation.ui.CascadedDeploymentLogsController;

import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;

/**
 * Owns one link's two shapes for its whole life: the constructor draws them, refresh recomputes
 * them from the boxes' current location and size, and delete removes them; the from and to panes
 * must be set through their setters before delete is called.
 */
public class FlowWorkFlowLinkPolygon {

    /**
     * The triangle.
     */
    class Triangle {
        /**
         * Arrowhead vertices; in every branch index 0 is the tip on the destination box's edge,
         * and indices 1 and 2 are the base corners, 10 back from the tip and 5 to either side of
         * it.
         */
        double[] x = new double[3];
        double[] y = new double[3];
    }

    /**
     * Arrowed line.
     */
    class ArrowedLine {
        /**
         * Path vertices in drawing order, from a point on the source box's edge to a point 10
         * short of the destination's edge; each branch replaces both arrays with new ones of
         * length 2, 3 or 4, and makePolyAndArrow reads that length to decide how many points to
         * draw.
         */
        double[] x;
        double[] y;
        /**
         * Its arrays are allocated once and overwritten on every refresh.
         */
        Triangle triangle = new Triangle();
        /**
         * A point placed relative to the arrow tip, with offsets that vary by branch; for
         * instance, it is 22 left of and 16 above the tip in the first two right-pointing cases.
         */
        double settingX;
        double settingY;
    }

    /**
     * The model link whose source and destination boxes supply every coordinate; it is set once by
     * the constructor.
     */
    private LinkFlowWorkFlow linkFlowWorkFlow = null;
    /**
     * Panes at each end of the link; refresh never reads them, but delete removes this object from
     * their link lists.
     */
    private FlowWorkFlowPane fromFlowWorkFlowPane = null;
    private FlowWorkFlowPane toFlowWorkFlowPane = null;
    /**
     * Supplies the canvas that the shapes are added to and removed from, and the current
     * deployment log that delete edits.
     */
    private CascadedDeploymentLogsController cascadedDeploymentLogsController = null;

    /**
     * Replaced with a new instance on each refresh, after the old one has been taken off the
     * canvas.
     */
    private Polyline line = null;
    private Polygon arrow = null;
    /**
     * Scratch state written by makeArrowedLineCoordinates and read by makePolyAndArrow, so the two
     * must run in that order.
     */
    private ArrowedLine result = new ArrowedLine();

    /**
     * Base spacing unit. Half of it (10) is both the gap kept between the path's end and the
     * destination's edge and the arrowhead's length; a quarter (5) is half the arrowhead's width;
     * the full 20 insets the start of three-point paths from the source's side edge. It is a
     * double, so halves and quarters stay exact.
     */
    private final double CONSTANT_COORDINATE = 20;

    /**
     * Gets the arrow.
     *
     * @return the arrow
     */
    public Polygon getArrow() {
        // Returns the current polygon; each refresh swaps in a new one, so a reference kept from
        // before a refresh points to a shape no longer on the canvas.
        return arrow;
    }

    /**
     * Gets the line.
     *
     * @return the line
     */
    public Polyline getLine() {
        // Same caveat as getArrow: each refresh creates a new polyline.
        return line;
    }

    /**
     * Gets the link flow work flow.
     *
     * @return the linkFlowWorkFlow
     */
    public LinkFlowWorkFlow getLinkFlowWorkFlow() {
        // Returns the model link given to the constructor; delete uses it to remove the link from
        // the workflow's link collection.
        return linkFlowWorkFlow;
    }

    /**
     * Instantiates a new flow work flow link polygon.
     *
     * @param linkFlowWorkFlow             the link flow work flow
     * @param cascadedDeploymentLogsController the cascaded deployment logs controller
     */
    public FlowWorkFlowLinkPolygon(LinkFlowWorkFlow linkFlowWorkFlow,
                                   CascadedDeploymentLogsController cascadedDeploymentLogsController) {
        this.linkFlowWorkFlow = linkFlowWorkFlow;
        this.cascadedDeploymentLogsController = cascadedDeploymentLogsController;
        // Draws immediately, so the controller's canvas must already exist and the model link must
        // have both boxes and a non-null type; the panes are not needed yet.
        refresh();
    }

    /**
     * Gets the from flow work flow pane.
     *
     * @return the fromFlowWorkFlowPane
     */
    public FlowWorkFlowPane getFromFlowWorkFlowPane() {
        return fromFlowWorkFlowPane;
    }

    /**
     * Sets the from flow work flow pane.
     *
     * @param fromFlowWorkFlowPane the fromFlowWorkFlowPane to set
     */
    public void setFromFlowWorkFlowPane(FlowWorkFlowPane fromFlowWorkFlowPane) {
        // Only delete reads this pane; setting it does not redraw anything.
        this.fromFlowWorkFlowPane = fromFlowWorkFlowPane;
    }

    /**
     * Gets the to flow work flow pane.
     *
     * @return the toFlowWorkFlowPane
     */
    public FlowWorkFlowPane getToFlowWorkFlowPane() {
        return toFlowWorkFlowPane;
    }

    /**
     * Sets the to flow work flow pane.
     *
     * @param toFlowWorkFlowPane the toFlowWorkFlowPane to set
     */
    public void setToFlowWorkFlowPane(FlowWorkFlowPane toFlowWorkFlowPane) {
        // Like the source pane, this one is read only by delete.
        this.toFlowWorkFlowPane = toFlowWorkFlowPane;
    }

    /**
     * Rebuilds the line and the arrow and draws them again.
     */
    public void refresh() {
        // Removing the old shapes before dropping the references keeps repeated refreshes from
        // piling up stale copies on the canvas; on the first call from the constructor both fields
        // are null, so nothing is removed.
        if (line != null) {
            cascadedDeploymentLogsController.cascadedWorkflowCanvas.getChildren().remove(line);
        }
        line = new Polyline();
        if (arrow != null) {
            cascadedDeploymentLogsController.cascadedWorkflowCanvas.getChildren().remove(arrow);
        }
        arrow = new Polygon();

        // Coordinates come first, then points and colors, then the shapes are added to the canvas;
        // makePolyAndArrow appends points to the fresh, empty shapes using the result just
        // computed.
        makeArrowedLineCoordinates();

        makePolyAndArrow();

        //Draw arrowed line in the flow work flow canvas
        addLink();
    }

    /**
     * Make arrowed line coordinates.
     */
    private void makeArrowedLineCoordinates() {
        // The source's horizontal span, inset by 10 on each side, is compared with the
        // destination's edges to pick among four layouts. Example: a source at x 0 with width 100
        // gives leftLimit 10 and rightLimit 90, so any destination starting at x 90 or beyond
        // takes the first branch.
        double rightLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - CONSTANT_COORDINATE / 2;
        double leftLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + CONSTANT_COORDINATE / 2;

        // First layout: the destination starts at or past rightLimit, so the path ends at the
        // destination's left edge with an arrow pointing right.
        if (rightLimit <= linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) { //first FlowWorkFlow is on the left of the destination FlowWorkFlow
            // toY < upperLimit is the same as the destination's bottom lying less than 10 below
            // the source's top, and toY + toH <= lowerLimit is the same as its top lying at least
            // 10 above the source's bottom; these two tests pick the vertical sub-case.
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    - linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + CONSTANT_COORDINATE / 2;
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - CONSTANT_COORDINATE / 2;

            // The destination sits mostly higher. The path goes up from the source's top edge, 20
            // in from its right side, turns 10 above the destination's bottom, and runs right to
            // 10 short of its left edge. Example: source (0,100) 100x50 and destination (200,0)
            // 100x50 give upperLimit 60, path (80,100) (80,40) (190,40) and tip (200,40).
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() < upperLimit) { //first FlowWorkFlow is below the destination FlowWorkFlow
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - CONSTANT_COORDINATE;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() +
                        linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - CONSTANT_COORDINATE;
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - CONSTANT_COORDINATE / 2;
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() - CONSTANT_COORDINATE / 2;
                result.y[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - CONSTANT_COORDINATE / 2;

                // The tip sits on the destination's left edge; the base corners are 10 to its left
                // and 5 above and below.
                result.triangle.x[0] = result.x[2] + CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;

                result.settingX = result.triangle.x[0] - CONSTANT_COORDINATE - 2;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE / 2 - 6;

            } else if (upperLimit <= linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() &&
                    linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                            + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() <= lowerLimit) {
                //first FlowWorkFlow is in line with the destination FlowWorkFlow
                result.x = new double[2];
                result.y = new double[2];
                // The vertical spans overlap, so a single horizontal segment is enough; it starts
                // on the source's right edge, at the midpoint between the source's top and the
                // destination's bottom. Example: both boxes are 100x50 at y 0, with the source at
                // x 0 and the destination at x 200; y is 0 + (50 - 0) / 2 = 25, and the segment
                // runs from (100,25) to (190,25).
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth();
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                        - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()) / 2;
                result.x[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() - CONSTANT_COORDINATE / 2;
                result.y[1] = result.y[0];

                result.triangle.x[0] = result.x[1] + CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[1];
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;

                result.settingX = result.triangle.x[0] - CONSTANT_COORDINATE - 2;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE / 2 - 6;

            } else { //first FlowWorkFlow is above the destination FlowWorkFlow
                // Reached when the destination's top is less than 10 above the source's bottom or
                // anywhere below it. The path leaves the source's bottom edge 20 in from its right
                // side, drops to 10 below the destination's top, and runs right.
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - CONSTANT_COORDINATE;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - CONSTANT_COORDINATE;
                // The turn sits 10 below the destination's top, so the last leg reaches its left
                // edge near the top.
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + CONSTANT_COORDINATE / 2;
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() - CONSTANT_COORDINATE / 2;
                result.y[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[2] + CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;

                result.settingX = result.triangle.x[0] - CONSTANT_COORDINATE - 2;
                // Here the label point sits 2 below the tip rather than above it.
                result.settingY = result.triangle.y[0] + 2;
            }
        } else if (leftLimit >= linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()) {
            //first FlowWorkFlow is on the right of the destination FlowWorkFlow
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    - linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + CONSTANT_COORDINATE / 2;
            // Second layout, the mirror of the first: the destination ends at or before leftLimit.
            // The limits use the same formulas, and each sub-case reflects its counterpart,
            // starting 20 in from the source's left edge and ending 10 right of the destination's
            // right edge.
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - CONSTANT_COORDINATE / 2;

            // Example: source (300,100) 100x50 and destination (0,0) 100x50 give leftLimit 310 >=
            // 100 and upperLimit 60 > 0, so the path is (320,100) (320,40) (110,40), and the tip
            // is (100,40) with its base corners at x 110.
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() < upperLimit) { //first FlowWorkFlow is below the destination FlowWorkFlow
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + CONSTANT_COORDINATE;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + CONSTANT_COORDINATE;
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - CONSTANT_COORDINATE / 2;

                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getWidth() + CONSTANT_COORDINATE / 2;
                result.y[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - CONSTANT_COORDINATE / 2;

                // The tip is on the destination's right edge, with the base corners 10 to its
                // right, so the arrow points left.
                result.triangle.x[0] = result.x[2] - CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;

                // The label point moves to the right of the tip: 12 right and 16 up.
                result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE / 2 + 2;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE / 2 - 6;

            } else if (upperLimit <= linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() &&
                    linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() +
                            linkFlowWorkFlow.getToFlowWorkFlow().getHeight() <= lowerLimit) {
                //first FlowWorkFlow is in line with the destination FlowWorkFlow
                result.x = new double[2];
                result.y = new double[2];
                // A straight segment from the source's left edge, at the same midpoint height as
                // in the first layout, ending 10 right of the destination.
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX();
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getHeight()
                        - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()) / 2;
                result.x[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getWidth() + CONSTANT_COORDINATE / 2;
                result.y[1] = result.y[0];

                result.triangle.x[0] = result.x[1] - CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[1];
                result.triangle.x[1] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;

                result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE / 2 + 2;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE / 2 - 6;

            } else {    //first FlowWorkFlow is above the destination FlowWorkFlow
                // The path leaves the source's bottom edge, drops to 10 below the destination's
                // top, then runs left.
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + CONSTANT_COORDINATE;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + CONSTANT_COORDINATE;
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + CONSTANT_COORDINATE / 2;
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getWidth() + CONSTANT_COORDINATE / 2;
                result.y[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[2] - CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;

                result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE / 2 + 2;
                result.settingY = result.triangle.y[0] + 2;
            }
        } else if (leftLimit < linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() +
                linkFlowWorkFlow.getToFlowWorkFlow().getWidth() && rightLimit >
                linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()) {

            // Third layout: the destination's right edge lies strictly between leftLimit and
            // rightLimit, so the boxes share horizontal span and the path runs vertically. These
            // limits add 10 of clearance instead of removing it: toY <= upperLimit means the
            // destination's bottom is at least 10 above the source's top.
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    - linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - CONSTANT_COORDINATE / 2;
            // toY + toH >= lowerLimit means the destination's top is at least 10 below the
            // source's bottom.
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + CONSTANT_COORDINATE / 2;

            // if first FlowWorkFlow is down the destination FlowWorkFlow
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() <= upperLimit) {
                result.x = new double[2];
                result.y = new double[2];
                // x is halfway between the further right of the two left edges and the
                // destination's right edge.
                // Example: source at x 100 with width 100, destination at x 50 with width 100.
                // leftLimit 110 < 150 < rightLimit 190, so x = 100 + (150 - 100) / 2 = 125.
                result.x[0] = Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX())
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                        - Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX())) / 2;
                // A single vertical segment from the source's top up to 10 below the destination's
                // bottom.
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() +
                        linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + CONSTANT_COORDINATE / 2;

                // The tip is on the destination's bottom edge, with the base corners 10 below it
                // and 5 to either side, so the arrow points up.
                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;

                // The label point is 4 right of and 10 below the tip.
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE / 2;

            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() >= lowerLimit) {
                // if first FlowWorkFlow is top of the destination FlowWorkFlow
                result.x = new double[2];
                result.y = new double[2];
                // Same midpoint x as above, but the segment now leaves the source's bottom and
                // stops 10 above the destination's top. Example: source (100,0) 100x50 and
                // destination (50,200) 100x50 give upperLimit -60 and lowerLimit 110, and 250 >=
                // 110; so x = 125, the segment runs from (125,50) to (125,190), and the tip is at
                // (125,200).
                result.x[0] = Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX())
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                        - Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX())) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() - CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[1];
                // The arrow points down: the tip is on the destination's top, with the base 10
                // above it.
                result.triangle.y[0] = result.y[1] + CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;

                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE - 4;

            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() > upperLimit &&
                    linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                            + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() < linkFlowWorkFlow.getFromFlowWorkFlow()
                    .getLocationY() + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()) {
                // if first FlowWorkFlow is inside of the destination FlowWorkFlow vertically
                result.x = new double[4];
                result.y = new double[4];
                // The boxes are too close vertically for a straight line and the destination's
                // bottom is above the source's bottom, so the path detours: down 10 from the
                // source's bottom, across, then up to 10 below the destination's bottom. x0 is the
                // midpoint between the source's left edge and the destination's right edge; x2 is
                // the midpoint between the two left edges. Example: source (100,100) 100x50 and
                // destination (50,80) 100x50 give (125,150) (125,160) (75,160) (75,140) and tip
                // (75,130).
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                        - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() +
                        linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] + CONSTANT_COORDINATE / 2;

                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() +
                        linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] -  CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] +  CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;

                // The label point is 14 left of the tip here, where the other up-pointing cases
                // place it 4 to the right.
                result.settingX = result.triangle.x[0] - 14;
                result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE / 2;


            } else { //if first FlowWorkFlow is inside of the destination FlowWorkFlow vertically
                result.x = new double[4];
                result.y = new double[4];
                // The destination's bottom is at or below the source's bottom while still inside
                // the clearance band. The detour instead goes up 10 from the source's top, across
                // to the same x2, then down to 10 above the destination's top, with the arrow
                // pointing down.
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                        - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] - CONSTANT_COORDINATE / 2;
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() - CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] +CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] -  CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;

                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE - 4;
            }
        } else {
            // destination FlowWorkFlow reaches past the right side of the first FlowWorkFlow
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    - linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - CONSTANT_COORDINATE / 2;
            // Fourth layout, reached when none of the first three match: the destination's right
            // edge is at or past rightLimit while the boxes still overlap horizontally. The limits
            // and vertical sub-cases are decided exactly as in the third layout; only the x
            // positions change.
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + CONSTANT_COORDINATE / 2;

            // if first FlowWorkFlow is down the destination FlowWorkFlow
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() <= upperLimit) {
                result.x = new double[2];
                result.y = new double[2];
                // x is the midpoint between the destination's left edge and the source's right
                // edge. Example: source (100,200) 100x50 and destination (150,0) 100x50 give
                // rightLimit 190, which is above 150 but not above 250, and upperLimit 140 >= 0;
                // so x = 150 + (200 - 150) / 2 = 175, and the segment runs from (175,200) to
                // (175,60).
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()
                        - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() +
                        linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;

                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE / 2;

            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                    + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() >= lowerLimit) {
                // if first FlowWorkFlow is top of the destination FlowWorkFlow
                result.x = new double[2];
                result.y = new double[2];
                // Same x, running from the source's bottom down to 10 above the destination's top.
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()
                        - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() - CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] + CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;

                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE - 4;

            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() > upperLimit &&
                    linkFlowWorkFlow.getToFlowWorkFlow().getLocationY()
                            + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() < linkFlowWorkFlow.getFromFlowWorkFlow()
                    .getLocationY() + linkFlowWorkFlow.getFromFlowWorkFlow().getHeight()) {
                // if first FlowWorkFlow is inside of the destination FlowWorkFlow vertically
                result.x = new double[4];
                result.y = new double[4];
                // A detour shaped as in the third layout, but x0 is the midpoint between the
                // destination's left edge and the source's right edge.
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()
                        - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() +
                        linkFlowWorkFlow.getFromFlowWorkFlow().getHeight();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] + CONSTANT_COORDINATE / 2;

                // x2 is the midpoint between the source's right edge and the destination's right
                // edge.
                result.x[2] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() +
                        linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() + (linkFlowWorkFlow.getToFlowWorkFlow()
                        .getLocationX() + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                        - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        - linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()) / 2;

                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() +
                        linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] -  CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;

                // The label point is 4 right of the tip, where the matching third-layout case
                // places it 14 to the left.
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE / 2;

            } else {
                // if first FlowWorkFlow is outside of the destination FlowWorkFlow vertically
                result.x = new double[4];
                result.y = new double[4];
                // The destination's bottom is at or below the source's bottom: the path goes up 10
                // from the source's top, across, then down to 10 above the destination's top.
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                        + (linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()
                        - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] - CONSTANT_COORDINATE / 2;
                result.x[2] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() +
                        linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() + (linkFlowWorkFlow.getToFlowWorkFlow()
                        .getLocationX() + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                        - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                        - linkFlowWorkFlow.getFromFlowWorkFlow().getWidth()) / 2;
                result.y[2] = result.y[1];
                result.x[3] = result.x[2];
                result.y[3] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() - CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] + CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;

                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE - 4;
            }
        }

    }

    /**
     * Make poly and arrow.
     */
    private void makePolyAndArrow() {

        //Add points to the line to make arrowed line.
        double EndX;
        double EndY;

        // The array length picks how many points go in: 2, 3, or otherwise 4, which are the only
        // lengths the coordinate step creates. The points are appended to the polyline that
        // refresh has just created empty.
        if (result.x.length == 2) {
            line.getPoints().addAll(result.x[0], result.y[0], result.x[1], result.y[1]);
            EndX = result.x[1];
            EndY = result.y[1];
        } else if (result.x.length == 3) {
            line.getPoints().addAll(result.x[0], result.y[0], result.x[1], result.y[1], result.x[2], result.y[2]);
            EndX = result.x[2];
            EndY = result.y[2];
        } else {
            line.getPoints().addAll(result.x[0], result.y[0], result.x[1],
                    result.y[1], result.x[2], result.y[2], result.x[3], result.y[3]);
            EndX = result.x[3];
            EndY = result.y[3];
        }
        // Both shapes get the same outline width of 2; their colors come from the link type next.
        line.setStrokeWidth(2);
        arrow.setStrokeWidth(2);
        refreshPolygonColor();
        // The triangle vertices go in the order tip, base, base; a Polygon closes back to its
        // first point on its own.
        arrow.getPoints().addAll(result.triangle.x[0], result.triangle.y[0], result.triangle.x[1],
                result.triangle.y[1], result.triangle.x[2], result.triangle.y[2]);
    }

    /**
     * Refresh color of workflow link polygon.
     */
    private void refreshPolygonColor() {
        // The type string is compared with the toString of the SUCCESS, WARNING, FAIL and FREE
        // constants in turn. Since equals is called on it, a null type throws, and any other value
        // leaves both shapes with JavaFX's default stroke and fill.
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
     * Draw arrowed line in the workflow canvas.
     */
    private void addLink() {
        // The line is added before the arrow, so the arrowhead renders above the line where the
        // line's end meets the arrowhead's base.
        cascadedDeploymentLogsController.cascadedWorkflowCanvas.getChildren().add(line);
        cascadedDeploymentLogsController.cascadedWorkflowCanvas.getChildren().add(arrow);
    }

    /**
     * Delete link flow work flow polygon.
     */
    public void delete() {

        // First removes the model link from the current deployment log's workflow link collection,
        // so the link is gone from the data even while this object still exists.
        this.cascadedDeploymentLogsController.getCurrentCascadedDeploymentLog().getCascadedWorkFlow()
                .getLinkFlowWorkFlow().remove(this.getLinkFlowWorkFlow());

        // Both panes must have been set through their setters, or these calls throw a
        // NullPointerException.
        this.fromFlowWorkFlowPane.outLinks.remove(this);
        this.toFlowWorkFlowPane.inLinks.remove(this);

        // Takes the current shapes off the canvas; the fields still point at them afterwards, so a
        // later refresh would draw the link again.
        this.cascadedDeploymentLogsController.cascadedWorkflowCanvas.
                getChildren().remove(this.getLine());
        this.cascadedDeploymentLogsController.cascadedWorkflowCanvas.
                getChildren().remove(this.getArrow());

    }

}
