/*
 * Callback interface taking a total step count and individual step ids.
 */
package eu.sellalin.ineoprint.ui.mydocument;

public interface StepListener {
    public abstract void onStep(int stepId);

    public abstract void onStepCount(int totalSteps);
}
