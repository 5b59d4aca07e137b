/*
 * Records positive serial numbers as closed ranges in a TreeMap keyed by range start, with each
 * value being that range's end. addRange folds overlapping or touching ranges into one, so
 * contains needs only the single range starting at or below the serial.
 */
package br.com.zalrerix.opwllegacy.logpose;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class NativeRewardLedger {
    private final TreeMap<Long, Long> ranges = new TreeMap<>();

    public boolean contains(long serial) {
        Map.Entry<Long, Long> entry = ranges.floorEntry(serial);
        return serial > 0L && entry != null && entry.getValue() >= serial;
    }

    public void add(long serial) { addRange(serial, serial); }

    /**
     * Example: with {1→3, 7→9}, addRange(4, 6) absorbs 1→3 because 3 ≥ 4−1, then absorbs 7→9
     * because 7 equals 6+1, leaving {1→9}.
     */
    public void addRange(long first, long last) {
        if (first < 1L || last < first) return;
        // Merge with any overlapping or adjacent ranges before storing
        Map.Entry<Long, Long> previous = ranges.floorEntry(first);
        if (previous != null && previous.getValue() >= first - 1L) {
            first = previous.getKey();
            last = Math.max(last, previous.getValue());
            ranges.remove(previous.getKey());
        }
        for (Map.Entry<Long, Long> next = ranges.ceilingEntry(first);
             next != null && (next.getKey() <= last || (last != Long.MAX_VALUE && next.getKey() == last + 1L));
             next = ranges.ceilingEntry(first)) {
            last = Math.max(last, next.getValue());
            ranges.remove(next.getKey());
        }
        ranges.put(first, last);
    }

    public Map<Long, Long> ranges() {
        return Collections.unmodifiableMap(new TreeMap<>(ranges));
    }
}
