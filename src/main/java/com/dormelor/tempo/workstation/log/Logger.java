/*
 * Abstract logger base that lets listeners subscribe through a shared PropertyChangeSupport;
 * subclasses implement logNow and update and fire changes through it.
 */
package com.dormelor.tempo.workstation.log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class Logger {

	protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public  abstract void logNow(Log log);
	public  abstract void update();

}
