/*
 * Runs statements, cursors and procedure calls against the server that start brings up. The tests
 * check the row counts, parameter values, NULL indicators and error codes these give, and also
 * DDMJavaCache eviction and DhExecCmd exit codes. start creates the acct and person tables and the
 * bump procedure, which sets prev to total and then adds amount to total.
 */
package ctree.sqlsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class StatementTest {

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
        HostServer.run("CREATE TABLE acct (id INTEGER, owner VARCHAR(20), balance INTEGER);\n"
                + "CREATE TABLE person (name VARCHAR(20), city VARCHAR(20), age INTEGER);\n"
                + "INSERT INTO person VALUES ('al', 'oslo', 20), ('bo', 'rome', 40), ('cy', NULL, 50);\n"
                + "CREATE PROCEDURE bump(IN amount INTEGER, OUT prev INTEGER, INOUT total INTEGER)"
                + " BEGIN ATOMIC SET prev = total; SET total = total + amount; END");
    }

    private static void assertCode(int code, ThrowingRunnable call) {
        // Passes only when call throws a DhSQLException whose sqlErr equals code.
        assertEquals(code, assertThrows(DhSQLException.class, call).sqlErr);
    }

    @Test
    public void insertAndUpdateCountTheirRows() throws DhSQLException {
        SQLPStatement insert = new SQLPStatement("INSERT INTO acct VALUES (?, ?, ?)");
        insert.setParam(1, 1);
        insert.setParam(2, "ann");
        insert.setParam(3, 10);
        insert.execute();
        insert.setParam(1, 2);
        insert.makeNULL(2);
        // Parameter 3 keeps the 10 from the first execute, so the second row is (2, NULL, 10).
        // rowCount counts only the last execute, which inserted 1 row.
        insert.execute();
        assertEquals(1, insert.rowCount());
        SQLDA row = new SQLDA();
        row.setParam(1, "ann");
        // setNULL marks parameter 1 with -1 in the indicator array, which starts at index 0.
        row.setNULL(1);
        assertEquals(-1, ((short[]) row.get_ivarptrs_arrayptr())[0]);
        SQLIStatement update = new SQLIStatement("UPDATE acct SET balance = balance + ? WHERE balance > ?");
        update.setParam(1, 5);
        update.setParam(2, 0);
        // Both rows have balance 10, which is above 0, so the update counts 2 rows.
        update.execute();
        assertEquals(2, update.rowCount());
    }

    @Test
    public void callGivesOutAndInOutParams() throws DhSQLException {
        SQLPStatement call = new SQLPStatement("CALL bump(?, ?, ?)");
        call.setParam(1, 5);
        call.registerOutParam(2, JavaBaseSP.INTEGER);
        call.setParam(3, 10);
        call.registerOutParam(3, JavaBaseSP.INTEGER);
        // bump(5, prev, 10) sets prev to 10 and total to 10 + 5 = 15. Parameter 3 is INOUT, so it
        // is both set and registered.
        call.execute();
        assertEquals(10, call.getParam(2, JavaBaseSP.INTEGER));
        assertEquals(15, call.getParam(3, JavaBaseSP.INTEGER));
    }

    @Test
    public void misuseGivesItsErrorCode() throws DhSQLException {
        SQLIStatement call = new SQLIStatement("CALL bump(?, ?, ?)");
        // bump takes 3 parameters, so setting parameter 4 gives -20145.
        assertCode(-20145, () -> call.setParam(4, 1));
        // Parameter 1 is IN, and registering it as an out parameter gives -20162.
        assertCode(-20162, () -> call.registerOutParam(1, JavaBaseSP.INTEGER));
        // The form with a short argument, given 0, gives -20163 for parameter 2.
        assertCode(-20163, () -> call.registerOutParam(2, JavaBaseSP.INTEGER, (short) 0));
        call.setParam(3, 10);
        // Registering parameter 3, already set to an integer, as FLOAT gives -20008.
        assertCode(-20008, () -> call.registerOutParam(3, JavaBaseSP.FLOAT));
        SQLCursor cursor = new SQLCursor("CALL bump(?, ?, ?)");
        cursor.registerOutParam(2, JavaBaseSP.INTEGER);
        // Opening a cursor on a call that has an out parameter registered gives -20161.
        assertCode(-20161, cursor::open);
    }

    @Test
    public void cursorFetchesRowByRow() throws DhSQLException {
        SQLCursor cursor = new SQLCursor("SELECT name, city FROM person WHERE age > ? ORDER BY name");
        // Ages over 30 leave bo (rome) and cy (NULL city), in name order; the third fetch runs
        // past them, so found is false.
        cursor.setParam(1, 30);
        cursor.open();
        assertTrue(cursor.isOpen());
        cursor.fetch();
        assertEquals("bo", cursor.getValue(1, JavaBaseSP.CHAR));
        assertFalse(cursor.wasNULL(2));
        cursor.fetch();
        assertEquals("cy", cursor.getValue(1, JavaBaseSP.CHAR));
        assertTrue(cursor.wasNULL(2));
        cursor.fetch();
        assertFalse(cursor.found());
        cursor.close();
        assertFalse(cursor.isOpen());
    }

    @Test
    public void cacheEvictsTheLeastRecentlyUsed() throws Exception {
        DDMJavaCache cache = new DDMJavaCache(2);
        cache.put("a", 1);
        cache.put("b", 2);
        // Reading a makes b the least recently used, so adding c drops b. Rewriting c refreshes
        // it, so adding d then drops a.
        assertEquals(1, cache.get("a"));
        cache.put("c", 3);
        assertNull(cache.get("b"));
        cache.put("c", 4);
        cache.put("d", 5);
        assertEquals(4, cache.get("c"));
        assertNull(cache.get("a"));
        cache.clear();
        assertNull(cache.get("c"));
    }

    @Test(timeout = 20000)
    public void execCmdGivesTheExitCode() {
        assertEquals(3, new DhExecCmd().DhExecuteCommand(new String[] {"sh", "-c", "exit 3"}));
        // This command writes a million bytes before it exits; if the call hangs instead of giving
        // the exit code, the 20 s timeout fails the test. A program that can't be run gives -1.
        assertEquals(3, new DhExecCmd().DhExecuteCommand(new String[] {"sh", "-c", "head -c 1000000 /dev/zero; exit 3"}));
        assertEquals(-1, new DhExecCmd().DhExecuteCommand(new String[] {"/no/such/command"}));
    }
}
