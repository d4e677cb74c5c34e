/*
 * Sets out what an auto-fill text box offers: a shared list of candidate items, the list view and
 * validated field it is built from, a cap on how many matches are listed, and a filter-mode flag.
 */
package com.dormelor.tempo.workstation.ui.controllers.uielements.autoFillTextBox;

import com.dormelor.tempo.workstation.ui.controllers.uielements.validatedTextBox.ValidatedTextField;

import javafx.collections.ObservableList;
import javafx.scene.control.ListView;

public interface AutoFillTextBoxFactoryInterface<T> {

    public void setData(ObservableList<T> data);

    public ObservableList<T> getData();

    public ListView<T> getListview();

    public ValidatedTextField getTextField();

    public void setListLimit(int limit);

    public int getListLimit();

    public void setFilterMode(boolean isEnabled);

    public boolean getFilterMode();
}
