/*
 * Opens a scrolling 900 by 700 window on a QEPTreeLbl; closing the window ends the program.
 */
package selleRio;

import java.sql.SQLException;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

// opens a window with the plan of query 2 in admin.qep_tbl
public class QEPViewer {

    public static void main(String[] args) throws SQLException {
        QEPTreeLbl lbl = new QEPTreeLbl();
        // Building the tree with the label is what fills the label, so the tree itself is not
        // kept.
        new QEPTree(lbl, "admin", "qep_tbl", 2);
        JFrame frame = new JFrame("Query plan");
        frame.add(new JScrollPane(lbl));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(900, 700);
        frame.setVisible(true);
    }
}
