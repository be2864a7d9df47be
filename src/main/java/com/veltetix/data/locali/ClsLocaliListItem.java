/*
 * List row for a venue, giving an icon from its machine count, a barcode from its database id and
 * the days since the last collection.
 */
package com.veltetix.data.locali;

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.filemanager.utility;
import com.veltetix.moneydro.R;

import java.util.Date;

public class ClsLocaliListItem {
	public long IdDb;
	public String Nome;
	public String Indirizzo;
	public String Localita;
	public byte Utilizzato;
	public String dataIncassoPrecedente;
	public String TipoUtilizzo;
	public int Apparecchi;
	
	public ClsLocaliListItem() {
		Nome = "";
		Indirizzo = "";
		Localita = "";
		Utilizzato = 0;
		dataIncassoPrecedente = "";
		TipoUtilizzo = "";
	}

	public int LocaleIcon() {
		int icon = R.drawable.locale_no_macchine;
		if(Apparecchi>0) icon = R.drawable.locale;
		
		return icon;
	}
	
	public String GetBarCode() {
		// Zero-pads the id to eight digits, so IdDb 42 gives LOC00000042.
		String barcode = "LOC" + utility.RipetiCarattere(8 - (String.valueOf(IdDb).length()), "0") + IdDb;
		return barcode;
	}
	
	/**
	 * Returns 0 whenever setting ALESA7 is 0. An empty previous date passes null as the start date
	 * to GetDayDiff.
	 */
	public int getDayFromLastIncasso(){
		if (utility.MAIN_GetSetting("ALESA7") == 0)
			return 0;
		int days = 0;
		Date now = new Date();
		Date pre =  null;
		if(!dataIncassoPrecedente.equals(""))
			pre = UtilityGateway.StringToDate(dataIncassoPrecedente);
		days = (int) UtilityGateway.GetDayDiff(pre, now);
		
		return days;
	}
}
