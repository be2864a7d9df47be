/*
 * Parses a comma-separated QR payload from a device into public fields. ReadFromString picks the
 * layout from the first field: QRPER gives period totals and hoppers, QRCONT accounting counters
 * and the cash-in time, QR1 the full info set with two date-time stamps. The constructor sets the
 * strings to "", so fields a layout does not fill stay empty rather than null, while numbers start
 * at 0.
 */
package com.veltetix.data.data;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.filemanager.utility;

public class ClsQrCode {

	public String	Tipo;
	public String	CodeID;
	public double	CNTTOTIN;
	public double	CNTTOTOUT;
	public double	CNTCL;
	public double	CNTIN;
	public double	CNTOT;
	public double	CNTNP;
	public double	CNTNT;
	public String	Ora;
	public String	IDSK;
	public double	Cassa;
	public double	Refill;
	public double	Hopper1;
	public double	Hopper2;
	public double	Hopper1Reale;
	public double	Hopper2Reale;
	public double	CNTTOTINPeriodo;
	public String	DataInizio;
	public String 	OraInizio;
	
	
	public String	DataIncasso;
	public String	OraIncasso;
	public double	COININ;
	public double	COINOUT;
	

	public double CNTTOTINANNOPREC; 
	public double CNTTOTOTANNOPREC;
	public String	Data2;
	public String	Ora2;
		
	public double	OTULTCI; 
	public double	OTPENCI;
	public double	DPULTCI;
	public double	DPPENCI;
	public double   PARZIN;
	public double   PARZOUT;
	public double   PREU;
	public double   Rete;
	public double   PERCNOL;
	public double   LIVHOP0;
	public double   LIVHOP1;
	public double   ULTIMOREFILL;
	public double   ULTIMAVINCITA;
	public String   Data;
	public String   Identificativo;
	public String	Info;
	public int		SENT = 0;
	
	// Constructor
	
	public ClsQrCode (){
		Tipo		= "";
		CodeID 	= "";
		Data		= "";
		Ora			= "";
		DataIncasso	= "";
		OraIncasso	= "";
		Data2		= "";
		Ora2		= "";
		Identificativo = "";
		Info		= "";
		DataInizio	= "";
		OraInizio	= "";
		IDSK		= "";
	}
	
	// Public Function
	
	public void ReadFromString(String inputString) {
		
		// split drops trailing empty fields, so a payload ending in empty values yields a shorter
		// array and the fixed indexes below can throw ArrayIndexOutOfBoundsException.
		String[] cRecords = inputString.split("\\,");
		String strDate;
		String[] cData;
		// Action stays 0 when the tag is none of QRPER, QRCONT or QR1; then no switch case matches
		// and the object is left unchanged.
		int Action=0;
	    
		if (cRecords[0].equals("QRPER")) {
			 
			 strDate = cRecords[1];
			 
			 if (strDate.contains("\\.")){
				 strDate = strDate.replace("\\.","\\/");
			 }
			 
			 Action=1;
		}
		
		if (cRecords[0].equals("QRCONT")) {
			 
			 strDate = cRecords[1];
			 
			 if (strDate.contains("\\.")){
				 strDate = strDate.replace("\\.","\\/");
			 }
			 
			 Action=2;
		}
		
		if (cRecords[0].equals("QR1")) {
			 
			 // Read before the switch, so a QR1 payload with fewer than 25 fields throws here.
			 strDate = cRecords[24];
			 
			 if (strDate.contains("\\T")){
				 cData = strDate.split("T");
				 strDate = cData[0];
				 
				 if (strDate.contains("\\-")){
					 strDate = cData[0].replace("\\-","\\/");
				 }
			 }
			 
			 Action=3;
		}
		
		switch (Action) {
		
			// Period layout needs 16 fields: 1 date, 2 code, 3 time, 4 start date, 5 start time,
			// 6-7 coins in and out, 8-11 hopper and real hopper values, 12 cash, 13 refill, 14-15
			// totals in and out.
			case 1: //Periodo
				if (cRecords[1].contains("\\.")){
					this.Data 	= cRecords[1].replace("\\.","\\/");
				}
				
				this.CodeID 	= cRecords[2];
				
				if (cRecords[3].contains(".")){
					// Ora and DataInizio are assigned only when their field contains a dot;
					// otherwise they keep their previous value.
					this.Ora	= cRecords[3].replace(".",":");
				}
				
				if (cRecords[4].contains(".")){
					this.DataInizio	= cRecords[4].replace(".","/");
				}
				
				this.OraInizio		= cRecords[5];
				this.COININ 		= utility.getDouble(cRecords[6]);
				this.COINOUT 		= utility.getDouble(cRecords[7]);
				this.Hopper1 		= utility.getDouble(cRecords[8]);
				this.Hopper2 		= utility.getDouble(cRecords[9]);
				this.Hopper1Reale 	= utility.getDouble(cRecords[10]);
				this.Hopper2Reale 	= utility.getDouble(cRecords[11]);
				this.Cassa 			= utility.getDouble(cRecords[12]);
				this.Refill 		= utility.getDouble(cRecords[13]);
				this.CNTTOTIN 		= utility.getDouble(cRecords[14]);
				this.CNTTOTOUT 		= utility.getDouble(cRecords[15]);
				
				break;
			
			// Accounting layout needs 20 fields: totals at 3-4, counters 5-8, time 9, IDSK 10,
			// cash and refill 11-12, hoppers 13-16, cash-in date and time 17-18, period total 19.
			case 2: //Contabile
				
				if (cRecords[1].contains("\\.")){
					this.Data 	= cRecords[1].replace("\\.","\\/");
				}
				
				this.CodeID 	= cRecords[2];
				this.CNTTOTIN 	= utility.getDouble(cRecords[3]);
				this.CNTTOTOUT 	= utility.getDouble(cRecords[4]);
				this.CNTCL 		= utility.getDouble(cRecords[5]);
				this.CNTIN 		= utility.getDouble(cRecords[6]);
				this.CNTOT 		= utility.getDouble(cRecords[7]);
				this.CNTNT 		= utility.getDouble(cRecords[8]);

				if (cRecords[9].contains(".")){
					this.Ora 	= cRecords[9].replace(".",":");
				}
				
				this.IDSK			= cRecords[10];
				this.Cassa 			= utility.getDouble(cRecords[11]);
				this.Refill 		= utility.getDouble(cRecords[12]);
				this.Hopper1 		= utility.getDouble(cRecords[13]);
				this.Hopper2 		= utility.getDouble(cRecords[14]);
				this.Hopper1Reale 	= utility.getDouble(cRecords[15]);
				this.Hopper2Reale 	= utility.getDouble(cRecords[16]);
	
				if (cRecords[17].contains(".")){
					this.DataIncasso 	= cRecords[17].replace(".","/");
				}
				
				if (cRecords[18].contains(".")){
					this.OraIncasso 	= cRecords[18].replace(".",":");
				}
				
				this.CNTTOTINPeriodo = utility.getDouble(cRecords[19]);
				
				break;
			
			// Info layout needs 28 fields; 3 to 23 are numbers in a fixed order, and 24 and 27 are
			// date-time stamps.
			case 3: //Info 
				this.IDSK 				= cRecords[1];
				this.CodeID				= cRecords[2];
				this.CNTTOTIN 			= utility.getDouble(cRecords[3]);
				this.CNTTOTOUT 			= utility.getDouble(cRecords[4]);
				this.CNTCL				= utility.getDouble(cRecords[5]);
				this.CNTIN 				= utility.getDouble(cRecords[6]);
				this.CNTOT 				= utility.getDouble(cRecords[7]);
				this.CNTNP 				= utility.getDouble(cRecords[8]);
				this.Cassa 				= utility.getDouble(cRecords[9]);
				this.Refill 			= utility.getDouble(cRecords[10]);
				this.OTULTCI 			= utility.getDouble(cRecords[11]);
				this.OTPENCI 			= utility.getDouble(cRecords[12]);
				this.DPULTCI 			= utility.getDouble(cRecords[13]);
				this.DPPENCI 			= utility.getDouble(cRecords[14]);
				this.PARZIN				= utility.getDouble(cRecords[15]);
				this.PARZOUT 			= utility.getDouble(cRecords[16]);
				this.PREU 				= utility.getDouble(cRecords[17]);
				this.Rete 				= utility.getDouble(cRecords[18]);
				this.PERCNOL 			= utility.getDouble(cRecords[19]);
				this.LIVHOP0 			= utility.getDouble(cRecords[20]);
				this.LIVHOP1 			= utility.getDouble(cRecords[21]);
				this.ULTIMOREFILL 		= utility.getDouble(cRecords[22]);
				this.ULTIMAVINCITA 		= utility.getDouble(cRecords[23]);
				
				
				strDate = cRecords[24];
				// The stamp is split on "T": part 0 is the date and part 1 the time, so a stamp
				// without "T" throws when part 1 is read.
				cData = strDate.split("T");
				strDate = cData[0];
				
				if (strDate.contains("\\-")){
					this.Data 			= cData[0].replace("\\-","\\/");
				}
				
				String strTime = cData[1];
				
				if (strTime.contains(".")){
					this.Ora			= cData[1].replace(".",":");
				}
				
				this.CNTTOTINANNOPREC	= utility.getDouble(cRecords[25]);
				this.CNTTOTOTANNOPREC 	= utility.getDouble(cRecords[26]);
				
				// Unlike Data and Ora, Data2 and Ora2 are always assigned; for example a stamp
				// "A.B.CTD.E" gives Data2 "A/B/C" and Ora2 "D:E".
				strDate = cRecords[27];
				cData = strDate.split("T");
				strDate = cData[0];
				
				if (strDate.contains(".")){
					strDate = cData[0].replace(".","/");
				}
				
				this.Data2 				= strDate;
				
				strTime = cData[1];
				
				if (strTime.contains(".")){
					strTime = cData[1].replace(".",":");
				}
				
				this.Ora2				= strTime;
				
				break;
		}
	}
	
	public void valorizzaApparecchio(ClsApparecchio app) {
	}
}
