/*
 * Writes a function entry as name(arg, arg), with the operands in child-number order, or as the
 * bare name when it has no operands.
 */
package selleRio;

// a function entry: it reads "name(arg, arg)"
public class QEPSfnSupportList extends QEPSupportList {

    public QEPSfnSupportList(int type, int nID, String nodeInfo) {
        super(type, nID, nodeInfo);
    }

    protected String getText() {
        if (operands.isEmpty())
            return suppInfo;
        return suppInfo + "(" + String.join(", ", getOperandTexts()) + ")";
    }
}
