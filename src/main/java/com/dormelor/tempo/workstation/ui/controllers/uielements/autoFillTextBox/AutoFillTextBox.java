package com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox;

import com.dormelor.tempo.workstation.ui.controllers.uielements.validatedTextBox.ValidatedTextField;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;

/**
 * Text box that offers the entries of its data starting with the '{' segment being typed, and
 * splices the chosen one into the text. The field and the list exist from construction; the
 * AutoFillTextBoxSkin does the offering.
 */
public class AutoFillTextBox<T> extends Control implements AutoFillTextBoxFactoryInterface<T> {

    /**
     * The skin filters only in STARTS_WITH.
     */
    public enum FilterStyle { STARTS_WITH }

    private final ValidatedTextField textField = new ValidatedTextField();
    private final ListView<T> listview = new ListView<>();
    private ObservableList<T> data;
    private boolean filterMode = false;
    private int listLimit = Integer.MAX_VALUE;

    public AutoFillTextBox(ObservableList<T> data) {
        this.data = data;
    }

    public AutoFillTextBox() {
        this(FXCollections.observableArrayList());
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new AutoFillTextBoxSkin<>(this);
    }

    public FilterStyle getFilterStyle() {
        return FilterStyle.STARTS_WITH;
    }

    public String getText() {
        return textField.getText();
    }

    @Override
    public void setData(ObservableList<T> data) {
        this.data = data;
    }

    @Override
    public ObservableList<T> getData() {
        return data;
    }

    @Override
    public ListView<T> getListview() {
        return listview;
    }

    @Override
    public ValidatedTextField getTextField() {
        return textField;
    }

    @Override
    public void setListLimit(int limit) {
        this.listLimit = limit;
    }

    @Override
    public int getListLimit() {
        return listLimit;
    }

    @Override
    public void setFilterMode(boolean isEnabled) {
        this.filterMode = isEnabled;
    }

    @Override
    public boolean getFilterMode() {
        return filterMode;
    }
}
