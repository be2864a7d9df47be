/*
 * Holds a device's counters keyed by type, with "CH1", "CH2"… in mcheck recording insertion order
 * for positional access and totals. Add ignores a second counter of the same type and returns the
 * first one instead. canPrint checks counters "C1" and "C2" for new readings that are present and
 * not behind the old ones. Removal only affects the counter map, so positional getters return null
 * for removed slots.
 */
package com.veltetix.data.apparecchi;

import com.veltetix.filemanager.utility;

import java.util.HashMap;

public class ColContatori {

  //*** PROPERTIES
  //***
  public HashMap<String, ClsContatore> cCol = new HashMap<String, ClsContatore>();
  public HashMap<String, String> mcheck = new HashMap<String, String>();

  /**
   * Stores the raw IN amount as a count of plays by dividing by the counter's price. For example,
   * 200 at price 0.5 gives 400. Unknown types are ignored.
   */
  public void saveContatore(String cAwp, double cnIN)
  {

      if (cCol.get(cAwp) != null)
      {
          cCol.get(cAwp).cnNew = cnIN / cCol.get(cAwp).Prezzo;
      }
  }

  //*** METHODS
  //*** add
  public ClsContatore Add(ClsContatore pContatore) {

      // The key is forced to the type, and a zero price becomes 1 so that later divisions by
      // Prezzo stay defined.
      if (!KeyExist(pContatore.Tipo))
      {
          pContatore.Key = pContatore.Tipo;
          this.cCol.put(pContatore.Key, pContatore);
          if (pContatore.Prezzo == 0) { pContatore.Prezzo = 1; }
          mcheck.put("CH" + (mcheck.size() + 1), pContatore.Key);
          return pContatore;
      } else
      {
          return cCol.get(pContatore.Tipo);
      }

  }


    public ClsContatore getContatorePositionNew(int vIndex)
    {
        return cCol.get(mcheck.get("CH" + vIndex));
    }

    public ClsContatore getContatorePosition(int vIndex)
    {
        return cCol.get(mcheck.get("CH" + vIndex));
    }

    /**
     * "C1" and "C2", when present, must each have a non-zero new reading that is not below the old
     * one. Old 100 with new 90 fails. With neither counter present it returns true.
     */
    public boolean canPrint()
    {
        if (cCol.get("C1") != null)
        {
            if (cCol.get("C1").cnNew == 0 || cCol.get("C1").cnNew < cCol.get("C1").cnOld) { return false; }
            if (cCol.get("C2") != null)
            {
                if (cCol.get("C2").cnNew == 0 ||  cCol.get("C2").cnNew < cCol.get("C2").cnOld) { return false; }
            }
            return true;
        }
        else
        {
            if (cCol.get("C2") != null)
            {
                if (cCol.get("C2").cnNew == 0 ||  cCol.get("C2").cnNew < cCol.get("C2").cnOld) { return false; }
                return true;
            }

            return true;
        }
    }

    /**
     * Returns the counter at that position only when it still exists and its key starts with the
     * two-character vTipo.
     */
    public ClsContatore Item(int vIndex, String vTipo)
    {
        String k = mcheck.get("CH" + vIndex);

        if(KeyExist(k) && k.substring(0, 2).equals(vTipo))
        {
            return Item(k);
        } else {
            return null;
        }
    }



    //*** remove
    public void Remove(String pKey)
    {
        cCol.remove(pKey);
    }

    //*** remove
    public void RemoveByIndex(int vIndex)
    {
        String k = mcheck.get("CH" + vIndex);
        if(KeyExist(k))
        {
            cCol.remove(k);
        }
    }

    //*** key EXIST
    public boolean KeyExist(String pKey){
        return cCol.get(pKey) == null ? false : true;
    }

    //*** get ITEM object
    public ClsContatore Item(String pKey){
        if(KeyExist(pKey)){
            return cCol.get(pKey);
        } else {
            return new ClsContatore();
        }
    }

    public ClsContatore ItemByIndex(int vIndex){
        String k = mcheck.get("CH" + vIndex);
        if(KeyExist(k)){
            return Item(k);
        } else {
            return null;
        }
    }
    public int Count(){
        return cCol.size();
    }

    /**
     * Counts counters whose type starts with the prefix, walking mcheck in insertion order.
     */
    public int countTipo(String vTipoContatore)
    {
        ClsContatore sCont;
        int t = 0;
        for (int i = 1; i <= mcheck.size(); i++)
        {
            String k = mcheck.get("CH" + i);
            if (k != null)
            {
                sCont = Item(k) ;

                if (sCont.Tipo.startsWith(vTipoContatore)) { t +=1; };
            }
        }
        return t;
    }

    //*** CREATE NEW ITEM
    public ClsContatore Create(String pTipo, double pOld, double pNew, double pPrezzo){
        ClsContatore a = new ClsContatore();
        a.Tipo = pTipo;
        a.cnOld = pOld;
        a.cnNew = pNew;
        a.Prezzo = pPrezzo;
        return a;
    }

    /**
     * Old reading of the counter formatted with utility.ConvertDouble, or "0.0" when the key is
     * absent.
     */
    public String getContPre(String vKey)
    {
        String sRet;
        ClsContatore a;

        if (KeyExist(vKey))
        {
            a = Item(vKey);
            sRet = utility.ConvertDouble(a.cnOld);
        }
        else
        {
            sRet = "0.0";
        }
        return sRet;
    }

    /**
     * For a stored key, copies the readings, price and type onto the existing object so its
     * position is kept. Otherwise it goes through Add.
     */
    public void addIfNotExist(ClsContatore aContatore)
    {
        ClsContatore sCont = null;
        if(this.KeyExist(aContatore.Key))
        {
            sCont = cCol.get(aContatore.Key) ;
            sCont.cnNew = aContatore.cnNew;
            sCont.cnOld = aContatore.cnOld;
            sCont.Prezzo = aContatore.Prezzo;
            sCont.Tipo = aContatore.Tipo;
        } else
        {
            Add(aContatore);
        }
    }

    /**
     * Substring match on type, so "C" totals every counter whose type contains "C". Each matching
     * counter adds its Valore() in insertion order, and removed slots are skipped.
     */
    public double Saldo(String pTipo)
    {
        double sRet = 0;
        ClsContatore c;
        for(int st = 1; st<= mcheck.size();st++)
        {
            String kI = mcheck.get("CH" + st);
            c    = cCol.get(kI);

            if (c != null && c.Tipo.contains(pTipo))
            {
                sRet = sRet + c.Valore();
            }
        }
        return sRet;
    }




}
