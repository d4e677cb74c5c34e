/*
 * Draws one link between two flow actions on the workflow canvas. The link is a polyline, a
 * triangular arrowhead, and a small settings label whose context menu sets the link's type to
 * success, fail or free. refresh does the main work: it takes the old shapes off the canvas and
 * has makeArrowedLineCoordinates write the vertices into the shared ArrowedLine holder.
 * makePolyAndArrow then builds the shapes from that holder, and addLink puts them back on the
 * canvas. Line colour follows the link type through refreshPolygonColor. Selecting a link clears
 * whatever link or pane the WorkflowController held as selected, and the from and to panes are
 * needed only by delete.
 */
package com.dormelor.tempo.workstation.ui.controllers.workflow.designer;

import com.dormelor.tempo.engine.model.LinkFlowAction;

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
 * Positions are read from the model's two flow actions only inside refresh, so the drawing changes
 * only when refresh runs again.
 */
public class FlowActionLinkPolygon {

	/**
	 * The model link: its type string picks the colour and the checked menu item, and its from and
	 * to flow actions supply every position and size used below.
	 */
	private LinkFlowAction linkFlowAction = null;

	/**
	 * Panes at each end, set after construction; delete removes this object from their outLinks
	 * and inLinks lists.
	 */
	private FlowActionPane fromFlowActionPane = null;
	private FlowActionPane toFlowActionPane = null;
	/**
	 * Supplies the canvas the nodes live on, the workflow model list, and the current selection.
	 */
	private WorkflowController workflowController = null;

	/**
	 * The line and arrow are replaced on every refresh; the label below is created once and
	 * reused.
	 */
	private Polyline line = null;
	private Polygon arrow = null;
	/**
	 * Created on the first refresh only; it carries the type menu and is moved to result.settingX
	 * and result.settingY on each refresh.
	 */
	private Label btnProperties;
	private FadeTransition btnPropertiesFadeIn;

	private FadeTransition btnPropertiesFadeOut;
	private ContextMenu propertiesContextMenu;

	/**
	 * Scratch holder that makeArrowedLineCoordinates rewrites and makePolyAndArrow reads right
	 * after; its vertex arrays are replaced each time while its Triangle object is reused.
	 */
	private ArrowedLine result = new ArrowedLine();

	/**
	 * Horizontal inset in pixels from the source's right or left corner where an elbow line leaves
	 * its top or bottom edge.
	 */
	private final double CONSTANT_COORDINATE = 20;

	/**
	 * Chooses stroke width 4 or 2, whether the label fades in or out, and whether a left click on
	 * the label opens the menu.
	 */
	private boolean isSelected = false;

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
	 * Draws at once through refresh, so the link's flow actions and the controller's canvas must
	 * already be usable; the panes are not set here.
	 */
	public FlowActionLinkPolygon(LinkFlowAction linkFlowAction, WorkflowController workflowController) {

		this.linkFlowAction = linkFlowAction;
		this.workflowController = workflowController;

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
	 * Can run any number of times, because each run first removes what the previous run added,
	 * leaving one copy of each node on the canvas.
	 */
	public void refresh() {

		// remove the existing line from the workflow canvas
		if (line != null) {
			workflowController.workflowCanvas.getChildren().remove(line);
		}

		// create new line according to the new position
		line = new Polyline();

		// The old arrow is dropped because a fresh Polygon is built below and would otherwise sit
		// beside it.
		if (arrow != null) {
			workflowController.workflowCanvas.getChildren().remove(arrow);
		}

		if (btnProperties != null) {
			// The label is reused, so it must leave the canvas before addLink adds it again;
			// JavaFX refuses a node added twice to the same children list.
			workflowController.workflowCanvas.getChildren().remove(btnProperties);

		}

		// Label, menu and fades are built on the first run only, so later refreshes keep the same
		// menu state and animations.
		if (btnProperties == null) {
			btnProperties = new Label();
			btnProperties.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/other/settings10.png"));

			// The three items share no ToggleGroup, so each handler below unchecks the other two
			// itself.
			RadioMenuItem mnuSuccess = new RadioMenuItem("Success");
			RadioMenuItem mnuFail = new RadioMenuItem("Fail");
			RadioMenuItem mnuFree = new RadioMenuItem("Free");

			mnuSuccess.setStyle("-fx-text-fill: green;");
			mnuFail.setStyle("-fx-text-fill: red;");
			mnuFree.setStyle("-fx-text-fill: black;");

			// Writes the new type into the model and recolours the current line and arrow straight
			// away, with no full refresh.
			mnuSuccess.setOnAction(event -> {
				linkFlowAction.setType(LinkFlowAction.LinkType.SUCCESS.toString());
				mnuFail.setSelected(false);
				mnuFree.setSelected(false);
				refreshPolygonColor();
			});

			mnuFail.setOnAction(event -> {
				linkFlowAction.setType(LinkFlowAction.LinkType.FAIL.toString());
				mnuSuccess.setSelected(false);
				mnuFree.setSelected(false);
				refreshPolygonColor();
			});

			mnuFree.setOnAction(event -> {
				linkFlowAction.setType(LinkFlowAction.LinkType.FREE.toString());
				mnuSuccess.setSelected(false);
				mnuFail.setSelected(false);
				refreshPolygonColor();
			});

			// The initial check mark comes from the model type, compared ignoring case; a type
			// matching none of the three leaves all items unchecked.
			if (linkFlowAction.getType().equalsIgnoreCase(LinkFlowAction.LinkType.SUCCESS.toString())) {
				mnuSuccess.setSelected(true);
			}

			if (linkFlowAction.getType().equalsIgnoreCase(LinkFlowAction.LinkType.FAIL.toString())) {
				mnuFail.setSelected(true);
			}

			if (linkFlowAction.getType().equalsIgnoreCase(LinkFlowAction.LinkType.FREE.toString())) {
				mnuFree.setSelected(true);
			}

			propertiesContextMenu = new ContextMenu(mnuSuccess, mnuFail, mnuFree);

			// setContextMenu lets the control open the menu on its own context-menu request, while
			// the click handler adds left-click opening, but only while this link is selected.
			btnProperties.setContextMenu(propertiesContextMenu);
			btnProperties.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					if (isSelected) {
						propertiesContextMenu.show(btnProperties, event.getScreenX(), event.getScreenY());
					}
				}
			});

			// Each fade runs once over 1500 ms, between opacity 0 and 1. playFromStart in refresh
			// and setSelected restarts it from its first value.
			btnPropertiesFadeIn = new FadeTransition(Duration.millis(1500));
			btnPropertiesFadeIn.setNode(btnProperties);
			btnPropertiesFadeIn.setFromValue(0);
			btnPropertiesFadeIn.setToValue(1);
			btnPropertiesFadeIn.setCycleCount(1);
			btnPropertiesFadeIn.setAutoReverse(false);

			btnPropertiesFadeOut = new FadeTransition(Duration.millis(1500));
			btnPropertiesFadeOut.setNode(btnProperties);
			btnPropertiesFadeOut.setFromValue(1);
			btnPropertiesFadeOut.setToValue(0);
			btnPropertiesFadeOut.setCycleCount(1);
			btnPropertiesFadeOut.setAutoReverse(false);
		}

		// The new arrow stays empty until makePolyAndArrow appends the triangle points.
		arrow = new Polygon();

		// The order matters: makePolyAndArrow reads the result just computed, and addLink needs
		// the finished shapes. The label is added last, so it draws above the arrow and the line.
		makeArrowedLineCoordinates();
		makePolyAndArrow();
		addLink();
		// A refresh ends by fading the label out unless the link is selected.
		if (!isSelected) {
			// An unselected link's label fades to opacity 0, so it shows only while the link is
			// selected.
			btnPropertiesFadeOut.playFromStart();
		}
	}

	/**
	 * Picks a route from where the target lies across from the source: fully right, fully left,
	 * right edge inside the source, or right edge at or past the source's inner right limit. Each
	 * case then splits on vertical position and fills result with 2, 3 or 4 vertices, a triangle
	 * and a label spot.
	 */
	private void makeArrowedLineCoordinates() {

		// Source edges pulled 10 px inward; for example x=100 and width 120 give rightLimit 210
		// and leftLimit 110.
		double rightLimit = linkFlowAction.getFromFlowAction().getLocationX() + linkFlowAction.getFromFlowAction().getWidth() - 10;
		double leftLimit = linkFlowAction.getFromFlowAction().getLocationX() + 10;

		// Target's left edge at or past the inner right limit, e.g. 300 >= 210, so the target lies
		// to the right.
		if (rightLimit <= linkFlowAction.getToFlowAction().getLocationX()) {
			// The target counts as beside the source when its top is at least upperLimit and its
			// bottom at most lowerLimit. With source y=100 and height 60, and target height 60,
			// that window runs from 50 to 210.
			double upperLimit = linkFlowAction.getFromFlowAction().getLocationY() - linkFlowAction.getToFlowAction().getHeight() + 10;
			double lowerLimit = linkFlowAction.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight()
					+ linkFlowAction.getToFlowAction().getHeight() - 10;
			// Target too high: the route is an elbow leaving the source's top edge.
			if (linkFlowAction.getToFlowAction().getLocationY() < upperLimit) {
				result.x = new double[3];
				result.y = new double[3];

				// Starts 20 px in from the source's top-right corner, rises to 10 px above the
				// target's bottom, then runs right to 10 px short of its left edge.
				result.x[0] = linkFlowAction.getFromFlowAction().getLocationX() + linkFlowAction.getFromFlowAction().getWidth()
						- CONSTANT_COORDINATE;
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

				result.x[1] = linkFlowAction.getFromFlowAction().getLocationX() + linkFlowAction.getFromFlowAction().getWidth()
						- CONSTANT_COORDINATE;
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() - 10;

				result.x[2] = linkFlowAction.getToFlowAction().getLocationX() - 10;
				result.y[2] = linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() - 10;

				// The tip sits on the target's left edge, with base corners 10 px back and 5 px
				// either side, so the arrow points right. The label sits 22 px left of the tip and
				// 16 px above it.
				result.triangle.x[0] = result.x[2] + 10;
				result.triangle.y[0] = result.y[2];

				result.triangle.x[1] = result.triangle.x[0] - 10;
				result.triangle.y[1] = result.triangle.y[0] + 5;

				result.triangle.x[2] = result.triangle.x[0] - 10;
				result.triangle.y[2] = result.triangle.y[0] - 5;

				result.settingX = result.triangle.x[0] - 22;
				result.settingY = result.triangle.y[0] - 16;

			} else if (upperLimit <= linkFlowAction.getToFlowAction().getLocationY()
					&& linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() <= lowerLimit) {

				// Straight horizontal line. For example, source at (100,100) sized 120x60 and
				// target at (300,110) with height 60 give y = 100 + (170-100)/2 = 135, running
				// from x=220 to x=290 with its tip at 300.
				result.x = new double[2];
				result.y = new double[2];

				result.x[0] = linkFlowAction.getFromFlowAction().getLocationX() + linkFlowAction.getFromFlowAction().getWidth();
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY() + ((linkFlowAction.getToFlowAction().getLocationY()
						+ linkFlowAction.getToFlowAction().getHeight() - linkFlowAction.getFromFlowAction().getLocationY()) / 2);

				result.x[1] = linkFlowAction.getToFlowAction().getLocationX() - 10;
				result.y[1] = result.y[0];

				result.triangle.x[0] = result.x[1] + 10;
				result.triangle.y[0] = result.y[1];

				result.triangle.x[1] = result.triangle.x[0] - 10;
				result.triangle.y[1] = result.triangle.y[0] + 5;

				result.triangle.x[2] = result.triangle.x[0] - 10;
				result.triangle.y[2] = result.triangle.y[0] - 5;

				result.settingX = result.triangle.x[0] - 22;
				result.settingY = result.triangle.y[0] - 16;

			} else {
				// Target too low: the elbow leaves the source's bottom edge and drops to 10 px
				// below the target's top.
				result.x = new double[3];
				result.y = new double[3];

				result.x[0] = linkFlowAction.getFromFlowAction().getLocationX() + linkFlowAction.getFromFlowAction().getWidth()
						- CONSTANT_COORDINATE;
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight();

				result.x[1] = linkFlowAction.getFromFlowAction().getLocationX() + linkFlowAction.getFromFlowAction().getWidth()
						- CONSTANT_COORDINATE;
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY() + 10;

				result.x[2] = linkFlowAction.getToFlowAction().getLocationX() - 10;
				result.y[2] = linkFlowAction.getToFlowAction().getLocationY() + 10;

				result.triangle.x[0] = result.x[2] + 10;
				result.triangle.y[0] = result.y[2];

				result.triangle.x[1] = result.triangle.x[0] - 10;
				result.triangle.y[1] = result.triangle.y[0] + 5;

				result.triangle.x[2] = result.triangle.x[0] - 10;
				result.triangle.y[2] = result.triangle.y[0] - 5;

				result.settingX = result.triangle.x[0] - 22;
				// Here the label sits 2 px below the tip's level instead of 16 px above it.
				result.settingY = result.triangle.y[0] + 2;
			}
		} else if (leftLimit >= linkFlowAction.getToFlowAction().getLocationX() + linkFlowAction.getToFlowAction().getWidth()) {
			// Mirror of the right-hand case, using the same vertical window.
			double upperLimit = linkFlowAction.getFromFlowAction().getLocationY() - linkFlowAction.getToFlowAction().getHeight() + 10;
			double lowerLimit = linkFlowAction.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight()
					+ linkFlowAction.getToFlowAction().getHeight() - 10;
			if (linkFlowAction.getToFlowAction().getLocationY() < upperLimit) {
				result.x = new double[3];
				result.y = new double[3];

				// Starts 20 px in from the source's top-left corner, then rises and runs left to
				// 10 px past the target's right edge.
				result.x[0] = linkFlowAction.getFromFlowAction().getLocationX() + CONSTANT_COORDINATE;
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

				result.x[1] = linkFlowAction.getFromFlowAction().getLocationX() + CONSTANT_COORDINATE;
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() - 10;

				result.x[2] = linkFlowAction.getToFlowAction().getLocationX() + linkFlowAction.getToFlowAction().getWidth() + 10;
				result.y[2] = linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() - 10;

				// The tip sits on the target's right edge with the base 10 px further right, so
				// the arrow points left; the label sits 12 px right of the tip.
				result.triangle.x[0] = result.x[2] - 10;
				result.triangle.y[0] = result.y[2];

				result.triangle.x[1] = result.triangle.x[0] + 10;
				result.triangle.y[1] = result.triangle.y[0] + 5;

				result.triangle.x[2] = result.triangle.x[0] + 10;
				result.triangle.y[2] = result.triangle.y[0] - 5;

				result.settingX = result.triangle.x[0] + 12;
				result.settingY = result.triangle.y[0] - 16;

			} else if (upperLimit <= linkFlowAction.getToFlowAction().getLocationY()
					&& linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() <= lowerLimit) {

				result.x = new double[2];
				result.y = new double[2];

				// Straight line from the source's left edge at the same midpoint height as in the
				// right-hand case.
				result.x[0] = linkFlowAction.getFromFlowAction().getLocationX();
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY() + ((linkFlowAction.getToFlowAction().getLocationY()
						+ linkFlowAction.getToFlowAction().getHeight() - linkFlowAction.getFromFlowAction().getLocationY()) / 2);

				result.x[1] = linkFlowAction.getToFlowAction().getLocationX() + linkFlowAction.getToFlowAction().getWidth() + 10;
				result.y[1] = result.y[0];

				result.triangle.x[0] = result.x[1] - 10;
				result.triangle.y[0] = result.y[1];

				result.triangle.x[1] = result.triangle.x[0] + 10;
				result.triangle.y[1] = result.triangle.y[0] + 5;

				result.triangle.x[2] = result.triangle.x[0] + 10;
				result.triangle.y[2] = result.triangle.y[0] - 5;

				result.settingX = result.triangle.x[0] + 12;
				result.settingY = result.triangle.y[0] - 16;
			} else {
				// Target too low: the elbow leaves the source's bottom edge and drops to 10 px
				// below the target's top.
				result.x = new double[3];
				result.y = new double[3];

				result.x[0] = linkFlowAction.getFromFlowAction().getLocationX() + CONSTANT_COORDINATE;
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight();

				result.x[1] = linkFlowAction.getFromFlowAction().getLocationX() + CONSTANT_COORDINATE;
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY() + 10;

				result.x[2] = linkFlowAction.getToFlowAction().getLocationX() + linkFlowAction.getToFlowAction().getWidth() + 10;
				result.y[2] = linkFlowAction.getToFlowAction().getLocationY() + 10;

				result.triangle.x[0] = result.x[2] - 10;
				result.triangle.y[0] = result.y[2];

				result.triangle.x[1] = result.triangle.x[0] + 10;
				result.triangle.y[1] = result.triangle.y[0] + 5;

				result.triangle.x[2] = result.triangle.x[0] + 10;
				result.triangle.y[2] = result.triangle.y[0] - 5;

				result.settingX = result.triangle.x[0] + 12;
				result.settingY = result.triangle.y[0] + 2;

			}

		} else if (leftLimit < linkFlowAction.getToFlowAction().getLocationX() + linkFlowAction.getToFlowAction().getWidth()
				&& rightLimit > linkFlowAction.getToFlowAction().getLocationX() + linkFlowAction.getToFlowAction().getWidth()) {
			// The target's right edge lies strictly inside the source's inner span, so the boxes
			// overlap horizontally. These limits add 10 px instead of subtracting, so with source
			// y=100, height 60 and target height 60, a straight vertical line needs the target's
			// top at or below 30 or its bottom at or beyond 230.
			double upperLimit = linkFlowAction.getFromFlowAction().getLocationY() - linkFlowAction.getToFlowAction().getHeight() - 10;
			double lowerLimit = linkFlowAction.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight()
					+ linkFlowAction.getToFlowAction().getHeight() + 10;
			if (linkFlowAction.getToFlowAction().getLocationY() <= upperLimit) {

				// Vertical line up from the source's top to 10 px below the target's bottom; the
				// tip on that bottom edge points up.
				result.x = new double[2];
				result.y = new double[2];

				// Halfway between the further right of the two left edges and the target's right
				// edge, so the line stays inside both boxes. For example, left edges 100 and 120 and
				// right edge 200 give x=160.
				result.x[0] = Math.max(linkFlowAction.getFromFlowAction().getLocationX(), linkFlowAction.getToFlowAction().getLocationX())
						+ ((linkFlowAction.getToFlowAction().getLocationX() + linkFlowAction.getToFlowAction().getWidth()
								- Math.max(linkFlowAction.getFromFlowAction().getLocationX(), linkFlowAction.getToFlowAction().getLocationX())) / 2);
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

				result.x[1] = result.x[0];
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() + 10;

				result.triangle.x[0] = result.x[1];
				result.triangle.y[0] = result.y[1] - 10;

				result.triangle.x[1] = result.triangle.x[0] - 5;
				result.triangle.y[1] = result.triangle.y[0] + 10;

				result.triangle.x[2] = result.triangle.x[0] + 5;
				result.triangle.y[2] = result.triangle.y[0] + 10;

				result.settingX = result.triangle.x[0] + 4;
				result.settingY = result.triangle.y[0] + 10;

			} else if (linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() >= lowerLimit) {

				// Vertical line down from the source's bottom to 10 px above the target's top; the
				// tip on the target's top edge points down.
				result.x = new double[2];
				result.y = new double[2];

				result.x[0] = Math.max(linkFlowAction.getFromFlowAction().getLocationX(), linkFlowAction.getToFlowAction().getLocationX())
						+ ((linkFlowAction.getToFlowAction().getLocationX() + linkFlowAction.getToFlowAction().getWidth()
								- Math.max(linkFlowAction.getFromFlowAction().getLocationX(), linkFlowAction.getToFlowAction().getLocationX())) / 2);

				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight();

				result.x[1] = result.x[0];
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY() - 10;

				result.triangle.x[0] = result.x[1];
				result.triangle.y[0] = result.y[1] + 10;

				result.triangle.x[1] = result.triangle.x[0] - 5;
				result.triangle.y[1] = result.triangle.y[0] - 10;

				result.triangle.x[2] = result.triangle.x[0] + 5;
				result.triangle.y[2] = result.triangle.y[0] - 10;

				result.settingX = result.triangle.x[0] + 4;
				result.settingY = result.triangle.y[0] - 24;

			} else if (linkFlowAction.getToFlowAction().getLocationY() > upperLimit
					&& linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() < linkFlowAction
							.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight()) {

				// Detour when the boxes overlap vertically and the target's bottom is above the
				// source's bottom. The route drops 10 px from the source's bottom at the midpoint
				// of source left and target right, runs across to the midpoint of target left and
				// source left, then climbs to 10 px below the target. Example: source x=100 and
				// target x=40, width 120, give x=130, then x=70.
				result.x = new double[4];
				result.y = new double[4];

				result.x[0] = linkFlowAction.getFromFlowAction().getLocationX() + ((linkFlowAction.getToFlowAction().getLocationX()
						+ linkFlowAction.getToFlowAction().getWidth() - linkFlowAction.getFromFlowAction().getLocationX()) / 2);
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight();

				result.x[1] = result.x[0];
				result.y[1] = result.y[0] + 10;

				result.x[2] = linkFlowAction.getToFlowAction().getLocationX() + ((linkFlowAction.getFromFlowAction().getLocationX()
						- linkFlowAction.getToFlowAction().getLocationX()) / 2);
				result.y[2] = result.y[1];

				result.x[3] = result.x[2];
				result.y[3] = linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() + 10;

				result.triangle.x[0] = result.x[3];
				result.triangle.y[0] = result.y[3] - 10;

				result.triangle.x[1] = result.triangle.x[0] - 5;
				result.triangle.y[1] = result.triangle.y[0] + 10;

				result.triangle.x[2] = result.triangle.x[0] + 5;
				result.triangle.y[2] = result.triangle.y[0] + 10;

				result.settingX = result.triangle.x[0] - 14;
				result.settingY = result.triangle.y[0] + 10;
			} else {

				// Remaining overlap: the route leaves the source's top, rises 10 px, crosses to
				// the same second x, then drops to 10 px above the target, with the arrow pointing
				// down.
				result.x = new double[4];
				result.y = new double[4];

				result.x[0] = linkFlowAction.getFromFlowAction().getLocationX() + ((linkFlowAction.getToFlowAction().getLocationX()
						+ linkFlowAction.getToFlowAction().getWidth() - linkFlowAction.getFromFlowAction().getLocationX()) / 2);
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

				result.x[1] = result.x[0];
				result.y[1] = result.y[0] - 10;

				result.x[2] = linkFlowAction.getToFlowAction().getLocationX() + ((linkFlowAction.getFromFlowAction().getLocationX()
						- linkFlowAction.getToFlowAction().getLocationX()) / 2);
				result.y[2] = result.y[1];

				result.x[3] = result.x[2];
				result.y[3] = linkFlowAction.getToFlowAction().getLocationY() - 10;

				result.triangle.x[0] = result.x[3];
				result.triangle.y[0] = result.y[3] + 10;

				result.triangle.x[1] = result.triangle.x[0] - 5;
				result.triangle.y[1] = result.triangle.y[0] - 10;

				result.triangle.x[2] = result.triangle.x[0] + 5;
				result.triangle.y[2] = result.triangle.y[0] - 10;

				result.settingX = result.triangle.x[0] + 4;
				result.settingY = result.triangle.y[0] - 24;
			}
		} else {
			// Reached when the target's right edge is at or past the inner right limit while its
			// left edge is left of that limit. The vertical limits match the previous case.
			double upperLimit = linkFlowAction.getFromFlowAction().getLocationY() - linkFlowAction.getToFlowAction().getHeight() - 10;
			double lowerLimit = linkFlowAction.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight()
					+ linkFlowAction.getToFlowAction().getHeight() + 10;
			if (linkFlowAction.getToFlowAction().getLocationY() <= upperLimit) {
				result.x = new double[2];
				result.y = new double[2];

				// Midpoint between the target's left edge and the source's right edge; for
				// example, target x=150 and source x=100 with width 120 give 150 + 70/2 = 185.
				result.x[0] = linkFlowAction.getToFlowAction().getLocationX() + ((linkFlowAction.getFromFlowAction().getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth() - linkFlowAction.getToFlowAction().getLocationX()) / 2);
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

				result.x[1] = result.x[0];
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() + 10;

				result.triangle.x[0] = result.x[1];
				result.triangle.y[0] = result.y[1] - 10;

				result.triangle.x[1] = result.triangle.x[0] - 5;
				result.triangle.y[1] = result.triangle.y[0] + 10;

				result.triangle.x[2] = result.triangle.x[0] + 5;
				result.triangle.y[2] = result.triangle.y[0] + 10;

				result.settingX = result.triangle.x[0] + 4;
				result.settingY = result.triangle.y[0] + 10;

			} else if (linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() >= lowerLimit) {

				result.x = new double[2];
				result.y = new double[2];

				result.x[0] = linkFlowAction.getToFlowAction().getLocationX() + ((linkFlowAction.getFromFlowAction().getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth() - linkFlowAction.getToFlowAction().getLocationX()) / 2);

				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight();

				result.x[1] = result.x[0];
				result.y[1] = linkFlowAction.getToFlowAction().getLocationY() - 10;

				result.triangle.x[0] = result.x[1];
				result.triangle.y[0] = result.y[1] + 10;

				result.triangle.x[1] = result.triangle.x[0] - 5;
				result.triangle.y[1] = result.triangle.y[0] - 10;

				result.triangle.x[2] = result.triangle.x[0] + 5;
				result.triangle.y[2] = result.triangle.y[0] - 10;

				result.settingX = result.triangle.x[0] + 4;
				result.settingY = result.triangle.y[0] - 24;

			} else if (linkFlowAction.getToFlowAction().getLocationY() > upperLimit
					&& linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() < linkFlowAction
							.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight()) {

				// Detour whose second x is midway between the two right edges; for example, source
				// right 220 and target right 300 give 260.
				result.x = new double[4];
				result.y = new double[4];

				result.x[0] = linkFlowAction.getToFlowAction().getLocationX() + ((linkFlowAction.getFromFlowAction().getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth() - linkFlowAction.getToFlowAction().getLocationX()) / 2);
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY() + linkFlowAction.getFromFlowAction().getHeight();

				result.x[1] = result.x[0];
				result.y[1] = result.y[0] + 10;

				result.x[2] = linkFlowAction.getFromFlowAction().getLocationX() + linkFlowAction.getFromFlowAction().getWidth()
						+ ((linkFlowAction.getToFlowAction().getLocationX() + linkFlowAction.getToFlowAction().getWidth()
								- linkFlowAction.getFromFlowAction().getLocationX() - linkFlowAction.getFromFlowAction().getWidth()) / 2);
				result.y[2] = result.y[1];

				result.x[3] = result.x[2];
				result.y[3] = linkFlowAction.getToFlowAction().getLocationY() + linkFlowAction.getToFlowAction().getHeight() + 10;

				result.triangle.x[0] = result.x[3];
				result.triangle.y[0] = result.y[3] - 10;

				result.triangle.x[1] = result.triangle.x[0] - 5;
				result.triangle.y[1] = result.triangle.y[0] + 10;

				result.triangle.x[2] = result.triangle.x[0] + 5;
				result.triangle.y[2] = result.triangle.y[0] + 10;

				result.settingX = result.triangle.x[0] + 4;
				result.settingY = result.triangle.y[0] + 10;
			} else {

				// Mirror of the detour above, leaving the source's top and dropping onto the
				// target's top.
				result.x = new double[4];
				result.y = new double[4];

				result.x[0] = linkFlowAction.getToFlowAction().getLocationX() + ((linkFlowAction.getFromFlowAction().getLocationX()
						+ linkFlowAction.getFromFlowAction().getWidth() - linkFlowAction.getToFlowAction().getLocationX()) / 2);
				result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

				result.x[1] = result.x[0];
				result.y[1] = result.y[0] - 10;

				result.x[2] = linkFlowAction.getFromFlowAction().getLocationX() + linkFlowAction.getFromFlowAction().getWidth()
						+ ((linkFlowAction.getToFlowAction().getLocationX() + linkFlowAction.getToFlowAction().getWidth()
								- linkFlowAction.getFromFlowAction().getLocationX() - linkFlowAction.getFromFlowAction().getWidth()) / 2);
				result.y[2] = result.y[1];

				result.x[3] = result.x[2];
				result.y[3] = linkFlowAction.getToFlowAction().getLocationY() - 10;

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
	 * Copies result into the fresh shapes from refresh. Points are appended rather than set, so it
	 * needs a new Polyline and Polygon on each call and must follow makeArrowedLineCoordinates.
	 */
	private void makePolyAndArrow() {

		double EndX;
		double EndY;

		// Any vertex count other than 2 or 3 is taken as 4, which the route code produces.
		if (result.x.length == 2) {
			line.getPoints().addAll(new Double[] { result.x[0], result.y[0], result.x[1], result.y[1] });
			EndX = result.x[1];
			EndY = result.y[1];
		} else if (result.x.length == 3) {
			line.getPoints().addAll(new Double[] { result.x[0], result.y[0], result.x[1], result.y[1], result.x[2], result.y[2] });
			EndX = result.x[2];
			EndY = result.y[2];
		} else {
			line.getPoints()
					.addAll(new Double[] { result.x[0], result.y[0], result.x[1], result.y[1], result.x[2], result.y[2], result.x[3], result.y[3] });

			EndX = result.x[3];
			EndY = result.y[3];
		}

		// Keeps the thick selected stroke across a refresh of a selected link.
		line.setStrokeWidth(isSelected ? 4 : 2);
		arrow.setStrokeWidth(2);

		refreshPolygonColor();
		// Handlers are attached again each refresh because the shapes are new; a click on either
		// shape toggles selection.
		line.setOnMouseClicked(event -> {
			setSelected(!isSelected);
		});

		arrow.setOnMouseClicked(event -> {
			setSelected(!isSelected);
		});

		// Tip first, then the two base corners, so the Polygon closes into the arrowhead.
		arrow.getPoints().addAll(new Double[] { result.triangle.x[0], result.triangle.y[0], result.triangle.x[1], result.triangle.y[1],
				result.triangle.x[2], result.triangle.y[2] });

		btnProperties.setLayoutX(result.settingX);
		btnProperties.setLayoutY(result.settingY);

	}

	/**
	 * Compares the type exactly; a type matching none of the three leaves stroke and fill as they
	 * were.
	 */
	private void refreshPolygonColor() {
		if (linkFlowAction.getType().equals(LinkFlowAction.LinkType.SUCCESS.toString())) {
			line.setStroke(Color.GREEN);
			arrow.setStroke(Color.GREEN);
			arrow.setFill(Color.GREENYELLOW);
		} else if (linkFlowAction.getType().equals(LinkFlowAction.LinkType.FAIL.toString())) {
			line.setStroke(Color.RED);
			arrow.setStroke(Color.RED);
			arrow.setFill(Color.ORANGE);
		} else if (linkFlowAction.getType().equals(LinkFlowAction.LinkType.FREE.toString())) {
			line.setStroke(Color.BLACK);
			arrow.setStroke(Color.BLACK);
			arrow.setFill(Color.GRAY);			
		}
	}

	/**
	 * Selecting first deselects the controller's previous link, which itself sets the controller's
	 * link to null, and its previous pane. It then registers this link. If this link was already
	 * selected, it is deselected and selected again.
	 */
	public void setSelected(boolean select) {
		if (select) {
			// deselect any previous selected linkFlowAction
			if (workflowController.getSelectedFlowActionLink() != null) {
				workflowController.getSelectedFlowActionLink().setSelected(false);
			}
			// deselect any previous selected flowAction
			if (workflowController.getSelectedFlowActionPane() != null) {
				workflowController.getSelectedFlowActionPane().setSelected(false);
			}
			// select current linkFlowAction
			isSelected = true;
			line.setStrokeWidth(4);

			workflowController.setSelectedFlowActionLink(this);

			// make sure polygon is placed front
			line.toFront();
			arrow.toFront();
			btnProperties.toFront();
			btnPropertiesFadeIn.playFromStart();
		} else {
			// Clears the controller's selected link whatever it held, thins the stroke and fades
			// the label out.
			workflowController.setSelectedFlowActionLink(null);
			line.setStrokeWidth(2);
			isSelected = false;
			btnPropertiesFadeOut.playFromStart();
		}
	}

	/**
	 * Adding in this order draws the label above the arrow and the arrow above the line.
	 */
	private void addLink() {

		workflowController.workflowCanvas.getChildren().add(line);
		workflowController.workflowCanvas.getChildren().add(arrow);
		workflowController.workflowCanvas.getChildren().add(btnProperties);
	}

	/**
	 * Removes the model from the workflow, this link from both panes' lists, and its three nodes
	 * from the canvas. Both panes must have been set, since they are dereferenced, and the
	 * controller's selection is left untouched.
	 */
	public void delete() {
		workflowController.getWorkflow().getLinkFlowActions().remove(getLinkFlowAction());
		fromFlowActionPane.outLinks.remove(this);
		toFlowActionPane.inLinks.remove(this);
		workflowController.workflowCanvas.getChildren().remove(getLine());
		workflowController.workflowCanvas.getChildren().remove(getArrow());
		workflowController.workflowCanvas.getChildren().remove(btnProperties);
	}

	/**
	 * Arrowhead vertices: index 0 is the tip on the target's edge, and indices 1 and 2 are the
	 * base corners.
	 */
	class Triangle {
		double x[] = new double[3];
		double y[] = new double[3];
	}

	/**
	 * Result of one route computation: polyline vertices in parallel x and y arrays of length 2, 3
	 * or 4, the arrowhead, and the label's layout position.
	 */
	class ArrowedLine {
		double[] x;
		double[] y;

		Triangle triangle = new Triangle();

		/**
		 * Layout position for the settings label, set as an offset from the arrow tip that varies
		 * by route.
		 */
		double settingX;
		double settingY;
	}
}
