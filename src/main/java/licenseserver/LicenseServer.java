/*
 * Serves license requests over a JDBC connection: it hands out group licenses for a PNR and
 * product, checks a client's license by MD5 or license code and answers with a tag-wrapped token
 * string, and loads single licenses by key. setDBCon must run first, because every query uses the
 * stored DBCon, and createTable builds the licenses and licenses_log tables. getNewLicense and
 * checkLicense each fill a LicenseRequestLog while they work and write it through logOnDB at the
 * end, on success and on failure alike. checkLicense also gathers timestamped messages in
 * lastError and passes that text to a mail sender thread when the license ends up with an INVALID
 * token.
 */
package licenseserver;

import eltalia.MailerInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance holds one connection and one lastError buffer, and checkLicense clears and refills
 * that buffer on every call, so calls running at the same time on one instance write into the same
 * text.
 */
public class LicenseServer {
 
    /**
     * Keys for getLicenseBy, each choosing the column (pklic, licMd5 or licCode) that the given
     * value is matched against.
     */
    static final public int BY_PKLIC = 1;
    static final public int BY_MD5 = 2;
    static final public int BY_CODE = 3;          
    /**
     * Number of code-only lookups that checkLicense still answers as valid. With licRetry at 0, 1
     * or 2 the check passes and the count rises to 1, 2 or 3. The next code-only check sees 3,
     * which is at least this limit, and disables the license.
     */
    static final private int LICENSE_INVALID_RETRY_MAX = 3;
   
    /**
     * Public text made of lines in the form "yyyy-MM-dd HH:mm:ss: message". It is cleared only at
     * the start of checkLicense and is used as the mail body when a check ends with an INVALID
     * token.
     */
    public String lastError = "";
    
    /**
     * Stays null until setDBCon is called. execSql catches only SQLException, so calling it before
     * a connection is set lets the NullPointerException propagate; the other query methods catch
     * Exception and only log it.
     */
    private Connection DBCon = null;

  
    
    /**
     * Adds one line to lastError, stamped with the local time in the same format checkLicense uses
     * for curDateTime.
     */
    private void addToEMailErrorLog( String s ) {
    	
        // The "00" pattern pads to two digits and "0000" to four, so minute 7 prints as "07" and
        // the year always takes four characters.
        DecimalFormat mydf = new DecimalFormat("00");
        DecimalFormat myff = new DecimalFormat("0000");
        
    	Calendar qNow = Calendar.getInstance();
    	
    	// Calendar.MONTH counts from zero, so the +1 is needed: month index 2 prints as "03".
    	String sNow = myff.format(qNow.get(qNow.YEAR)) + "-" + mydf.format(qNow.get(qNow.MONTH) + 1) + "-" + mydf.format(qNow.get(qNow.DAY_OF_MONTH))
    	                                              + " " + mydf.format(qNow.get(qNow.HOUR_OF_DAY)) + ":" + mydf.format(qNow.get(qNow.MINUTE)) 
    	                                              + ":" + mydf.format(qNow.get(qNow.SECOND)) ;
    	
    	// Only appends and never trims, so the text keeps growing until checkLicense resets it.
    	lastError = lastError + sNow + ": " + s + "\n";
    	
    }
    
        
    /**
     * Runs one SQL statement whose result is ignored and returns true only when execute and close
     * both finish without SQLException. On failure it logs the SQL state and vendor code together
     * with the statement and returns false.
     */
    private boolean execSql(String sql)  {
        
    	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "execSql: " + sql, "" ) ;
    	
        boolean myRet = false;
        
        try {
            Statement myst = this.DBCon.createStatement();
            try {
                myst.execute( sql );
            } finally {
                // The statement is closed in finally, so it is released even when execute throws.
                // An exception from close itself also lands in the catch and makes the result
                // false.
                myst.close();
            }
            myRet = true;            
            Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "execSql: success!", "" ) ;
            
        } catch( SQLException e ) {        
        	Logger.getLogger(LicenseServer.class.getName()).log( Level.SEVERE , "execSql: Customers.closeDB.SQLException: " + " - Errore Sql ! SQLException: " + e.getMessage() + " SQLState: " + e.getSQLState() + " VendorError: " + e.getErrorCode() + " On: " + sql, "" ) ;
        }
        
        return myRet;
    }
    
    
    /**
     * Creates the licenses table, adds licRetry, creates licenses_log and adds responseProduct, in
     * that order, using MySQL syntax (auto_increment, int(10), ENGINE=InnoDB). Only the last ALTER
     * decides the return value; failures of the earlier steps are only logged. On a database that
     * already has these tables and columns, each statement fails, is logged, and the method
     * returns false.
     */
    public boolean createTable() {
        
        String mysql = "create table licenses (" ;
        // pklic is the auto-numbered key that getLicenseBy matches with BY_PKLIC and that log
        // messages print for rows that fail to parse.
        mysql = mysql + " pklic int(10) NOT NULL auto_increment";
        mysql = mysql + ",licCode varchar(80) default 'none'";
        mysql = mysql + ",licMd5 varchar(80) default 'none'";
        mysql = mysql + ",licXml varchar(8000) default 'none'";
        mysql = mysql + ",licAuthOn datetime NULL";
        mysql = mysql + ",licValid varchar(1) default 'N'";
        mysql = mysql + ",licMain varchar(80) default 'none'";
        mysql = mysql + ",licPNR varchar(6) default 'AAAAAA'";
        mysql = mysql + ",licType int(10)";
        mysql = mysql + ",licFkProspect int(10)";
        mysql = mysql + ",licProspect varchar(160) default 'none'";
        mysql = mysql + ",licProduct varchar(160) default 'none'";
        mysql = mysql + ",licQta int(10)";
        mysql = mysql + ",licTime int(10)";
        mysql = mysql + ",licFrom datetime NULL";
        mysql = mysql + ",licTo datetime NULL";
        mysql = mysql + ",licLast datetime NULL";        
        mysql = mysql + ",licStatus int(10)";
        mysql = mysql + ",licRenewPNR varchar(6) default ''";
        
       
        // The primary key is on pklic alone, so licCode and licMd5 are not unique here. Lookups by
        // those columns take the first row the query returns.
        mysql = mysql + ",PRIMARY KEY (pklic)";
                
        mysql = mysql + ") ENGINE=InnoDB";
        
        this.execSql(mysql);
        
        // licRetry is added with an ALTER instead of inside the CREATE. checkLicense reads it as
        // the retry count for licenses found by code only.
        mysql = "ALTER TABLE licenses ADD COLUMN licRetry INT(2) DEFAULT 0";
        this.execSql(mysql);
        
        // The column names match the request and response fields this class sets on
        // LicenseRequestLog, such as requestAction, requestPNR and responseSuccess.
        mysql = "create table licenses_log (" ;
        mysql = mysql + " pkliclog int(10) NOT NULL auto_increment";
        mysql = mysql + ",requestTime datetime NULL";
        mysql = mysql + ",requestAction varchar(80) default 'none'";
        mysql = mysql + ",requestPNR varchar(80) default 'none'";
        mysql = mysql + ",requestProduct varchar(80) default 'none'";
        mysql = mysql + ",requestLicCode varchar(80) default 'none'";
        mysql = mysql + ",requestMD5 varchar(80) default 'none'";
        mysql = mysql + ",responseSuccess varchar(1) default 'F'";
        mysql = mysql + ",responseCompany varchar(80) default 'none'";
        mysql = mysql + ",responseCompanyID int(10) default 0";
        mysql = mysql + ",responseLicCode varchar(80) default 'none'";
        mysql = mysql + ",responseLicType varchar(80) default 'none'";
        mysql = mysql + ",responseLicStatus varchar(80) default 'none'";
        mysql = mysql + ",responseToken varchar(80) default 'none'";
        mysql = mysql + ",responseNote varchar(80) default ''";
                
        mysql = mysql + ",PRIMARY KEY (pkliclog)";
                
        mysql = mysql + ") ENGINE=InnoDB";
                
        this.execSql(mysql);
        
        // Only this statement's result is returned, so a true result does not mean the earlier
        // statements succeeded.
        mysql = "ALTER TABLE licenses_log ADD COLUMN responseProduct varchar(80) default 'none'";
                
        return this.execSql(mysql);
        
    }
    
    
    /**
     * Stores the connection every other method uses. This class never closes it, so closing it
     * stays with the caller.
     */
    public void setDBCon( Connection aCon ) {
        this.DBCon = aCon;
    }
    
    
    /**
     * Passes an empty old code, so no existing license code is reused and the issued license keeps
     * whatever code License gives it.
     */
    public License getNewLicense(String PNR, String oProduct) {
       
    	return getNewLicense( PNR, oProduct, "" );
    	
    	
    }
    
    
    /**
     * Issues a slave (type 2) or extra (type 3) license under a master license for this PNR and
     * product, and returns null when none can be issued. Pass one checks each current master and
     * grants type 2 only while its active slaves are below getMaxGroupLicenses. Pass two runs only
     * if pass one granted nothing, and takes the first master that parses: type 2 if it is under
     * its limit, type 3 otherwise. Example: limit 5 with 5 active slaves gives nothing on pass one
     * and an extra license on pass two.
     */
    public License getNewLicense(String PNR, String oProduct, String aOldLicCode) {
    	    
        License _license = null; 
        // Working copy of the old code. It is cleared when the old code fails validation, so later
        // steps reuse only a code that passed.
        String pOldLicCode = aOldLicCode;
        
    	LicenseRequestLog _licenseRequestLog = new LicenseRequestLog();
    	_licenseRequestLog.requestAction = "getNewLicense";
    	_licenseRequestLog.requestPNR = PNR;
    	_licenseRequestLog.requestProduct = oProduct;
    	// The request log keeps the old code as supplied, even if it is dropped below.
    	_licenseRequestLog.requestLicCode = aOldLicCode;
    	
    	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "getNewLicense: PNR=" + PNR + ", product=" + oProduct + ", oldLicCode=" + aOldLicCode ) ;
        
        String mysql = "";
        
        try {
        	
        	// A null old code throws here inside the try. The outer catch then ends the call with
        	// a null result, and the request log is still written.
        	if ( !pOldLicCode.isEmpty() ) {
        		
            	Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "getNewLicense: provo a recuperare il vecchio codice licenza: " + pOldLicCode ) ;

            	ResultSet myrs;
                mysql = "select * from licenses";
                
                // The old code qualifies only if a row with the same PNR, product and code has
                // status 3, 4 or 5. These include the disabled (3) and expired (5) states that
                // checkLicense sets.
                mysql = "select * from licenses where licPNR = ?";
                mysql = mysql + " and licProduct = ?";
                mysql = mysql + " and licCode = ?";
                mysql = mysql + " and licStatus in (3,4,5)";
                
                PreparedStatement myst = this.DBCon.prepareStatement(mysql); 
                myst.setString( 1, PNR );
                myst.setString( 2, oProduct );
                myst.setString( 3, pOldLicCode );
                myrs = myst.executeQuery();
                // No matching row means the old code is dropped and only the note records why. The
                // request goes on as if no old code had been given.
                if ( !myrs.next() ) {
                	Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "getNewLicense: vecchio codice non utilizzabile!" ) ;
                	pOldLicCode = "";	                	
                	_licenseRequestLog.responseNote = "Vecchio codice non utilizzabile!";
                	
                }
                else {
                	Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "getNewLicense: OK il vecchio codice puo' essere utilizzato" ) ;
                	_licenseRequestLog.responseNote = "OK il vecchio codice puo' essere utilizzato.";	                
                }
                
                // These handles are closed only on the normal path; an exception before this point
                // leaves them to the outer catch.
                myrs.close();
                myst.close();
                
        	}
        	        		
        	
        	
        	// Pass index i decides whether an extra license may be granted: only when i is 1.
        	for ( int i = 0; i < 2; i++ ) { // At most 2 iterations 
        			                	
            	mysql = "select * from licenses";
            	
            	// Finds master rows (licType 1) for the request's PNR and product that are not
            	// disabled (status 3). Each must be either a dated license (licTime 1 or 2) whose
            	// from and to days include today, or licTime 3, which has no date window.
            	mysql = "select * from licenses where licPNR = ?";
                mysql = mysql + " and licProduct = ?";
                mysql = mysql + " and licType = 1";
                mysql = mysql + " and licStatus != 3";
             
                mysql = mysql + " and (";
                
                mysql = mysql + " (licTime in (2 , 1)";
                // The dates are compared as yyyy-mm-dd text, so the time of day is ignored and
                // both the first and the last day count as inside the window.
                mysql = mysql + " and date_format(sysdate(), '%Y-%m-%d') >= date_format(licfrom, '%Y-%m-%d')";
                mysql = mysql + " and date_format(sysdate(), '%Y-%m-%d') <= date_format(licto, '%Y-%m-%d'))";
                
                mysql = mysql + " or (licTime = 3)";
                
                mysql = mysql + " )";

        		ResultSet myrs;
            	
            	PreparedStatement myst = this.DBCon.prepareStatement(mysql);                                        
            	myst.setString( 1, PNR );
            	myst.setString( 2, oProduct );
            	myrs = myst.executeQuery();                	
            	
            	// Each master row is tried in turn until a license is issued.
            	while( myrs.next() ) {
            		
            		License myLicense;
            		myLicense = null;
            		
                	String sXML = myrs.getString("licXml");
                	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "getNewLicense: trovata licenza: " + sXML ) ;
                	
                	// Rows with null XML are skipped without any log entry; only a parse failure
                	// is logged.
                	if ( sXML != null ) {
                		
                		    myLicense = new License();
                            // Everything copied into the new license (company, PNR, dates, company
                            // ID) comes from this parsed XML, not from the table columns.
                            if ( myLicense.xmlParseFromString( sXML ) ) {
                            	
                            	// Conta le licenze clienti già assegnate per questo pnr...
                            	
                        		Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "Vedi se ci sono licenze ancora disponibili..." ) ;                            	

                        		
                            	String mysql2 = "select count(*) from licenses";
                            	
                            	// Counts slave licenses (licType 2) marked valid 'V', with status
                            	// 1, 2 or 4, inside the same date rules as the master query.
                            	mysql2 = mysql2 + " where licType = 2";
                            	                                	
                            	mysql2 = mysql2 + " and licPNR = ?";
                            	mysql2 = mysql2 + " and licProduct = ?";                                	
                            	mysql2 = mysql2 + " and licValid = 'V'";
                            	                                	                                	
                                mysql2 = mysql2 + " and licStatus in (2,1,4)";
                            	
                            	mysql2 = mysql2 + " and ((licTime in (2 , 1)";
                            	
                                mysql2 = mysql2 + " and date_format(sysdate(), '%Y-%m-%d') >= date_format(licfrom, '%Y-%m-%d')";
                                mysql2 = mysql2 + " and date_format(sysdate(), '%Y-%m-%d') <= date_format(licto, '%Y-%m-%d'))";
                                
                                mysql2 = mysql2 + " or (licTime = 3)";
                                
                                mysql2 = mysql2 + " )";
                            	
                            	PreparedStatement myst2 = this.DBCon.prepareStatement(mysql2);                                        
                            	// Binds the PNR and product parsed from the master's XML, not the
                            	// request arguments, so the count follows what the license
                            	// document says.
                            	myst2.setString( 1, myLicense.PNR );
                            	myst2.setString( 2, myLicense.product );
                            	ResultSet myrs2 = myst2.executeQuery();
                            	
                            	int cnt = 0;
                            	
                            	// count(*) returns a single row, so the loop runs once and cnt
                            	// stays 0 only if that row is missing.
                            	while ( myrs2.next() ) {
                            		
                            		cnt = myrs2.getInt(1);
                            		
                            	}
                            	                                	                                    
                                myrs2.close();
                                myst2.close();
                                                                                                                                                                                                             
                                // The group limit comes from the License itself, which looks it up
                                // over the same connection.
                                int numberOfLicenses = myLicense.getMaxGroupLicenses( this.DBCon );

                                Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "Cnt = " + cnt + ", numberOfLicenses=" + numberOfLicenses) ;
                                
                                // Puts "[limit/used]" in front of the note, for example "[5/3] OK
                                // il vecchio codice puo' essere utilizzato.".
                                _licenseRequestLog.responseNote = "[" + numberOfLicenses + "/" + cnt + "] " + _licenseRequestLog.responseNote; 
                                
                            	// The comparison is strict: with limit 5, counts 0 to 4 get a
                            	// slave license and a count of 5 falls to the extra branch.
                            	if (  cnt < numberOfLicenses ) {

                            		// pklic is read from the master row that the outer result set
                            		// is still positioned on.
                            		Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.getNewLicense:  - OK licenza disponibile LicPk: " + myrs.getLong("pklic")) ;                                                                                                                                                                                                             
                                                                        
                                	// Type 2 is the slave license; the constructor takes the
                                	// company ID and product from the master.
                                	_license = new License( myLicense.companyID, myLicense.product, 2 );
                                    
                            	} else {
                            		// prova a dare una licenza extra...
                            		if ( i == 1 ) {
                            			
                                		// Reached only on the second pass, after no master had a
                                		// free slot on the first pass.
                                		Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "Prendi una licenza EXTRA") ;
                                        
                            			// An extra license is type 3 and is granted even though
                            			// the group is full.
                            			_license = new License( myLicense.companyID, myLicense.product, 3 );
                            			
                            		}
                            	}
                            	
                                
                                if ( _license != null ) {
                                    
                                	// Success is set before saving. A failed save below turns it
                                	// back to false.
                                	_licenseRequestLog.responseSuccess = true;
                                	
                                	// A validated old code replaces the new license's code, and
                                	// markLicense runs with retry count 0 before the remaining
                                	// fields are copied in.
                                	if ( !pOldLicCode.isEmpty() ) {
                                		
                                		_license.licenseCode = pOldLicCode;
                                		_license.markLicense( this.DBCon, 0 );

                                	}
                                	
                                	// licenseMain points to the master's code. checkLicense later
                                	// passes it to getRenewPNR when the license expires.
                                	_license.licenseMain = myLicense.licenseCode;
                                	                                    
                                	_license.company = myLicense.company;                                        
                                    _license.PNR = myLicense.PNR;
                                    
                                    _license.timing = myLicense.timing;                                                                                
                                    _license.fromDate = myLicense.fromDate;
                                    _license.toDate = myLicense.toDate;
                                                                                                                      
                                    _license.token = "";
                                    // The MD5 is computed over the XML only after every field is
                                    // set, so a field changed after this line would not be covered
                                    // by the stored digest.
                                    _license.md5 = _license.getMD5( _license.getXmlLicense() );
                                    
                                    Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.getNewLicense.MD5: " + _license.md5 ) ;
                                                                            
                                    Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.getNewLicense.Licenza: " + _license.getXmlLicense() ) ;
                                                                                                                                                                                                                                                                                   
                                    // If saving fails, this master is abandoned and the loop goes
                                    // on to the next row with no license held.
                                    if ( !_license.saveToDB( this.DBCon ) ) {
                                        _license = null;
                                        _licenseRequestLog.responseSuccess = false;
                                        Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.getNewLicense.saveToDB: " + "Errore di registrazione su DB !") ;                                            
                                    }
                                    
                                    // resetGroupLicenses runs only for a saved license whose
                                    // status is 4.
                                    if ( _license != null && _license.status == 4 ) {
                                    	_license.resetGroupLicenses(this.DBCon);
                                    	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "resetGroupLicenses") ;                                            
                                    }
                                }                                                                                                                                                             
                                                                                            
                            } else {
                            	Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "LicenseServer.getNewLicense.parseError: " + " - LicPk: " + myrs.getLong("pklic") ) ;                                            
                            }
                            
                	}
                	
            		// Stops at the first license issued, so at most one license is created per
            		// call.
            		if ( _license != null )
            			break;
            		                		                	                                                                                                                                      
            	} // while
            	
            	myrs.close();
                myst.close();
                
                // Skips the second pass once the first one has issued a license.
                if (_license != null)
                	break; // license assigned, no further iteration
        		
        	} // for i 0,1 
        	
        } catch ( Exception f ) {
        	
        	// Any exception ends the search and _license keeps whatever it held at that moment;
        	// the SQL text logged is the last query built.
        	Logger.getLogger(LicenseServer.class.getName()).log( Level.SEVERE , "LicenseServer.getNewLicense.Exception: " + f.getMessage() + " - Sql: " + mysql ) ;                                     
        	
        }
        
        // Response fields are copied only on success, because _license may be null otherwise.
        if ( _licenseRequestLog.responseSuccess )
        	_licenseRequestLog.fillInfoFromLicense( _license );
        
        // The request is logged on every call, including calls that fail or throw.
        _licenseRequestLog.logOnDB( this.DBCon );
        
        return _license;        
    }      
    
    
    /**
     * Wraps a value in an open and close tag with no escaping, for example getTag("newToken",
     * "PENDING") gives "<newToken>PENDING</newToken>".
     */
    private String getTag( String sTagName, String sTagValue ) {
    	
    	return "<" + sTagName + ">" + sTagValue + "</" + sTagName + ">";

    }
    
    
    /**
     * Looks up the license by MD5, then by license code if that fails. It turns License.isValid
     * into a new token and status, refreshes the last-verified date and MD5, and saves. The return
     * value is newToken, plus a renewPNR tag when the license has expired, and always ends with a
     * curDateTime tag. Example:
     * "<newToken>EXPIRED</newToken><renewPNR>ABC123</renewPNR><curDateTime>…</curDateTime>".
     */
    public String checkLicense( String md5, String licCode ) {
        
    	ResultSet myrs;
    	
        String mysql = "select * from licenses";

        // Stays INVALID unless a row is found, parsed and saved, so a missing license or an
        // exception returns an INVALID token.
        String newToken = getTag( "newToken", "INVALID" );
        
        // Clearing lastError first means the mail sent below holds only this call's messages.
        lastError = "";
        
    	LicenseRequestLog _licenseRequestLog = new LicenseRequestLog();
    	_licenseRequestLog.requestAction = "checkLicense";
    	_licenseRequestLog.requestLicCode = licCode;
    	_licenseRequestLog.requestMD5 = md5;
    	
        try {
        	
        	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: Md5 = " + md5 + ", licCode = " + licCode );
        	
            mysql = "select * from licenses where licMd5 = ?";
        	
            PreparedStatement myst = this.DBCon.prepareStatement(mysql); 
            myst.setString( 1, md5 );
        	myrs = myst.executeQuery();
        	
        	// 0 means not found, 1 means found by MD5 and 2 means found by code. Only 2 goes
        	// through the retry count in the CHK_OK branch.
        	int searchSQL = 0;
        	
        	if ( myrs.next() ) {
        		Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "TROVATA con MD5!" ) ;                                                                
        		_licenseRequestLog.responseNote = "TROVATA con MD5!";
        		searchSQL = 1;
        	}
        	else {
        		        		
        		// Without a license code there is no fallback search, so the call ends with the
        		// default INVALID token and sends no mail.
        		if ( licCode.isEmpty() ) {
        				
                	Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "Licenza non trovata con MD5, mancanza codice licenza per ricerca estesa!") ;                                
                	addToEMailErrorLog( "Licenza non trovata con MD5, mancanza codice licenza per ricerca estesa!" );
                	_licenseRequestLog.responseNote = "Licenza non trovata con MD5, mancanza codice licenza per ricerca estesa!";
                	
        		} else {
        			// ricerca per codice licenza!
                	        	
    	        	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "NON TROVATA con MD5, provo con il codice licenza...");
    	        	        	
    	        	// The MD5 cursor and statement are closed before the variables are reused for
    	        	// the lookup by code.
    	        	myrs.close();
    	            myst.close();
    	            
    	            mysql = "select * from licenses where licCode = ?";

    	            myst = this.DBCon.prepareStatement(mysql); 
    	            myst.setString( 1, licCode );
    	        	myrs = myst.executeQuery();
    	        	
    	        	if ( myrs.next() ) {
    	        		    
    	        		Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "TROVATA con codice licenza!");
    	        		searchSQL = 2; 
        	        	_licenseRequestLog.responseNote = "TROVATA con codice licenza!";
    	        			
    	        	} else {
    	        		
                    	Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "LicenseServer.checkLicense: " + "NON TROVATA neanche con codice licenza!");
                    	addToEMailErrorLog( "Licenza non trovata ne' con MD5 ne' con codice licenza!" );
                    	_licenseRequestLog.responseNote = "Licenza non trovata ne' con MD5 ne' con codice licenza!";
                    	            
    	        	}
    	        	    	        	
        		}
        			        		
        	}
        	
        	
        	if ( searchSQL > 0 ) {
        		        		
            	String sXML = "";
        		
            	// myrs is still on the matched row from whichever search succeeded, and every
            	// column read below comes from it.
            	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "Cliente: " + myrs.getString("licProspect") ) ;                                                                                    
            	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "Licenza: " + myrs.getString("licCode") ) ;
            	
            	addToEMailErrorLog( "Cliente: " + myrs.getString("licProspect") );
            	addToEMailErrorLog( "Licenza: " + myrs.getString("licCode") );
                                    
            	sXML = myrs.getString("licXml");
            	
            	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "xml = " + sXML );                                                
            	
            	// Null XML skips the save and the mail, and the token stays INVALID.
            	if ( sXML != null ) {
            		
            		    License myLicense = new License();
                        if ( myLicense.xmlParseFromString( sXML ) ) {
                        	
                        	// isValid returns the CHK_ code that the switch below maps to a token
                        	// and a new status.
                        	int valid = myLicense.isValid( this.DBCon );
                        	
                        	// The note is prefixed with "[total/used]" from the parsed license,
                        	// for example "[5/4] TROVATA con MD5!".
                        	_licenseRequestLog.responseNote = "[" + myLicense.licensesTotal + "/" + myLicense.licensesUsed + "] " + _licenseRequestLog.responseNote;
                        	
                        	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: valid = " + valid );
                        	                            	                                                                                                                         
                            switch( valid ) {
                            	
                            	// An auth-pending license turns into an activated one (status 2
                            	// with a fresh token) once licAuthOn is filled in. Until then it
                            	// gets the token PENDING and keeps its status. Both outcomes count
                            	// as a successful response.
                            	case 3: { // CHK_AUTH_PENDING
                            		
                            		Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "CHK_AUTH_PENDING" );
                                    
                            		if ( myrs.getString("licAuthOn") != null ) {
                            			
            	                        myLicense.token = myLicense.getToken();
            	                        newToken = getTag( "newToken", myLicense.token );
            	                        myLicense.status = 2;
            	                        
            	                        Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "CHK_AUTH_PENDING -> STATUS_ACTIVATED newToken = " + newToken );
            		                    
                            		} else {
                            			
                            			myLicense.token = "PENDING";
                            			newToken = getTag( "newToken", myLicense.token );                                			                                			
                            			Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "CHK_AUTH_PENDING newToken = " + newToken );                                			                                			                                			

                            		}
                            		                            		                            		
                            		myLicense.markLicense( this.DBCon, 0 );
                            		
                            		_licenseRequestLog.responseSuccess = true;
                            		                            		
                            		break;
                            		
                            	}
                            	
                            	// With no break, the overload case logs and then runs the
                            	// CHK_INVALID body, so it too ends disabled with an INVALID token.
                            	case 5: // CHK_OVERLOAD, then handled as CHK_INVALID
                            		Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: CHK_OVERLOAD -> STATUS_DISABLED newToken = " + newToken );
                            	case 2: { // CHK_INVALID
            
            	                    myLicense.token = "INVALID";
            	                    
            	                    newToken = getTag( "newToken", myLicense.token );                                                            	                    
            	                    // Status 3 is the disabled state, and the request log's
            	                    // success flag stays false.
            	                    myLicense.status = 3;
            	                    
            	                    Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "CHK_INVALID -> STATUS_DISABLED newToken = " + newToken );                                			                                			                                			
            	                    
            	                    addToEMailErrorLog( "Licenza disabilitata !" );
            	                    
            	                    myLicense.markLicense( this.DBCon, 0 );
            	                    
            	                    break;
            	                    
                            	}
                            	
                            	// An expired license gets status 5 and a renewPNR tag. The tag
                            	// holds the PNR of an active renewal master for the same group, or
                            	// is empty, as in "<renewPNR></renewPNR>", when there is none.
                            	case 4: { // CHK_EXPIRED
                            		
            	                    myLicense.token = "EXPIRED";
            	                    
            	                    newToken = getTag( "newToken", myLicense.token );                                                            	                    
            	                    myLicense.status = 5;
            	                    myLicense.licRenewPNR = this.getRenewPNR( myLicense.licenseMain );
            	                    
            	                    newToken = newToken + getTag( "renewPNR", myLicense.licRenewPNR);
            	                    
            	                    Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "CHK_EXPIRED -> STATUS_EXPIRED newToken = " + newToken + ", renewPNR = " + myLicense.licRenewPNR );                                			                                
                            		
            	                    addToEMailErrorLog( "Licenza scaduta !" );
            	                    
            	                    myLicense.markLicense( this.DBCon, 0 );
            	                    
            	                    break;
            	                    
                            		
                            	}                                
                            	
                            	// A license found by MD5 is accepted outright. One found only by
                            	// its code uses the licRetry counter, so only a limited number of
                            	// code-only checks pass before it is disabled.
                            	case 1: { // CHK_OK
                            		
                            		int retry = 0;
                            		
                            		boolean lastCheckInvalid = false;
                            		
                                	// For MD5 hits retry stays 0, and that 0 is what markLicense
                                	// receives.
                                	if ( searchSQL == 2 ) {
                                			                                   
                    			        retry = myrs.getInt("licRetry");
                			        
                    			        // For example, licRetry 3 here disables the license, while
                    			        // licRetry 2 is raised to 3 and still passes.
                    			        if ( retry >= LICENSE_INVALID_RETRY_MAX ) {
                    			        	lastCheckInvalid = true;
                    			        	Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "LicenseServer.checkLicense: check non valido, raggiunti max tentativi n. " + retry);
                    			        	
                      	                    addToEMailErrorLog( "Licenza disabilitata per MAX RETRY !" );

                    			        }
                    			        else {
                    			        	retry++;
                    			        	Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "LicenseServer.checkLicense: check non valido, tentativo n. " + retry);
                    			        	
                      	                    addToEMailErrorLog( "Licenza da disabilitare ma per ora OK per RETRY ! Tentativo n. " + retry );

                    			        }
                                	
                                	} 
                            		
                            		// When the limit is reached the result matches CHK_INVALID
                            		// (token INVALID, status 3), but it keeps the current retry
                            		// value.
                            		if ( lastCheckInvalid ) {

                            			myLicense.token = "INVALID";
                            			newToken = getTag( "newToken", myLicense.token );
                            			 	
                            			myLicense.status = 3;
                            			 
                            			Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "LicenseServer.checkLicense: " + "CHK_KO -> STATUS_INVALID (max retry) newToken = " + newToken );                                			                                			
                                    
                        			} else {
                        				
                            			myLicense.token = myLicense.getToken();
                            			newToken = getTag( "newToken", myLicense.token );
                            			                                			
                            			myLicense.status = 2;
                            			
                            			Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "CHK_OK -> STATUS_ACTIVATED newToken = " + newToken );                                			                                                            			
                            			_licenseRequestLog.responseSuccess = true;

                        			}
                            		
                            		// Hands the updated retry count to markLicense, which is the
                            		// only place this method passes a value other than 0.
                            		myLicense.markLicense( this.DBCon, retry );
                                	
                            		break;
                            		
                            	}
                            	
                            	
                            	// Any code isValid returns that is not listed above is treated as
                            	// a disable, with the code recorded in lastError.
                            	default: {

                            		myLicense.token = "INVALID";
                            		newToken = getTag( "newToken", myLicense.token );
                            		myLicense.status = 3;
                            	    Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "??? [" + valid + "] ??? -> STATUS_DISABLED newToken = " + newToken );                    
                            	    addToEMailErrorLog( "Licenza disabilitata a causa di codice CHECK non gestito! Codice: " + valid );
                            		myLicense.markLicense( this.DBCon, 0 );
                            		break;                                		
                            		
                            	}
                            	
                            }                 
                            
                    		// Runs after every branch, including the disabling ones.
                    		myLicense.setLastVerifiedDate();
                    		                                		                                    		
                            // Computed after the switch, so the digest reflects the new token and
                            // status.
                            myLicense.md5 = myLicense.getMD5( myLicense.getXmlLicense() );

                            Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "new MD5 = " + myLicense.md5 ) ;                                        		
                    		
                            Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "Licenza = " + myLicense.getXmlLicense() ) ;                                                                                        
                            
                            // A failed save replaces the returned token with PENDING, but
                            // myLicense.token keeps its value, so the mail check below still uses
                            // it.
                            if ( !myLicense.saveToDB( this.DBCon ) ) {
                            	
                            	Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "LicenseServer.checkLicense.saveToDB: " + "Error while saving license!") ;                                                                                                                                    
                                
                    			newToken = getTag( "newToken", "PENDING" );
                                
                            }
                            
                            // Mail goes out only for an INVALID token; expired and pending results
                            // send nothing.
                            if ( myLicense.token.equals("INVALID") ) {
                            	
                            	 try {
                                 	
                                 	// The sender is loaded by class name and must implement
                                 	// MailerInterface and extend Thread. Only the three reflection
                                 	// exceptions are caught here; a failed cast goes to the outer
                                 	// catch.
                                 	Object send_email_thread = Class.forName( "mailer.AsyncMailSender" ).newInstance();
                                 	((MailerInterface)send_email_thread).setMailText( this.lastError );
                                 	((Thread)send_email_thread).start();
                                 	
                                 	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "Started thread to send mail..." ) ;	
                                 	
                                 } catch (ClassNotFoundException cnfe) {
                                 	
                                 	Logger.getLogger(LicenseServer.class.getName()).log( Level.SEVERE ,  "ClassNotFoundException: " + cnfe.getMessage()) ;	
                                 
                                 } catch (InstantiationException ie) {
                                 	
                                 	Logger.getLogger(LicenseServer.class.getName()).log( Level.SEVERE ,  "InstantiationException: " + ie.getMessage()) ;	
                                 	
                                 } catch (IllegalAccessException iae) {

                                	 Logger.getLogger(LicenseServer.class.getName()).log( Level.SEVERE , "IllegalAccessException: " + iae.getMessage()) ;
                                	 
                                 }                               
                            }
                            
                            // Reached for every parsed license whatever its outcome, so the
                            // request log records the final token and status.
                            _licenseRequestLog.fillInfoFromLicense( myLicense );
                            
                        } else {
                        	Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "LicenseServer.checkLicense.parseError: " + " - LicPk: " + myrs.getLong("pklic") ) ;                                            
                        }
            		
            	}
 
        	} else {                		
        		Logger.getLogger(LicenseServer.class.getName()).log( Level.WARNING , "LicenseServer.checkLicense: " + "MD5 non trovato !" ) ;
        	}
        	
        	
        	// These close calls sit inside the try, so they are skipped when an exception occurs
        	// earlier.
        	myrs.close();
            myst.close();
 
        } catch ( Exception f ) {
        	
        	// The result stays the last newToken value set before the failure.
        	Logger.getLogger(LicenseServer.class.getName()).log( Level.SEVERE , "LicenseServer.getNewLicense.Exception: " + f.getMessage() + " - Sql: " + mysql ) ;                                        	
        	
        }
    	
    	Logger.getLogger(LicenseServer.class.getName()).log( Level.INFO , "LicenseServer.checkLicense: " + "return token = " + newToken );
          
        DecimalFormat mydf = new DecimalFormat("00");
        DecimalFormat myff = new DecimalFormat("0000");
        
    	Calendar qNow = Calendar.getInstance();
    	
    	String sNow = myff.format(qNow.get(qNow.YEAR)) + "-" + mydf.format(qNow.get(qNow.MONTH) + 1) + "-" + mydf.format(qNow.get(qNow.DAY_OF_MONTH))
    	                                              + " " + mydf.format(qNow.get(qNow.HOUR_OF_DAY)) + ":" + mydf.format(qNow.get(qNow.MINUTE)) 
    	                                              + ":" + mydf.format(qNow.get(qNow.SECOND)) ;
                
    	// The timestamp uses the server's local time, with the same padding rules as
    	// addToEMailErrorLog.
    	newToken = newToken + getTag( "curDateTime", sNow );
                        
        // Logged for every call, found or not.
        _licenseRequestLog.logOnDB( this.DBCon );
                
        return newToken;

    }

    
    /**
     * Returns the license in the first matching row, or null when there is no row, the XML is null
     * or fails to parse, or an exception occurs.
     */
    public License getLicenseBy(int theBy, String sValue) {
        
    	
    	ResultSet myrs;
        License myLicense = null;
        
        String mysql = null;
        
        try {
        	
            mysql = "select * from licenses";
            
            boolean bindValue = false;
            
            // An unrecognised theBy keeps the unfiltered select with nothing bound, so the first
            // row of the whole table is returned.
            switch( theBy ) {
            	                
                case BY_MD5: mysql = "select * from licenses where licMd5 = ?"; bindValue = true; break;
                
                case BY_CODE: mysql = "select * from licenses where licCode = ?"; bindValue = true; break;

                case BY_PKLIC:
                	// The key is bound with setString like the text keys, so a non-numeric value
                	// for pklic depends on the driver's conversion.
                	mysql = "select * from licenses where pklic = ?";
                	bindValue = true;
                	break;
                	                	
            }
                        
        	
            PreparedStatement myst = this.DBCon.prepareStatement(mysql); 
            if ( bindValue )
            	myst.setString( 1, sValue );
        	myrs = myst.executeQuery();
        	
        	if ( myrs.next() ) {
        		
            	String sXML = myrs.getString("licXml");
            	
            	if ( sXML != null ) {
            		
            		    myLicense = new License();
                        if ( myLicense.xmlParseFromString( sXML ) ) {
                        	
                        	// The MD5 comes from the stored column instead of being recomputed
                        	// from the XML.
                        	myLicense.md5 = myrs.getString("licMd5");

                        } else {
                        	myLicense = null;
                        	// Parse failures here go to standard output rather than the logger.
                        	System.out.println( "LicenseServer.getLicenseBy.parseError: " + " - LicPk: " + myrs.getLong("pklic") ) ;                                            
                        }
            		
            	}
            	
            	                                                                
        	}
        	
        	myrs.close();
            myst.close();
 
        } catch ( Exception f ) {
        	
        	System.out.println( "LicenseServer.getLicenseBy.Exception: " + f.getMessage() + " - Sql: " + mysql ) ;                                        	
        	
        }        
                
        return myLicense;
    
    }         
    
    
    /**
     * Returns the licPNR of a renewal master (licType 1, status 1) for the same product and PNR as
     * the license with this code, if its window covers today. Because l.licPNR must equal
     * ml.licPNR, any result equals that license's own PNR. The method returns an empty string when
     * no master matches or an error occurs.
     */
    public String getRenewPNR( String licCode ) {
    	
    	String pRet = "";
    	    	    	
        String mysql = "";
        
        try {
        	
            mysql = "SELECT l.licPNR licRenewPNR,count(*) cnt FROM licenses l,";
            mysql += " licenses ml";
            mysql += " where";                                    
            mysql += " ( (l.licTime in (2,1) and date_format(sysdate(), '%Y-%m-%d') >= date_format(l.licfrom, '%Y-%m-%d') and date_format(sysdate(), '%Y-%m-%d') <= date_format(l.licto, '%Y-%m-%d') )";            
            // For licTime 3 only the start day is checked, unlike the master query in
            // getNewLicense, which puts no date condition on licTime 3.
            mysql += " or (l.licTime = 3 and date_format(sysdate(), '%Y-%m-%d') >= date_format(l.licfrom, '%Y-%m-%d') )";
            mysql += " ) and ml.licCode = ?";
            mysql += " and l.licProduct = ml.licProduct";
            mysql += " and l.licPNR = ml.licPNR";
            mysql += " and l.licType = 1"; //1 rinnovo, 2 slave, 3 extra
            mysql += " and l.licStatus = 1";
            // The PNR is fixed by the join, so grouping by it leaves at most one row, and the
            // count column is not read.
            mysql += " group by l.licPNR";

        	
            PreparedStatement myst = this.DBCon.prepareStatement(mysql); 
            myst.setString( 1, licCode );
        	ResultSet myrs = myst.executeQuery();
        	
        	if ( myrs.next() ) {
        		
        		pRet = myrs.getString("licRenewPNR");
        		                                                                
        	}
        	
        	myrs.close();
            myst.close();
            
 
        } catch ( Exception f ) {
        	
        	System.out.println( "LicenseServer.getNewLicense.Exception: " + f.getMessage() + " - Sql: " + mysql ) ;                                        	
        	
        }        

    	// Returns an empty string when nothing matched, which checkLicense places in an empty
    	// renewPNR tag.
    	return pRet;
    	
    	
    }
    
        
}
