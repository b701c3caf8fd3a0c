/*
 * Builds plans by hand with insert and addSuppInfo. The tests check the texts the supportive
 * entries give, that getTypeStr and getNodeType agree on node types, and how QEPTreeLbl sizes a
 * plan and finds the node under the mouse.
 */
package selleRio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class QEPTreeTest {

    // a SORT over a PROJECT over a RESTRICT over a TABLE SCAN, entries added as the plan table gives them
    private static QEPTree plan() {
        QEPTree tree = new QEPTree(7, 1, 0, 40, 12);
        // addSuppInfo hangs an entry under the node or entry with the given id, at the given child
        // number.
        tree.addSuppInfo(new QEPSortBySupportList(38, 2, "ASC"), 1, 1);
        tree.addSuppInfo(new QEPPFSupportList(28, 3, "2"), 2, 1);
        tree.addSuppInfo(new QEPSortBySupportList(38, 4, "DESC"), 1, 2);
        tree.addSuppInfo(new QEPPFSupportList(28, 5, "9"), 4, 1);
        tree.insert(new QEPTree(1, 6, 1, 30, 12));
        tree.addSuppInfo(new QEPProjectSupportList(18, 7, "name"), 6, 1);
        tree.addSuppInfo(new QEPSfnSupportList(15, 8, "upper"), 6, 2);
        tree.addSuppInfo(new QEPSupportList(20, 9, "city"), 8, 1);
        tree.insert(new QEPTree(2, 10, 6, 25, 12));
        tree.addSuppInfo(new QEPOpSupportList(12, 11, ">"), 10, 1);
        // Operand 2 is added before operand 1, yet the text still reads salary > 1000, because
        // operands are kept in child-number order.
        tree.addSuppInfo(new QEPSupportList(20, 13, "1000"), 11, 2);
        tree.addSuppInfo(new QEPSupportList(20, 12, "salary"), 11, 1);
        tree.insert(new QEPTree(4, 14, 10, 20, 100));
        tree.addSuppInfo(new QEPSupportList(4, 14, "emp"), 14, 0);
        return tree;
    }

    @Test
    public void suppInfoNamesWhatTheNodesBelowProject() {
        QEPTree sort = plan();
        // The PROJECT's lines name what the SORT sees. "2" becomes the second value, upper(city),
        // while "9" lies past the two values and stays as it is.
        assertArrayEquals(new String[] {"name", "upper(city)"}, sort.replacePexprs());
        Graphics2D g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        sort.formatSuppInfo(g2d);
        assertArrayEquals(new String[] {"ASC upper(city)", "DESC 9"}, sort.lSuppList.formattedSuppInfo);
        // drawSuppInfo returns the width of the widest line, which here is the first.
        assertEquals(g2d.getFontMetrics().stringWidth("ASC upper(city)"), sort.drawSuppInfo(g2d, 0, 0));
        QEPTree restrict = sort.lchild().lchild();
        assertArrayEquals(new String[] {"salary > 1000"}, restrict.rSuppList.formattedSuppInfo);
        assertArrayEquals(new String[] {"emp"}, restrict.lchild().lSuppList.formattedSuppInfo);

        assertArrayEquals(new String[] {"ASC upper(city)", "DESC 9"}, sort.getToolTipText());
        assertArrayEquals(new String[] {"name", "upper(city)"}, sort.lchild().getToolTipText());
        // The scan, whose only entry is its table, has no tooltip.
        assertArrayEquals(null, restrict.lchild().getToolTipText());
    }

    @Test
    public void nodeTypesReadBackWhatGetTypeStrWrites() {
        // Names 1 to 11, and whatever getTypeStr writes for 12 to 16, read back as the same type.
        for (int type = 1; type <= 16; type++)
            assertEquals(type, QEPNodeTypes.getNodeType(new QEPTree(type, 0, 0, 0, 0).getTypeStr()));
        assertEquals(0, QEPNodeTypes.getNodeType("FILTER"));
        assertEquals(0, QEPNodeTypes.getNodeType(null));
    }

    @Test
    public void labelSizesToThePlanAndShowsANodesTooltip() {
        // a PROJECT over a JOIN of two scans, each with a predicate
        QEPTree project = new QEPTree(1, 1, 0, 9, 3);
        project.insert(new QEPTree(3, 2, 1, 8, 3));
        project.addSuppInfo(new QEPSupportList(20, 3, "a.id = b.id"), 2, 1);
        project.insert(new QEPTree(4, 4, 2, 2, 10));
        project.addSuppInfo(new QEPSupportList(20, 5, "a.x > 1"), 4, 1);
        project.insert(new QEPTree(6, 6, 2, 1, 5));
        project.addSuppInfo(new QEPSupportList(20, 7, "b.y = 2"), 6, 1);

        QEPTreeLbl lbl = new QEPTreeLbl();
        lbl.setRoot(project);
        assertEquals(new Dimension(4 * lbl.unit, 3 * lbl.level), lbl.getSize());
        // This point is one pixel inside the top of a level-2 box, whose top lies 2 levels plus
        // GAP down.
        int scanTop = 2 * lbl.level + QEPTreeLbl.GAP + 1;
        // The scans sit at 3 and 1 units, and the join sits at 2 units one level up.
        assertEquals("<html>b.y = 2</html>", lbl.getToolTipText(at(lbl, 3 * lbl.unit, scanTop)));
        assertEquals("<html>a.x > 1</html>", lbl.getToolTipText(at(lbl, lbl.unit, scanTop)));
        assertEquals("<html>a.id = b.id</html>", lbl.getToolTipText(at(lbl, 2 * lbl.unit, scanTop - lbl.level)));
        // At 2 units on the scans' level the point falls between their boxes, at least 20 px from
        // each, since unit is at least 100.
        assertEquals(null, lbl.getToolTipText(at(lbl, 2 * lbl.unit, scanTop)));
    }

    private static MouseEvent at(QEPTreeLbl lbl, int x, int y) {
        return new MouseEvent(lbl, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false);
    }
}
