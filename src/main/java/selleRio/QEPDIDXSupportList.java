package selleRio;

// a dynamic-index key, read from the node's left list
public class QEPDIDXSupportList extends QEPSupportList {

    public QEPDIDXSupportList(int type, int nID, String nodeInfo) {
        super(type, nID, nodeInfo);
    }

    /**
     * True whatever nodeType the entry carries.
     */
    protected boolean isLSuppInfo() {
        return true;
    }
}
