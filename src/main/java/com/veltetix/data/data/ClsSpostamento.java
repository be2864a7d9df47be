/*
 * Describes one move of a device between the warehouse ("M") and a venue ("L"). GetDirection
 * derives the direction from TipoDestinazione and TipoProvenienza, and getIcona and TipoText build
 * on it; the two Text methods and updateLocalVars look venues up in Costanti.LocaliLavorati under
 * the key "L" plus the id. updateLocalVars copies the device's type and fee settings into flat
 * fields, which TipoAppXml and PercNettoXml then turn into the numeric codes of ndEnumCls.
 */
package com.veltetix.data.data;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ColChange;
import com.veltetix.data.apparecchi.ColContatori;
import com.veltetix.data.apparecchi.ndEnumCls;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.R;

public class ClsSpostamento {

	public String	Key 			= "";
	public long		Progressivo;
	public long		IdPianificazione;
	public long		IdApparecchio;
	public long		 IdDestinazione;
	public long		IdProvenienza;
	public String	TipoProvenienza	= "";
	public String	TipoDestinazione= "";
	public long		durata;
	public String	DataPianificazione = "";
	public String	DataMovimento 	   = "";
	public double	Saldo;
	public ColContatori Contatori = new ColContatori();
	public ColContatori ContatoriHopper = new ColContatori();
	public String	Note 			= "";
	public byte      Effettuato;
	public ColChange SaldiHopper;
	
	/*Apparecchi */
	public ndEnumCls.nolTipoEnum				TipoApparecchio;
	public String								apparecchioNome="";
	public int tipoIncasso;
	public double percTassePreu;
	public double percTasseAAMS;
	public double percDivisione;
	public double percRete;
	public double reteImportoFisso;
	public ndEnumCls.nolTipoReteEnum reteTipo;
	public ndEnumCls.nolPercentualeSulNettoEnum percLocaleSuNetto;
	public long idConcessionario;
	public long hopperId;
	
	public	int 	SENT 			= 0;
	
	// Public functions
	
	public Integer GetDirection() {

		// Result is 0 to warehouse, 1 warehouse to venue, 2 from any other source to venue, and -1
		// for any other destination; the comparison here is case-sensitive, while the Text methods
		// ignore case.
		int Return = -1;
		
		if (TipoDestinazione.equals("M")) { // A magazzino
			Return = 0;
		}
		
		//E' una installazione a locale
		if (TipoDestinazione.equals("L")) {
			if ((TipoProvenienza.equals("M"))) {
				Return = 1;
			} else {
				Return = 2;
			}
		}		

		return Return;
	}
	
	public void setContatori(){
		// Visits keys C1 to C(Count), skipping absent ones; a counter whose cnNew is 0 takes
		// cnOld, so an unread counter keeps its old value.
		int i;
		for(i = 1; i <= this.Contatori.Count(); i++){	
			if(this.Contatori.cCol.get("C" + i) != null){
				if(this.Contatori.cCol.get("C" + i).cnNew == 0){
					this.Contatori.cCol.get("C" + i).cnNew = this.Contatori.cCol.get("C" + i).cnOld;
				}
			}
		}
	}
	
	//GetIcon in movimenti
	public Integer getIcona(){
		// Any other direction, -1 included, shows the install icon.
		if(this.GetDirection() == 0 ){
			return R.drawable.spostamenti_prelevo;
		}
		return R.drawable.spostamenti_istallo;
	}

	public String TipoText(){
		switch(this.GetDirection()){
		case 0:
			return "Disinstallazione";
		case 1:
			return "Installazione (M)";
		case 2:
			return "Installazione (L)";
		default:
			return "";	
		}
	}
	
	
	public String ProvenienzaText(){
		
		if (TipoProvenienza.equalsIgnoreCase("M")) {
			return "Magazzino";	
		}

		ClsLocale mLocale;
		
		// Recupero il locale tra i locali lavorati
		mLocale  = Costanti.LocaliLavorati.Item("L" + IdProvenienza);
		
		// A venue missing from LocaliLavorati falls back to the Nome of a new ClsLocale.
		if(mLocale == null){
			mLocale = new ClsLocale() ;
		}
		
		return mLocale.Nome;
	}
	
	public String DestinazioneText(){
		
		if (TipoDestinazione.equalsIgnoreCase("M"))
		{
			return "Magazzino";
		}
		
		ClsLocale mLocale;
		
		// Recupero il locale tra i locali lavorati
		mLocale  = Costanti.LocaliLavorati.Item("L" + IdDestinazione);
		
		if(mLocale == null){
			mLocale = new ClsLocale() ;
		}
		return mLocale.Nome;
	}
	
	public void updateLocalVars(){
		
		ClsApparecchio mapp;
		// From the warehouse the device comes from Costanti.moveApparecchi converted to
		// ClsApparecchio, otherwise from the source venue's device list; this must run before
		// TipoAppXml, which switches on TipoApparecchio and throws NullPointerException while it
		// is null.
		if (this.TipoProvenienza.equals("M")) {
			mapp = Costanti.moveApparecchi.ConvertToClsApparecchio(Costanti.moveApparecchi.Item(this.IdApparecchio));
		}else {
			mapp = Costanti.LocaliLavorati.Item("L" + this.IdProvenienza).Apparecchi.Item(this.IdApparecchio);
		}
		
		// ==== Apparecchi ====
		this.TipoApparecchio = mapp.Tipo;
		this.apparecchioNome = mapp.Etichetta();
		this.tipoIncasso = mapp.TipoIncasso;
		this.percTassePreu = mapp.PercTassePreu;
		this.percTasseAAMS = mapp.PerTasseAAMS;
		this.percDivisione = mapp.PercDivisione;
		this.percRete = mapp.PercRete;
		this.reteImportoFisso = mapp.ReteImportoFisso;
		this.reteTipo = mapp.ReteTipo;
		this.percLocaleSuNetto = mapp.PercLocaleSuNetto;
		this.idConcessionario = mapp.IdConcessionario;
		this.hopperId	= utility.getLong(mapp.HopperId);
	}
	
	public String TipoAppXml(){
		// Returns, as text, the same codes stored in nolTipoEnum's value field.
		switch(this.TipoApparecchio){
			case nolMobile:
				return "0";
			case nolScheda:
				return "1";
			case nolDedicato:
				return "2";
			case nolAccessorio:
				return "3";
			case nolCambiamonete:
				return "4";
			case nolDistributore:
				return "15";
			case nolSconto:
				return "20";
			case nolSospeso:
				return "30";
			case nolRientro:
				return "40";
			default:
				return "0";
		}
	}
	
	public ndEnumCls.nolTipoEnum TipoFromFile(int id){
		
		// Inverse of TipoAppXml; an unknown id such as 5 falls back to nolMobile.
		switch(id){
			case 0:
				return ndEnumCls.nolTipoEnum.nolMobile;
			case 1:
				return ndEnumCls.nolTipoEnum.nolScheda;
			case 2:
				return ndEnumCls.nolTipoEnum.nolDedicato;
			case 3:
				return ndEnumCls.nolTipoEnum.nolAccessorio;
			case 4:
				return ndEnumCls.nolTipoEnum.nolCambiamonete;
			case 15:
				return ndEnumCls.nolTipoEnum.nolDistributore;
			case 20:
				return ndEnumCls.nolTipoEnum.nolSconto;
			case 30:
				return ndEnumCls.nolTipoEnum.nolSospeso;
			case 40:
				return ndEnumCls.nolTipoEnum.nolRientro;
		}

		return ndEnumCls.nolTipoEnum.nolMobile;
		
	}
	
	public int PercNettoXml(){
		
		// A null setting gives 0, the same code as nolNO.
		if(this.percLocaleSuNetto != null){
			switch(this.percLocaleSuNetto){
			case nolSI:
				return -1;
			case nolNO:
				return 0;
			case nolSISI:
				return 1;
			default:
				return 0;
			}
			
		}
		
		return 0;
		
	}
	
	public long getIdLocale()
	{
		// Returns the venue side of the move: the source when going to the warehouse, the
		// destination when going to a venue, and 0 for any other destination.
		if(this.TipoDestinazione.equalsIgnoreCase("M")){
			return this.IdProvenienza;
		}
		else if(this.TipoDestinazione.equalsIgnoreCase("L")){
			return this.IdDestinazione;
		}
		return 0;
	}
}
