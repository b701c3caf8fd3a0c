package selleRio;

// an expression that a node below projects: its text is the expression's 1-based position in vals
public class QEPPFSupportList extends QEPSupportList {

    public QEPPFSupportList(int type, int nID, String nodeInfo) {
        super(type, nID, nodeInfo);
    }

    protected void replacePexpr(String[] vals) {
        super.replacePexpr(vals);
        try {
            int position = Integer.parseInt(suppInfo);
            // "2" with {"name", "upper(city)"} becomes "upper(city)"; "9", "0" or a null vals
            // leaves the number as it is.
            if (vals != null && position >= 1 && position <= vals.length)
                suppInfo = vals[position - 1];
        } catch (NumberFormatException ex) {
            // not a position: the text stays
        }
    }
}
