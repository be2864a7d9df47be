/*
 * Holds the settings of a print template: default ids and filter modes for Societa and
 * Concessionario, title and label strings, and a SezioniCol of sections. Each SezioneItem maps
 * element keys to Elemento entries, and SezioniCol maps section keys to SezioneItem. Elemento,
 * SezioneItem and SezioniCol are inner (non-static) classes, so each must be created through an
 * enclosing instance, for example template.new SezioneItem(). The enums store an int value in
 * their constructors, but no code here reads it back.
 */
package com.veltetix.data.data;

import java.util.HashMap;

public class ClsStampaTemplate
{
	/**
	 * Default ids, paired by name with the SocietaMode and ConcessionarioMade filter modes
	 * declared below.
	 */
	public long SocietaDefa,ConcessionarioDefa;
	public FilterDataEnum SocietaMode, ConcessionarioMade; 
	public String Title= "";
	public ElementoTipoEnum TipoOggetto;
	public String Etichetta= "";
	public String CategorieApparecchi= "";
	public SezioniCol Sezioni;
	public String SelectedKey= "";
	/**
	 * The private value field has no getter here, so callers can only use the constant itself or
	 * its ordinal, which matches value for these four constants.
	 */
	public enum FilterDataEnum
	{
		FD_Tutti(0),
		FD_Seleziona(1),
		FD_Raggruppa(2),
		FD_Default(3);
		private int value;		
		private FilterDataEnum(int value) {
			this.value = value;
		}
		
	}
	/**
	 * The value is private and never read here, so a value shared by two constants does not make
	 * them equal; each constant stays distinct.
	 */
	public enum ElementoTipoOggettoEnum
	{
		ETO_Nessuno(0),
		ETO_LocaleJob(1),
		ETO_LocaleAcconti(2),
		ETO_LocaleSospesi(3),
		ETO_LocaleSconti(4),
		ETO_LocaleCodiciAut(5),
		ETO_LocaleRicambi(5),
		ETO_LocaleApparecchio(6),
		ETO_LocaleApparecchiIncassati(7),
		ETO_LocaleApparecchiLetti(8),
		ETO_LocaleChange(20),
		ETO_LocaleChangeIncassati(21),
		ETO_LocaleApparecchiContatori(25),
		ETO_LocaleApparecchiContatoriHopper(26),
		ETO_LocaleApparecchiAcconti(27),
		ETO_LocaleApparecchiSconti(28),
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
		ETO_SpostamentiLsita(124),
		ETO_VersamentiLista(125),
		ETO_SpeseLista(126),
		ETO_FondiCassaLista(127),
		ETO_MessaggiLista(130),
		ETO_Societa(131),
		ETO_Concessionari(132);
		
		
		private int value;		
		private ElementoTipoOggettoEnum(int value) {
			this.value = value;
		}
	}
	
	public enum ElementoTipoEnum
	{
		ET_Etichetta(1),
		ET_VariabileSistema(2),
		ET_VariabileOggetto(3);

		private int value;		
		private ElementoTipoEnum(int value) {
			this.value = value;
		}
		
	}
	public class Elemento{
		public String Key="";
		public String Etichetta="";
		public ElementoTipoEnum Tipo;
		public String Valore="";
		public ProprietaOggettoEnum Proprieta;
		public ElementoTipoOggettoEnum TipoOggetto;
	}
	public enum ProprietaOggettoEnum
	{
		PO_var_Data(1),
		PO_var_Versione(2),
		PO_var_Seriale(3),
		PO_var_Licenza(4),
		PO_var_Esattore(5),
		PO_var_Mezzo(6);
		private int value;		
		private ProprietaOggettoEnum(int value) {
			this.value = value;
		}
	}
	public class SezioneItem
	{
		public String Key="";
		public String Descrizione="";
		public ElementoTipoOggettoEnum TipoOggetto;
		/**
		 * Maps Elemento.Key to its element; Add uses HashMap.put, so a second element with the
		 * same Key replaces the first.
		 */
		public HashMap<String, Elemento> mCol;
		
		public SezioneItem(){
			mCol =new HashMap<String, Elemento>(); 
		}
		public Elemento Add(Elemento elemento)
		{
			mCol.put(elemento.Key, elemento);
			return elemento;
		}
	}	
	public class SezioniCol 
	{
		/**
		 * Maps SezioneItem.Key to its section. Add replaces any section stored under an equal key,
		 * and Item returns null for a key that is not present.
		 */
		HashMap<String, SezioneItem> mCol;
		
		public SezioniCol(){
			mCol =new HashMap<String, SezioneItem>(); 
		}
		public SezioneItem Add(SezioneItem item)
		{
			mCol.put(item.Key, item);
			return item;
		}
		public void Remove(String key)
		{
			mCol.remove(key);
		}
		public SezioneItem Item(String key)
		{
			return (SezioneItem)mCol.get(key);
		}
		public int Count()
		{
			return mCol.size();
		}
		public void LoadFile(String sFileName)
		{
		}
		public void SaveFile(String sFileName)
		{
		}
		public String Print()
		{
			return "";
		}
	}

}
