package com.dormelor.tempo.engine.exception;

/**
 * Checked failure of an engine service call, naming the class that failed and wrapping the cause.
 */
public class TempoEngineException extends Exception {

    private static final long serialVersionUID = 1L;

    public TempoEngineException(String sourceClassName, Throwable cause) {
        super(sourceClassName + ": " + cause, cause);
    }
}
