package com.evroro.ams.interfaces;

/**
 * A planogram item was answered.
 */
public interface PlanogramSelectedInterface {
    /**
     * Carries no item; the answer is already written into its DisplayPlanogram.
     */
    void onSelected();
}
