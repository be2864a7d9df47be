/*
 * Keeps portal device records keyed "A1", "A2" and so on, with a second map from position to key
 * for lookup by index, and lets a record replace an earlier one with the same code. Lookups by
 * code scan the keys in order, and a missing device comes back as a new empty record, not null.
 */
package com.veltetix.data.apparecchi;

import java.util.HashMap;

public class ColApparecchiPortale
{
    public HashMap<String, ApparecchioPortale> items = new HashMap<String, ApparecchioPortale>();

    private HashMap<Integer, String> index = new HashMap<Integer, String>();

    private String statusGenerale = "";

    private String jobStartDate = "";

    private String wsErrore = "";

    private String wsStatus = "";

    private String wsStatusWorkFlow = "";

    public ColApparecchiPortale()
    {

    }

    public int count()
    {
        return items.size();
    }

    /**
     * Appends under the next free number and records that key in the position index, so both maps
     * grow together.
     */
    public void addApparecchio(ApparecchioPortale app)
    {
        String key  = "A" + (items.size() + 1);

        items.put(key, app);

        index.put(index.size() + 1, key);
    }

    /**
     * Stores under a given key without touching the position index, so this is meant for replacing
     * an existing entry.
     */
    public void addApparecchio(String vKey, ApparecchioPortale app)
    {
        items.put(vKey, app);
    }

    /**
     * A device whose code is already present replaces that entry and keeps its key and position.
     * Otherwise it is appended.
     */
    public void addIfNotExist(ApparecchioPortale app)
    {
        String scKey = this.getIndex(app.getCodice());
        if (!scKey.equals("")) { addApparecchio(scKey, app); }
        else { this.addApparecchio(app); }
    }

    public boolean apparecchioExist(String cnAwp)
    {
        // Relies on getApparecchio returning an empty record for an unknown code, so existence
        // means a positive IN counter.
        return this.getApparecchio(cnAwp).getContatoreIN() > 0;
    }

    /**
     * Returns the key of the first record with that code, or an empty string.
     */
    public String getIndex(String cnAwp)
    {
        ApparecchioPortale sApp;
        String key;

        for(int i = 1; i <= items.size(); i ++)
        {
            key = "A" + i;
            sApp = items.get(key);
            if (sApp != null) { if(sApp.getCodice().equals(cnAwp)) {return key;} }
        }
        return "";
    }

    public ApparecchioPortale getApparecchioIndex(int cnIndex)
    {
        String key = index.get(cnIndex);
        if (key != null && !key.equals(""))
        {
            return items.get(key);
        }
        else
        {
            return null;
        }
    }

    public ApparecchioPortale getApparecchio(String cnAwp)
    {
        String index = getIndex(cnAwp);
        if (index.equals("")) {return new ApparecchioPortale();}
        if (items.get(index) != null)
        {
            return items.get(index);
        }
        else
        {
            return new ApparecchioPortale();
        }
    }

    public void setJobStartDate(String jobStartDate) { this.jobStartDate = jobStartDate;}

    public void setStatusGenerale(String statusGenerale) { this.statusGenerale = statusGenerale;}

    public String getJobStartDate()
    {
        return this.jobStartDate;
    }

    public String getStatusGenerale()
    {
        return this.statusGenerale;
    }

}
