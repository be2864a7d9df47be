/*
 * Collects device movement records under keys "MA1", "MA2"…, with mCheck mapping each number to
 * its key. Lookups return a new empty record instead of null. A record can be converted into a
 * ClsApparecchio by copying its fields.
 */
package com.veltetix.data.apparecchi;

import java.util.HashMap;

public class ColMoveApparecchi {

    //*** PROPERTIES
    public HashMap<String, ClsMoveApparecchio> mCol = new HashMap<String, ClsMoveApparecchio>();

    public HashMap<Integer, String> mCheck = new HashMap<Integer, String>();
    public byte IsChanged;

    //*** METHODS
    //*** add
    public ClsMoveApparecchio Add(ClsMoveApparecchio Item){
        // The key comes from the current size, skipping numbers still in use.
        int mNum = mCol.size() + 1;
        // If MA1 and MA3 are present, the size gives 3, which is taken, so the new key is MA4.
        while (mCol.containsKey("MA" + mNum)) { mNum++; }
        String mKey = "MA" + String.valueOf(mNum);
        mCheck.put(mNum, mKey);
        mCol.put(mKey, Item);
        return Item;
    }
    //*** remove
    public void Remove(String aKey){
        // Leaves the mCheck entry in place and can leave a gap in the numbering, which Add steps
        // over.
        mCol.remove(aKey);
    }

    public ClsMoveApparecchio Item(Long vIdDb)
    {
        for (int scnIndex = 1; scnIndex <= mCol.size(); scnIndex++)
        {
            // The scan covers MA1 up to the current size, so a record sitting beyond that number
            // after a removal is not reached. Item(String) turns gaps into empty records.
            if(Item("MA" + scnIndex).idDb == vIdDb){return Item("MA" + scnIndex);}
        }
        return new ClsMoveApparecchio();
    }

    public ClsMoveApparecchio Item(String aKey)
    {
        if( mCol.get(aKey)==null){
            return new ClsMoveApparecchio();
        } else {
            return mCol.get(aKey);
        }
    }

    public String getMColKey(long vIdDb)
    {
        for (int cnI = 1; cnI <= mCol.size(); cnI++)
        {
            if (mCol.get("MA" + cnI) != null && mCol.get("MA" + cnI).idDb == vIdDb)
            {
                return "MA" + cnI;
            }
        }
        return "";
    }

    public ClsApparecchio ConvertToClsApparecchio(ClsMoveApparecchio pMoveApparecchio)
    {
        ClsApparecchio sApp = new ClsApparecchio();

        sApp.IdDb = pMoveApparecchio.idDb;
        sApp.Nome = pMoveApparecchio.Nome;
        sApp.Codice = pMoveApparecchio.Codice;
        sApp.Identificativo = pMoveApparecchio.Identificativo;
        sApp.NullaOsta = pMoveApparecchio.NullaOsta;
        sApp.Categoria = pMoveApparecchio.Categoria;
        sApp.Comma = pMoveApparecchio.Comma;
        sApp.Tipo = pMoveApparecchio.Tipo;
        sApp.PercLocaleSuNetto = pMoveApparecchio.PercLocaleSuNetto;
        sApp.ReteTipo = pMoveApparecchio.ReteTipo;
        sApp.AAMS = pMoveApparecchio.AAMS;
        sApp.TipoIncasso = pMoveApparecchio.TipoIncasso;
        sApp.IdSocieta = pMoveApparecchio.IdSocieta;
        sApp.idAssociato = pMoveApparecchio.IdAssociato;
        sApp.IdConcessionario = pMoveApparecchio.IdConcessionario;
        sApp.PercTassePreu = pMoveApparecchio.PercTassePreu;
        sApp.PerTasseAAMS = pMoveApparecchio.PercTasseAAMS;
        sApp.PercDivisione = pMoveApparecchio.PercDivisione;
        sApp.PercRete = pMoveApparecchio.PercRete;

        sApp.ReteImportoFisso = pMoveApparecchio.ReteImportoFisso;

        // Counters and spare parts are assigned by reference, so the new device and the movement
        // record share those objects, and changes through one show in the other.
        sApp.Contatori = pMoveApparecchio.Contatori;
        sApp.Ricambi = pMoveApparecchio.Ricambi;
        return sApp;
    }

}
