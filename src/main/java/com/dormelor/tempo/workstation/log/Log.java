/*
 * One log entry: a status, an action name, a description and a timestamp.
 */
package com.dormelor.tempo.workstation.log;

import java.util.Date;

public class Log {
	
	public Status status;
	public String action, description;
	/**
	 * Initialized as part of construction, so it records when the entry was created.
	 */
	public Date timeStamp = new Date();
	
	public Log(Status status, String action, String description) {
		super();
		this.description = description;
		this.action = action;
		this.status = status;
	}
	
	public enum Status{ FAIL, SUCCESS, INPROGRESS, INFO }
	
}
