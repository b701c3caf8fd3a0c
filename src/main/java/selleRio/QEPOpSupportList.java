package selleRio;

import java.util.List;

// an operator entry: with two operands it reads "left op right"
public class QEPOpSupportList extends QEPSupportList {

    public QEPOpSupportList(int type, int nID, String nodeInfo) {
        super(type, nID, nodeInfo);
    }

    protected String getText() {
        if (operands.size() != 2)
            return super.getText();
        // Operands come ordered by child number, so child 1 is the left side even when it was
        // added after child 2.
        List<String> texts = getOperandTexts();
        return texts.get(0) + " " + suppInfo + " " + texts.get(1);
    }
}
