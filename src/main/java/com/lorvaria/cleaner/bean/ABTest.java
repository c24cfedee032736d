/*
 * A read-only holder of three AB test values: it has getters only, and no setters or constructor.
 */
package com.lorvaria.cleaner.bean;

/** The AB test configuration (tool-cleaner-service/api/abTest). */
public class ABTest {
    private int adTest;
    private String tags;
    private boolean xmIsFirstDay;

    public int getAdTest() {
        return adTest;
    }

    public String getTags() {
        return tags;
    }

    public boolean getXmIsFirstDay() {
        return xmIsFirstDay;
    }
}
