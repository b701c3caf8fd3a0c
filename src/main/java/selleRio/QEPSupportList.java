package selleRio;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * One supportive entry of a plan node (a predicate, a projection, a key), read from the plan
 * table. next and prev chain a node's entries; an entry's operands hang below it by child number.
 */
public class QEPSupportList {

    protected int nodeType;
    protected int nodeID;
    protected String suppInfo;
    protected String[] formattedSuppInfo;

    protected QEPSupportList next;
    protected QEPSupportList prev;

    /**
     * Sorted by child number, so operand texts come out in that order whatever order they were
     * added in; a second operand under the same number replaces the first.
     */
    protected TreeMap<Integer, QEPSupportList> operands = new TreeMap<>();

    public QEPSupportList(int type, int nID, String nodeInfo) {
        nodeType = type;
        nodeID = nID;
        suppInfo = nodeInfo;
    }

    protected int getNodeID() {
        return nodeID;
    }

    // appends supp at the end of the chain
    protected void add(QEPSupportList supp) {
        // Always appends after the last entry of the chain, even when called on an entry in the
        // middle.
        QEPSupportList last = this;
        while (last.next != null)
            last = last.next;
        last.next = supp;
        supp.prev = last;
    }

    // makes supp operand childNum of entry pID, looked for in the chain and in the operands at any depth
    protected boolean addChild(QEPSupportList supp, int pID, int childNum) {
        // Depth first: each chain entry, then its operands, before the next entry; the first entry
        // with nodeID pID wins. With no match supp stays unattached and false is returned.
        for (QEPSupportList entry = this; entry != null; entry = entry.next) {
            if (entry.nodeID == pID) {
                entry.operands.put(childNum, supp);
                return true;
            }
            for (QEPSupportList operand : entry.operands.values())
                if (operand.addChild(supp, pID, childNum))
                    return true;
        }
        return false;
    }

    // a scan's own table entry is read from the node's left list
    protected boolean isLSuppInfo() {
        // 4, 5 and 6 are TABLE SCAN, REMOTE TABLE SCAN and INDEX SCAN in QEPNodeTypes.
        return nodeType == 4 || nodeType == 5 || nodeType == 6;
    }

    // the entry written out with its operands
    protected String getText() {
        if (operands.isEmpty())
            return suppInfo;
        // "ASC" with the single operand "upper(city)" gives "ASC upper(city)".
        return suppInfo + " " + String.join(" ", getOperandTexts());
    }

    protected List<String> getOperandTexts() {
        List<String> texts = new ArrayList<>();
        for (QEPSupportList operand : operands.values())
            texts.add(operand.getText());
        return texts;
    }

    // one line for each entry of the chain from list
    protected String[] getSuppInfo(QEPSupportList list) {
        // Reads from list, not from this; a null list gives an empty array.
        List<String> lines = new ArrayList<>();
        for (QEPSupportList entry = list; entry != null; entry = entry.next)
            lines.add(entry.getText());
        return lines.toArray(new String[0]);
    }

    /**
     * The replacement is made in place: a replaced position is no longer a number, so a later call
     * with other vals leaves it alone.
     */
    protected String[] replacePexprs(QEPSupportList list, String[] vals) {
        for (QEPSupportList entry = list; entry != null; entry = entry.next)
            entry.replacePexpr(vals);
        return getSuppInfo(list);
    }

    // only a projected expression takes a value of vals; the operands are looked through
    protected void replacePexpr(String[] vals) {
        for (QEPSupportList operand : operands.values())
            operand.replacePexpr(vals);
    }

    protected void formatSuppInfo(QEPSupportList list, Graphics2D g2d) {
        list.formattedSuppInfo = getSuppInfo(list);
    }

    // draws formattedSuppInfo one line under another from y and returns the widest line's width
    protected int drawSuppInfo(Graphics g, int x, int y, boolean center) {
        int widest = 0;
        // Until formatSuppInfo has run nothing is drawn and the width is 0.
        if (formattedSuppInfo == null)
            return widest;
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < formattedSuppInfo.length; i++) {
            int lineWidth = fm.stringWidth(formattedSuppInfo[i]);
            // A centred line starts half its width left of x; the first baseline is one ascent
            // below y and each further line one font height lower.
            g.drawString(formattedSuppInfo[i], center ? x - lineWidth / 2 : x, y + fm.getAscent() + i * fm.getHeight());
            widest = Math.max(widest, lineWidth);
        }
        return widest;
    }
}
