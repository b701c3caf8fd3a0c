package selleRio;

// a sort key, read from the node's left list
public class QEPSortBySupportList extends QEPSupportList {

    public QEPSortBySupportList(int type, int nID, String nodeInfo) {
        super(type, nID, nodeInfo);
    }

    /**
     * True whatever nodeType the entry carries.
     */
    protected boolean isLSuppInfo() {
        return true;
    }
}
