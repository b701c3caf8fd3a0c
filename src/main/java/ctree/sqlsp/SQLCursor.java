/*
 * Public statement and cursor type for procedure code: each method logs and forwards to JavaSQL
 * with this object's statement handle. Calls that take an SQLDA argument use the caller's
 * descriptor instead of the one built by setParam and registerOutParam.
 */
package ctree.sqlsp;

public final class SQLCursor extends JavaSQL {

    /**
     * Prepares the given query through the base CTOR, which creates
     * the statement object in native code.
     */
    public SQLCursor(String query)
        throws DhSQLException
    {
        // The base constructor prepares the statement and describes its parameters before
        // setDynamic runs, so that description always sees isDynamic false.
        super(query);
        log("SQLCursor CTOR of " + this);
        setDynamic( false, ssmHdl);
    }

    public void finalize() {
        log("SQLCursor DTOR of " + this);
        super.finalize();
    }

    public void execute()
        throws DhSQLException
    {
        log("SQLCursor.execute");
        super.execute();
    }

    public void paramExecute(SQLDA in)
        throws DhSQLException
    {
        log("SQLCursor.paramExecute");
        super.paramExecute(ssmHdl, in);
    }

    public void open()
        throws DhSQLException
    {
        log("SQLCursor.open");
        super.open();
    }

    /**
     * Unlike open, this skips the check that every OUT and INOUT parameter is registered.
     */
    public void paramOpen(SQLDA in_da)
        throws DhSQLException
    {
        log("SQLCursor.paramOpen");
        super.paramOpen(ssmHdl, in_da, in_da.getnVars());

    }

    public void close()
        throws DhSQLException
    {
        log("SQLCursor.close");
        // Passes the current open flag, which only set_JavaSQL_isOpen changes after construction.
        super.close(ssmHdl, super.get_JavaSQL_isOpen());
    }

    public void fetch()
        throws DhSQLException
    {
        log("SQLCursor.fetch");
        super.fetch(ssmHdl);
    }

    public void paramFetch(SQLDA out)
        throws DhSQLException
    {
        log("SQLCursor.paramFetch");
        super.paramFetch(ssmHdl, out);
    }

    public boolean wasNULL(int index)
        throws DhSQLException
    {
        log("SQLCursor.wasNULL");
        return super.wasNULL(ssmHdl, super.get_JavaSQL_isOpen(), index);
    }

    public Object getValue(int col, short type)
        throws DhSQLException
    {
        log("SQLCursor.getValue");
        return super.getValue(col, type);
    }

    public Object getLongValue(int col, int offset, int type)
        throws DhSQLException
    {
        log("SQLCursor.getLongValue");
        return super.getLongValue(col, offset, type);
    }

    /**
     * Returns what native hasResultSet reports for this handle.
     */
    public boolean found()
        throws DhSQLException
    {
        log("SQLCursor.found");
        return hasResultSet(ssmHdl);
    }

    public void setParam(int index, Object param)
        throws DhSQLException
    {
        super.setParam(index, param);
    }

    public void makeNULL(int index) 
        throws DhSQLException
    {
        super.makeNULL(index);
    }

    public int rowCount()
        throws DhSQLException
    {
        return super.rowCount(ssmHdl);
    }

    public Object getParam(int index, short type)
        throws DhSQLException
    {
        log("SQLCursor.getParam");
        return super.getParam(index, type);
    }

    public void registerOutParam(int index, short type)
        throws DhSQLException
    {
        super.registerOutParam(index, type);
    }

    /**
     * Always throws -20163; the scale is never recorded.
     */
    public void registerOutParam(int index, short type, short scale)
        throws DhSQLException
    {
        throw new DhSQLException(-20163,
                "'Scale' for registerOutParam not implemented.");
    }
    
    public boolean isOpen()
    {
    	return get_JavaSQL_isOpen();
    }
}
