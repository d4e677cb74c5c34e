package com.dormelor.tempo.engine.model;

import java.io.Serializable;

/**
 * An entry of the server's list of updated schedules.
 */
public class ScheduleUpdateTracker implements Serializable {

    public ScheduleUpdateTracker() {
    }
}
