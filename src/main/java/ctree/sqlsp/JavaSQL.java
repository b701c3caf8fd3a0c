/*
 * Holds one native SQL statement, identified by ssmHdl, and the SQLDA intrDa that collects its
 * parameters. The preparing constructor obtains the handle, sets and prepares the statement, then
 * asks native code to describe the parameters, which fixes the counts used for range checks.
 * Callers fill parameters with setParam and registerOutParam, then run the statement through
 * execute or open. Value and fetch calls read back through the same handle, and finalize destroys
 * it.
 */
package ctree.sqlsp;

/**
 * The super class for the things that provide methods to access the data
 * among rows in a SQL Result Set.
 */
class JavaSQL {
    /**
     * Zero once finalize has destroyed the statement.
     */
    protected long ssmHdl;
    private SQLDA intrDa;
    private int nParams;
    private int nInParams;
    private int nInOutParams;
    private int nOutParams;
    private boolean isOpen;
    private String stmt;
    private boolean    isDynamic;
    /**
     * Per parameter, how many times it was registered as output; slot 0 is for parameter 1.
     */
    private short registeredParams[];
    protected JavaSQL()
    {
        log ("JavaSQL Default CTOR");
    }

    /**
     * Prepares the given SQL statement.
     * @param sql_stmt
     * 
     * @throws DhSQLException
     */
    protected JavaSQL(String sql_stmt)
        throws DhSQLException
    {
        log ("JavaSQL CTOR");
        // The handle must exist before the statement is set and prepared on it.
        setSsmHdl();
        intrDa = new SQLDA();
        isOpen = false;
        setStatement(sql_stmt, ssmHdl);
        prepare(ssmHdl);
        nInParams = 0;
        nOutParams = 0;
        nInOutParams = 0;
        nParams = 0;
        isDynamic = false;
        // stmt must be set before getParamInfo, which reads it.
        stmt = sql_stmt;
        getParamInfo();
        // Sized after getParamInfo so that its length matches nParams.
        registeredParams = new short [nParams];
        
        for(int i = 0; i<nParams; i++)
           registeredParams[i] = 0;
    }

    /**
     * Runs when the object is collected; it releases the native statement and zeroes the handle.
     */
    public void finalize()
    {
        log ("JavaSQL DTOR");
        destroy(ssmHdl);
        ssmHdl = 0;
    }

    /**
     * Replaces the handle that later calls and finalize use.
     */
    public void set_JavaSQL_ssmHdl(long value)
    {
        log ("JavaSQL : set_JavaSQL_ssmHdl");
        ssmHdl = value;
    }

    
    /**
     * Only this setter and the constructor change the flag, which close and wasNULL pass to native
     * code.
     */
    public void set_JavaSQL_isOpen(boolean value)
    {
        isOpen = value;
    }

    
    protected boolean get_JavaSQL_isOpen()
    {
        return isOpen;
    }
    /**
     * Call this function to find the number of parameters for a query
     * and assign those to SQLDA object.
     * @throws DhSQLException
     */
    public void getParamInfo()
        throws DhSQLException
    {
        log("JavaSQL::getParamCount");
        // Only statements starting with DELETE, INSERT, SELECT, UPDATE or CALL, after trimming and
        // upper-casing, are described; "  select x" qualifies. Anything else keeps all counts at
        // zero, so every later setParam index is out of range.
        String query = stmt.toUpperCase().trim();
        if ( query.startsWith("DELETE")
          || query.startsWith("INSERT")
          || query.startsWith("SELECT")
          || query.startsWith("UPDATE")
          || query.startsWith("CALL")
        ) {
            describeParam(stmt, isDynamic, intrDa);
            nParams = intrDa.getNoOfParams();
            nInParams = intrDa.getNoOfInParams();
            nOutParams = intrDa.getNoOfOutParams();
            nInOutParams = intrDa.getNoOfInOutParams();
        } else {
            log("DDL statement called in JSPT");
        }
    }

    private native void describeParam(String stmt, boolean isDynamic, Object intr);

    private native void setStatement(String sql_stmt, long ssmHdl)
        throws DhSQLException;
    
    protected native void setDynamic(boolean isDynamic, long ssmHdl);

    private native void prepare(long ssmHdl)
        throws DhSQLException;

    private native void destroy(long ssmHdl);

    private native void setSsmHdl()
        throws DhSQLException;

    private native Object getNatValue(long ssmHdl, int col, int type)
        throws DhSQLException;

    private native Object getNatLongValue(long ssmHdl, int col, int offset, int type)
        throws DhSQLException;

    private native Object getNatParam(int param, int type, long ssmHdl)
        throws DhSQLException;

    protected native boolean hasResultSet(long ssmHdl)
        throws DhSQLException;
    
    void setParam(int index, Object param)
            throws DhSQLException {
        log("JavaSQL.setParam");

            // Parameters are numbered from 1. With nParams 3, indexes 1 to 3 are accepted, and 0
            // or 4 gives -20145.
            if ( index < 1 || index > nParams) {
                throw new DhSQLException(-20145,
                        "Invalid field reference");
            } else {
                intrDa.setParam(index,param);
            }
    }

    void makeNULL(int index) 
        throws DhSQLException 
    {
        log("JavaSQL.makeNULL");
        setParam(index, null);
    }

    native int rowCount(long id)
        throws DhSQLException;

    native void log(String msg);
    native void err(String msg);

    /**
     * col and type are passed to native code without checks.
     */
    protected Object getValue(int col, short type)
        throws DhSQLException
    {
        log("JavaSQL.getValue");
        return getNatValue(ssmHdl, col, type);
    }

    protected Object getLongValue(int col, int offset, int type)
        throws DhSQLException
    {
        log("JavaSQL.getLongValue");
        return getNatLongValue(ssmHdl, col, offset, type);
    }

    protected Object getParam(int index, short type)
        throws DhSQLException
    {
        log("JavaSQL.getParam");
        return getNatParam(index, type, ssmHdl);
    }

    protected void registerOutParam(int index, short type)
        throws DhSQLException
    {
        log("JavaSQL.registerOutParam");

        if ( index <1 || index > nParams) {
            throw new DhSQLException(-20145, "Invalid field reference");
        } else {
            // A counter, not a flag: an index registered twice still counts once in
            // checkParamRegistered.
            registeredParams[index-1]++;
            intrDa.registerOutParam(index, type);
        }
    }

    protected void registerOutParam(int index, short type, short scale)
        throws DhSQLException
    {
        log("JavaSQL.registerOutParam");

        if ( index <1 || index > nParams) {
            throw new DhSQLException(-20145, "Invalid field reference");
        } else {
            registeredParams[index -1] ++;
            intrDa.registerOutParam(index, type, scale);
        }
    }

    protected native boolean wasNULL(long ssmHdl, boolean isOpen, int index)
        throws DhSQLException;
    
    protected void execute() 
        throws DhSQLException
    {
        log("JavaSQL.execute");
        paramExecute(ssmHdl, intrDa);
    }

    protected native void paramExecute(long ssmHdl, SQLDA in)
        throws DhSQLException;

    protected native void fetch(long ssmHdl)
        throws DhSQLException;

    protected native void paramFetch(long ssmHdl, SQLDA out)
        throws DhSQLException;

    protected void open() 
        throws DhSQLException
    {
        log("JavaSQL.open");
        // open refuses to run until the output registrations match; execute makes no such check.
        checkParamRegistered();

        paramOpen(ssmHdl, intrDa, intrDa.getnVars());
    }

    /**
     * Counts distinct registered indexes and requires exactly nOutParams + nInOutParams. With 2
     * OUT and 1 INOUT parameters, three different indexes must be registered, or -20161 is thrown.
     */
    void checkParamRegistered() 
        throws DhSQLException
    {

        int count = 0;
        
        for(int i = 0; i < nParams; i++)
        {
            if(registeredParams[i] != 0)
                count ++;
        }
        
        if(count != nOutParams+nInOutParams)
            throw new DhSQLException(-20161,
                               "Not All OUT/INOUT parameters are registered");    
    }

    protected native void paramOpen(long ssmHdl, SQLDA intrDa, short nVars)
        throws DhSQLException;
    
    protected native void close(long ssmHdl, boolean isOpen)
        throws DhSQLException;

    public static native void SQLDetach();
    public static native void SQLAttach();
}
