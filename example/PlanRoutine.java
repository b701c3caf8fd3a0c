import ctree.sqlsp.DhSQLException;
import ctree.sqlsp.DhSQLResultSet;
import ctree.sqlsp.JavaBaseSP;
import ctree.sqlsp.SQLDA;
import selleRio.QEPTree;

// A function that returns the plan of query N in admin.qep_tbl as JSON.
public class PlanRoutine extends JavaBaseSP {

    public Object dhSPwrap(SQLDA in, SQLDA out, DhSQLResultSet rs) throws DhSQLException {
        // The first argument, read as an INTEGER, picks the query in admin.qep_tbl; the plan comes
        // back as JSON text.
        return new QEPTree("admin", "qep_tbl", (Integer) in.getValue(1, INTEGER)).jsonText;
    }

    /**
     * Only the function entry does work; as a trigger this returns 0 and reads neither row.
     */
    public int dhTPwrap(SQLDA oldRow, SQLDA newRow) throws DhSQLException {
        return 0;
    }
}
