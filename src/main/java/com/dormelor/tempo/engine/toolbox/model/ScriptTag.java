/*
 * Empty abstract base that lets concrete script tags share one list type.
 */
package com.dormelor.tempo.engine.toolbox.model;

public abstract class ScriptTag {

}
