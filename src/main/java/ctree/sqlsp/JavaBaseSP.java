/*
 * Base for user stored procedures, functions and triggers that native code calls. The driver
 * methods turn native descriptor handles into SQLDA objects, install the security manager, call
 * the user's wrap method and copy the outputs back. A DhSQLException becomes its numeric code as
 * the return value; any other throwable is logged and rethrown. The type codes are shared with
 * native code, and several names alias the same code.
 */
package ctree.sqlsp;

public abstract class JavaBaseSP extends JavaSQL {
    public static final short SQL_PROC_STORED = 0;
    public static final short SQL_UDF_STORED = 1;

    /**
     * Set by fail and cleared at the start of each driver call, so getMessage reports only a
     * failure from the current call.
     */
    private String errmsg = null;

    public static final short BIT = 13;
    public static final short TINYINT = 11;
    public static final short SMALLINT = 3;
    public static final short INTEGER = 4;
    public static final short BIGINT = 16;
    public static final short REAL = 5;
    public static final short FLOAT = 6;
    public static final short DOUBLE = 6;
    public static final short NUMERIC = 2;
    public static final short DECIMAL = 2;
    public static final short MONEY = 2;
    public static final short CHAR = 17;
    public static final short CHARACTER = 17;
    public static final short NCHAR = 17;
    public static final short VARCHAR = 18;
    public static final short NVARCHAR = 18;
    public static final short LONGVARCHAR = 14;
    public static final short LVARCHAR = 14;
    public static final short DATE = 7;
    public static final short TIME = 9;
    public static final short TIMESTAMP = 10;
    public static final short BINARY = 12;
    public static final short VARBINARY = 12;
    public static final short LONGVARBINARY = 15;
    public static final short LVARBINARY = 15;
    public static final short BLOB = 22;
    public static final short CLOB = 23;

    // Methods to be implemented by the user.

    public abstract Object dhSPwrap(SQLDA inParams, SQLDA outParams, DhSQLResultSet outCursor)
        throws DhSQLException;

    public abstract int dhTPwrap(SQLDA inOldParams, SQLDA inNewParams)
        throws DhSQLException;

    /**
     * proc_type picks the calling convention. For SQL_UDF_STORED, the wrap method's return value
     * becomes parameter 1 of a one-slot output SQLDA. Otherwise, the user fills outParams and the
     * result-set cursor. The method returns 0 on success.
     */
    public synchronized int dhSPdriver( int proc_type, long input_da, int n_input
                                      , long output_da, int n_output, long output_cursor)
	    throws Throwable
    {
        log("dhSPdriver");
        log("proc_type is " + proc_type);
        log("n_input is" + n_input);
        log("n_output is" + n_output);
        
        errmsg = null;
        try {
            SQLDA sqlda_in = null;
            SQLDA sqlda_out = null;

            // An input SQLDA exists only when both a positive count and a nonzero handle are
            // given; otherwise the wrap method sees null.
            if (n_input > 0 && input_da != 0) {
                sqlda_in = new SQLDA(n_input);
                log("1. Fetching from input_da");
                sqlda_in.fromC_wrapper(input_da);
                log("2. Fetching from input_da");
            }

            if (n_output > 0 && output_da != 0) {
                sqlda_out = new SQLDA(n_output);
            }

            if (proc_type == SQL_UDF_STORED) {
              // Replaces any SQLDA made above, since a function returns exactly one value.
              sqlda_out = new SQLDA(1);
            }
     
            // Made for both paths, but only the procedure path passes it to the wrap method.
            DhSQLResultSet sqlrs = new DhSQLResultSet(output_cursor);

            // Installed before user code runs, so the user's method executes under it.
            setSecurityMgr();
            log ("1.Calling dhSPwrap");
            if (proc_type == SQL_UDF_STORED) {
                 sqlda_out.setParam(1,dhSPwrap(sqlda_in, null, null));
                 sqlda_out.toC_wrapper(output_da);
            }
            else {
               dhSPwrap(sqlda_in, sqlda_out, sqlrs);
               log ("2.Calling dhSPwrap");

               if (output_da != 0) {
                  log("1. Setting the output_da");
                  sqlda_out.toC_wrapper(output_da);
                  log("2. Setting the output_da");
               }
            }
            return 0;
        }
        catch(DhSQLException dh_se) {
            // The code travels as text through getDiagnostics and is parsed back here. For
            // example, fail("x") makes this call return -26015.
            int err = Integer.parseInt(dh_se.getDiagnostics(DhSQLException.RETURNED_SQLSTATE));
            log(dh_se.toString());
            return err;
        }
        catch(Throwable t) {
            // Pass the exception on.
            err(t.toString());
            throw t;
        }
    }

    // Driver for the Transaction Processor
    public int dhTPdriver( long input_da, int n_input, long new_da, int new_no)
	throws Throwable
    {
        log("dhSPdriver");
        log("old_input is" + n_input);
        log("new_input is" + new_no);

        errmsg = null;
        try {
            SQLDA sqlda_in = null;
            SQLDA sqlda_new = null;

            // The old and new row images load the same way as inputs in dhSPdriver; each is null
            // when its count is not positive or its handle is zero.
            if (n_input > 0 && input_da != 0) {
                sqlda_in = new SQLDA(n_input);
                log("1. Fetching from old_da");
                sqlda_in.fromC_wrapper(input_da);
                log("2. Fetching from old_da");
            }

            if (new_no > 0 && new_da != 0) {
                sqlda_new = new SQLDA(new_no);
                log("1. Fetching from new_input");
                sqlda_new.fromC_wrapper(new_da);
                log("2. Fetching from input_da");
            }

            setSecurityMgr();
            log ("1.Calling dhTPwrap");
            // The int returned by dhTPwrap is not used, so a normal return always yields 0.
            dhTPwrap(sqlda_in, sqlda_new);
            log ("2.Calling dhTPwrap");

            return 0;
        }
        catch(DhSQLException dh_se) {
            int err = Integer.parseInt(dh_se.getDiagnostics(DhSQLException.RETURNED_SQLSTATE));
            log(dh_se.toString());
            return err;
        }
        catch(Throwable t) {
            // Pass the exception on.
            err(t.toString());
            throw t;
        }
    }

    // Installs DhSecurityManager if no security manager is set yet.
    private static synchronized void setSecurityMgr()
    {
        // The static lock makes this check and install one step with respect to other calls, so
        // two drivers can't both see no manager and each install one.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new DhSecurityManager());
        }
    }

    public void log(String msg) { super.log(msg); }
    public void err(String msg) { super.err(msg); }
    public void finalize()      { super.finalize(); }

    /**
     * Records the message and throws code -26015, which the driver then returns to its caller.
     */
    public void fail(String s) throws DhSQLException
    {
        errmsg = s;
        throw new DhSQLException(-26015, errmsg);
    }

    /**
     * Returns "" rather than null when no failure was recorded.
     */
    public String getMessage()
    {
        if (errmsg != null) {
            return errmsg;
        }
        return "";
    }
}
