/*
 * Draws one link between two workflow boxes on the designer canvas as a polyline ending in a
 * triangular arrowhead, with a small settings label whose radio menu sets the link's type.
 * refresh() is the only drawing path: it takes the old shapes off the controller's canvas,
 * computes a 2-, 3- or 4-point route from the positions and sizes stored on the model's from and
 * to workflows, builds fresh shapes from that route and adds them back. One reused ArrowedLine
 * carries the route, the arrowhead and the label position from the computing step to the drawing
 * step. Selection goes through the controller: selecting a link first deselects the link and pane
 * it reports as selected, then thickens this line and fades the label in. The menu writes the
 * model's type string and recolors the current shapes.
 */
package com.dormelor.tempo.workstation.ui.controllers.cascadedWorkFlow.designer;

import com.dormelor.tempo.engine.model.LinkFlowAction;
import com.dormelor.tempo.engine.model.LinkFlowWorkFlow;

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
 * Holds the model link, the two panes it joins and the canvas nodes it owns. The panes are not
 * taken from the model; callers attach them through the setters.
 */
public class FlowWorkFlowLinkPolygon {

    /**
     * Model link. Its from and to workflows supply every coordinate, and its type string picks
     * both the color and the menu item checked at creation.
     */
    private LinkFlowWorkFlow linkFlowWorkFlow = null;

    /**
     * Source pane. Drawing never reads it; only delete() uses it, to remove this object from the
     * pane's outLinks.
     */
    private FlowWorkFlowPane fromFlowWorkFlowPane = null;

    /**
     * Target pane, used only by delete() to remove this object from the pane's inLinks.
     */
    private FlowWorkFlowPane toFlowWorkFlowPane = null;

    /**
     * Owner of the canvas these nodes are added to, and holder of the currently selected link and
     * pane.
     */
    private CascadedWorkFlowController cascadedWorkFlowController = null;

    /**
     * Replaced by a new Polyline on every refresh once the old one is off the canvas, so a
     * reference taken through getLine before a refresh points at a removed node.
     */
    private Polyline line = null;

    /**
     * Replaced on every refresh, like the line, after the previous arrowhead is removed from the
     * canvas.
     */
    private Polygon arrow = null;

    /**
     * Created once, on the first refresh, and afterwards only moved and re-added, so its menu,
     * click handler and fade transitions outlive redraws.
     */
    private Label btnProperties;

    /**
     * Plays when the link becomes selected, bringing the label from invisible to fully opaque.
     */
    private FadeTransition btnPropertiesFadeIn;

    /**
     * Plays on deselection and at the end of each refresh while unselected, so an unselected
     * link's label fades away.
     */
    private FadeTransition btnPropertiesFadeOut;

    /**
     * Built once together with the label; the checked item reflects the type at creation, and
     * later each menu handler keeps the checks in step.
     */
    private ContextMenu propertiesContextMenu;

    /**
     * Scratch output of makeArrowedLineCoordinates, read by makePolyAndArrow; its arrays are
     * reassigned on every refresh.
     */
    private ArrowedLine result = new ArrowedLine();

    /**
     * Spacing unit in pixels. Half of it (10) is the gap left before the target edge and also the
     * arrowhead's length. A quarter (5) is the arrowhead's half-width. The full 20 insets bent
     * routes from the source's corners.
     */
    private final double CONSTANT_COORDINATE = 20;

    /**
     * Drives the line width (4 when selected, 2 otherwise), whether a click on the label opens the
     * menu, and whether refresh fades the label out.
     */
    private boolean isSelected = false;

    public Polygon getArrow() {
        return arrow;
    }

    /**
     * Returns the polyline from the latest refresh.
     */
    public Polyline getLine() {
        return line;
    }

    public LinkFlowWorkFlow getLinkFlowWorkFlow() {
        return linkFlowWorkFlow;
    }

    /**
     * Draws at once through refresh(). The controller's canvas, the model's from and to workflows
     * and its type must already be set. The panes are attached afterwards through the setters.
     */
    public FlowWorkFlowLinkPolygon(LinkFlowWorkFlow linkFlowWorkFlow,
            CascadedWorkFlowController cascadedWorkFlowController) {
        this.linkFlowWorkFlow = linkFlowWorkFlow;
        this.cascadedWorkFlowController = cascadedWorkFlowController;
        refresh();
    }

    public FlowWorkFlowPane getFromFlowWorkFlowPane() {
        return fromFlowWorkFlowPane;
    }

    /**
     * delete() reads this pane's outLinks, so it must be set before delete is called.
     */
    public void setFromFlowWorkFlowPane(FlowWorkFlowPane fromFlowWorkFlowPane) {
        this.fromFlowWorkFlowPane = fromFlowWorkFlowPane;
    }

    public FlowWorkFlowPane getToFlowWorkFlowPane() {
        return toFlowWorkFlowPane;
    }

    /**
     * delete() reads this pane's inLinks, so it must be set before delete is called.
     */
    public void setToFlowWorkFlowPane(FlowWorkFlowPane toFlowWorkFlowPane) {
        this.toFlowWorkFlowPane = toFlowWorkFlowPane;
    }

    

    /**
     * Rebuilds the drawing from the model's current positions and sizes. Old nodes are removed
     * first, so repeated calls do not pile duplicates onto the canvas. Shapes are rebuilt each
     * time while the label is reused.
     */
    public void refresh() {
        //remove link from view
        if (line != null) {
            cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().remove(line);
        }
        // A fresh polyline is needed because makePolyAndArrow only appends points; reusing the old
        // one would chain the new route onto the previous one.
        line = new Polyline();
        if (arrow != null) {
            // The old arrowhead comes off here, and its replacement is created further down, just
            // before the coordinates are computed.
            cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().remove(arrow);
        }

        //remove setting button on link
        if (btnProperties != null) {
            // The label is detached and then re-added by addLink after the line and arrow, which
            // keeps it above both new shapes in the canvas order.
            cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().remove(btnProperties);
        }
        // Menu, handlers and fades are built only on the first call; later refreshes skip this
        // whole block.
        if (btnProperties == null) {

            btnProperties = new Label();
            // ImageView treats a URL without a scheme as a classpath resource path.
            btnProperties.setGraphic(new ImageView(
                    "com/dormelor/tempo/workstation/ui/views/images/icons/other/settings10.png"));

            // The items have no ToggleGroup, so choosing one does not uncheck the others; each
            // handler below clears the other three itself so only one stays checked.
            RadioMenuItem mnuSuccess = new RadioMenuItem("Success");
            RadioMenuItem mnuWarning = new RadioMenuItem("Warning");
            RadioMenuItem mnuFail = new RadioMenuItem("Fail");
            RadioMenuItem mnuFree = new RadioMenuItem("Free");
            // Text colors match the stroke colors refreshPolygonColor uses for the same types:
            // green, dark orange, red and black.
            mnuSuccess.setStyle("-fx-text-fill: green;");
            mnuWarning.setStyle("-fx-text-fill: darkorange;");
            mnuFail.setStyle("-fx-text-fill: red;");
            mnuFree.setStyle("-fx-text-fill: black;");
            // Writes the type into the model first, then recolors the current line and arrow; the
            // route is not recomputed.
            mnuSuccess.setOnAction(event -> {
                linkFlowWorkFlow.setType(LinkFlowAction.LinkType.SUCCESS.toString());
                mnuWarning.setSelected(false);
                mnuFail.setSelected(false);
                mnuFree.setSelected(false);
                refreshPolygonColor();

            });

            // Same pattern for the warning type: set the model, clear the other three checks,
            // recolor.
            mnuWarning.setOnAction(event -> {
                linkFlowWorkFlow.setType(LinkFlowAction.LinkType.WARNING.toString());
                mnuSuccess.setSelected(false);
                mnuFail.setSelected(false);
                mnuFree.setSelected(false);
                 refreshPolygonColor();

            });
            mnuFail.setOnAction(event -> {
                linkFlowWorkFlow.setType(LinkFlowAction.LinkType.FAIL.toString());
                mnuSuccess.setSelected(false);
                mnuWarning.setSelected(false);
                mnuFree.setSelected(false);
                refreshPolygonColor();
            });
            mnuFree.setOnAction(event -> {
                linkFlowWorkFlow.setType(LinkFlowAction.LinkType.FREE.toString());
                mnuSuccess.setSelected(false);
                mnuWarning.setSelected(false);
                mnuFail.setSelected(false);
                refreshPolygonColor();
            });
            // The model type is matched against each name ignoring case. getType() must not be
            // null here, and a type matching none of the four leaves every item unchecked.
            if (linkFlowWorkFlow.getType().equalsIgnoreCase(LinkFlowAction.LinkType.SUCCESS.toString())) {
                mnuSuccess.setSelected(true);
            }
            if (linkFlowWorkFlow.getType().equalsIgnoreCase(LinkFlowAction.LinkType.WARNING.toString())) {
                mnuWarning.setSelected(true);
            }
            if (linkFlowWorkFlow.getType().equalsIgnoreCase(LinkFlowAction.LinkType.FAIL.toString())) {
                mnuFail.setSelected(true);
            }
            if (linkFlowWorkFlow.getType().equalsIgnoreCase(LinkFlowAction.LinkType.FREE.toString())) {
                mnuFree.setSelected(true);
            }

            // Item order in the menu is success, warning, fail, free.
            propertiesContextMenu = new ContextMenu(mnuSuccess, mnuWarning, mnuFail, mnuFree);
            // Attaching the menu as the label's context menu also lets the control's standard
            // context-menu request show it.
            btnProperties.setContextMenu(propertiesContextMenu);

            // A click on the label shows the menu at the pointer's screen position only while this
            // link is selected; an unselected link ignores the click here.
            btnProperties.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {

                    if (isSelected) {
                        propertiesContextMenu.show(
                                btnProperties, event.getScreenX(), event.getScreenY());
                    }
                }
            });
            // 1.5 second fade from opacity 0 to 1, one cycle without reversing.
            btnPropertiesFadeIn = new FadeTransition(Duration.millis(1500));
            btnPropertiesFadeIn.setNode(btnProperties);
            btnPropertiesFadeIn.setFromValue(0);
            btnPropertiesFadeIn.setToValue(1);
            btnPropertiesFadeIn.setCycleCount(1);
            btnPropertiesFadeIn.setAutoReverse(false);

            // 1.5 second fade from opacity 1 to 0, one cycle without reversing.
            btnPropertiesFadeOut = new FadeTransition(Duration.millis(1500));
            btnPropertiesFadeOut.setNode(btnProperties);
            btnPropertiesFadeOut.setFromValue(1);
            btnPropertiesFadeOut.setToValue(0);
            btnPropertiesFadeOut.setCycleCount(1);
            btnPropertiesFadeOut.setAutoReverse(false);
        }
        // New arrowhead for this route; makePolyAndArrow appends its three points.
        this.arrow = new Polygon();
        // Order matters: the coordinates must exist before makePolyAndArrow reads them, and
        // addLink runs last so the nodes go onto the canvas complete, with the label already
        // positioned.
        makeArrowedLineCoordinates();
        makePolyAndArrow();
        addLink();
        // A refresh ends by fading the label out unless the link is selected.
        if (!isSelected) {
            btnPropertiesFadeOut.playFromStart();
        }

    }

    /**
     * Chooses one of four horizontal cases by comparing the target's edges with the source's edges
     * pulled 10 px inwards. It then chooses a vertical sub-case and fills result with the route,
     * the arrowhead and the label position. Each route stops 10 px short of the target edge it
     * points at, and the arrowhead's tip lies on that edge.
     */
    private void makeArrowedLineCoordinates() {

        // Inner source edges. For example, fromX=100 and fromW=120 give rightLimit 220-10=210 and
        // leftLimit 110.
        double rightLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                .getFromFlowWorkFlow()
                .getWidth() - CONSTANT_COORDINATE / 2;
        double leftLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()
                + CONSTANT_COORDINATE / 2;

        // The target starts at or right of the source's inner right edge, so the route leaves the
        // source on its right side and enters the target's left edge.
        if (rightLimit <= linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) {
            // Band in which a straight horizontal link is drawn: the target's top may be up to
            // toH-10 above the source's top, and its bottom up to toH-10 below the source's
            // bottom. With fromY=100, fromH=60 and toH=60 this gives upperLimit 50 and lowerLimit
            // 210.
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() - linkFlowWorkFlow
                    .getToFlowWorkFlow()
                    .getHeight() + CONSTANT_COORDINATE / 2;
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                    .getFromFlowWorkFlow()
                    .getHeight() + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - CONSTANT_COORDINATE / 2;
            //if to stage in higher than from
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() < upperLimit) {
                // The target lies above the band. Three points: start on the source's top edge 20
                // px left of its right corner, go up to 10 px above the target's bottom, then go
                // right to 10 px short of the target's left edge.
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                        .getFromFlowWorkFlow().getWidth() - CONSTANT_COORDINATE;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                        .getFromFlowWorkFlow().getWidth() - CONSTANT_COORDINATE;
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getHeight() - CONSTANT_COORDINATE / 2;
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() - CONSTANT_COORDINATE / 2;
                result.y[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getHeight() - CONSTANT_COORDINATE / 2;

                // The arrowhead points right. Its tip sits on the target's left edge, and its back
                // corners sit 10 px to the left, 5 px above and 5 px below.
                result.triangle.x[0] = result.x[2] + CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;
                // The label sits left of and above the tip, over the last horizontal segment.
                result.settingX = result.triangle.x[0] - 22;
               result.settingY = result.triangle.y[0] - 16;
            } else if (upperLimit <= linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() && linkFlowWorkFlow
                    .getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                    .getHeight() <= lowerLimit) {
                // Straight horizontal link from the source's right edge, at the height halfway
                // between the source's top and the target's bottom. With a 120x60 source at
                // (100,100) and a target of height 60 at (300,110): y = 100+(170-100)/2 = 135,
                // running from x 220 to 290, with the tip at 300.
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getWidth();
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + (linkFlowWorkFlow
                        .getToFlowWorkFlow()
                        .getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - linkFlowWorkFlow
                        .getFromFlowWorkFlow().getLocationY()) / 2.0;

                result.x[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() - CONSTANT_COORDINATE / 2;

                result.y[1] = result.y[0];

                result.triangle.x[0] = result.x[1] + CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[1];
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;
                result.settingX = result.triangle.x[0] - 22;
                result.settingY = result.triangle.y[0] - 16;
            } else {
                // The target lies below the band. The route starts on the source's bottom edge 20
                // px left of its right corner, goes down to 10 px below the target's top, then
                // goes right.
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getWidth() - CONSTANT_COORDINATE;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getHeight();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getWidth() - CONSTANT_COORDINATE;
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + CONSTANT_COORDINATE / 2;
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() - CONSTANT_COORDINATE / 2;
                result.y[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[2] + CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] - CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;
                result.settingX = result.triangle.x[0] - 22;
                // Here the label goes below the final segment (+2) instead of above it (-16), as
                // in the bent-upwards route.
                result.settingY = result.triangle.y[0] + 2;
            }
        } else if (leftLimit >= linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                .getToFlowWorkFlow()
                .getWidth()) {//check to stage is in left side

            // The target ends at or left of the source's inner left edge. This mirrors the
            // right-hand case: bent routes start 20 px in from the source's left corner, and every
            // route enters the target's right edge. The band limits are computed the same way.
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() - linkFlowWorkFlow
                    .getToFlowWorkFlow().getHeight() + CONSTANT_COORDINATE / 2;
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                    .getFromFlowWorkFlow()
                    .getHeight() + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - CONSTANT_COORDINATE / 2;
            //if to stage in higher than from
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() < upperLimit) {
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + CONSTANT_COORDINATE;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + CONSTANT_COORDINATE;
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getHeight() - CONSTANT_COORDINATE / 2;
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getWidth() + CONSTANT_COORDINATE / 2;
                result.y[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getHeight() - CONSTANT_COORDINATE / 2;

                // The arrowhead points left. Its tip sits on the target's right edge, and its back
                // corners sit 10 px to its right.
                result.triangle.x[0] = result.x[2] - CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[2];
                result.triangle.x[1] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;
                // The label is offset to the right of the tip (+12), mirroring the -22 used when
                // the arrow points right.
                result.settingX = result.triangle.x[0] + 12;
                result.settingY = result.triangle.y[0] - 16;

            } else if (upperLimit <= linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() && linkFlowWorkFlow
                    .getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                    .getHeight() <= lowerLimit) {
                // Straight horizontal link starting on the source's left edge, at the same
                // midpoint height as the right-hand straight case.
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX();
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + (linkFlowWorkFlow
                        .getToFlowWorkFlow()
                        .getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() - linkFlowWorkFlow
                        .getFromFlowWorkFlow().getLocationY()) / 2.0;

                result.x[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getWidth() + CONSTANT_COORDINATE / 2;
                result.y[1] = result.y[0];

                result.triangle.x[0] = result.x[1] - CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[1];
                result.triangle.x[1] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;
                result.settingX = result.triangle.x[0] + 12;
                result.settingY = result.triangle.y[0] - 16;

            } else {
                result.x = new double[3];
                result.y = new double[3];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + CONSTANT_COORDINATE;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getHeight();
                result.x[1] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + CONSTANT_COORDINATE;
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + CONSTANT_COORDINATE / 2;
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getWidth() + CONSTANT_COORDINATE / 2;
                result.y[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[2] - CONSTANT_COORDINATE / 2;
                result.triangle.y[0] = result.y[2];

                result.triangle.x[1] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 4;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 2;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 4;
                result.settingX = result.triangle.x[0] + 12;
                result.settingY = result.triangle.y[0] + 2;
            }

        } else if (leftLimit < linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                .getToFlowWorkFlow().getWidth() && rightLimit > linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()
                + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getWidth()) {

            // The target's right edge lies strictly between the two inner source edges, so the
            // boxes overlap horizontally and the route runs vertically. The band is widened by 10
            // rather than narrowed: a straight link needs a 10 px gap, so fromY=100, fromH=60 and
            // toH=60 give upperLimit 30 and lowerLimit 230.
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() - linkFlowWorkFlow
                    .getToFlowWorkFlow()
                    .getHeight() - CONSTANT_COORDINATE / 2;
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                    .getFromFlowWorkFlow()
                    .getHeight() + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + CONSTANT_COORDINATE / 2;
            //if to stage in higher than from
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() <= upperLimit) {
                // The target is at least 10 px above the source. The route goes straight up from
                // the source's top edge to 10 px below the target's bottom.
                result.x = new double[2];
                result.y = new double[2];
                // Midpoint between the further right of the two left edges and the target's right
                // edge. For example, fromX=100, toX=60 and toW=120 give 100+(180-100)/2=140.
                result.x[0] = Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) + (linkFlowWorkFlow
                        .getToFlowWorkFlow().getLocationX() + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                        - Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX())) / 2.0;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getHeight() + CONSTANT_COORDINATE / 2;

                // The arrowhead points up. Its tip sits on the target's bottom edge, and its base
                // lies 10 px lower, 5 px to each side.
                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                // The label sits 4 px right of the tip and 10 px below it, beside the arrowhead.
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                    .getHeight() >= lowerLimit) {
                // The target is at least 10 px below the source. The route goes straight down from
                // the source's bottom edge to 10 px above the target's top.
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) + (linkFlowWorkFlow
                        .getToFlowWorkFlow().getLocationX() + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                        - Math.max(linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX(),
                        linkFlowWorkFlow.getToFlowWorkFlow().getLocationX())) / 2.0;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getHeight();
                result.x[1] = result.x[0];
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() - CONSTANT_COORDINATE / 2;

                // The arrowhead points down. Its tip sits on the target's top edge, and its base
                // lies 10 px higher.
                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] + CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - 24;

            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() > upperLimit && linkFlowWorkFlow
                    .getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                    .getHeight() < linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                            .getFromFlowWorkFlow().getHeight()) {
                // The boxes overlap vertically too, and the target's bottom is above the source's
                // bottom. Four points: down 10 px from the source's bottom, across, then up to 10
                // px below the target's bottom.
                result.x = new double[4];
                result.y = new double[4];
                // The first x is halfway between the source's left edge and the target's right
                // edge.
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + (linkFlowWorkFlow
                        .getToFlowWorkFlow()
                        .getLocationX() + linkFlowWorkFlow.getToFlowWorkFlow().getWidth() - linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getLocationX()) / 2.0;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getHeight();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] + CONSTANT_COORDINATE / 2;

                // The second x is halfway between the two left edges; for example, fromX=100 and
                // toX=60 give 60+(100-60)/2 = 80.
                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + (linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getLocationX() - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2.0;
                result.y[2] = result.y[1];

                result.x[3] = result.x[2];
                result.y[3] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getHeight() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                // The label sits 14 px left of the tip and 10 px below it.
                result.settingX = result.triangle.x[0] - 14;
                result.settingY = result.triangle.y[0] + (CONSTANT_COORDINATE / 2);
            } else {
                // Remaining overlap: the target's bottom is at or below the source's bottom, but
                // its top is not 10 px clear of it. The route goes up 10 px from the source's top,
                // across, then down to 10 px above the target's top.
                result.x = new double[4];
                result.y = new double[4];
                result.x[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + (linkFlowWorkFlow
                        .getToFlowWorkFlow().getLocationX() + linkFlowWorkFlow.getToFlowWorkFlow().getWidth()
                        - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX()) / 2.0;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] - CONSTANT_COORDINATE / 2;

                result.x[2] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + (linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getLocationX() - linkFlowWorkFlow.getToFlowWorkFlow().getLocationX()) / 2.0;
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
                result.settingY = result.triangle.y[0] - 24;

            }

        } else {
            // Remaining case: the target starts left of the source's inner right edge and its
            // right edge is at or beyond it. The sub-cases follow the vertical ones above, with
            // the widened band.
            double upperLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() - linkFlowWorkFlow
                    .getToFlowWorkFlow()
                    .getHeight() - CONSTANT_COORDINATE / 2;
            double lowerLimit = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                    .getFromFlowWorkFlow()
                    .getHeight() + linkFlowWorkFlow.getToFlowWorkFlow().getHeight() + CONSTANT_COORDINATE / 2;
            //if to stage in higher than from
            if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() <= upperLimit) {
                result.x = new double[2];
                result.y = new double[2];
                // The vertical x is halfway between the target's left edge and the source's right
                // edge; for example, toX=150, fromX=100 and fromW=120 give 150+(220-150)/2 = 185.
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + (linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getLocationX() + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - linkFlowWorkFlow
                        .getToFlowWorkFlow()
                        .getLocationX()) / 2.0;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getHeight() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                    .getHeight() >= lowerLimit) {
                result.x = new double[2];
                result.y = new double[2];
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + (linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getLocationX() + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - linkFlowWorkFlow
                        .getToFlowWorkFlow()
                        .getLocationX()) / 2.0;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getHeight();
                result.x[1] = result.x[0];
                result.y[1] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() - CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[1];
                result.triangle.y[0] = result.y[1] + CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] - CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] - 24;

            } else if (linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() > upperLimit && linkFlowWorkFlow
                    .getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                    .getHeight() < linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                            .getFromFlowWorkFlow()
                            .getHeight()) {
                // The boxes overlap vertically, and the target's bottom is above the source's
                // bottom. The route goes down 10 px from the source's bottom, across, then up to
                // the target.
                result.x = new double[4];
                result.y = new double[4];
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + (linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getLocationX() + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - linkFlowWorkFlow
                        .getToFlowWorkFlow()
                        .getLocationX()) / 2.0;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY() + linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getHeight();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] + CONSTANT_COORDINATE / 2;

                // The second x is halfway between the two right edges; a source right edge at 220
                // and a target right edge at 260 give 220+40/2 = 240.
                result.x[2] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getWidth() + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                        .getToFlowWorkFlow()
                        .getWidth() - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() - linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getWidth()) / 2.0;
                result.y[2] = result.y[1];

                result.x[3] = result.x[2];
                result.y[3] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationY() + linkFlowWorkFlow.getToFlowWorkFlow()
                        .getHeight() + CONSTANT_COORDINATE / 2;

                result.triangle.x[0] = result.x[3];
                result.triangle.y[0] = result.y[3] - CONSTANT_COORDINATE / 2;
                result.triangle.x[1] = result.triangle.x[0] - CONSTANT_COORDINATE / 4;
                result.triangle.y[1] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.triangle.x[2] = result.triangle.x[0] + CONSTANT_COORDINATE / 4;
                result.triangle.y[2] = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
                result.settingX = result.triangle.x[0] + 4;
                result.settingY = result.triangle.y[0] + CONSTANT_COORDINATE / 2;
            } else {
                // The target's bottom is at or below the source's bottom without a 10 px gap. The
                // route goes up 10 px from the source's top, across, then down to the target's
                // top.
                result.x = new double[4];
                result.y = new double[4];
                result.x[0] = linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + (linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getLocationX() + linkFlowWorkFlow.getFromFlowWorkFlow().getWidth() - linkFlowWorkFlow
                        .getToFlowWorkFlow()
                        .getLocationX()) / 2.0;
                result.y[0] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationY();
                result.x[1] = result.x[0];
                result.y[1] = result.y[0] - CONSTANT_COORDINATE / 2;

                result.x[2] = linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getWidth() + (linkFlowWorkFlow.getToFlowWorkFlow().getLocationX() + linkFlowWorkFlow
                        .getToFlowWorkFlow()
                        .getWidth() - linkFlowWorkFlow.getFromFlowWorkFlow().getLocationX() - linkFlowWorkFlow
                        .getFromFlowWorkFlow()
                        .getWidth()) / 2.0;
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
                result.settingY = result.triangle.y[0] - 24;
            }
        }
    }

    /**
     * Turns result into shapes. The route's length (2, 3, otherwise 4) decides how many points go
     * into the polyline, then the arrowhead's three points and the label position are applied. It
     * relies on refresh having just supplied an empty polyline and polygon, because points are
     * only appended.
     */
    private void makePolyAndArrow() {
        double EndX, EndY;
        // A 2-point route is a single straight segment; the arrowhead was already placed against
        // its end point.
        if (result.x.length == 2) {
            line.getPoints().addAll(new Double[]{
                result.x[0], result.y[0],
                result.x[1], result.y[1]});
            EndX = result.x[1];
            EndY = result.y[1];
        } else if (result.x.length == 3) {
            line.getPoints().addAll(new Double[]{
                result.x[0], result.y[0],
                result.x[1], result.y[1],
                result.x[2], result.y[2]});
            EndX = result.x[2];
            EndY = result.y[2];

        } else {

            line.getPoints().addAll(new Double[]{
                result.x[0], result.y[0],
                result.x[1], result.y[1],
                result.x[2], result.y[2],
                result.x[3], result.y[3]});
            EndX = result.x[3];
            EndY = result.y[3];
        }
        // Width is set from the flag because these are new shapes; setSelected only changed the
        // width of the line that existed when it ran.
        line.setStrokeWidth(isSelected ? 4 : 2);
        arrow.setStrokeWidth(2);
        // Colors are applied before the arrow has points; the stroke and fill carry over once the
        // points are added.
        refreshPolygonColor();
        // Handlers are attached to the new shapes on every refresh. A click on either the line or
        // the arrow toggles selection.
        line.setOnMouseClicked(event -> {
            setSelected(!isSelected);
        });
        arrow.setOnMouseClicked(event -> {
            setSelected(!isSelected);
        });

        // Index 0 is the tip, and 1 and 2 are the back corners.
        arrow.getPoints().addAll(new Double[]{
            result.triangle.x[0], result.triangle.y[0],
            result.triangle.x[1], result.triangle.y[1],
            result.triangle.x[2], result.triangle.y[2]});
        // Layout coordinates are canvas coordinates, since addLink puts the label directly on the
        // canvas.
        btnProperties.setLayoutX(result.settingX);
        btnProperties.setLayoutY(result.settingY);
    }
      /**
       * Colors the current line and arrow by type. The type is compared exactly, case-sensitively,
       * with LinkFlowWorkFlow.LinkType names, unlike the case-insensitive check used to preselect
       * the menu. A type matching none leaves the shapes' existing colors. It runs both while
       * drawing and from the menu handlers.
       */
      private void refreshPolygonColor() {
        if (linkFlowWorkFlow.getType().equals(LinkFlowWorkFlow.LinkType.SUCCESS.toString())) {
            line.setStroke(Color.GREEN);
            arrow.setStroke(Color.GREEN);
            arrow.setFill(Color.GREENYELLOW);
        } else if(linkFlowWorkFlow.getType().equals(LinkFlowWorkFlow.LinkType.WARNING.toString())) {
            line.setStroke(Color.DARKORANGE);
            arrow.setStroke(Color.DARKORANGE);
            arrow.setFill(Color.YELLOW);
        }else if(linkFlowWorkFlow.getType().equals(LinkFlowWorkFlow.LinkType.FAIL.toString())) {
            line.setStroke(Color.RED);
            arrow.setStroke(Color.RED);
            arrow.setFill(Color.ORANGE);
        }else if(linkFlowWorkFlow.getType().equals(LinkFlowWorkFlow.LinkType.FREE.toString())) {
            line.setStroke(Color.BLACK);
            arrow.setStroke(Color.BLACK);
            arrow.setFill(Color.GRAY);
        }
       
       
    }

    /**
     * Selecting first deselects the controller's current link and pane, and only then registers
     * this link. In the reverse order, the old link's setSelected(false) would null the
     * controller's reference to this one. A link that is already selected is deselected and then
     * reselected.
     */
    public void setSelected(boolean select) {
        if (select) {
            if (cascadedWorkFlowController.getSelectedFlowWorkFlowLink() != null) {
                cascadedWorkFlowController.getSelectedFlowWorkFlowLink().setSelected(false);
            }
            if (cascadedWorkFlowController.getSelectedFlowWorkFlowPane() != null) {
                cascadedWorkFlowController.getSelectedFlowWorkFlowPane().setSelected(false);
            }
            isSelected = true;
            line.setStrokeWidth(4);
            cascadedWorkFlowController.setSelectedFlowWorkFlowLink(this);
            // toFront reorders within the canvas, so the selected link draws over overlapping
            // nodes with its label on top.
            line.toFront();
            arrow.toFront();
            btnProperties.toFront();
            btnPropertiesFadeIn.playFromStart();
        } else {
            // Clears the controller's selected link without checking which link it is. When
            // another link is being selected, that link registers itself right after this call.
            cascadedWorkFlowController.setSelectedFlowWorkFlowLink(null);
            line.setStrokeWidth(2);
            isSelected = false;
            btnPropertiesFadeOut.playFromStart();
        }
    }

    /**
     * Adding in this order makes the arrow draw above the line and the label above both.
     */
    private void addLink() {
        cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().add(line);
        cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().add(arrow);
        cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().add(btnProperties);
    }

    /**
     * Removes the model link from the controller's workflow, unregisters this object from both
     * panes and takes its nodes off the canvas. Both panes must have been set beforehand. It does
     * not change the controller's selected link.
     */
    public void delete() {
        cascadedWorkFlowController.getCascadedWorkFlow().getLinkFlowWorkFlow().remove(
                getLinkFlowWorkFlow());

        // Removal is by the objects' equality, so each pane's list drops this link object.
        this.fromFlowWorkFlowPane.outLinks.remove(this);
        this.toFlowWorkFlowPane.inLinks.remove(this);
        cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().
                remove(getLine());
        cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().
                remove(getArrow());
        cascadedWorkFlowController.cascadedWorkflowCanvas.getChildren().
                remove(btnProperties);
    }

    /**
     * Arrowhead vertices. In every route case, index 0 is the tip on the target's edge, and 1 and
     * 2 are the back corners.
     */
    class Triangle {

        double[] x, y;

        Triangle() {
            x = new double[3];
            y = new double[3];
        }
    }

    /**
     * Output of the route computation: path points in x and y (length 2, 3 or 4 depending on the
     * case), the arrowhead, and the label's layout position.
     */
    class ArrowedLine {

        double[] x, y;
        Triangle triangle = new Triangle();
        /**
         * Top-left position given to the settings label, offset from the arrowhead tip by a
         * case-specific amount.
         */
        double settingX, settingY;
    }
}
