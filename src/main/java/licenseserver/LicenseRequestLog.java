package licenseserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One row of licenses_log: what a getNewLicense or checkLicense call asked for and what it
 * answered. Fields not filled in keep the column defaults of LicenseServer.createTable.
 */
public class LicenseRequestLog {

    public String requestAction = "none";
    public String requestPNR = "none";
    public String requestProduct = "none";
    public String requestLicCode = "none";
    public String requestMD5 = "none";
    
    public boolean responseSuccess = false;
    public String responseCompany = "none";
    public int responseCompanyID = 0;
    public String responseLicCode = "none";
    public String responseLicType = "none";
    public String responseLicStatus = "none";
    public String responseToken = "none";
    public String responseProduct = "none";
    // Callers prepend "[..] " to the note, so it starts empty.
    public String responseNote = "";

    
    /**
     * Copies the license details into the response fields. A null license (none issued, or its
     * save failed) leaves them as they are.
     */
    public void fillInfoFromLicense( License license ) {
    	
    	if ( license == null )
    		return;
    	
    	this.responseCompany = license.company;
    	this.responseCompanyID = license.companyID;
    	this.responseLicCode = license.licenseCode;
    	this.responseLicType = String.valueOf( license.type );
    	this.responseLicStatus = String.valueOf( license.status );
    	this.responseToken = license.token;
    	this.responseProduct = license.product;
    	
    }
    
    
    /**
     * Inserts this request as one licenses_log row, timed by the database. Text longer than its
     * varchar(80) column is cut so the row is still written. Returns false on SQLException after
     * logging it.
     */
    public boolean logOnDB( Connection con ) {
    	
        String mysql = "insert into licenses_log (";
        mysql = mysql + " requestTime, requestAction, requestPNR, requestProduct, requestLicCode, requestMD5";
        mysql = mysql + ",responseSuccess, responseCompany, responseCompanyID, responseLicCode, responseLicType";
        mysql = mysql + ",responseLicStatus, responseToken, responseNote, responseProduct";
        mysql = mysql + ") values ( sysdate(), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
        
        boolean myRet = false;
        
        try {
        	
            try ( PreparedStatement myst = con.prepareStatement( mysql ) ) {
            int idx = 1;
            myst.setString( idx++, cut( requestAction ) );
            myst.setString( idx++, cut( requestPNR ) );
            myst.setString( idx++, cut( requestProduct ) );
            myst.setString( idx++, cut( requestLicCode ) );
            myst.setString( idx++, cut( requestMD5 ) );
            myst.setString( idx++, responseSuccess ? "T" : "F" );
            myst.setString( idx++, cut( responseCompany ) );
            myst.setInt( idx++, responseCompanyID );
            myst.setString( idx++, cut( responseLicCode ) );
            myst.setString( idx++, cut( responseLicType ) );
            myst.setString( idx++, cut( responseLicStatus ) );
            myst.setString( idx++, cut( responseToken ) );
            myst.setString( idx++, cut( responseNote ) );
            myst.setString( idx++, cut( responseProduct ) );
            myst.execute();
            myRet = true;
            }
            
        } catch ( SQLException e ) {
        	Logger.getLogger(LicenseRequestLog.class.getName()).log( Level.SEVERE , "LicenseRequestLog.logOnDB: SQLException: " + e.getMessage() + " SQLState: " + e.getSQLState() + " VendorError: " + e.getErrorCode() ) ;
        }
        
        return myRet;
    }
    
    
    private String cut( String s ) {
    	return ( s != null && s.length() > 80 ) ? s.substring( 0, 80 ) : s;
    }
    
}
