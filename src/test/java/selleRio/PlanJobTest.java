/*
 * Loads two plans into admin.qep_tbl. The tests check that query 2 comes out as the same tree both
 * as a stored function's JSON result and as the viewer's tree.json. They also check that the
 * viewer leaves no extra session open and that the label's root follows the last tree built.
 */
package selleRio;

import static ctree.sqlsp.HostNatives.descriptor;
import static org.junit.Assert.assertEquals;

import ctree.sqlsp.HostNatives;
import ctree.sqlsp.HostServer;
import ctree.sqlsp.JavaBaseSP;
import ctree.sqlsp.StandIn;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.util.List;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlanJobTest {

    // query 2: a PROJECT over a JOIN of a TABLE SCAN and an INDEX SCAN, the join on a.id = b.id
    @BeforeClass
    public static void plan() throws Exception {
        StandIn.start();
        // The rows are deleted first so the class can run again on a server that already holds
        // them. Entry 4 ('12', '=') has entries 5 and 6 as its children 1 and 2, which gives the
        // join's line a.id = b.id; entry 2 ('18') gives the projection line a.x.
        HostServer.run("DELETE FROM admin.qep_tbl WHERE query_id = 2;\n"
                + "INSERT INTO admin.qep_tbl VALUES (2, 1, 0, 'PROJECT', 'N', 9, 3, NULL, 0),"
                + " (2, 2, 1, '18', 'Y', 0, 0, 'a.x', 1), (2, 3, 1, 'JOIN', 'N', 8, 3, NULL, 0),"
                + " (2, 4, 3, '12', 'Y', 0, 0, '=', 1), (2, 5, 4, '20', 'Y', 0, 0, 'a.id', 1),"
                + " (2, 6, 4, '20', 'Y', 0, 0, 'b.id', 2), (2, 7, 3, 'TABLE SCAN', 'N', 2, 10, 'a', 0),"
                + " (2, 8, 3, 'INDEX SCAN', 'N', 1, 5, 'b', 0);\n"
                + "DELETE FROM admin.qep_tbl WHERE query_id = 3;\n"
                + "INSERT INTO admin.qep_tbl VALUES (3, 1, 0, 'TABLE SCAN', 'N', 2, 10, 'c', 0)");
    }

    private static int sessions() throws Exception {
        // Counts the sessions open on the HSQLDB server, so that the count can be compared before
        // and after a tree is built.
        ResultSet rs = HostNatives.connection().createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS");
        rs.next();
        return rs.getInt(1);
    }

    private static JSONArray lines(JSONObject node, String list) {
        return (JSONArray) ((JSONObject) node.get(list)).get("formattedSuppInfo");
    }

    private static void assertPlan(JSONObject project) {
        // json-simple reads whole numbers as Long, hence 1L and 3L.
        assertEquals(1L, project.get("nodeType"));
        assertEquals(List.of("a.x"), lines(project, "rSuppList"));
        JSONObject join = (JSONObject) project.get("lchild");
        assertEquals(3L, join.get("nodeType"));
        assertEquals(List.of("a.id = b.id"), lines(join, "rSuppList"));
        assertEquals(List.of("a"), lines((JSONObject) join.get("lchild"), "lSuppList"));
        assertEquals(List.of("b"), lines((JSONObject) join.get("rchild"), "lSuppList"));
    }

    @Test
    public void routineGivesThePlanAsJson() throws Throwable {
        // The function's return value, the tree's jsonText, becomes its one out value.
        JavaBaseSP function = StandIn.routine("Plan", "return new selleRio.QEPTree(\"admin\", \"qep_tbl\", 2).jsonText;", "return 0;");
        List<Object> out = StandIn.list();
        assertEquals(0, function.dhSPdriver(JavaBaseSP.SQL_UDF_STORED, 0, 0, descriptor(out), 1, 0));
        assertPlan((JSONObject) JSONValue.parse((String) out.get(0)));
    }

    @Test
    public void viewerWritesTreeJsonAndShowsThePlan() throws Exception {
        // Deleted first so that a file left by an earlier run can't pass the check.
        new File("tree.json").delete();
        QEPTreeLbl lbl = new QEPTreeLbl();
        int sessions = sessions();
        new QEPTree(lbl, "admin", "qep_tbl", 2);
        assertEquals(sessions, sessions());
        assertPlan((JSONObject) JSONValue.parse(new FileReader("tree.json")));
        // The join's right child is the INDEX SCAN, which is type 6.
        assertEquals(6, lbl.root.lchild().rchild().getType());
        new QEPTree(lbl, "admin", "qep_tbl", 3);
        // Building query 3 with the same label replaces its root with the lone TABLE SCAN, type 4.
        assertEquals(4, lbl.root.getType());
    }
}
