/*
 * Sorts by two keys, with the system flag first and the size second.
 */
package com.lorvaria.cleaner.boost.model;

import java.util.Comparator;

/**
 * Orders the boost list: apps that are not system apps first, then by memory, largest first.
 */
public class BoostItemComparator implements Comparator<BoostItem> {
    @Override
    public int compare(BoostItem a, BoostItem b) {
        if (a.isSystem() != b.isSystem()) {
            return a.isSystem() ? 1 : -1;
        }
        // The arguments are swapped to sort in descending order, so 50 MB comes before 20 MB;
        // equal sizes give 0, so a stable sort keeps their order.
        return Long.compare(b.getSize(), a.getSize());
    }
}
