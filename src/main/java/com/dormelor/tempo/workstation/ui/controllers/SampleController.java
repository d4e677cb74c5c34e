/*
 * Holds one text property and notifies registered java.beans listeners when it changes, through a
 * PropertyChangeSupport that is created in initialize.
 */
package com.dormelor.tempo.workstation.ui.controllers;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class SampleController implements Initializable {
    /* PropertyChangeSupport to hold listeners */
    protected PropertyChangeSupport propertyChangeSupport;

    /* Controller properties */
    private String sampleText = null;

    /* sampleText property accessors */
    public String getSampleText() {
        return this.sampleText;
    }

    /**
     * Fires a 'SampleText' event carrying the old and new values; PropertyChangeSupport skips it
     * when both are equal and not null. Calling this or addPropertyChangeListener before
     * initialize throws, because the support object is still null.
     */
    public void setSampleText(String sampleText) {
        final String old = this.sampleText;
        this.sampleText = sampleText;
        this.propertyChangeSupport.firePropertyChange("SampleText", old, sampleText);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        /* Init property change support */
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }


}
