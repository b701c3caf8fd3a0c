/*
 * Lays a QEPTree out on a grid and paints it. setRoot places every node, sizes the grid cells to
 * the font and the longest supportive line, and sizes the label. paintComponent then draws boxes,
 * texts and parent-child lines from those places, and getToolTipText finds the box under the
 * mouse. places, unit and level are set only by setRoot, so it must run before painting or
 * tooltips mean anything; with no root, painting draws only the label itself.
 */
package selleRio;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JLabel;

/**
 * Shows a plan: each node in a box with its cost and cardinality, a line to each child and its
 * supportive lines under it. The tooltip over a node shows its getToolTipText().
 */
public class QEPTreeLbl extends JLabel {

    protected static final int BOX_WIDTH = 160;
    protected static final int BOX_HEIGHT = 40;
    protected static final int GAP = 20;

    protected QEPTree root;
    // each node's place in units: x in the widths that QEPTree.insert keeps, y in levels
    protected Map<QEPTree, Point> places = new LinkedHashMap<>();
    /**
     * Pixels per x unit and per level. setRoot works both out from the font, so they stay 0 until
     * a root is set.
     */
    protected int unit;
    protected int level;

    public void setRoot(QEPTree tree) {
        root = tree;
        // Cleared first so that nodes of an earlier plan neither paint nor answer tooltips.
        places.clear();
        // In the label test a PROJECT with left width 2 lands at 2 units, its JOIN below it at 2
        // too, and the JOIN's two scans at 1 and 3.
        place(tree, tree.lWidth, 0);

        // room for the widest box or supportive line, and for the most lines under a node
        FontMetrics fm = getFontMetrics(getFont());
        int lines = 0;
        // Starting at half a box plus GAP (100 px) leaves at least 40 px between two boxes whose
        // centres are two units apart.
        unit = BOX_WIDTH / 2 + GAP;
        for (QEPTree node : places.keySet()) {
            for (QEPSupportList list : new QEPSupportList[] {node.lSuppList, node.rSuppList}) {
                if (list == null)
                    continue;
                // getSuppInfo walks the whole chain, with operands folded into each line, so lines
                // ends as the longest chain in either list of any node.
                String[] info = list.getSuppInfo(list);
                lines = Math.max(lines, info.length);
                for (String line : info)
                    unit = Math.max(unit, fm.stringWidth(line) * 3 / 4 + GAP);
            }
        }
        // With at most 2 lines and a 15 px font height, this gives 40 + 40 + 30 = 110 px per
        // level.
        level = BOX_HEIGHT + GAP * 2 + lines * fm.getHeight();

        int depth = 0;
        for (Point p : places.values())
            depth = Math.max(depth, p.y + 1);
        // In the label test the root's widths add up to 4 units and its depth is 3 levels.
        Dimension size = new Dimension((tree.lWidth + tree.rWidth) * unit, depth * level);
        setPreferredSize(size);
        setSize(size);
        // A non-null tooltip text registers the label with Swing's tooltip manager, which then
        // asks getToolTipText(MouseEvent) for the text under the mouse.
        setToolTipText("");
        repaint();
    }

    protected void place(QEPTree node, int x, int y) {
        if (node == null)
            return;
        places.put(node, new Point(x, y));
        // The left child moves left by its own right width and the right child moves right by its
        // own left width; a lone child sits straight below its parent.
        if (node.hasRChild()) {
            place(node.lchild(), x - QEPTree.rWidthOf(node.lchild()), y + 1);
            place(node.rchild(), x + QEPTree.lWidthOf(node.rchild()), y + 1);
        } else {
            place(node.lchild(), x, y + 1);
        }
    }

    protected Rectangle getBox(QEPTree node) {
        // A box is centred on x times unit and starts GAP below the top of its level.
        Point p = places.get(node);
        return new Rectangle(p.x * unit - BOX_WIDTH / 2, p.y * level + GAP, BOX_WIDTH, BOX_HEIGHT);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (root == null)
            return;
        // The lines are formatted again on every paint with this Graphics, before drawSuppInfo
        // reads them.
        root.formatSuppInfo((Graphics2D) g);
        FontMetrics fm = g.getFontMetrics();
        for (QEPTree node : places.keySet()) {
            Rectangle box = getBox(node);
            g.drawRect(box.x, box.y, box.width, box.height);
            String cost = "cost " + node.getCost() + "  card " + node.getCard();
            g.drawString(node.getTypeStr(), (int) box.getCenterX() - fm.stringWidth(node.getTypeStr()) / 2, box.y + fm.getHeight());
            g.drawString(cost, (int) box.getCenterX() - fm.stringWidth(cost) / 2, box.y + fm.getHeight() * 2);
            node.drawSuppInfo(g, (int) box.getCenterX(), box.y + box.height + 2);
            // Each child gets a line from the bottom centre of this box to the top centre of the
            // child's box.
            for (QEPTree child : new QEPTree[] {node.lchild(), node.rchild()}) {
                if (child != null) {
                    Rectangle childBox = getBox(child);
                    g.drawLine((int) box.getCenterX(), box.y + box.height, (int) childBox.getCenterX(), childBox.y);
                }
            }
        }
    }

    public String getToolTipText(MouseEvent event) {
        // Nodes are tried in the order place visited them, and the first box holding the point
        // wins; a point in no box gives null and so no tooltip.
        for (QEPTree node : places.keySet()) {
            if (getBox(node).contains(event.getPoint())) {
                String[] lines = node.getToolTipText();
                // A node without lines shows no tooltip; otherwise each line goes on its own HTML
                // row.
                return lines == null ? null : "<html>" + String.join("<br>", lines) + "</html>";
            }
        }
        return null;
    }
}
