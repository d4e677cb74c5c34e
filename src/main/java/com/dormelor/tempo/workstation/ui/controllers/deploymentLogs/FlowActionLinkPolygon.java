/*
 * Draws one workflow link as a JavaFX Polyline plus a triangular Polygon arrowhead on the
 * deployment-logs controller's workflowCanvas. The constructor stores the link and controller and
 * calls refresh, which removes any previously drawn nodes, recomputes the route from the two
 * linked flow actions' current location and size, then fills, colors and adds the new shapes. The
 * route is chosen by comparing the target's horizontal extent with the source's (right, left,
 * right edge inside, or overlapping from the right) and then its vertical position, giving a path
 * of two, three or four points. Coordinates are held in a reusable ArrowedLine between computing
 * the route and building the shapes, so the two private steps must run in that order.
 */
package com.dormelor.tempo.workstation.ui.controllers.deploymentLogs;

import com.dormelor.tempo.engine.model.LinkFlowAction;

import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;

/**
 * This is the polygon implementation of a link
 */
public class FlowActionLinkPolygon {

  /**
   * Source of all geometry: its from and to flow actions supply the location, width and height
   * read on every refresh, and its type string selects the colors.
   */
  private LinkFlowAction linkFlowAction = null;

  private FlowActionPane fromFlowActionPane = null;

  private FlowActionPane toFlowActionPane = null;

  /**
   * Gives access to workflowCanvas, the node whose children list receives and loses the line and
   * arrow.
   */
  private DeploymentLogsController deploymentLogsController = null;

  /**
   * Current drawn path; replaced by a new Polyline on each refresh after the old one is removed
   * from the canvas.
   */
  private Polyline line = null;

  /**
   * Current arrowhead triangle; like the line, recreated on every refresh so its point list never
   * accumulates old coordinates.
   */
  private Polygon arrow = null;

  /**
   * Three vertices of the arrowhead, index 0 being the tip and 1 and 2 the base corners.
   */
  class Triangle {

    double[] x = new double[3];
    double[] y = new double[3];
  }

  /**
   * Route produced by makeArrowedLineCoordinates: x and y hold two, three or four polyline
   * vertices, arrowHead the triangle, and the two setting values an offset from the arrow tip used
   * for text placement.
   */
  class ArrowedLine {

    Triangle arrowHead = new Triangle();
    double[] x;
    double[] y;
    double arrowSettingX;
    double arrowSettingY;
  }

  /**
   * Shared between the coordinate step and makePolyAndArrow; the x and y arrays are reallocated in
   * each branch, while arrowHead's arrays are overwritten in place.
   */
  private ArrowedLine result = null;
  /**
   * Spacing unit for the whole layout: half of it (10) is the arrowhead length and the gap kept
   * from box edges, a quarter (5) is half the arrowhead's width.
   */
  private final double CONSTANT_COORDINATE = 20.0;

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
   * The link is drawn immediately, so the controller's workflowCanvas must already exist and the
   * link's flow actions must have their location and size set.
   */
  public FlowActionLinkPolygon(LinkFlowAction linkFlowAction,
      DeploymentLogsController deploymentLogsController) {
    this.linkFlowAction = linkFlowAction;
    this.deploymentLogsController = deploymentLogsController;
    result = new ArrowedLine();
    // Draws the link on construction; later calls redraw it, for example after the flow actions
    // move.
    this.refresh();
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
   * Redraws the link from the flow actions' current geometry; safe to call repeatedly because the
   * previous nodes are removed before new ones are made and added.
   */
  public void refresh() {
    // Removal must happen while the field still references the old node; reassigning first would
    // leave the old line orphaned on the canvas.
    if (line != null) {
      deploymentLogsController.workflowCanvas.getChildren().remove(line);
    }
    // A fresh Polyline starts with an empty point list, so makePolyAndArrow can append without
    // clearing.
    line = new Polyline();

    if (arrow != null) {
      deploymentLogsController.workflowCanvas.getChildren().remove(arrow);
    }
    arrow = new Polygon();

    // Order matters: coordinates must be computed before the shapes read them, and the shapes must
    // be filled and colored before addLink puts them on the canvas.
    makeArrowedLineCoordinates();
    makePolyAndArrow();
    addLink();
  }

  /**
   * Chooses a routing case and writes the polyline vertices, arrowhead and text offset into
   * result. Horizontal test first: target fully right of the source, fully left, target's right
   * edge inside the source span, or otherwise overlapping from the right. Vertical test second,
   * with limits that differ per case.
   */
  private void makeArrowedLineCoordinates() {

    // Right end of the source shrunk by 10; the target counts as lying to the right when its left
    // edge is at or beyond this. Example: source at x 0 with width 100 gives 90.
    double right_limit = linkFlowAction.getFromFlowAction().getLocationX( )
         + linkFlowAction.getFromFlowAction().getWidth( )
         - CONSTANT_COORDINATE / 2;
    // Left end of the source shrunk by 10; the target counts as lying to the left when its right
    // edge is at or before this.
    double left_limit = linkFlowAction.getFromFlowAction().getLocationX( )
         + CONSTANT_COORDINATE / 2;

    // Example: source x 0 width 100 and target x 200 give 90 <= 200, so this branch is taken.
    if (right_limit <= linkFlowAction.getToFlowAction().getLocationX()) {
      // target lies to the right of the source

      double upper_limit = linkFlowAction.getFromFlowAction().getLocationY()
           - linkFlowAction.getToFlowAction().getHeight()
           + CONSTANT_COORDINATE / 2;
      // With upper_limit these bound the same-row case: target above means its bottom is less than
      // 10 below the source top; same row means its top is at least 10 above the source bottom.
      // Example: source y 0 height 40, target height 40 gives upper -30, lower 70.
      double lower_limit = linkFlowAction.getFromFlowAction().getLocationY()
           + linkFlowAction.getFromFlowAction().getHeight()
           + linkFlowAction.getToFlowAction().getHeight()
           - CONSTANT_COORDINATE / 2;

      // Strict comparison, so a target whose top equals upper_limit is treated as same row.
      if (linkFlowAction.getToFlowAction().getLocationY() < upper_limit) {
        // target is above: go up, then right into the target's lower part
        result.x = new double[3];
        result.y = new double[3];

        // Starts on the source top edge, 20 in from its right edge, then runs vertically up before
        // turning right.
        result.x[0] = linkFlowAction.getFromFlowAction().getLocationX()
             + linkFlowAction.getFromFlowAction().getWidth()
             - CONSTANT_COORDINATE;
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

        result.x[1] = linkFlowAction.getFromFlowAction().getLocationX()
             + linkFlowAction.getFromFlowAction().getWidth()
             - CONSTANT_COORDINATE;
        // The turn height is 10 above the target's bottom, so the horizontal leg enters the
        // target's left edge inside its lower part.
        result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
             + linkFlowAction.getToFlowAction().getHeight()
             - CONSTANT_COORDINATE / 2;

        // Stops 10 short of the target's left edge; that gap is filled by the arrowhead.
        result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
             - CONSTANT_COORDINATE / 2;
        result.y[2] = linkFlowAction.getToFlowAction().getLocationY()
             + linkFlowAction.getToFlowAction().getHeight()
             - CONSTANT_COORDINATE / 2;

        // arrow

        result.arrowHead.x[0] = result.x[2] + CONSTANT_COORDINATE / 2;
        result.arrowHead.y[0] = result.y[2];
        // Base corners sit 10 back from the tip and 5 above and below it, giving a right-pointing
        // triangle. Example: tip at (200, 30) gives corners (190, 35) and (190, 25).
        result.arrowHead.x[1] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 2;
        result.arrowHead.y[1] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.x[2] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 2;
        result.arrowHead.y[2] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 4;

        // adjust text position

        result.arrowSettingX = result.arrowHead.x[0] - CONSTANT_COORDINATE
             - 2;
        // Text offset: 22 left of and 16 above the tip, so text sits above the horizontal leg just
        // before the arrow.
        result.arrowSettingY = result.arrowHead.y[0] - CONSTANT_COORDINATE
             + 4;
      } else if (upper_limit <= linkFlowAction.getToFlowAction().getLocationY()
           && linkFlowAction.getToFlowAction().getLocationY()
              + linkFlowAction.getToFlowAction().getHeight() <= lower_limit) {
        // target is roughly on the same row: straight horizontal line
        result.x = new double[2];
        result.y = new double[2];

        // Vertical position is the midpoint between the source top and the target bottom. Example:
        // source y 0, target y 10 height 40 gives 0 + (50 - 0) / 2 = 25; the line starts on the
        // source's right edge at x 100.
        result.x[0] = linkFlowAction.getFromFlowAction().getLocationX()
             + linkFlowAction.getFromFlowAction().getWidth();
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
             + (linkFlowAction.getToFlowAction().getLocationY()
                 + linkFlowAction.getToFlowAction().getHeight()
                 - linkFlowAction.getFromFlowAction().getLocationY())
             / 2;

        // Ends 10 before the target's left edge; with target x 200 the line ends at 190 and the
        // arrow tip lands on 200.
        result.x[1] = linkFlowAction.getToFlowAction().getLocationX()
             - CONSTANT_COORDINATE / 2;
        result.y[1] = result.y[0];

        // arrow

        result.arrowHead.x[0] = result.x[1] + CONSTANT_COORDINATE / 2;
        result.arrowHead.y[0] = result.y[1];
        result.arrowHead.x[1] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 2;
        result.arrowHead.y[1] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.x[2] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 2;
        result.arrowHead.y[2] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 4;

        // adjust text position

        result.arrowSettingX = result.arrowHead.x[0] - CONSTANT_COORDINATE
             - 2;
        result.arrowSettingY = result.arrowHead.y[0] - CONSTANT_COORDINATE
             + 4;
      } else {
        // target is below: go down, then right into the target's upper part

        result.x = new double[3];
        result.y = new double[3];

        // Starts on the source bottom edge, 20 in from its right edge, and runs down before
        // turning right.
        result.x[0] = linkFlowAction.getFromFlowAction().getLocationX()
             + linkFlowAction.getFromFlowAction().getWidth()
             - CONSTANT_COORDINATE;
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
             + linkFlowAction.getFromFlowAction().getHeight();

        result.x[1] = linkFlowAction.getFromFlowAction().getLocationX()
             + linkFlowAction.getFromFlowAction().getWidth()
             - CONSTANT_COORDINATE;
        // The turn height is 10 below the target's top, so the horizontal leg enters the upper
        // part of the target's left edge.
        result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
             + CONSTANT_COORDINATE / 2;

        result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
             - CONSTANT_COORDINATE / 2;
        result.y[2] = linkFlowAction.getToFlowAction().getLocationY()
             + CONSTANT_COORDINATE / 2;

        // arrow

        result.arrowHead.x[0] = result.x[2] + CONSTANT_COORDINATE / 2;
        result.arrowHead.y[0] = result.y[2];
        result.arrowHead.x[1] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 2;
        result.arrowHead.y[1] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.x[2] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 2;
        result.arrowHead.y[2] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 4;

        // adjust text position

        result.arrowSettingX = result.arrowHead.x[0] - CONSTANT_COORDINATE
             - 2;
        // Unlike the above and same-row cases, the text goes 2 below the tip, under the horizontal
        // leg.
        result.arrowSettingY = result.arrowHead.y[0] + 2;
      }
    } else if (left_limit >= linkFlowAction.getToFlowAction().getLocationX()
         + linkFlowAction.getToFlowAction().getWidth()) {
      // target lies to the left of the source
      double upper_limit = linkFlowAction.getFromFlowAction().getLocationY()
           - linkFlowAction.getToFlowAction().getHeight()
           + CONSTANT_COORDINATE / 2;
      // Same limits as the right-side case; only the horizontal direction is mirrored.
      double lower_limit = linkFlowAction.getFromFlowAction().getLocationY()
           + linkFlowAction.getFromFlowAction().getHeight()
           + linkFlowAction.getToFlowAction().getHeight()
           - CONSTANT_COORDINATE / 2;
      // Target above on the left: the path leaves the source top 20 in from its left edge, rises,
      // then turns left.
      if (linkFlowAction.getToFlowAction().getLocationY() < upper_limit) {
        // target is above: go up, then left into the target's lower part

        result.x = new double[3];
        result.y = new double[3];

        result.x[0] = linkFlowAction.getFromFlowAction().getLocationX()
             + CONSTANT_COORDINATE;
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

        result.x[1] = linkFlowAction.getFromFlowAction().getLocationX()
             + CONSTANT_COORDINATE;
        result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
             + linkFlowAction.getToFlowAction().getHeight()
             - CONSTANT_COORDINATE / 2;

        // Stops 10 past the target's right edge; the arrowhead tip lands exactly on that edge.
        result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
             + linkFlowAction.getToFlowAction().getWidth()
             + CONSTANT_COORDINATE / 2;
        result.y[2] = linkFlowAction.getToFlowAction().getLocationY()
             + linkFlowAction.getToFlowAction().getHeight()
             - CONSTANT_COORDINATE / 2;

        // arrow

        result.arrowHead.x[0] = result.x[2] - CONSTANT_COORDINATE / 2;
        result.arrowHead.y[0] = result.y[2];
        // Base corners sit 10 to the right of the tip, so this triangle points left.
        result.arrowHead.x[1] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 2;
        result.arrowHead.y[1] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.x[2] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 2;
        result.arrowHead.y[2] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 4;

        // adjust text position

        result.arrowSettingX = result.arrowHead.x[0] + CONSTANT_COORDINATE
             - 8;
        result.arrowSettingY = result.arrowHead.y[0] - CONSTANT_COORDINATE
             + 4;
      } else if (upper_limit <= linkFlowAction.getToFlowAction().getLocationY()
           && linkFlowAction.getToFlowAction().getLocationY()
              + linkFlowAction.getToFlowAction().getHeight() <= lower_limit) {
        // target is roughly on the same row: straight horizontal line

        result.x = new double[2];
        result.y = new double[2];

        // Same-row leftward line starts on the source's left edge at the midpoint height between
        // source top and target bottom.
        result.x[0] = linkFlowAction.getFromFlowAction().getLocationX();
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
             + (linkFlowAction.getToFlowAction().getLocationY()
                 + linkFlowAction.getToFlowAction().getHeight()
                 - linkFlowAction.getFromFlowAction().getLocationY())
             / 2;

        // Ends 10 right of the target's right edge so the left-pointing arrowhead reaches that
        // edge.
        result.x[1] = linkFlowAction.getToFlowAction().getLocationX()
             + linkFlowAction.getToFlowAction().getWidth()
             + CONSTANT_COORDINATE / 2;
        result.y[1] = result.y[0];

        // arrow

        result.arrowHead.x[0] = result.x[1] - CONSTANT_COORDINATE / 2;
        result.arrowHead.y[0] = result.y[1];
        result.arrowHead.x[1] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 2;
        result.arrowHead.y[1] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.x[2] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 2;
        result.arrowHead.y[2] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 4;

        // adjust text position

        result.arrowSettingX = result.arrowHead.x[0] + CONSTANT_COORDINATE
             - 8;
        result.arrowSettingY = result.arrowHead.y[0] - CONSTANT_COORDINATE
             + 4;
      } else {
        // target is below: go down, then left into the target's upper part

        result.x = new double[3];
        result.y = new double[3];

        // Target below on the left: leaves the source bottom 20 in from its left edge, descends to
        // 10 below the target top, then turns left.
        result.x[0] = linkFlowAction.getFromFlowAction().getLocationX()
             + CONSTANT_COORDINATE;
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
             + linkFlowAction.getFromFlowAction().getHeight();

        result.x[1] = linkFlowAction.getFromFlowAction().getLocationX()
             + CONSTANT_COORDINATE;
        result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
             + CONSTANT_COORDINATE / 2;

        result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
             + linkFlowAction.getToFlowAction().getWidth()
             + CONSTANT_COORDINATE / 2;
        result.y[2] = linkFlowAction.getToFlowAction().getLocationY()
             + CONSTANT_COORDINATE / 2;

        // arrow

        result.arrowHead.x[0] = result.x[2] - CONSTANT_COORDINATE / 2;
        result.arrowHead.y[0] = result.y[2];
        result.arrowHead.x[1] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 2;
        result.arrowHead.y[1] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.x[2] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 2;
        result.arrowHead.y[2] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 4;

        // adjust text position

        result.arrowSettingX = result.arrowHead.x[0] + CONSTANT_COORDINATE
             - 8;
        result.arrowSettingY = result.arrowHead.y[0] + 2;
      }
    } else if (left_limit < linkFlowAction.getToFlowAction().getLocationX()
         + linkFlowAction.getToFlowAction().getWidth()
         && right_limit > linkFlowAction.getToFlowAction().getLocationX()
            + linkFlowAction.getToFlowAction().getWidth()) {
      // target's right edge lies within the source's horizontal span

      double upper_limit = linkFlowAction.getFromFlowAction().getLocationY()
           - linkFlowAction.getToFlowAction().getHeight()
           - CONSTANT_COORDINATE / 2;
      // These limits widen by 10 instead of narrowing: above now needs the target bottom at least
      // 10 above the source top, below needs the target top at least 10 below the source bottom.
      double lower_limit = linkFlowAction.getFromFlowAction().getLocationY()
           + linkFlowAction.getFromFlowAction().getHeight()
           + linkFlowAction.getToFlowAction().getHeight()
           + CONSTANT_COORDINATE / 2;

      // Example: source (100, 200) width 200 height 40, target (50, 0) width 100 height 40.
      // left_limit 110 < 150 and right_limit 290 > 150 selected this case; upper_limit is 200 - 40
      // - 10 = 150 and 0 <= 150.
      if (linkFlowAction.getToFlowAction().getLocationY() <= upper_limit) {
        // target is above: straight vertical line upwards
        result.x = new double[2];
        result.y = new double[2];

        // Vertical line at the midpoint between the source's left edge and the target's right
        // edge, both spans containing that x. In the example: 100 + (150 - 100) / 2 = 125.
        result.x[0] = linkFlowAction.getFromFlowAction().getLocationX()
             + (linkFlowAction.getToFlowAction().getLocationX()
                 + linkFlowAction.getToFlowAction().getWidth()
                 - linkFlowAction.getFromFlowAction().getLocationX())
             / 2;
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

        result.x[1] = result.x[0];
        // Ends 10 below the target's bottom; in the example 0 + 40 + 10 = 50.
        result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
             + linkFlowAction.getToFlowAction().getHeight()
             + CONSTANT_COORDINATE / 2;

        // arrow

        result.arrowHead.x[0] = result.x[1];
        // Tip is moved back up to the target's bottom edge (y 40 in the example), making the arrow
        // point upward.
        result.arrowHead.y[0] = result.y[1] - CONSTANT_COORDINATE / 2;
        // Base corners 5 either side and 10 below the tip: (120, 50) and (130, 50) in the example.
        result.arrowHead.x[1] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 4;
        result.arrowHead.y[1] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 2;
        result.arrowHead.x[2] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.y[2] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 2;

        // Text goes 4 right of and 10 below the tip, beside the arrow's shaft.
        result.arrowSettingX = result.arrowHead.x[0] + 4;
        result.arrowSettingY = result.arrowHead.y[0] + 10;
      } else if (linkFlowAction.getToFlowAction().getLocationY()
              + linkFlowAction.getToFlowAction().getHeight() >= lower_limit) {
        // target is below: straight vertical line downwards
        result.x = new double[2];
        result.y = new double[2];

        // coordinates and arrow
        result.x[0] = linkFlowAction.getFromFlowAction().getLocationX()
             + (linkFlowAction.getToFlowAction().getLocationX()
                 + linkFlowAction.getToFlowAction().getWidth()
                 - linkFlowAction.getFromFlowAction().getLocationX())
             / 2;
        // Downward line starts on the source bottom edge at the same midpoint x as the upward
        // case.
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
             + linkFlowAction.getFromFlowAction().getHeight();

        result.x[1] = result.x[0];
        // Ends 10 above the target top so the downward arrow tip lands on that top edge.
        result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
             - CONSTANT_COORDINATE / 2;

        // arrow
        result.arrowHead.x[0] = result.x[1];
        result.arrowHead.y[0] = result.y[1] + CONSTANT_COORDINATE / 2;
        result.arrowHead.x[1] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 4;
        result.arrowHead.y[1] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 2;
        result.arrowHead.x[2] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.y[2] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 2;

        // adjust position
        result.arrowSettingX = result.arrowHead.x[0] + 4;
        // Text sits 4 right of and 24 above the tip, beside the line.
        result.arrowSettingY = result.arrowHead.y[0] - CONSTANT_COORDINATE
             - 4;
      } else if (upper_limit < linkFlowAction.getToFlowAction().getLocationY()
           && linkFlowAction.getToFlowAction().getLocationY()
              + linkFlowAction.getToFlowAction().getHeight() < linkFlowAction.getFromFlowAction().getLocationY()
              + linkFlowAction.getFromFlowAction().getHeight()) {
        // overlapping rows: route below the source and up into the target's bottom
        result.x = new double[4];
        result.y = new double[4];

        result.x[0] = linkFlowAction.getFromFlowAction().getLocationX()
             + (linkFlowAction.getToFlowAction().getLocationX()
                 + linkFlowAction.getToFlowAction().getWidth()
                 - linkFlowAction.getFromFlowAction().getLocationX())
             / 2;
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
             + linkFlowAction.getFromFlowAction().getHeight();

        result.x[1] = result.x[0];
        // First leg drops 10 below the source bottom before running horizontally.
        result.y[1] = result.y[0] + CONSTANT_COORDINATE / 2;

        // Horizontal leg ends midway between the two boxes' left edges, then rises into the
        // target's bottom.
        result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
             + (linkFlowAction.getFromFlowAction().getLocationX()
                 - linkFlowAction.getToFlowAction().getLocationX())
             / 2;
        result.y[2] = result.y[1];

        result.x[3] = result.x[2];
        // Ends 10 below the target bottom; the arrowhead covers that gap and points up.
        result.y[3] = linkFlowAction.getToFlowAction().getLocationY()
             + linkFlowAction.getToFlowAction().getHeight()
             + CONSTANT_COORDINATE / 2;

        // arrow
        result.arrowHead.x[0] = result.x[3];
        result.arrowHead.y[0] = result.y[3] - CONSTANT_COORDINATE / 2;
        result.arrowHead.x[1] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 4;
        result.arrowHead.y[1] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 2;
        result.arrowHead.x[2] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.y[2] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 2;

        // adjust position
        result.arrowSettingX = result.arrowHead.x[0] - 14;
        result.arrowSettingY = result.arrowHead.y[0] + 10;
      } else {
        // overlapping rows: route above the source and down into the target's top
        result.x = new double[4];
        result.y = new double[4];

        result.x[0] = linkFlowAction.getFromFlowAction().getLocationX()
             + (linkFlowAction.getToFlowAction().getLocationX()
                 + linkFlowAction.getToFlowAction().getWidth()
                 - linkFlowAction.getFromFlowAction().getLocationX())
             / 2;
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

        result.x[1] = result.x[0];
        // Rises 10 above the source top, crosses to the left-edge midpoint, then descends to 10
        // above the target top.
        result.y[1] = result.y[0] - CONSTANT_COORDINATE / 2;

        result.x[2] = linkFlowAction.getToFlowAction().getLocationX()
             + (linkFlowAction.getFromFlowAction().getLocationX()
                 - linkFlowAction.getToFlowAction().getLocationX())
             / 2;
        result.y[2] = result.y[1];

        result.x[3] = result.x[2];
        result.y[3] = linkFlowAction.getToFlowAction().getLocationY()
             - CONSTANT_COORDINATE / 2;

        // arrow
        result.arrowHead.x[0] = result.x[3];
        result.arrowHead.y[0] = result.y[3] + CONSTANT_COORDINATE / 2;
        result.arrowHead.x[1] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 4;
        result.arrowHead.y[1] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 2;
        result.arrowHead.x[2] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.y[2] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 2;

        // adjust position
        result.arrowSettingX = result.arrowHead.x[0] + 4;
        result.arrowSettingY = result.arrowHead.y[0] - CONSTANT_COORDINATE
             - 4;

      }
    } else {// from the right side

      // Same widened limits as the previous case.
      double upper_limit = linkFlowAction.getFromFlowAction().getLocationY()
           - linkFlowAction.getToFlowAction().getHeight()
           - CONSTANT_COORDINATE / 2;
      double lower_limit = linkFlowAction.getFromFlowAction().getLocationY()
           + linkFlowAction.getFromFlowAction().getHeight()
           + linkFlowAction.getToFlowAction().getHeight()
           + CONSTANT_COORDINATE / 2;

      if (linkFlowAction.getToFlowAction().getLocationY() <= upper_limit) {
        // target is above: straight vertical line upwards

        result.x = new double[2];
        result.y = new double[2];

        // Vertical line at the midpoint between the target's left edge and the source's right
        // edge. Example: source x 0 width 100, target x 60 width 100 gives 60 + (100 - 60) / 2 =
        // 80.
        result.x[0] = linkFlowAction.getToFlowAction().getLocationX()
             + (linkFlowAction.getFromFlowAction().getLocationX()
                 + linkFlowAction.getFromFlowAction().getWidth()
                 - linkFlowAction.getToFlowAction().getLocationX())
             / 2;
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

        result.x[1] = result.x[0];
        result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
             + linkFlowAction.getToFlowAction().getHeight()
             + CONSTANT_COORDINATE / 2;

        // arrow

        result.arrowHead.x[0] = result.x[1];
        result.arrowHead.y[0] = result.y[1] - CONSTANT_COORDINATE / 2;
        result.arrowHead.x[1] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 4;
        result.arrowHead.y[1] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 2;
        result.arrowHead.x[2] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.y[2] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 2;

        result.arrowSettingX = result.arrowHead.x[0] + 4;
        result.arrowSettingY = result.arrowHead.y[0] + 10;
      } else if (linkFlowAction.getToFlowAction().getLocationY()
              + linkFlowAction.getToFlowAction().getHeight() >= lower_limit) {
        // target is below: straight vertical line downwards
        result.x = new double[2];
        result.y = new double[2];

        // coordinates and arrow
        result.x[0] = linkFlowAction.getToFlowAction().getLocationX()
             + (linkFlowAction.getFromFlowAction().getLocationX()
                 + linkFlowAction.getFromFlowAction().getWidth()
                 - linkFlowAction.getToFlowAction().getLocationX())
             / 2;
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
             + linkFlowAction.getFromFlowAction().getHeight();

        result.x[1] = result.x[0];
        result.y[1] = linkFlowAction.getToFlowAction().getLocationY()
             - CONSTANT_COORDINATE / 2;

        // arrow
        result.arrowHead.x[0] = result.x[1];
        result.arrowHead.y[0] = result.y[1] + CONSTANT_COORDINATE / 2;
        result.arrowHead.x[1] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 4;
        result.arrowHead.y[1] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 2;
        result.arrowHead.x[2] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.y[2] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 2;

        // adjust position
        result.arrowSettingX = result.arrowHead.x[0] + 4;
        result.arrowSettingY = result.arrowHead.y[0] - CONSTANT_COORDINATE
             - 4;
      } else if (upper_limit < linkFlowAction.getToFlowAction().getLocationY()
           && linkFlowAction.getToFlowAction().getLocationY()
              + linkFlowAction.getToFlowAction().getHeight() < linkFlowAction.getFromFlowAction().getLocationY()
              + linkFlowAction.getFromFlowAction().getHeight()) {
        // overlapping rows: route below the source and up into the target's bottom

        result.x = new double[4];
        result.y = new double[4];

        result.x[0] = linkFlowAction.getToFlowAction().getLocationX()
             + (linkFlowAction.getFromFlowAction().getLocationX()
                 + linkFlowAction.getFromFlowAction().getWidth()
                 - linkFlowAction.getToFlowAction().getLocationX())
             / 2;
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY()
             + linkFlowAction.getFromFlowAction().getHeight();

        result.x[1] = result.x[0];
        result.y[1] = result.y[0] + CONSTANT_COORDINATE / 2;

        // Horizontal leg ends midway between the two right edges. Example: source right edge 100,
        // target right edge 160 gives 100 + 60 / 2 = 130.
        result.x[2] = linkFlowAction.getFromFlowAction().getLocationX()
             + linkFlowAction.getFromFlowAction().getWidth()
             + (linkFlowAction.getToFlowAction().getLocationX()
                 + linkFlowAction.getToFlowAction().getWidth()
                 - linkFlowAction.getFromFlowAction().getLocationX()
                 - linkFlowAction.getFromFlowAction().getWidth())
             / 2;
        result.y[2] = result.y[1];

        result.x[3] = result.x[2];
        result.y[3] = linkFlowAction.getToFlowAction().getLocationY()
             + linkFlowAction.getToFlowAction().getHeight()
             + CONSTANT_COORDINATE / 2;

        // arrow
        result.arrowHead.x[0] = result.x[3];
        result.arrowHead.y[0] = result.y[3] - CONSTANT_COORDINATE / 2;
        result.arrowHead.x[1] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 4;
        result.arrowHead.y[1] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 2;
        result.arrowHead.x[2] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.y[2] = result.arrowHead.y[0] + CONSTANT_COORDINATE / 2;

        // adjust position
        result.arrowSettingX = result.arrowHead.x[0] + 4;
        // Unlike the matching left-side case, text sits 4 right of the tip here.
        result.arrowSettingY = result.arrowHead.y[0] + 10;
      } else {
        // overlapping rows: route above the source and down into the target's top
        result.x = new double[4];
        result.y = new double[4];

        result.x[0] = linkFlowAction.getToFlowAction().getLocationX()
             + (linkFlowAction.getFromFlowAction().getLocationX()
                 + linkFlowAction.getFromFlowAction().getWidth()
                 - linkFlowAction.getToFlowAction().getLocationX())
             / 2;
        result.y[0] = linkFlowAction.getFromFlowAction().getLocationY();

        result.x[1] = result.x[0];
        result.y[1] = result.y[0] - CONSTANT_COORDINATE / 2;

        result.x[2] = linkFlowAction.getFromFlowAction().getLocationX()
             + linkFlowAction.getFromFlowAction().getWidth()
             + (linkFlowAction.getToFlowAction().getLocationX()
                 + linkFlowAction.getToFlowAction().getWidth()
                 - linkFlowAction.getFromFlowAction().getLocationX()
                 - linkFlowAction.getFromFlowAction().getWidth())
             / 2;
        result.y[2] = result.y[1];

        result.x[3] = result.x[2];
        result.y[3] = linkFlowAction.getToFlowAction().getLocationY()
             - CONSTANT_COORDINATE / 2;

        // arrow
        result.arrowHead.x[0] = result.x[3];
        result.arrowHead.y[0] = result.y[3] + CONSTANT_COORDINATE / 2;
        result.arrowHead.x[1] = result.arrowHead.x[0] - CONSTANT_COORDINATE / 4;
        result.arrowHead.y[1] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 2;
        result.arrowHead.x[2] = result.arrowHead.x[0] + CONSTANT_COORDINATE / 4;
        result.arrowHead.y[2] = result.arrowHead.y[0] - CONSTANT_COORDINATE / 2;

        // adjust position
        result.arrowSettingX = result.arrowHead.x[0] + 4;
        result.arrowSettingY = result.arrowHead.y[0] - CONSTANT_COORDINATE
             - 4;
      }
    }
  }

  /**
   * Copies result into the freshly made shapes: vertices as an alternating x, y list, then stroke
   * width, colors and the arrowhead triangle.
   */
  private void makePolyAndArrow() {
    // Point count is read from the array length set by the routing step: 2 for straight lines, 3
    // for one bend, 4 for two bends.
    if (result.x.length == 2) {
      line.getPoints( ).addAll(new Double[] { result.x[0], result.y[0],
          result.x[1], result.y[1] });
      double x = result.x[1];
      double y = result.y[1];
    } else if (result.x.length == 3) {
      line.getPoints( ).addAll(new Double[] { result.x[0], result.y[0],
          result.x[1], result.y[1], result.x[2], result.y[2] });
      double x = result.x[2];
      double y = result.y[2];
    } else {
      // Reached only when the routing step produced four points; it indexes up to 3, so any
      // shorter array would fail here.
      line.getPoints( ).addAll(new Double[] { result.x[0], result.y[0],
          result.x[1], result.y[1], result.x[2], result.y[2], result.x[3],
          result.y[3] });
      double x = result.x[3];
      double y = result.y[3];
    }

    // Both shapes get the same width so the arrowhead outline matches the line.
    line.setStrokeWidth(2.0);
    arrow.setStrokeWidth(2.0);
    // Color is applied before the arrowhead points are added; the order does not affect the
    // result.
    refreshPolygonColor();

    // The arrowhead tip comes first, followed by the two base corners, to close the triangle.
    arrow.getPoints( ).addAll(new Double[] {
        result.arrowHead.x[0], result.arrowHead.y[0], result.arrowHead.x[1],
        result.arrowHead.y[1], result.arrowHead.x[2], result.arrowHead.y[2] });
  }

  /**
   * Colors the line and arrow by link type: green for success, red with orange fill for failure,
   * black with gray fill for free. Any other type sets nothing, leaving the JavaFX default stroke
   * and fill.
   */
  private void refreshPolygonColor() {
    // The type is a string compared with the enum constants' names; equals is called on getType(),
    // so a null type throws NullPointerException.
    if (linkFlowAction.getType( ).equals(LinkFlowAction.LinkType.SUCCESS.toString( ))) {
      line.setStroke(Color.GREEN);
      arrow.setStroke(Color.GREEN);
      arrow.setFill(Color.GREENYELLOW);
    } else if (linkFlowAction.getType( ).equals(LinkFlowAction.LinkType.FAIL.toString( ))) {
      line.setStroke(Color.RED);
      arrow.setStroke(Color.RED);
      arrow.setFill(Color.ORANGE);
    } else if (linkFlowAction.getType( ).equals(LinkFlowAction.LinkType.FREE.toString( ))) {
      line.setStroke(Color.BLACK);
      arrow.setStroke(Color.BLACK);
      arrow.setFill(Color.GRAY);
    }
  }

  /**
   * Adds the line before the arrow, so the arrowhead is drawn on top of the line's end in the
   * canvas child order.
   */
  private void addLink() {
    deploymentLogsController.workflowCanvas.getChildren().add(line);
    deploymentLogsController.workflowCanvas.getChildren().add(arrow);
  }
}
