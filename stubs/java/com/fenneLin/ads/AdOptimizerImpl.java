/*
 * Stand-in for the reader SDK's ad optimizer implementation (com.fenneLin.ads.AdOptimizerImpl): ad-serving code,
 * absent from the project. optimize only records the configuration it was given.
 */
package com.fenneLin.ads;

import com.fenneLin.views.AdOptimizer;

public class AdOptimizerImpl extends AdOptimizer {
    private String config;

    public void optimize(String config) {
        this.config = config;
    }

    public String getConfig() {
        return config;
    }
}
