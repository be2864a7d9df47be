/*
 * Stores ClsLocaliListItem objects by numeric IdDb, with mIndex mapping 1-based positions "I1",
 * "I2", ... to those ids for positional access. String-keyed lookups accept either "L" + id or the
 * bare digits, converted through keyOf.
 */
package com.veltetix.data.locali;

import java.util.HashMap;

public class ColLocaliList {

    public HashMap<Long, ClsLocaliListItem> mCol = new HashMap<>();
    public HashMap<String, Long> mIndex = new HashMap<>();

    public ColLocaliList() {
    }

    public ClsLocaliListItem Add(ClsLocaliListItem item) {
        mIndex.put("I" + (mIndex.size() + 1), item.IdDb);
        mCol.put(item.IdDb, item);
        return item;
    }

    /**
     * Positions of 0 or less, or an id of 0 or less, give an empty item; a position with no entry
     * throws NullPointerException when the Long is unboxed.
     */
    public ClsLocaliListItem getLocalePosition(int position){
        if(position>0) {
            long idLocale = mIndex.get("I" + position);
            if(idLocale>0) {
                ClsLocaliListItem localeRet = mCol.get(idLocale);
                if (localeRet != null)
                    return localeRet;
            }
        }
        return new ClsLocaliListItem();
    }

    /**
     * Only the map is changed; the position still points at the removed id, so getLocalePosition
     * then returns an empty item.
     */
    public void Remove(String Key) {
        mCol.remove(keyOf(Key));
    }

    public ClsLocaliListItem Item(String Key) {
        return mCol.get(keyOf(Key));
    }

    /**
     * "L42" and "42" both give 42; text that is not a number gives null, which matches no stored
     * key.
     */
    private Long keyOf(String Key) {
        try {
            return Long.valueOf(Key.startsWith("L") ? Key.substring(1) : Key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Map size, which after Remove can be smaller than the number of positions.
     */
    public int Count() {
        return mCol.size();
    }
}
