/*
 * Renders an environment as a list row with a coloured bar, an environment icon and the
 * environment name. The nodes and grid are built for the first non-null item and kept. Later
 * updates change only the label text and the bar's fill colour.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements;

import com.dormelor.tempo.engine.model.Environment;

import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;

public class EnvironmentImageListCell extends ListCell<Environment> {

    private GridPane grid;
    private ImageView image;
    private Label label;
    private SVGPath svg;
    private Environment object;
    private Integer hexcode;

    public EnvironmentImageListCell(Environment object) {
        this.object = object;
    }

    @Override
    protected void updateItem(Environment item, boolean empty) {
        super.updateItem(item, empty);

        if (item == null) {
            setText(null);
            setGraphic(null);
        } else {
            if (image == null) {
                image = new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/32/environment.png");
            }

            if (label == null) {
                label = new Label(item.getName());
            }
            label.setText(item.getName());

            // The path traces a rectangle 10 wide and 33 tall. Its fill is set again below on
            // every update, so the fill set here matters only for the first item.
            if (svg == null) {
                svg = new SVGPath();
                svg.setContent("M 0 0 V 33 H 10 V 0 z");
                svg.setStrokeWidth(2);
                // Paint.valueOf parses the stored colour code as a colour string.
                Paint paint = Paint.valueOf(item.getColorCode());
                svg.setFill(paint);
            }
            svg.setFill(Paint.valueOf(item.getColorCode()));

            if (grid == null) {
                grid = new GridPane();
                grid.setHgap(5);
                grid.setVgap(0);
                
                // The percent widths 3, 10 and 87 add up to 100: column 0 holds the bar, column 1
                // the icon and column 2 the name.
                ColumnConstraints col1 = new ColumnConstraints();
                col1.setPercentWidth(3);
                
                ColumnConstraints col2 = new ColumnConstraints();
                col2.setPercentWidth(10);

                ColumnConstraints col3 = new ColumnConstraints();
                col3.setPercentWidth(87);
                
                grid.getColumnConstraints().addAll(col1, col2, col3);
                
                grid.add(image, 1, 0);
                grid.add(label, 2, 0);
                grid.add(svg, 0, 0);
                
                // Pins the bar to the top of its row rather than centring it.
                GridPane.setValignment(svg, VPos.TOP);                
            }
            setText(null);
            setGraphic(grid);
            
        }
    }
}
