/*
 * Holds one fault report for a machine. Its String fields default to empty so callers can compare
 * them without null checks. Intervention times are stored as HHmm and handed back as HH:mm by the
 * edit getters. New() fills the defaults for a freshly opened fault, and SetOn stamps a
 * progressive number and work date only the first time it runs. The remaining getters turn stored
 * values into a combo index and a list icon.
 */
package com.veltetix.data.guasti;

import android.content.Context;

import com.veltetix.data.apparecchi.ColContatori;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.R;

public class ClsGuasto {
	public String key;
	public long IdGuasto;
	public String DataApertura;
	public String DataChiusura;
	public String DataLavorazione;
	public String StatoGuasto;
	public String StatoMacchina;
	public String TipoApparecchio;
	public long IdLocale;
	public long IdApparecchio;
	public long idTecnico;
	public String Descrizione;
	public String SegnalatoDa;
	public String RifTicket;
	public String LivelloUrgenza;
	public String NoteIntervento;
	public String causaleLav;
	public String oraInizioIntervento;
	public String oraFineIntervento;


	public String nomeApparecchio;
	public long Progressivo;
	public int SENT;

	//Contatori
	public ColContatori Contatori;

	/**
	 * Every String field starts empty and Progressivo stays 0, which SetOn and getIcona both treat
	 * as not yet numbered.
	 */
	public ClsGuasto() {
		key = "";
		DataApertura = "";
		DataChiusura = "";
		DataLavorazione = "";
		StatoGuasto = "";
		StatoMacchina = "";
		TipoApparecchio = "";
		Descrizione = "";
		SegnalatoDa = "";
		RifTicket="";
		LivelloUrgenza = "";
		NoteIntervento = "";
		causaleLav = "";
		oraInizioIntervento = "";
		oraFineIntervento = "";
		nomeApparecchio="";
		SENT = 0;

		Contatori = new ColContatori();
	}

	public String getCausaleLav() {
		// A null or empty causale reads as "0".
		return (causaleLav!=null && !causaleLav.equals("")) ? causaleLav : "0";
	}

	public String getNomeApparecchio() {
		if(nomeApparecchio == null)
			nomeApparecchio="";
		return nomeApparecchio;
	}
	public String getOraInizioEdit(){
		if(oraInizioIntervento!=null && !oraInizioIntervento.isEmpty()){
			return getFormattedtime(oraInizioIntervento);
		}
		else
			return "";
	}

	/**
	 * The value is passed with input pattern HH:mm and output pattern HHmm, and getOraInizioEdit
	 * passes it back with the patterns swapped.
	 */
	public void setOraInizioIntervento(String oraInizioIntervento) {
		this.oraInizioIntervento = utility.convertData(oraInizioIntervento, "HH:mm", "HHmm");
	}

	public void setOraFineIntervento(String oraFineIntervento) {
		this.oraFineIntervento = utility.convertData(oraFineIntervento, "HH:mm", "HHmm");
	}

	public String getOraFineEdit(){
		if(oraFineIntervento!=null && !oraFineIntervento.isEmpty()){
			return getFormattedtime(oraFineIntervento);
		}
		else
			return "";
	}

	private String getFormattedtime(String time) {
		if(time!=null && !time.isEmpty()){
			return utility.convertData(time, "HHmm", "HH:mm");
		}
		return "";
	}

	public void New(){
		StatoGuasto = "Aperto";
		StatoMacchina = "Non funzionante";
		LivelloUrgenza = "Medio";
		Contatori = new ColContatori();
	}

	public void SetOn(Context context) {
		// The guard makes repeated calls harmless: a record that already has a progressive keeps
		// both its number and its DataLavorazione.
		if(Progressivo == 0) {
			Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
			DataLavorazione = utility.GetCurrentDate();
		}
	}

	/**
	 * Matching is case-insensitive: Alto gives 0, Medio 1 and Basso 2, while null, empty or any
	 * other value falls back to 1.
	 */
	public int getUrgenzaComboIndex() {
		if(LivelloUrgenza!=null && !LivelloUrgenza.equals("")){
			if(LivelloUrgenza.equalsIgnoreCase("Alto")) 		return 0;
			else if(LivelloUrgenza.equalsIgnoreCase("Medio"))	return 1;
			else if(LivelloUrgenza.equalsIgnoreCase("Basso"))	return 2;
			else												return 1;
		}
		else {
			return 1;
		}
	}

	public Integer getIcona() {
		int icon = R.drawable.guasti_ko;
		if(StatoGuasto.equalsIgnoreCase("chiuso"))
			icon =  R.drawable.guasti_ok;
		// This check runs after the closed test, so an unnumbered record shows the new icon even
		// when StatoGuasto is chiuso.
		if(Progressivo == 0)
			icon =  R.drawable.guasti_nuovo;

		return icon;
	}
}
