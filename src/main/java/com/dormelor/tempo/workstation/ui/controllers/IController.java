/*
 * Contract for controllers that must act when their view closes.
 */
package com.dormelor.tempo.workstation.ui.controllers;

public interface IController
{
    // ----------------------------------------
    // Public Methods
    // ----------------------------------------
    void closing();
}
