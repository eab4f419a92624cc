package com.obmevia.rqm.adapter.fusion;

/**
 * Steps in which logs have been taken and will be uploaded.
 */
public enum EpLogSteps {
    /**
     * Percentages must rise in declaration order, because they are reported as overall progress.
     */
    STARTING(10),
    PARSING(20),
    EPFSTARTED(40),
    EPFFINISHED(60),
    UPLOADINGRESULTS(80),
    FINISHED(100);

    private final int percentage;

    EpLogSteps(int value) {
        this.percentage = value;
    }

    public int getPercentage() {
        return percentage;
    }
}
