/*
 * Serial-port state record holding a port number and last error text, both starting empty.
 */
package com.veltetix.parameters;

public class ClsSeriale {
    public String PortNumber;
    public String LastError;
    private String CurProcedura;
    public ClsSeriale(){
        PortNumber = "";
        LastError = "";
        CurProcedura = "";
    }

}
