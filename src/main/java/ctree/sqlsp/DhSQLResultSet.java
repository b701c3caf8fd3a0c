/*
 * Builds result rows one at a time in an internal SQLDA and hands each finished row to native code
 * together with the cursor handle.
 */
package ctree.sqlsp;

/* Collects rows and inserts them into a native result cursor.
 * CTOR(long cObjHandle) takes cursor object handle as argument.
 */

public final class DhSQLResultSet
{
   private long cObjHandle;
   private SQLDA intrDa ;

    public DhSQLResultSet(long h) {
        log("CTOR of DhSQLResultSet");        
        cObjHandle = h;
        log("After the assignment of cObjHandle");        
        intrDa = new SQLDA(); 
    }

    /**
     * Index numbering follows SQLDA.setParam; no range check is made here.
     */
    public void set(int index, Object param) 
        throws  DhSQLException
    {
        log ("DhSQLResultSet.set");
        intrDa.setParam(index,param);
    }

    public void makeNULL(int index) 
        throws DhSQLException
    {
        log ("DhSQLResultSet.makeNULL");
        set(index, null);
    }

    /**
     * Call after setting each column. The reset clears the values so the next row starts empty.
     */
    public void insert() 
        throws DhSQLException
    {
        log ("DhSQLResultSet.insert");
        add_to(cObjHandle, intrDa);
        intrDa.resetParams();
    }

    private native void add_to(long h, SQLDA da)
        throws DhSQLException;
    public native void log(String msg);
    public native void err(String msg);

}
