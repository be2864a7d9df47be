/*
 * Describes one stability-law rule for a concessionaire. Integer codes for the calculation and
 * recovery types become display labels, and calculation codes 4 and 5 mark percentage
 * calculations.
 */
package com.veltetix.data.locali;

public class ClsLeggeStabilita {
	public long id;
	public long fkStabilita;
	public String concessionarioCode;
	public int tipoCalcolo;
	public double valoreCalcolo;
	public int limitaAccumulo;
	public int tipoRecupero;

	public double debito;
	public double versato;

	public ClsLeggeStabilita() {
		concessionarioCode  = "";
	}

	/**
	 * Codes outside 0 to 5 yield an empty label, as do recovery codes other than 0 and 1.
	 */
	public String tipoCalcoloText() {

		switch (tipoCalcolo) {

			case 0:  return "Ignora";
			case 1:  return "Fisso per locale x giorno";
			case 2:  return "Fisso per macchina installata x giorno";
			case 3:  return "fisso per macchina incassata x giorno";
			case 4:  return "Percentuale IN";
			case 5:  return "Percentuale parte locale";
			default: return "";
		}
	}
	public String tipoRecuperoText() {
		switch (tipoRecupero) {
			case 0:  return "Per locale";
			case 1:  return "Per Concessionario";
			default: return "";
		}
	}
	public boolean tipoCalcoloPercentuale() {
		if(tipoCalcolo== 4 || tipoCalcolo== 5) return true;
		else return false;
	}

	public String tipoCalcoloLabel() {
		if(tipoCalcolo == 4 || tipoCalcolo ==5)
			return "Percentuale";
		else
			return "";
	}
}
