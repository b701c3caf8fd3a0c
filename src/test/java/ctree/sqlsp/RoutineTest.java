/*
 * Compiles small routines at run time, defines them with JavaSPloader and drives them through
 * dhSPdriver and dhTPdriver. The tests check values in and out, result rows, trigger rows, failure
 * messages, a name defined twice, and how errors and exit attempts come back. start must run
 * first, since it brings up the server and creates the emp table.
 */
package ctree.sqlsp;

import static ctree.sqlsp.HostNatives.descriptor;
import static ctree.sqlsp.StandIn.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

public class RoutineTest {

    @BeforeClass
    public static void start() throws Exception {
        StandIn.start();
        HostServer.run("CREATE TABLE emp (name VARCHAR(20), salary INTEGER)");
    }

    @Test
    public void procedureTakesInValuesAndGivesOutValuesAndRows() throws Throwable {
        // The procedure inserts one row, copies every emp row with a positive salary into rs, and
        // sets out value 1 to the insert's row count.
        JavaBaseSP proc = StandIn.routine("Hire",
                "SQLPStatement ins = new SQLPStatement(\"INSERT INTO emp VALUES (?, ?)\");"
                + " ins.setParam(1, in.getValue(1, CHAR)); ins.setParam(2, in.getValue(2, INTEGER)); ins.execute();"
                + " SQLCursor c = new SQLCursor(\"SELECT name, salary FROM emp WHERE salary > ?\");"
                + " c.setParam(1, 0); c.open(); c.fetch();"
                + " while (c.found()) { rs.set(1, c.getValue(1, CHAR)); rs.set(2, c.getValue(2, INTEGER)); rs.insert(); c.fetch(); }"
                + " c.close(); out.setParam(1, ins.rowCount()); return null;", "return 0;");
        List<Object> out = list();
        List<Object> rows = list();
        // The arguments give the in descriptor with its 2 values, the out descriptor with its 1
        // value, then the rows; 0 is the driver's result when the routine ends normally.
        assertEquals(0, proc.dhSPdriver(JavaBaseSP.SQL_PROC_STORED, descriptor(list("ann", 10)), 2, descriptor(out), 1, descriptor(rows)));
        assertEquals(list(1), out);
        // Only this test writes to emp, so the single row just inserted is the only one read back.
        assertEquals(list(list("ann", 10)), rows);
    }

    @Test
    public void functionGivesItsReturnValue() throws Throwable {
        JavaBaseSP function = StandIn.routine("Twice", "return (Integer) in.getValue(1, INTEGER) * 2;", "return 0;");
        List<Object> out = list();
        // A function's return value becomes its one out value, 21 * 2 = 42; 0 stands in the rows
        // place because a function returns no rows.
        assertEquals(0, function.dhSPdriver(JavaBaseSP.SQL_UDF_STORED, descriptor(list(21)), 1, descriptor(out), 1, 0));
        assertEquals(list(42), out);
    }

    @Test
    public void triggerGetsOldAndNewRowsAndFailGivesItsMessage() throws Throwable {
        JavaBaseSP trigger = StandIn.routine("Audit", "return null;",
                "fail(oldRow.getValue(1, INTEGER) + \" to \" + newRow.getValue(1, INTEGER) + newRow.getValue(2, CHAR)); return 0;");
        // fail makes dhTPdriver return -26015 and keeps the text, built from old value 1 and new
        // values 2 and "b", for getMessage.
        assertEquals(-26015, trigger.dhTPdriver(descriptor(list(1)), 1, descriptor(list(2, "b")), 2));
        assertEquals("1 to 2b", trigger.getMessage());
    }

    @Test
    public void secondDefinitionOfANameIsRenamedAndRuns() throws Throwable {
        byte[] code = StandIn.compile("Hello", "return \"hi\";", "return 0;");
        JavaSPloader loader = new JavaSPloader();
        // Each call gets its own copy of the bytes. The second Hello in the same loader comes back
        // under another name, yet it still runs and returns "hi".
        Class first = (Class) loader.getSPclass(code.clone(), "Hello");
        Class second = (Class) loader.getSPclass(code.clone(), "Hello");
        assertNotEquals(first.getName(), second.getName());
        List<Object> out = list();
        ((JavaBaseSP) loader.newSPObject(second)).dhSPdriver(JavaBaseSP.SQL_UDF_STORED, 0, 0, descriptor(out), 1, 0);
        assertEquals(list("hi"), out);
    }

    @Test
    public void errorsComeBackAsTheirCodeOrPassOn() throws Throwable {
        // An error code raised through DhSQLThrow becomes the driver's result, while any other
        // exception comes out of dhSPdriver as it is.
        assertEquals(-20001, StandIn.routine("Throw", "DhSQLThrow.throwSQLException(-20001); return null;", "return 0;")
                .dhSPdriver(JavaBaseSP.SQL_PROC_STORED, 0, 0, 0, 0, 0));
        JavaBaseSP broken = StandIn.routine("Broken", "throw new IllegalStateException(\"broken\");", "return 0;");
        assertEquals("broken", assertThrows(IllegalStateException.class,
                () -> broken.dhSPdriver(JavaBaseSP.SQL_PROC_STORED, 0, 0, 0, 0, 0)).getMessage());
        JavaBaseSP quit = StandIn.routine("Quit", "System.exit(3); return null;", "Runtime.getRuntime().halt(3); return 0;");
        // System.exit in dhSPwrap and Runtime.halt in dhTPwrap each end in a SecurityException
        // rather than stopping the test JVM.
        assertThrows(SecurityException.class, () -> quit.dhSPdriver(JavaBaseSP.SQL_PROC_STORED, 0, 0, 0, 0, 0));
        assertThrows(SecurityException.class, () -> quit.dhTPdriver(0, 0, 0, 0));
    }
}
