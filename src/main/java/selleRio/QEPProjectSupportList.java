package selleRio;

// a projection entry of a PROJECT node
public class QEPProjectSupportList extends QEPSupportList {

    /**
     * Adds nothing to QEPSupportList; only the class differs.
     */
    public QEPProjectSupportList(int type, int nID, String nodeInfo) {
        super(type, nID, nodeInfo);
    }
}
