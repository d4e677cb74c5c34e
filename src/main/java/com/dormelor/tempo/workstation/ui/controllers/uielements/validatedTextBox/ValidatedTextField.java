/*
 * Text field that enforces a maximum length by rolling back any edit that would exceed it. A
 * listener on the text property compares each new value's length with charLimit. On overflow it
 * restores the previous text, steps the caret back and shows a stop-icon tooltip under the field;
 * otherwise it switches the tooltip to the info icon and hides it if it is showing. The limit
 * starts at 255 and can be changed through either setter at any time, because the listener reads
 * the field on every change.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements.validatedTextBox;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

public class ValidatedTextField extends TextField {

    private double charLimit = 0;

    public void setCharacterLimit(double charLimit) {
        this.charLimit = charLimit;
    }

    public ValidatedTextField() {

        if (this.charLimit == 0) {
            this.charLimit = 255;
        }

        Tooltip tooltip = new Tooltip();
        tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/stop.png"));
        tooltip.setAutoHide(true);

        this.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Example: with the limit at 255, a change to 256 characters is rolled back.
                // Restoring oldValue fires this listener again with the shorter text, which takes
                // the else branch before the tooltip below is shown.
                if (newValue.length() > charLimit) {
                    int currentPosition = getCaretPosition();
                    setText(oldValue);
                    positionCaret(currentPosition - 1);
                    setTooltip(tooltip);

                    tooltip.setGraphic(new ImageView("com/dormelor/tempo/workstation/ui/views/images/icons/24/stop.png"));
                    tooltip.setText("Exceeding character limit (" + (int) getCharLimit() + ") is prohibited");

                    Point2D p = localToScene(0.0, 0.0);

                    // Screen position is the field's offset in the scene, plus the scene's offset
                    // in its window, plus the window's origin, shifted to the field's horizontal
                    // middle and to 10 px above its bottom edge.
                    getTooltip().show(ValidatedTextField.this,
                            p.getX() + ValidatedTextField.this.getScene().getX()
                            + ValidatedTextField.this.getScene().getWindow().getX()
                            + (ValidatedTextField.this.getWidth() / 2),
                            p.getY() + ValidatedTextField.this.getScene().getY()
                            + ValidatedTextField.this.getScene().getWindow().getY()
                            + ValidatedTextField.this.getHeight() - 10);
                } else {
                    // Within limits the icon is reset, so the next overflow starts from the info
                    // icon until it replaces it with the stop icon.
                    tooltip.setGraphic(new ImageView(
                            "com/dormelor/tempo/workstation/ui/views/images/icons/24/info-white.png"));

                    if (ValidatedTextField.this.getTooltip() != null
                            && ValidatedTextField.this.getTooltip().isShowing()) {
                        ValidatedTextField.this.getTooltip().hide();
                    }
                }
            }
        });
    }

    /**
     * Returned as double; the tooltip message casts it to int for display.
     */
    public double getCharLimit() {
        return this.charLimit;
    }

    public void setCharLimit(int charLimit) {
        this.charLimit = charLimit;
    }
}
