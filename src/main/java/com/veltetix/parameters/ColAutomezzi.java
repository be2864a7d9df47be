/*
 * Holds vehicles under keys A1, A2, ... and maps a vehicle id to its zero-based position in that
 * order.
 */
package com.veltetix.parameters;

import java.util.HashMap;

public class ColAutomezzi {

    public HashMap<String,ClsAutomezzo> mAutomezzi = new HashMap<>();

    public ClsAutomezzo add(ClsAutomezzo item) {
        String key;
        key = "A" + (mAutomezzi.size() + 1);
        mAutomezzi.put(key, item);
        return mAutomezzi.get(key);
    }

    public int GetPositionById(String id) {
        String key;
        ClsAutomezzo auto;

        for (int x = 1; x <= mAutomezzi.size(); x++) {
            key = "A" + x;
            auto = mAutomezzi.get(key);
            if (auto != null) {
                if (auto.id.equals(id)) {
                    // Key A<x> maps to position x-1; e.g. a match at A3 returns 2.
                    return x - 1;
                }
            }
        }

        // Not found also returns 0, the same value as the first vehicle.
        return 0;
    }
}
