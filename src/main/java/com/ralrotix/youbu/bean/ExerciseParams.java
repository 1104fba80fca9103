/*
 * Holds a step count and a goal and turns them into percent, distance and calorie strings through
 * the inherited getFormat.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.util.UtilFormat;

/**
 * 由步数与目标算出完成率、路程与热量。One step is STEP_LENGTH metres and burns KCAL_PER_STEP.
 */
public class ExerciseParams extends UtilFormat {

    private static final double STEP_LENGTH = 0.7;
    private static final double KCAL_PER_STEP = 0.04;

    private final int steps;
    private final int goal;

    public ExerciseParams(int steps, int goal) {
        this.steps = steps;
        this.goal = goal;
    }

    public int getSteps() {
        return steps;
    }

    public int getGoal() {
        return goal;
    }

    /**
     * Percent of the goal reached, 0 without a goal: 4000 of 8000 gives 50.
     */
    public double getRatio() {
        // Not capped: 12000 of 8000 gives 150.
        return goal <= 0 ? 0 : steps * 100.0 / goal;
    }

    public String getFormatRatio() {
        return getFormat(getRatio(), "0") + "%";
    }

    public String getFormatKM() {
        // 10000 steps give 7000 m, formatted as 7.00.
        return getFormat(steps * STEP_LENGTH / 1000, "0.00");
    }

    public String getFormatCal(String pattern) {
        // 10000 steps give 400 kcal, formatted with the caller's pattern.
        return getFormat(steps * KCAL_PER_STEP, pattern);
    }
}
