/*
 * An ordered set of labelled totals: Add creates a ClsTotale with a key and label and records its
 * position from 1 upward. Item by key or by position returns a new empty ClsTotale when nothing
 * matches, so callers can chain AddImporto without null checks, but amounts added to that object
 * are not stored.
 */
package com.veltetix.data.locali;

import java.util.HashMap;

public class ColTotale {

    HashMap<String, ClsTotale> mCol = new HashMap<>();
    HashMap<Integer, String> mColIndex = new HashMap<>();

    public ColTotale() {
    }

    public ClsTotale Add(String Key, String Etichetta) {

        ClsTotale Totale = new ClsTotale();
        Totale.Key = Key;
        Totale.Etichetta = Etichetta;
        mColIndex.put(mColIndex.size() + 1, Totale.Key);
        mCol.put(Totale.Key, Totale);
        return Totale;

    }

    /**
     * Positions are 1-based in the order of Add.
     */
    public ClsTotale Item(int Posizione) {
        String key = mColIndex.get(Posizione);
        if (key instanceof String) {
            return Item(key);
        } else {
            return new ClsTotale();
        }
    }

    public int count() {

        return mCol.size();
    }

    public ClsTotale Item(String Key) {
        if (mCol.get(Key) != null) {
            return mCol.get(Key);
        } else {
            return new ClsTotale();
        }
    }
}
