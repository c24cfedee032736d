/*
 * Shares one Random; nextInt(bound) returns 0 to bound-1 and throws for bound <= 0.
 */
package com.cmcm.cmgame.utils;

import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
