/*
 * Lets a startup step report that the step at index finished.
 */
package com.cyvetro.chip.startup;

public interface StartupStepListener {
    void finishStep(int index);
}
