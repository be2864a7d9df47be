/*
 * Holds one device's portal request: name, code, numeric status, status text, a message and the
 * IN/OUT meters. The meters are stored in hundredths and divided by 100 when read. getIcon picks
 * its drawable from the status text, not from the numeric status.
 */
package com.veltetix.data.apparecchi;

import com.veltetix.moneydro.R;

public class ApparecchioPortale {
	
	/**
	 * The status constants are drawable resource ids, except RESULT_NONE, which is 0. This lets a
	 * status value be used directly as an icon.
	 */
	public static final int RESULT_NONE = 0;
	public static final int RESULT_OK = R.drawable.ok;
	public static final int RESULT_PENDING = R.drawable.pending; 
	public static final int RESULT_KO = R.drawable.ko;
	
	private String nomeApparecchio;
	private String codice;
	private int status;
	private String statusString;
	private String msg;
	private double contatoreIN;
	private double contatoreOUT;
	
	/**
	 * Compares the text ignoring case: "Ricevuto" gives the ok icon, "Richiesta inviata" gives the
	 * pending icon, and anything else, including an empty text, gives the portal icon.
	 */
	public int getIcon(){
	  if(getStatusString().equalsIgnoreCase("Ricevuto")){
		  return R.drawable.ok;
	  }else
	  if(getStatusString().equalsIgnoreCase("Richiesta inviata")){
		  return R.drawable.pending;
	  }else{
	    return R.drawable.portale; 
	  }
	}
	
	public ApparecchioPortale()
	{
		nomeApparecchio="";
		codice="";
		status=0;
		msg="";
		contatoreIN=0;
		contatoreOUT=0;
	}
	/**
	 * Sets only name, code and status. msg and statusString stay null and the meters stay 0, so
	 * getMsg can return null after this constructor.
	 */
	public ApparecchioPortale(String aNomeApparecchio, String aCodice,int aStatus)
	{
		this.nomeApparecchio=aNomeApparecchio;
		this.codice=aCodice;
		this.status=aStatus;
	}
	public ApparecchioPortale(String aNomeApparecchio, String aCodice,int aStatus, double IN, double OUT, String msg)
	{
		this.nomeApparecchio=aNomeApparecchio;
		this.codice=aCodice;
		this.status=aStatus;
		this.msg=msg;
		this.contatoreIN=IN;
		this.contatoreOUT=OUT;
	}
	/**
	 * Divides by 100: a stored 12345 reads back as 123.45. The setters store the raw value, so a
	 * value set and read back differs by a factor of 100.
	 */
	public double getContatoreOUT() {
		return contatoreOUT/100;
	}
	public double getContatoreIN() {
		return contatoreIN/100;
	}
	public String getMsg() {
		return msg;
	}
	public String getNomeApparecchio() {
		return nomeApparecchio;
	}
	public String getCodice(){
		return codice;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int RESULT_X) {
		status=RESULT_X;
	}
	public void setStatusString(String aStatus) {
		statusString=aStatus;
	}
	/**
	 * Replaces a null text with "" on first read, so getIcon can call equalsIgnoreCase without a
	 * null check.
	 */
	public String getStatusString() {
		if(statusString==null) statusString="";
		return statusString;
	}
	public void setContatoreIN(double x)
	{
		contatoreIN=x;
	}
	public void setContatoreOUT(double x)
	{
		contatoreOUT=x;
	}
	public void setMsg(String x)
	{
		msg=x;
	}
	public void setCodice(String x)
	{
		codice=x;
	}

}
