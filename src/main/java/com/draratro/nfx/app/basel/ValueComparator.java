package com.draratro.nfx.app.basel;

import java.util.Comparator;
import java.util.Map;

/** Orders keys by their mapped count, highest count first. */
class ValueComparator implements Comparator {
    private Map<Integer, Integer> counts;

    /**
     * The map is held, not copied. Both compared keys must be present in it, or unboxing the
     * missing count throws.
     */
    public ValueComparator(Map<Integer, Integer> counts) {
        this.counts = counts;
    }

    public int compareByValue(Integer hue1, Integer hue2) {
        int value1 = this.counts.get(hue1).intValue();
        // Counts are non-negative pixel totals, so the subtraction cannot overflow. Reversing the
        // operands puts higher counts first.
        int diff = this.counts.get(hue2).intValue() - value1;
        // Break ties by key so a TreeMap keeps keys that share a count.
        if (diff == 0) {
            return hue1.compareTo(hue2);
        }
        return diff;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareByValue((Integer) first, (Integer) second);
    }
}
