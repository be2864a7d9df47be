/*
 * Models a print template as a tree: the template holds an ordered collection of sections, and
 * each section holds an ordered collection of elements. Enums with explicit int codes classify
 * elements, the object a section reads from, data-filter modes and properties. Both collections
 * keep a key-to-item map plus a 1-based position-to-key map, so items can be reached by key or by
 * insertion position. Add and Remove are what keep those two maps in step. The nested classes are
 * inner classes, so they are created through an existing template instance.
 */
package com.veltetix.stampe;

import java.util.HashMap;

public class ClsStampaTemplate {


    /**
     * Kind of a template element; value holds the numeric code of each constant, from 1 to 3.
     */
    public enum ElementoTipoEnum
    {
        ET_Etichetta(1),
        ET_VariabileSistema(2),
        ET_VariabileOggetto(3);
        public int value;

        private ElementoTipoEnum(int value) {
            this.value = value;

        }
    }

    /**
     * Filter mode paired with the Societa and Concessionario defaults below, coded 0 to 3.
     */
    public enum FilterDataEnum
    {
        FD_Tutti(0),
        FD_Seleziona(1),
        FD_Raggruppa(2),
        FD_Default(3);
        public int value;

        private FilterDataEnum(int value) {
            this.value = value;

        }

    }

    /**
     * Object type a section or element draws its data from; codes come in bands: 0 to 8 per
     * locale, 20s for change, 25 to 29 per device, 40s for single records, and 120 to 132 for
     * lists and company records.
     */
    public enum ElementoTipoOggettoEnum
    {
        ETO_Nessuno ( 0),
        ETO_LocaleJob(1),
        ETO_LocaleAcconti(2),
        ETO_LocaleSospesi(3),
        ETO_LocaleSconti(4),
        ETO_LocaleCodiciAut(5),
        ETO_LocaleRicambi(5),
        ETO_LocaleApparecchi(6),
        ETO_LocaleApparecchiIncassati(7),
        ETO_LocaleApparecchiLetti(8),

        ETO_LocaleChange(20),
        ETO_LocaleChangeIncassati(21),

        ETO_LocaleApparecchiContatori(25),
        ETO_LocaleApparecchiContatoriHopper(26),
        ETO_LocaleApparecchiAcconti(27),
        ETO_LocaleApparecchiSConti(28),
        ETO_LocaleApparecchiRicambi(29),

        ETO_Guasto(40),
        ETO_Attivita(41),
        ETO_ToDo(42),
        ETO_Spostamento(43),
        ETO_Versamento(44),
        ETO_Spese(45),
        ETO_Messaggio(46),
        ETO_LocaleList(47),
        ETO_ApparecchiGenerale(48),

        ETO_LocaliJobLista(120),
        ETO_GuastiLista(121),
        ETO_AttivitaLista(122),
        ETO_ToDoLista(123),
        ETO_SpostamentiLista(124),
        ETO_VersamentiLista(125),
        ETO_SpeseLista(126),
        ETO_FondiCassaLista(127),
        ETO_MessaggiLista(130),

        ETO_Societa(131),
        ETO_Concessionari(132);
        

        public int value;

        private ElementoTipoOggettoEnum(int value) {
            this.value = value;

        }
    }

    /**
     * Property an element can show, coded 1 to 6.
     */
    public enum ProprietaOggettoEnum
    {
        PO_var_Data ( 1),
        PO_var_Versione ( 2),
        PO_var_Seriale ( 3),
        PO_var_Licenza ( 4),
        PO_var_Esattore ( 5),
        PO_var_Mezzo ( 6);

        public int value;

        private ProprietaOggettoEnum(int value) {
            this.value = value;

        }
    }

    public String  Title ="";
    public  String Etichetta = "";
    public String CategoriaApparecchi = "";
    public ElementoTipoEnum TipoOggetto;
    public String SelectedKey = "";

    public long SocietaDefa;
    public FilterDataEnum SocietaMode;
    public long ConcessionarioDefa;
    public FilterDataEnum ConcessionarioMode;



    /**
     * Not created by this class, so it stays null until a caller assigns a SezioniCol built with a
     * template as its enclosing instance.
     */
    public SezioniCol Sezioni;


    public class SezioniCol
    {
        /**
         * mCol holds items by key; mColIndex maps positions 1..n to those keys in insertion order,
         * so with n items its keys are exactly 1 to n.
         */
        public HashMap<String,SezioneItem> mCol = new HashMap<String,SezioneItem>();
        public HashMap<Integer,String> mColIndex = new HashMap<Integer,String>();

        public SezioneItem Add(SezioneItem item)
        {
            // Only a new key takes the next position; re-adding an existing key swaps the item but
            // keeps its slot, e.g. adding A, B and then A again leaves {1:A, 2:B}.
            if (!mCol.containsKey(item.Key))
                mColIndex.put(mColIndex.size()+1,item.Key);
            mCol.put(item.Key,item);
            return item;
        }

        public void Remove(String key)
        {
            HashMap<Integer,String> mNewColIndex = new HashMap<Integer,String>();
            HashMap<String,SezioneItem> mNewCol = new HashMap<String,SezioneItem>();
            // The old maps are kept by reference and fresh maps are assigned to the fields, so the
            // loop reads the old contents while writing the new ones.
            mNewColIndex = mColIndex;
            mNewCol = mCol;

            mColIndex = new HashMap<Integer,String>();
            mCol = new HashMap<String,SezioneItem>();

            int i = 1;
            int x = 1;

            // rebuilds both maps without the removed key, renumbering the index from 1
            for( i =1; i <= mNewCol.size(); i++)
            {

                String tKey =  mNewColIndex.get(i);

                // Keys are compared ignoring case, so removing "b" from {1:A, 2:B, 3:C} yields
                // {1:A, 2:C}; an absent key leaves the contents unchanged.
                if (!tKey.equalsIgnoreCase(key))
                {
                    SezioneItem tItem = new SezioneItem();
                    tItem = mNewCol.get(tKey);
                    mColIndex.put(x,tKey);
                    mCol.put(tKey,tItem);
                    x++;
                }
            }

        }

        public SezioneItem Item(String  key)
        {
            return mCol.get(key);
        }

        /**
         * Positions are 1-based; 0 or a position past Count gives null, because the position
         * lookup returns null and the HashMap holds no null key.
         */
        public SezioneItem Item(int index)
        {
            String key = mColIndex.get(index);
            return mCol.get(key);
        }

        public int Count()
        {
            return mCol.size();
        }
    }



    /**
     * Section of the template; its elements use the same key-plus-position scheme as SezioniCol.
     */
    public class SezioneItem
    {

        public String Key = "";
        public String Descrizione = "";
        public ElementoTipoOggettoEnum TipoOggetto;

        public HashMap<String,Elemento> mCol = new HashMap<String,Elemento>();
        public HashMap<Integer,String> mColIndex = new HashMap<Integer,String>();

        /**
         * Same rules as SezioniCol.Add: a repeated key replaces the element in place.
         */
        public Elemento Add(Elemento item)
        {
            if (!mCol.containsKey(item.Key))
                mColIndex.put(mColIndex.size()+1,item.Key);
            mCol.put(item.Key,item);
            return item;
        }

        public Elemento Item(String key)
        {
            return mCol.get(key);
        }

        public Elemento Item(int index)
        {
            // 1-based like SezioniCol.Item(int); an out-of-range position yields null.
            return mCol.get(mColIndex.get(index));
        }


        public void Remove(String key)
        {
            HashMap<Integer,String> mNewColIndex = new HashMap<Integer,String>();
            HashMap<String,Elemento> mNewCol = new HashMap<String,Elemento>();
            mNewColIndex = mColIndex;
            mNewCol = mCol;

            mColIndex = new HashMap<Integer,String>();
            mCol = new HashMap<String,Elemento>();

            int i = 1;
            int x = 1;

            // rebuilds both maps without the removed key, renumbering the index from 1
            for( i =1; i <= mNewCol.size(); i++)
            {

                String tKey =  mNewColIndex.get(i);

                // Case-insensitive match as in SezioniCol.Remove, with the remaining positions
                // renumbered from 1.
                if (!tKey.equalsIgnoreCase(key))
                {
                    Elemento tItem = new Elemento();
                    tItem = mNewCol.get(tKey);
                    mColIndex.put(x,tKey);
                    mCol.put(tKey,tItem);
                    x++;
                }
            }

        }
        
        public int Count()
        {
            return mCol.size();
        }
    }

    /**
     * Single entry with a label and a value, classified by Proprieta and TipoOgetto.
     */
    public class Elemento
    {
        public String Key = "";
        public String Etichetta = "";
        public String Valore = "";

        public ProprietaOggettoEnum Proprieta;
        public ElementoTipoOggettoEnum TipoOgetto;
    }

    public void LoadFile(String FileName)
    {

    }

    public void SaveFile(String FileName)
    {

    }

    public String Print()
     {
       return "";
     }
}
