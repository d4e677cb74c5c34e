/*
 * Draws one workflow link on the monitor canvas as a JavaFX Polyline with a triangular arrowhead,
 * routed between the source and target flow actions of a LinkFlowAction. refresh() first takes any
 * earlier shapes off the controller's workflowCanvas. It then computes a 2-, 3- or 4-point route
 * and an arrow triangle into the shared result holder, using the model's locations and sizes.
 * Finally it fills and colors fresh shapes by link type and adds them to the canvas. The
 * constructor runs refresh() once, so the controller and its canvas must be ready before
 * construction; the from/to panes are set separately and are only needed by delete().
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.monitor;

import com.dormelor.tempo.engine.model.LinkFlowAction;

import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;

/**
 * Holds no geometry of its own beyond result: every refresh() recomputes the route from the
 * LinkFlowAction's current from/to location and size, so after a box moves the link only follows
 * once refresh() is called again.
 */
public class FlowActionLinkPolygon {

	/**
	 * Arrowhead vertices; in every route index 0 is the tip, placed exactly on the target box's
	 * edge, and indexes 1 and 2 are the base corners.
	 */
	class Triangle {
		double[] x = new double[3];
		double[] y = new double[3];
	}

	/**
	 * One computed route: x and y are parallel vertex arrays of length 2, 3 or 4, replaced with
	 * new arrays by whichever routing branch runs, while triangle is the same object overwritten
	 * each time; settingX/settingY is a point offset from the arrow tip.
	 */
	class ArrowedLine {
		double[] x;
		double[] y;
		Triangle triangle = new Triangle();
		double settingX;
		double settingY;
	}

	/**
	 * Model link whose from/to flow actions supply the geometry for routing and whose type string
	 * chooses the color; it is read inside the constructor, so it must be non-null there.
	 */
	private LinkFlowAction linkFlowAction = null;

	/**
	 * Set by callers after construction; delete() dereferences both panes, so they must be set
	 * before it runs.
	 */
	private FlowActionPane fromFlowActionPane = null;

	private FlowActionPane toFlowActionPane = null;

	private WorkflowExecutionMonitorController workflowExecutionMonitorController = null;

	/**
	 * The polyline currently on the canvas; refresh() replaces it with a new instance, so a
	 * reference obtained earlier through getLine() no longer matches what is drawn.
	 */
	private Polyline line = null;

	/**
	 * The arrow currently on the canvas, replaced on every refresh() just like line.
	 */
	private Polygon arrow = null;

	/**
	 * Scratch route reused across refreshes: makeArrowedLineCoordinates() writes it and
	 * makePolyAndArrow() reads it straight afterwards.
	 */
	private ArrowedLine result = new ArrowedLine();

	/**
	 * Base spacing unit of 20: half of it (10) is the gap between a route end and a box edge and
	 * also the arrow length, a quarter (5) is the arrow's half-width.
	 */
	private final double CONSTANT_COORDINATE = 20;

	public Polygon getArrow() {
		return arrow;
	}

	public Polyline getLine() {
		return line;
	}

	public LinkFlowAction getLinkFlowAction() {
		return linkFlowAction;
	}

	/**
	 * Calls refresh() at once, so the shapes are already on workflowCanvas when construction
	 * returns.
	 */
	public FlowActionLinkPolygon(LinkFlowAction linkFlowAction,
			WorkflowExecutionMonitorController workflowExecutionMonitorController) {
		super();
		this.linkFlowAction = linkFlowAction;
		this.workflowExecutionMonitorController = workflowExecutionMonitorController;
		refresh();
	}

	public FlowActionPane getFromFlowActionPane() {
		return fromFlowActionPane;
	}

	public void setFromFlowActionPane(FlowActionPane fromFlowActionPane) {
		this.fromFlowActionPane = fromFlowActionPane;
	}

	public FlowActionPane getToFlowActionPane() {
		return toFlowActionPane;
	}

	public void setToFlowActionPane(FlowActionPane toFlowActionPane) {
		this.toFlowActionPane = toFlowActionPane;
	}

	/**
	 * Order matters here: the old shapes must be removed while line and arrow still point at them,
	 * otherwise they would stay on the canvas with nothing referencing them. The new shapes are
	 * only added after their points and colors are filled in.
	 */
	public void refresh() {
		// refreshing the paths

		if (line != null) {
			workflowExecutionMonitorController.workflowCanvas.getChildren()
					.remove(line);
		}
		// A fresh Polyline starts with no points, so addAll in makePolyAndArrow() never appends to
		// an old route.
		line = new Polyline();
		if (arrow != null) {
			workflowExecutionMonitorController.workflowCanvas.getChildren()
					.remove(arrow);
		}
		arrow = new Polygon();
		// Coordinates must exist before makePolyAndArrow() reads result, and the shapes are
		// complete before addLink() puts them on the canvas.
		makeArrowedLineCoordinates();
		makePolyAndArrow();
		addLink();
	}

	/**
	 * First places the target horizontally against the source (fully right, fully left, right edge
	 * inside the source, or otherwise), then vertically against limits built from the target's
	 * height. Each leaf writes the route points, the arrow triangle and the setting point.
	 */
	private void makeArrowedLineCoordinates() {

		// The limits sit 10 inside the source's edges. Example: source x=100, width 200 gives
		// rightLimit 290 and leftLimit 110, so a target starting at x≥290 counts as "right" even
		// when it overlaps the source's last 10 pixels.
		double rightLimit = linkFlowAction.getFromFlowAction().getLocationX()
				+ linkFlowAction.getFromFlowAction().getWidth()
				- CONSTANT_COORDINATE / 2;
		double leftLimit = linkFlowAction.getFromFlowAction().getLocationX()
				+ CONSTANT_COORDINATE / 2;

		// Every route in this branch ends 10 left of the target and the arrow points right, with
		// its tip on the target's left edge.
		if (rightLimit <= linkFlowAction.getToFlowAction().getLocationX()) { // Target to the right

			// to.y < upperLimit is the same as the target's bottom lying less than 10 below the
			// source's top, and a target bottom ≤ lowerLimit is the same as the target's top lying
			// at least 10 above the source's bottom.
			double upperLimit = linkFlowAction.getFromFlowAction()
					.getLocationY()
					- linkFlowAction.getToFlowAction().getHeight()
					+ CONSTANT_COORDINATE / 2;
			double lowerLimit = linkFlowAction.getFromFlowAction()
					.getLocationY()
					+ linkFlowAction.getFromFlowAction().getHeight()
					+ linkFlowAction.getToFlowAction().getHeight()
					- CONSTANT_COORDINATE / 2;

			// Target above. Example: source (100,200) 200×60, target (400,50) 80×40: upperLimit =
			// 200-40+10 = 170 and 50 < 170, giving the route (280,200) → (280,80) → (390,80) and
			// the tip at (400,80).
			if (linkFlowAction.getToFlowAction().getLocationY() < upperLimit) {

				result.x = new double[3];
				result.y = new double[3];

				result.x[0] = linkFlowAction.getFromFlowAction()
						.getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth()
						- CONSTANT_COORDINATE;
				// The route leaves from the source's top edge, 20 in from its right edge, so the
				// vertical run stays over the source.
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

				result.x[1] = linkFlowAction.getFromFlowAction()
						.getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth()
						- CONSTANT_COORDINATE;
				// The horizontal run sits 10 above the target's bottom edge, so it meets the
				// target's side rather than its corner.
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
						+ linkFlowAction.getToFlowAction().getHeight()
						- CONSTANT_COORDINATE / 2;

				// Stops 10 short of the target's left edge; the 10-long arrow fills that gap.
				result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
						- CONSTANT_COORDINATE / 2;
				result.y[2] = linkFlowAction.getToFlowAction().getLocationY()
						+ linkFlowAction.getToFlowAction().getHeight()
						- CONSTANT_COORDINATE / 2;

				// Arrow
				result.triangle.x[0] = result.x[2] + CONSTANT_COORDINATE / 2;
				result.triangle.y[0] = result.y[2];

				// The base corners sit 10 behind the tip and 5 above and below it, so the triangle
				// points right.
				result.triangle.x[1] = result.triangle.x[0]
						- CONSTANT_COORDINATE / 2;
				result.triangle.y[1] = result.triangle.y[0]
						+ CONSTANT_COORDINATE / 4;

				result.triangle.x[2] = result.triangle.x[0]
						- CONSTANT_COORDINATE / 2;
				result.triangle.y[2] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 4;

				// Settings image
				result.settingX = result.triangle.x[0] - CONSTANT_COORDINATE
						* 1.1;
				// The setting point sits 22 left of the tip and 16 above it, i.e. just above the
				// end of the line.
				result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE
						* 0.8;

			} else if (upperLimit <= linkFlowAction.getToFlowAction()
					.getLocationY()
					&& linkFlowAction.getToFlowAction().getLocationY()
							+ linkFlowAction.getToFlowAction().getHeight() <= lowerLimit) {

				// The vertical spans overlap enough for a single straight horizontal segment from
				// the source's right edge.
				result.x = new double[2];
				result.y = new double[2];

				result.x[0] = linkFlowAction.getFromFlowAction()
						.getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth();
				// y is the midpoint between the source's top and the target's bottom. Example:
				// source top 200, target 180..220 gives 200 + (220-200)/2 = 210.
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
						+ (linkFlowAction.getToFlowAction().getLocationY()
								+ linkFlowAction.getToFlowAction().getHeight() - linkFlowAction
								.getFromFlowAction().getLocationY()) / 2;

				result.x[1] = linkFlowAction.getToFlowAction().getLocationX()
						- CONSTANT_COORDINATE / 2;
				result.y[1] = result.y[0];

				// Arrow
				result.triangle.x[0] = result.x[1] + CONSTANT_COORDINATE / 2;
				result.triangle.y[0] = result.y[1];

				result.triangle.x[1] = result.triangle.x[0]
						- CONSTANT_COORDINATE / 2;
				result.triangle.y[1] = result.triangle.y[0]
						+ CONSTANT_COORDINATE / 4;

				result.triangle.x[2] = result.triangle.x[0]
						- CONSTANT_COORDINATE / 2;
				result.triangle.y[2] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 4;

				// Settings Image
				result.settingX = result.triangle.x[0] - CONSTANT_COORDINATE
						* 1.1;
				result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE
						* 0.8;

			} else {

				// Target below (or reaching further down than lowerLimit): the route leaves the
				// source's bottom edge, drops to 10 below the target's top, then runs right.
				result.x = new double[3];
				result.y = new double[3];

				result.x[0] = linkFlowAction.getFromFlowAction()
						.getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth()
						- CONSTANT_COORDINATE;
				// The start is on the bottom edge, 20 in from the right, mirroring the "above"
				// case.
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
						+ linkFlowAction.getFromFlowAction().getHeight();

				result.x[1] = linkFlowAction.getFromFlowAction()
						.getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth()
						- CONSTANT_COORDINATE;
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
						+ CONSTANT_COORDINATE / 2;

				result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
						- CONSTANT_COORDINATE / 2;
				result.y[2] = linkFlowAction.getToFlowAction().getLocationY()
						+ CONSTANT_COORDINATE / 2;

				// Arrow
				result.triangle.x[0] = result.x[2] + CONSTANT_COORDINATE / 2;
				result.triangle.y[0] = result.y[2];

				result.triangle.x[1] = result.triangle.x[0]
						- CONSTANT_COORDINATE / 2;
				result.triangle.y[1] = result.triangle.y[0]
						+ CONSTANT_COORDINATE / 4;

				result.triangle.x[2] = result.triangle.x[0]
						- CONSTANT_COORDINATE / 2;
				result.triangle.y[2] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 4;

				// Settings Image
				result.settingX = result.triangle.x[0] - CONSTANT_COORDINATE
						* 1.1;
				// Here the setting point goes 2 below the line (0.1 × 20) instead of above it.
				result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE
						* 0.1;

			}

		} else if (leftLimit >= linkFlowAction.getToFlowAction().getLocationX()
				+ linkFlowAction.getToFlowAction().getWidth()) {// Target to the left

			// Mirror of the right-hand branch: the same vertical limits, routes start 20 in from
			// the source's left edge, and the arrow points left with its tip on the target's right
			// edge.
			double upperLimit = linkFlowAction.getFromFlowAction()
					.getLocationY()
					- linkFlowAction.getToFlowAction().getHeight()
					+ CONSTANT_COORDINATE / 2;
			double lowerLimit = linkFlowAction.getFromFlowAction()
					.getLocationY()
					+ linkFlowAction.getFromFlowAction().getHeight()
					+ linkFlowAction.getToFlowAction().getHeight()
					- CONSTANT_COORDINATE / 2;
			// Target above: up from the source's top edge, then left to 10 past the target's right
			// edge.
			if (linkFlowAction.getToFlowAction().getLocationY() < upperLimit) {

				result.x = new double[3];
				result.y = new double[3];

				result.x[0] = linkFlowAction.getFromFlowAction()
						.getLocationX() + CONSTANT_COORDINATE;
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

				result.x[1] = linkFlowAction.getFromFlowAction()
						.getLocationX() + CONSTANT_COORDINATE;
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
						+ linkFlowAction.getToFlowAction().getHeight()
						- CONSTANT_COORDINATE / 2;

				// 10 beyond the target's right edge, leaving room for the arrow that runs back to
				// it.
				result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
						+ linkFlowAction.getToFlowAction().getWidth()
						+ CONSTANT_COORDINATE / 2;
				result.y[2] = linkFlowAction.getToFlowAction().getLocationY()
						+ linkFlowAction.getToFlowAction().getHeight()
						- CONSTANT_COORDINATE / 2;

				// Arrow
				result.triangle.x[0] = result.x[2] - CONSTANT_COORDINATE / 2;
				result.triangle.y[0] = result.y[2];

				// The base corners sit 10 to the right of the tip, so the triangle points left.
				result.triangle.x[1] = result.triangle.x[0]
						+ CONSTANT_COORDINATE / 2;
				result.triangle.y[1] = result.triangle.y[0]
						+ CONSTANT_COORDINATE / 4;

				result.triangle.x[2] = result.triangle.x[0]
						+ CONSTANT_COORDINATE / 2;
				result.triangle.y[2] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 4;

				// Settings image
				result.settingX = result.triangle.x[0] + (CONSTANT_COORDINATE * 0.6);
				// The setting point is placed 12 right of the tip (0.6 × 20), on the line side of
				// the arrow, because the line now approaches from the right.
				result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE
						* 0.8;

			} else if (upperLimit <= linkFlowAction.getToFlowAction()
					.getLocationY()
					&& linkFlowAction.getToFlowAction().getLocationY()
							+ linkFlowAction.getToFlowAction().getHeight() <= lowerLimit) {

				// A single horizontal segment from the source's left edge at the same midpoint
				// height used in the right-hand case.
				result.x = new double[2];
				result.y = new double[2];

				result.x[0] = linkFlowAction.getFromFlowAction().getLocationX();
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
						+ (linkFlowAction.getToFlowAction().getLocationY()
								+ linkFlowAction.getToFlowAction().getHeight() - linkFlowAction
								.getFromFlowAction().getLocationY()) / 2;

				result.x[1] = linkFlowAction.getToFlowAction().getLocationX()
						+ linkFlowAction.getToFlowAction().getWidth()
						+ CONSTANT_COORDINATE / 2;
				result.y[1] = result.y[0];

				// Arrow
				result.triangle.x[0] = result.x[1] - CONSTANT_COORDINATE / 2;
				result.triangle.y[0] = result.y[1];

				result.triangle.x[1] = result.triangle.x[0]
						+ CONSTANT_COORDINATE / 2;
				result.triangle.y[1] = result.triangle.y[0]
						+ CONSTANT_COORDINATE / 4;

				result.triangle.x[2] = result.triangle.x[0]
						+ CONSTANT_COORDINATE / 2;
				result.triangle.y[2] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 4;

				// Settings Image
				result.settingX = result.triangle.x[0] + (CONSTANT_COORDINATE * 0.6);
				result.settingY = result.triangle.y[0] - CONSTANT_COORDINATE
						* 0.8;

			} else {

				// Target below: down from the source's bottom edge to 10 under the target's top,
				// then left.
				result.x = new double[3];
				result.y = new double[3];

				result.x[0] = linkFlowAction.getFromFlowAction()
						.getLocationX() + CONSTANT_COORDINATE;
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
						+ linkFlowAction.getFromFlowAction().getHeight();

				result.x[1] = linkFlowAction.getFromFlowAction()
						.getLocationX() + CONSTANT_COORDINATE;
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
						+ CONSTANT_COORDINATE / 2;

				result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
						+ linkFlowAction.getToFlowAction().getWidth()
						+ CONSTANT_COORDINATE / 2;
				result.y[2] = linkFlowAction.getToFlowAction().getLocationY()
						+ CONSTANT_COORDINATE / 2;

				// Arrow
				result.triangle.x[0] = result.x[2] - CONSTANT_COORDINATE / 2;
				result.triangle.y[0] = result.y[2];

				result.triangle.x[1] = result.triangle.x[0]
						+ CONSTANT_COORDINATE / 2;
				result.triangle.y[1] = result.triangle.y[0]
						+ CONSTANT_COORDINATE / 4;

				result.triangle.x[2] = result.triangle.x[0]
						+ CONSTANT_COORDINATE / 2;
				result.triangle.y[2] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 4;

				// Settings Image
				result.settingX = result.triangle.x[0] + (CONSTANT_COORDINATE * 0.6);
				result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE
						* 0.1;

			}

		} else if (leftLimit < linkFlowAction.getToFlowAction().getLocationX()
				+ linkFlowAction.getToFlowAction().getWidth() && rightLimit > 
				linkFlowAction.getToFlowAction().getLocationX()
				+ linkFlowAction.getToFlowAction().getWidth() ) { //Middle
			
			// The target's right edge lies strictly inside the source's limits, e.g. source x=100
			// width 200 (limits 110 and 290) and target x=60 width 80 (right edge 140). These
			// limits use -10/+10 where the side branches used +10/-10, so "top" means the target's
			// bottom is at least 10 above the source's top.
			double upperLimit = linkFlowAction.getFromFlowAction()
					.getLocationY()
					- linkFlowAction.getToFlowAction().getHeight()
					- CONSTANT_COORDINATE / 2;
			double lowerLimit = linkFlowAction.getFromFlowAction()
					.getLocationY()
					+ linkFlowAction.getFromFlowAction().getHeight()
					+ linkFlowAction.getToFlowAction().getHeight()
					+ CONSTANT_COORDINATE / 2;
			
			// Target clearly above: one vertical segment through the shared horizontal span, with
			// the arrow pointing up.
			if (linkFlowAction.getToFlowAction().getLocationY() <= upperLimit){ //Top
				
				result.x = new double[2];
				result.y = new double[2];
				
				// x is midway between the further right of the two left edges and the target's right
				// edge, so the line stays inside both boxes. With the example above and a target
				// from x=60 to 140 that is 100 + (140 - 100) / 2 = 120.
				result.x[0] = Math.max(linkFlowAction.getFromFlowAction().getLocationX(),
						linkFlowAction.getToFlowAction().getLocationX())
						+ (linkFlowAction.getToFlowAction().getLocationX()
								+ linkFlowAction.getToFlowAction().getWidth() - Math.max(linkFlowAction
								.getFromFlowAction().getLocationX(), linkFlowAction.getToFlowAction().getLocationX())) / 2;
				// The segment starts on the source's top edge.
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();
				
				result.x[1] = result.x[0];
				// It ends 10 below the target's bottom; the arrow tip is then placed on that
				// bottom edge. With target y=50, height 40 the end is y=100 and the tip is at
				// y=90.
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
						+ linkFlowAction.getToFlowAction().getHeight()
						+ CONSTANT_COORDINATE / 2;
				
				result.triangle.x[0] = result.x[1];
				result.triangle.y[0] = result.y[1]
						- CONSTANT_COORDINATE / 2;
				
				// The base corners sit 10 below the tip and 5 to each side, so the triangle points
				// up.
				result.triangle.x[1] = result.triangle.x[0]
						- CONSTANT_COORDINATE / 4;
				result.triangle.y[1] = result.triangle.y[0]
						+ CONSTANT_COORDINATE / 2;
				
				result.triangle.x[2] = result.triangle.x[0]
						+ CONSTANT_COORDINATE / 4;
				result.triangle.y[2] = result.triangle.y[0]
						+ CONSTANT_COORDINATE / 2;
				
				// Settings Image
				result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE / 5;
				// The setting point sits 4 right of the tip and 10 below it, beside the arrow.
				result.settingY = result.triangle.y[0]
						+ CONSTANT_COORDINATE / 2;
				
			} else if (linkFlowAction.getToFlowAction().getLocationY() + 
					linkFlowAction.getToFlowAction().getHeight()>= lowerLimit){
				
				// Target clearly below: the target's top is at least 10 under the source's bottom;
				// one vertical segment downward.
				result.x = new double[2];
				result.y = new double[2];
				
				result.x[0] = Math.max(linkFlowAction.getFromFlowAction().getLocationX(),
						linkFlowAction.getToFlowAction().getLocationX())
						+ (linkFlowAction.getToFlowAction().getLocationX()
								+ linkFlowAction.getToFlowAction().getWidth() - Math.max(linkFlowAction
								.getFromFlowAction().getLocationX(), linkFlowAction.getToFlowAction().getLocationX())) / 2;
				// Starts on the source's bottom edge and ends 10 above the target's top.
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
						+ linkFlowAction.getFromFlowAction().getHeight();
				
				result.x[1] = result.x[0];
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
						- CONSTANT_COORDINATE / 2;
				
				result.triangle.x[0] = result.x[1];
				result.triangle.y[0] = result.y[1]
						+ CONSTANT_COORDINATE / 2;
				
				// The base corners sit 10 above the tip, so the triangle points down onto the
				// target's top edge.
				result.triangle.x[1] = result.triangle.x[0]
						- CONSTANT_COORDINATE / 4;
				result.triangle.y[1] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 2;
				
				result.triangle.x[2] = result.triangle.x[0]
						+ CONSTANT_COORDINATE / 4;
				result.triangle.y[2] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 2;
				
				// Settings image
				result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE / 5;
				result.settingY = result.triangle.y[0]
						- 1.2 * CONSTANT_COORDINATE;
				
			} else if (linkFlowAction.getToFlowAction().getLocationY() > upperLimit && 
					linkFlowAction.getToFlowAction().getLocationY()+
					linkFlowAction.getToFlowAction().getHeight()< linkFlowAction
					.getFromFlowAction().getLocationY()+
					linkFlowAction.getFromFlowAction().getHeight()) {
				
				// The vertical spans overlap and the target's bottom is above the source's bottom.
				// The route leaves the source's bottom, drops 10, moves sideways, then climbs to
				// 10 under the target's bottom, with the arrow pointing up.
				result.x = new double[4];
				result.y = new double[4];
				
				// The first x is the midpoint of the source's left edge and the target's right
				// edge: 100 + (140-100)/2 = 120 with the example above.
				result.x[0] = linkFlowAction.getFromFlowAction().getLocationX()
						+ (linkFlowAction.getToFlowAction().getLocationX()
								+ linkFlowAction.getToFlowAction().getWidth() - linkFlowAction
								.getFromFlowAction().getLocationX()) / 2;
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
						+ linkFlowAction.getFromFlowAction().getHeight();
				
				result.x[1] = result.x[0];
				result.y[1] = result.y[0]+ CONSTANT_COORDINATE / 2;
				
				// The climbing x is the midpoint of the two left edges: 60 + (100-60)/2 = 80.
				result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
						+ (linkFlowAction.getFromFlowAction().getLocationX() -
								linkFlowAction.getToFlowAction().getLocationX()) / 2;
				result.y[2] = result.y[1];
				
				result.x[3] = result.x[2];
				result.y[3] = linkFlowAction.getToFlowAction().getLocationY() +
						linkFlowAction.getToFlowAction().getHeight() + CONSTANT_COORDINATE / 2;
				
				// Arrow
				result.triangle.x[0] = result.x[3];
				result.triangle.y[0] = result.y[3] - CONSTANT_COORDINATE / 2;

				result.triangle.x[1] = result.triangle.x[0]
						- CONSTANT_COORDINATE / 4;
				result.triangle.y[1] = result.triangle.y[0]
						+ CONSTANT_COORDINATE / 2;

				result.triangle.x[2] = result.triangle.x[0]
						+ CONSTANT_COORDINATE / 4;
				result.triangle.y[2] = result.triangle.y[0]
						+ CONSTANT_COORDINATE / 2;

				// Settings image
				result.settingX = result.triangle.x[0] - 14;
				// The setting point sits 14 left of the tip and 10 below it.
				result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE
						/ 2;
				
			} else {
				
				// Remaining overlap case, where the target's bottom is at or below the source's
				// bottom: the route leaves the source's top, rises 10, moves sideways, then
				// descends to 10 above the target's top, with the arrow pointing down.
				result.x = new double[4];
				result.y = new double[4];
				
				result.x[0] = linkFlowAction.getFromFlowAction().getLocationX()
						+ (linkFlowAction.getToFlowAction().getLocationX()
								+ linkFlowAction.getToFlowAction().getWidth() - linkFlowAction
								.getFromFlowAction().getLocationX()) / 2;
				// Starts on the source's top edge, at the same x as the previous case.
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();
				
				result.x[1] = result.x[0];
				result.y[1] = result.y[0]-CONSTANT_COORDINATE / 2;
				
				result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
						+ (linkFlowAction.getFromFlowAction().getLocationX() -
								linkFlowAction.getToFlowAction().getLocationX()) / 2;
				result.y[2] = result.y[1];
				
				result.x[3] = result.x[2];
				// Ends 10 above the target's top; the tip below lands exactly on that edge.
				result.y[3] = linkFlowAction.getToFlowAction().getLocationY() -
						CONSTANT_COORDINATE / 2;
				
				// Arrow
				result.triangle.x[0] = result.x[3];
				result.triangle.y[0] = result.y[3] + CONSTANT_COORDINATE / 2;

				result.triangle.x[1] = result.triangle.x[0]
						- CONSTANT_COORDINATE / 4;
				result.triangle.y[1] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 2;

				result.triangle.x[2] = result.triangle.x[0]
						+ CONSTANT_COORDINATE / 4;
				result.triangle.y[2] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 2;

				// Settings image
				result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE / 5;
				result.settingY = result.triangle.y[0] -
						1.2 * CONSTANT_COORDINATE;
		}
		
	} else {
				
				
			// Reached when the target starts left of rightLimit but its right edge is at or beyond
			// rightLimit (e.g. source 100..300, target x=250 width 200). The vertical limits are
			// the same as in the middle branch.
			double upperLimit = linkFlowAction.getFromFlowAction()
			.getLocationY()
			- linkFlowAction.getToFlowAction().getHeight()
			- CONSTANT_COORDINATE / 2;
	double lowerLimit = linkFlowAction.getFromFlowAction()
			.getLocationY()
			+ linkFlowAction.getFromFlowAction().getHeight()
			+ linkFlowAction.getToFlowAction().getHeight()
			+ CONSTANT_COORDINATE / 2;

// Target clearly above: one vertical segment, as in the middle branch, but positioned from the
// right-hand edges.
if (linkFlowAction.getToFlowAction().getLocationY() <= upperLimit){ //Top

result.x = new double[2];
result.y = new double[2];

// x is the midpoint of the target's left edge and the source's right edge: 250 + (300-250)/2 = 275
// in the example above.
result.x[0] = linkFlowAction.getToFlowAction().getLocationX()
		+ (linkFlowAction.getFromFlowAction().getLocationX()
				+ linkFlowAction.getFromFlowAction().getWidth() - linkFlowAction
				.getToFlowAction().getLocationX()) / 2;
result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

result.x[1] = result.x[0];
result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
		+ linkFlowAction.getToFlowAction().getHeight()
		+ CONSTANT_COORDINATE / 2;

result.triangle.x[0] = result.x[1];
result.triangle.y[0] = result.y[1]
		- CONSTANT_COORDINATE / 2;

result.triangle.x[1] = result.triangle.x[0]
		- CONSTANT_COORDINATE / 4;
result.triangle.y[1] = result.triangle.y[0]
		+ CONSTANT_COORDINATE / 2;

result.triangle.x[2] = result.triangle.x[0]
		+ CONSTANT_COORDINATE / 4;
result.triangle.y[2] = result.triangle.y[0]
		+ CONSTANT_COORDINATE / 2;

// Settings Image
result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE / 5;
result.settingY = result.triangle.y[0]
		+ CONSTANT_COORDINATE / 2;
	} else if (linkFlowAction.getToFlowAction().getLocationY() + 
		linkFlowAction.getToFlowAction().getHeight()>= lowerLimit){

		// Target clearly below: a vertical segment down from the source's bottom edge at the same
		// x.
		result.x = new double[2];
		result.y = new double[2];

		result.x[0] = linkFlowAction.getToFlowAction().getLocationX()
				+ (linkFlowAction.getFromFlowAction().getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth() - linkFlowAction
						.getToFlowAction().getLocationX()) / 2;
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
						+ linkFlowAction.getFromFlowAction().getHeight();

				result.x[1] = result.x[0];
				// Ends 10 above the target's top, where the downward arrow begins.
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
						- CONSTANT_COORDINATE / 2;

				result.triangle.x[0] = result.x[1];
				result.triangle.y[0] = result.y[1]
						+ CONSTANT_COORDINATE / 2;

				result.triangle.x[1] = result.triangle.x[0]
						- CONSTANT_COORDINATE / 4;
				result.triangle.y[1] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 2;

				result.triangle.x[2] = result.triangle.x[0]
						+ CONSTANT_COORDINATE / 4;
				result.triangle.y[2] = result.triangle.y[0]
						- CONSTANT_COORDINATE / 2;

				// Settings image
				result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE / 5;
				result.settingY = result.triangle.y[0]
						- 1.2 * CONSTANT_COORDINATE;
	} else if (linkFlowAction.getToFlowAction().getLocationY() > upperLimit && 
			linkFlowAction.getToFlowAction().getLocationY()+
			linkFlowAction.getToFlowAction().getHeight()< linkFlowAction
			.getFromFlowAction().getLocationY()+
			linkFlowAction.getFromFlowAction().getHeight()) {

		// Overlapping case with the target's bottom above the source's bottom: down 10 from the
		// source's bottom, across to the right, then up to the target, with the arrow pointing up.
		result.x = new double[4];
		result.y = new double[4];

		result.x[0] = linkFlowAction.getToFlowAction().getLocationX()
				+ (linkFlowAction.getFromFlowAction().getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth() - linkFlowAction
						.getToFlowAction().getLocationX()) / 2;
		result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
				+ linkFlowAction.getFromFlowAction().getHeight();

		result.x[1] = result.x[0];
		result.y[1] = result.y[0]+ CONSTANT_COORDINATE / 2;

		// The climbing x is the midpoint of the two right edges: 300 + (450-300)/2 = 375 in the
		// example above.
		result.x[2] = linkFlowAction.getFromFlowAction().getLocationX()
		+ linkFlowAction.getFromFlowAction().getWidth() + (linkFlowAction.getToFlowAction().getLocationX()
				+ linkFlowAction.getToFlowAction().getWidth() - linkFlowAction
				.getFromFlowAction().getLocationX() - 
				linkFlowAction.getFromFlowAction().getWidth()) / 2;
		result.y[2] = result.y[1];

		result.x[3] = result.x[2];
		result.y[3] = linkFlowAction.getToFlowAction().getLocationY() +
				linkFlowAction.getToFlowAction().getHeight() + CONSTANT_COORDINATE / 2;

		// Arrow
		result.triangle.x[0] = result.x[3];
		result.triangle.y[0] = result.y[3] - CONSTANT_COORDINATE / 2;

		result.triangle.x[1] = result.triangle.x[0]
				- CONSTANT_COORDINATE / 4;
		result.triangle.y[1] = result.triangle.y[0]
				+ CONSTANT_COORDINATE / 2;

		result.triangle.x[2] = result.triangle.x[0]
				+ CONSTANT_COORDINATE / 4;
		result.triangle.y[2] = result.triangle.y[0]
				+ CONSTANT_COORDINATE / 2;

		// Settings image
		result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE / 5;
		// Unlike the middle branch, the setting point here is 4 right of the tip rather than 14
		// left of it.
		result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE
				/ 2;

	} else {

		// Remaining case: up 10 from the source's top, across to the midpoint of the right edges,
		// then down to 10 above the target's top.
		result.x = new double[4];
		result.y = new double[4];

		result.x[0] = linkFlowAction.getToFlowAction().getLocationX()
				+ (linkFlowAction.getFromFlowAction().getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth() - linkFlowAction
						.getToFlowAction().getLocationX()) / 2;
		result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

		result.x[1] = result.x[0];
		result.y[1] = result.y[0]-CONSTANT_COORDINATE / 2;

		result.x[2] = linkFlowAction.getFromFlowAction().getLocationX()
		+ linkFlowAction.getFromFlowAction().getWidth() + (linkFlowAction.getToFlowAction().getLocationX()
				+ linkFlowAction.getToFlowAction().getWidth() - linkFlowAction
				.getFromFlowAction().getLocationX() - 
				linkFlowAction.getFromFlowAction().getWidth()) / 2;
		result.y[2] = result.y[1];

		result.x[3] = result.x[2];
		result.y[3] = linkFlowAction.getToFlowAction().getLocationY() -
				CONSTANT_COORDINATE / 2;

		// Arrow
		result.triangle.x[0] = result.x[3];
		result.triangle.y[0] = result.y[3] + CONSTANT_COORDINATE / 2;

		result.triangle.x[1] = result.triangle.x[0]
				- CONSTANT_COORDINATE / 4;
		result.triangle.y[1] = result.triangle.y[0]
				- CONSTANT_COORDINATE / 2;

		result.triangle.x[2] = result.triangle.x[0]
				+ CONSTANT_COORDINATE / 4;
		result.triangle.y[2] = result.triangle.y[0]
				- CONSTANT_COORDINATE / 2;

		// Settings image
		result.settingX = result.triangle.x[0] + CONSTANT_COORDINATE / 5;
		result.settingY = result.triangle.y[0] -
				1.2 * CONSTANT_COORDINATE;
			}
		}
	}

	/**
	 * Copies result into the new shapes. The array length picks how many vertices go into the
	 * polyline, and any length other than 2 or 3 is read as four points; the routing branches only
	 * produce lengths 2, 3 and 4.
	 */
	private void makePolyAndArrow() {
		if (result.x.length == 2) {
			line.getPoints()
					.addAll(result.x[0], result.y[0], result.x[1], result.y[1]);
			double EndX = result.x[1];
			double EndY = result.y[1];
		} else if (result.x.length == 3) {
			line.getPoints()
					.addAll(result.x[0], result.y[0], result.x[1], result.y[1],
							result.x[2], result.y[2]);
			double EndX = result.x[2];
			double EndY = result.y[2];
		} else {
			line.getPoints()
					.addAll(result.x[0], result.y[0], result.x[1], result.y[1],
							result.x[2], result.y[2], result.x[3], result.y[3]);
			double EndX = result.x[3];
			double EndY = result.y[3];
		}
		// Both shapes get the same 2-pixel stroke so the arrow outline matches the line.
		line.setStrokeWidth(2);
		arrow.setStrokeWidth(2);
		// Colors are set on the fresh shapes made by refresh(), so a change of link type shows up
		// after the next refresh().
		refreshPolygonColor();
		// Points go in tip, base, base order; the Polygon closes the outline back to the tip.
		arrow.getPoints().addAll(result.triangle.x[0], result.triangle.y[0],
				result.triangle.x[1], result.triangle.y[1],
				result.triangle.x[2], result.triangle.y[2]);
	}

	/**
	 * Compares the model's type string with each LinkType constant's toString(), so the type must
	 * be non-null. A string that matches none of the three leaves the shapes with no stroke or
	 * fill set here.
	 */
	private void refreshPolygonColor() {
		if (linkFlowAction.getType().equals(
				LinkFlowAction.LinkType.SUCCESS.toString())) {
			line.setStroke(Color.GREEN);
			arrow.setStroke(Color.GREEN);
			arrow.setFill(Color.GREENYELLOW);
		} else if (linkFlowAction.getType().equals(
				LinkFlowAction.LinkType.FAIL.toString())) {
			line.setStroke(Color.RED);
			arrow.setStroke(Color.RED);
			arrow.setFill(Color.ORANGE);
		} else if (linkFlowAction.getType().equals(
				LinkFlowAction.LinkType.FREE.toString())) {
			line.setStroke(Color.BLACK);
			arrow.setStroke(Color.BLACK);
			arrow.setFill(Color.GRAY);
		}
	}

	/**
	 * The line is added before the arrow, so the arrow is drawn over the line's end, since later
	 * JavaFX children paint on top.
	 */
	private void addLink() {
		workflowExecutionMonitorController.workflowCanvas.getChildren().add(
				line);
		workflowExecutionMonitorController.workflowCanvas.getChildren().add(
				arrow);
	}

	/**
	 * Both panes must have been set, or the inLinks/outLinks removals throw. Any later refresh()
	 * on this object would add its shapes back onto the canvas.
	 */
	public void delete() {
		// Drops the model link from the workflow's list, then unregisters this object from both
		// panes and removes its current shapes from the canvas.
		workflowExecutionMonitorController.getWorkflow().getLinkFlowActions()
				.remove(getLinkFlowAction());
		fromFlowActionPane.outLinks.remove(this);
		toFlowActionPane.inLinks.remove(this);
		workflowExecutionMonitorController.workflowCanvas.getChildren().remove(
				getLine());
		workflowExecutionMonitorController.workflowCanvas.getChildren().remove(
				getArrow());
	}
}
