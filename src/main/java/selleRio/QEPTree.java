/*
 * Builds a binary tree of query-plan operator nodes from the rows a plan table holds for one query
 * id, attaches the supportive rows to those nodes as left or right support lists, and serializes
 * the finished tree to JSON. Both public constructors read rows in node_id order. Ordinary rows
 * become nodes placed by insert, which also keeps each node's width counters current. Supportive
 * rows are routed by addSuppInfo to the node or support entry whose ID matches their parent_id.
 * Once every row is read, replacePexprs and then formatSuppInfo run over the whole tree, and
 * encodeTree turns it into nested JSON objects stored in jsonText, so a parent must be loaded
 * before any row that names it.
 */
package selleRio;

import ctree.sqlsp.DhSQLException;
import ctree.sqlsp.JavaBaseSP;
import ctree.sqlsp.SQLCursor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Each instance is one plan node with up to two children; hasRChild decides from nodeType whether
 * the right child slot is used at all.
 */
public class QEPTree {
    
    /**
     * Set only by the public constructors, to the JSON text of the whole tree; it stays null when
     * no row yields a root node or, in the JDBC constructor, when the driver class or the output
     * file cannot be opened.
     */
    public String jsonText;
    
    /**
     * In the public constructors these five fields are overwritten for each row read and serve as
     * scratch values, so afterwards they hold the last row's data rather than describing a real
     * node; the built tree is the local root.
     */
    protected int nodeType;
    protected int nodeID;
    protected int parentID;
    protected double cost;
    protected double card;
    
    /**
     * Layout counters kept by insert: a fresh node has width 0 and side widths 1, and a missing
     * child counts as -1 through widthOf, lWidthOf and rWidthOf.
     */
    protected int width;
    protected int lWidth;
    protected int rWidth;
    
    
    /**
     * Heads of the support lists on each side; the first support entry attached becomes the head
     * and later ones are added to it.
     */
    protected QEPSupportList lSuppList;
    protected QEPSupportList rSuppList;
    /**
     * IDs of every support row placed in the matching list, nested ones included, so addSuppInfo
     * can find a support row that is itself the parent of another.
     */
    protected ArrayList<Integer> lSuppNodeIDs;
    protected ArrayList<Integer> rSuppNodeIDs;
    
    /**
     * rchild is only set for node types for which hasRChild is true.
     */
    protected QEPTree lchild;
    protected QEPTree rchild;
    
    //Node constructor
    protected QEPTree(int type, int nID, int pID, double cst, double crd) {
        nodeType = type;
        nodeID = nID;
        parentID = pID;
        cost = cst;
        card = crd;
        
        width = 0;
        lWidth = 1;
        rWidth = 1;
        
        lSuppList = null;
        rSuppList = null;
        lSuppNodeIDs = new ArrayList<>();
        rSuppNodeIDs = new ArrayList<>();
        
        lchild = null;
        rchild =null;
    }
    
    //Field constructor
    public QEPTree(QEPTreeLbl lbl, String treeTableName, String qepTableName, Integer qID) throws SQLException {
        // tree is the root under construction; this object only ends up carrying jsonText.
        QEPTree tree = null;
        Connection connection = null;
        String isSupp;
        String nodeInfo;
        int childNum;
        boolean isAdded;
        
        width = 0;
        lWidth = 1;
        rWidth = 1;
        
        lSuppList = null;
        rSuppList = null;
        lSuppNodeIDs = new ArrayList<>();
        rSuppNodeIDs = new ArrayList<>();
        
        lchild = null;
        rchild =null;
        
        try {
            // Ordering by node_id matters, because insert and addSuppInfo can only find a parent
            // that an earlier row has already loaded.
            String sqlQuery = "select node_type, node_id, parent_id, is_supportive, cost, cardinality, node_info, child_number " +
                                "from " + treeTableName + "." + qepTableName + " where query_id = ? order by node_id";
            // If the driver class is missing, the ClassNotFoundException is only logged below, so
            // construction succeeds with jsonText null and the label left untouched.
            Class.forName("ctree.jdbc.ctreeDriver");
            connection = DriverManager.getConnection("jdbc:ctree:6597@localhost:ctreesql", "ADMIN", "ADMIN");
            PreparedStatement stmt = connection.prepareStatement(sqlQuery);
            stmt.setInt(1, qID);
            
            ResultSet qepTable = stmt.executeQuery();
            while (qepTable.next()) {
                nodeType = QEPNodeTypes.getNodeType(qepTable.getString(1));
                
                nodeID = qepTable.getInt(2);
                
                parentID = qepTable.getInt(3);
                
                isSupp = qepTable.getString(4);
                // Only the exact value "Y" marks a supportive row; a null or any other value makes
                // the row a plan node.
                isAdded =  (isSupp != null) && (isSupp.equals("Y")) ? false : true;
                
                // getFloat widens to double here, and JDBC's getFloat and getInt return 0 for SQL
                // NULL, which matches the explicit defaults of the cursor constructor.
                cost = qepTable.getFloat(5);
                
                card = qepTable.getFloat(6);
                
                // an unknown node is only kept when its info is "*"
                if (nodeType == 0) {
                    String nInfo;
                    nInfo = qepTable.getString(7);
                    if (nInfo == null) {
                        continue;
                    } else if (!nInfo.equalsIgnoreCase("*")) {
                            continue;
                    } else {
                        nodeType = 16;
                    }
                }
                  
                // The first plan row becomes the root; every later one is placed by insert
                // according to its parent_id.
                if (isAdded) {
                    QEPTree leaf = new QEPTree(nodeType, nodeID, parentID, cost, card);
                    if (tree != null) {
                        tree.insert(leaf);          
                        } else {
                        tree = leaf;
                    }
                    // For types 4, 5 and 6 the row's own node_info is also attached as support
                    // info of the node just inserted, passing its own nodeID as parent so
                    // addSuppInfo finds that node starting from the root.
                    switch (nodeType) {
                        case 4:
                        case 6:
                        case 5:
                          String nInfo = qepTable.getString(7);
                          childNum = qepTable.getInt(8);
                          tree.addSuppInfo(new QEPSupportList(nodeType, nodeID, nInfo), nodeID, childNum);
                      
                          break;
                    }
                } else {
                    // Supportive rows read before any plan node exists are dropped, and
                    // addSuppInfo's false result for an unmatched parent is ignored, so such rows
                    // are also lost silently.
                    if (tree != null) {                         
                        nodeInfo = qepTable.getString(7);
                        if (nodeInfo == null) {
                            nodeInfo = "";
                        }
                        
                        childNum = qepTable.getInt(8);
                        // The node type picks the QEPSupportList subclass that holds the info; any
                        // type not listed gets the base class.
                        switch (nodeType) {
                            case 12:
                            case 13:
                            case 14:
                            case 34:
                                tree.addSuppInfo(new QEPOpSupportList(nodeType, nodeID, nodeInfo), parentID, childNum);
                                break;
                            case 15:
                            case 19:
                                tree.addSuppInfo(new QEPSfnSupportList(nodeType, nodeID, nodeInfo), parentID,  childNum);
                                break;                                
                            case 18:
                            case 25:
                                tree.addSuppInfo(new QEPProjectSupportList(nodeType, nodeID, nodeInfo), parentID,  childNum);
                                break;
                            case 22:
                            case 24:
                            case 26:
                                tree.addSuppInfo(new QEPDIDXSupportList(nodeType, nodeID, nodeInfo), parentID,  childNum);
                                break;
                            case 28:
                            case 29:
                            case 30:
                            case 31:      
                                tree.addSuppInfo(new QEPPFSupportList(nodeType, nodeID, nodeInfo), parentID,  childNum);
                                break;                                                                   
                            case 38:
                                tree.addSuppInfo(new QEPSortBySupportList(nodeType, nodeID, nodeInfo), parentID,  childNum);
                                break;                          
                            default:
                                tree.addSuppInfo(new QEPSupportList(nodeType, nodeID, nodeInfo), parentID,  childNum);
                        }
                    }
                }    
            }
            qepTable.close(); //All extracted info is packed into QEPTree 'tree'
                        
            if (tree != null) {
                // replacePexprs must run before formatSuppInfo, because formatSuppInfo caches the
                // text from getSuppInfo into formattedSuppInfo, and that cached text is what
                // encodeSuppList writes.
                tree.replacePexprs();                
                tree.formatSuppInfo();               
                
                
                BufferedWriter writer = null;
                try {
                    // The file is opened before encoding, so if tree.json cannot be created the
                    // IOException skips encoding and jsonText stays null; the relative name puts
                    // the file in the working directory.
                    writer = new BufferedWriter(new FileWriter("tree.json"));
                    JSONObject tree_json = new JSONObject();
                    encodeTree(tree_json, tree);
                    
                    StringWriter out = new StringWriter(); 
                    tree_json.writeJSONString(out);
                    jsonText = out.toString(); 
                              
                   
                    writer.write(jsonText);                  
                } catch (IOException ex) {
                    Logger.getLogger(QEPTree.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    try {
                        if (writer != null)
                            writer.close();
                    } catch (IOException ex) {
                        Logger.getLogger(QEPTree.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                
                // The root is handed to the label even when writing the JSON failed.
                lbl.setRoot(tree);
            }                      
        } catch (SQLException sqle) {
            // SQL errors are printed and rethrown; the finally block still closes the connection.
            System.out.println(sqle);
            throw sqle;
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(QEPTree.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (connection != null)
                connection.close(); // also closes its statement and result set
        }
        
    }
    
    /**
     * Applies the same row handling as the JDBC constructor but reads through an SQLCursor, tests
     * every column for NULL itself, writes no file and sets no label, so jsonText is its only
     * result.
     */
    public QEPTree(String treeTableName, String qepTableName, Integer qID) throws DhSQLException {
        QEPTree tree = null;
        SQLCursor qepTable = null;
        String isSupp;
        String nodeInfo;
        int childNum;
        boolean isAdded;
        
        width = 0;
        lWidth = 1;
        rWidth = 1;
        
        lSuppList = null;
        rSuppList = null;
        lSuppNodeIDs = new ArrayList<>();
        rSuppNodeIDs = new ArrayList<>();
        
        lchild = null;
        rchild =null;
      
        try {
            qepTable = new SQLCursor("select node_type, node_id, parent_id, is_supportive, cost, cardinality, node_info, child_number" + 
                                               " from " + treeTableName + "." + qepTableName + " where query_id = " + qID + " order by node_id");
            
            qepTable.open();
            // The cursor is advanced once before the loop and again at the end of each pass;
            // found() tells whether the last fetch produced a row.
            qepTable.fetch();
            while (qepTable.found()) {
                // NULL columns get defaults: type 0, IDs 0, cost and card 0.0, and a null
                // is_supportive, which counts as a plan node.
                if (qepTable.wasNULL(1)) {
                    nodeType = 0;
                } else {
                    nodeType = QEPNodeTypes.getNodeType((String)qepTable.getValue(1, JavaBaseSP.CHAR));
                }
                
                if (qepTable.wasNULL(2)) {
                    nodeID = 0;
                } else {
                    nodeID = (int)qepTable.getValue(2, JavaBaseSP.INTEGER);
                }
                
                if (qepTable.wasNULL(3)) {
                    parentID = 0;
                } else {
                    parentID = (int)qepTable.getValue(3, JavaBaseSP.INTEGER);
                }
                
                if (qepTable.wasNULL(4)) {
                    isSupp = null;
                } else {
                    isSupp = (String)qepTable.getValue(4, JavaBaseSP.CHAR);
                }
                isAdded =  (isSupp != null) && (isSupp.equals("Y")) ? false : true;
                
                if (qepTable.wasNULL(5)) {
                    cost = 0.0;
                } else {
                    cost = (double)qepTable.getValue(5, JavaBaseSP.DOUBLE);
                }
                
                if (qepTable.wasNULL(6)) {
                    card = 0.0;
                } else {
                    card = (double)qepTable.getValue(6, JavaBaseSP.DOUBLE);
                }
                
                // an unknown node is only kept when its info is "*"
                if (nodeType == 0) {
                    String nInfo;
                    if (qepTable.wasNULL(7)) {
                        // Each continue must fetch first, otherwise the loop would test the same
                        // row again and never end.
                        qepTable.fetch();
                        continue;
                    } else {
                        nInfo = (String)qepTable.getValue(7, JavaBaseSP.CHAR);
                        if (!nInfo.equalsIgnoreCase("*")) {
                            qepTable.fetch();
                            continue;
                        }
                        nodeType = 16;
                            
                    }
                }
                  
                if (isAdded) {
                    QEPTree leaf = new QEPTree(nodeType, nodeID, parentID, cost, card);
                    if (tree != null) {
                        tree.insert(leaf);                    
                        } else {
                        tree = leaf;                       
                    }
                    switch (nodeType) {
                        case 4:
                        case 6:
                        case 5:
                          String nInfo;
                          if (qepTable.wasNULL(6)) {
                              card = 0.0;
                          } else {
                              card = (double)qepTable.getValue(6, JavaBaseSP.DOUBLE);
                          }
                          // A NULL node_info becomes an empty string and a NULL child_number
                          // becomes 0 before the node's own support list is attached under its own
                          // ID.
                          if (qepTable.wasNULL(7)) {
                              nInfo = "";
                          } else {
                              nInfo = (String)qepTable.getValue(7, JavaBaseSP.CHAR);
                          }
                          if (qepTable.wasNULL(8))
                             childNum = 0;
                          else
                              childNum = (int)qepTable.getValue(8, JavaBaseSP.INTEGER);
                          tree.addSuppInfo(new QEPSupportList(nodeType, nodeID, nInfo), nodeID, childNum);
                      
                          break;
                    }
                } else {
                    if (tree != null) {                         
                        // For supportive rows the same NULL defaults apply, an empty string for
                        // node_info and 0 for child_number, before the row is routed to its
                        // parent.
                        if (qepTable.wasNULL(7)) {
                            nodeInfo = "";
                        } else {
                            nodeInfo = (String)qepTable.getValue(7, JavaBaseSP.CHAR);                            
                        }                        
                        if (qepTable.wasNULL(8))
                             childNum = 0;
                        else
                            childNum = (int)qepTable.getValue(8, JavaBaseSP.INTEGER);
                        switch (nodeType) {
                            case 12:
                            case 13:
                            case 14:
                            case 34:
                                tree.addSuppInfo(new QEPOpSupportList(nodeType, nodeID, nodeInfo), parentID, childNum);
                                break;
                            case 15:
                            case 19:
                                tree.addSuppInfo(new QEPSfnSupportList(nodeType, nodeID, nodeInfo), parentID,  childNum);
                                break;                                
                            case 18:
                            case 25:
                                tree.addSuppInfo(new QEPProjectSupportList(nodeType, nodeID, nodeInfo), parentID, childNum);
                                break;
                            case 22:
                            case 24:
                            case 26:
                                tree.addSuppInfo(new QEPDIDXSupportList(nodeType, nodeID, nodeInfo), parentID,  childNum);
                                break;
                            case 28:
                            case 29:
                            case 30:
                            case 31:      
                                tree.addSuppInfo(new QEPPFSupportList(nodeType, nodeID, nodeInfo), parentID,  childNum);
                                break;                                                                   
                            case 38:
                                tree.addSuppInfo(new QEPSortBySupportList(nodeType, nodeID, nodeInfo), parentID,  childNum);
                                break;   
                            default:
                                tree.addSuppInfo(new QEPSupportList(nodeType, nodeID, nodeInfo), parentID,  childNum);
                                break;
                        }
                    }
                }    
                qepTable.fetch();
            }
            qepTable.close(); //All extracted info is packed into QEPTree 'tree'
            if (tree != null) {                
                tree.replacePexprs();                
                tree.formatSuppInfo();
              
                JSONObject json = new JSONObject();
                encodeTree(json, tree);
                StringWriter out = new StringWriter();                 
               // A failed write is only logged, and jsonText is still set from whatever reached
               // the StringWriter.
               try {
                    json.writeJSONString(out);
               } catch (IOException ex) {
                   Logger.getLogger(QEPTree.class.getName()).log(Level.SEVERE, null, ex);
               }
               jsonText = out.toString(); 
            }                      
        } catch (DhSQLException sqle) {
            System.out.println(sqle);
            throw sqle;
        } finally {
            // Closes the cursor only if it is still open, which covers the exception paths; on
            // success it was already closed above.
            if (qepTable != null && qepTable.isOpen())
                qepTable.close();
        }
        
    } 
    
    /**
     * Returns an empty map for a null list, so a node without support info still gets its
     * lSuppList or rSuppList key with {} as the value. Only the head object's type, ID and raw
     * info are written, plus its cached formattedSuppInfo as an array, which is empty if that
     * field is null.
     */
    protected Map encodeSuppList(QEPSupportList supp){        
        Map supp_node = new LinkedHashMap();
        if (supp != null) {
            supp_node.put("nodeType", supp.nodeType);
            supp_node.put("nodeID", supp.nodeID);                     
            supp_node.put("suppInfo", supp.suppInfo);
            
            JSONArray arr1 = new JSONArray();            
            if (supp.formattedSuppInfo != null)
                arr1.addAll(Arrays.asList(supp.formattedSuppInfo));
                      
            supp_node.put("formattedSuppInfo", arr1);
        }
        return supp_node;                        
    }
  
    /**
     * Writes one node's scalar fields and support lists into vertex in a fixed key order; the ID
     * lists go in as plain lists, which json-simple serializes as arrays.
     */
    protected void encodeNode(JSONObject vertex, QEPTree node){
        Map tree_node = new LinkedHashMap();
        tree_node.put("nodeType", node.nodeType);
        tree_node.put("nodeID", node.nodeID);
        tree_node.put("parentID", node.parentID);
        tree_node.put("cost", node.cost);
        tree_node.put("card", node.card);     
        
        tree_node.put("width", node.width);
        tree_node.put("lWidth", node.lWidth);
        tree_node.put("rWidth", node.rWidth);       
        
        tree_node.put("lSuppList", encodeSuppList(node.lSuppList));        
        tree_node.put("rSuppList", encodeSuppList(node.rSuppList));
        
        tree_node.put("lSuppNodeIDs", node.lSuppNodeIDs);
        
        tree_node.put("rSuppNodeIDs", node.rSuppNodeIDs);
       
        // children are filled in by encodeTree
        tree_node.put("lchild", null);      
        
        // rchild stays null in the output unless encodeTree replaces it for a node whose type has
        // a right slot.
        tree_node.put("rchild", null);
        vertex.putAll(tree_node);
    }
    
    /**
     * Works pre-order and always writes lchild as an object, so a node without a left child gets
     * an empty {} because the recursive call does nothing on null. Example: a table-scan leaf
     * encodes as lchild {} with rchild null, while a join with only a left child gets rchild {}.
     */
    private void encodeTree(JSONObject vertex, QEPTree node){
        if (node != null) {
            encodeNode(vertex, node);
            JSONObject leftChild = new JSONObject();
            encodeTree(leftChild, node.lchild());
            vertex.put("lchild", leftChild);
            if (node.hasRChild()) { 
                JSONObject rightChild = new JSONObject();
                encodeTree(rightChild, node.rchild());
                vertex.put("rchild", rightChild);
            }        
        }
    }
    
    /**
     * Places node by its parentID. Descent follows the most recently opened branch: a binary node
     * with a right child sends every later node right. Rows must therefore list a binary node's
     * whole left subtree before its right child; a node whose parent is never met becomes the left
     * child of the leaf reached.
     */
    protected void insert(QEPTree node) {
        boolean usesR = hasRChild();
        
        if (nodeID == node.parentID) {
            // On a binary node the first child found goes left and the second goes right.
            if (usesR && (lchild != null))
                rchild = node;
            else 
                lchild = node;
        } else if ((usesR) && (rchild != null)) {
            rchild.insert(node);
        } else if (lchild != null){            
            lchild.insert(node);
        } else {
            lchild = node;
        }
        
        // Recomputed as the recursion returns, so only nodes on the insertion path update.
        // Example: a join over two leaves gives width max(0,0)+1 = 1 and side widths 1+1 = 2; with
        // only a left leaf, width is max(0,-1)+1 = 1 and rWidth is -1 + -1 = -2.
        width = usesR ? Math.max(widthOf(lchild), widthOf(rchild)) + 1 : widthOf(lchild);     
        if (usesR) {
            lWidth = lWidthOf(lchild) + rWidthOf(lchild);
            rWidth = lWidthOf(rchild) + rWidthOf(rchild);               
        } else {
            lWidth = lWidthOf(lchild);
            rWidth = rWidthOf(lchild);
        }      
    }
    
    /**
     * These three helpers return -1 for a missing subtree so that the width formulas in insert
     * need no null checks.
     */
    protected static int widthOf(QEPTree tree) {
        return (tree == null) ? -1 : tree.width;
    }
    
    protected static int lWidthOf(QEPTree tree) {
        return (tree == null) ? -1 : tree.lWidth;
    }
    
    protected static int rWidthOf(QEPTree tree) {
        return (tree == null) ? -1 : tree.rWidth;
    }
    
    /**
     * Returns true once supp is attached. The node whose ID equals pID gets it in the side chosen
     * by isLSuppInfo. A pID naming an already attached support row adds it as that row's child via
     * addChild, or appends it to the list if addChild refuses. Otherwise the left subtree is
     * searched before the right.
     */
    protected boolean addSuppInfo(QEPSupportList supp, int pID, int childNum) {
        boolean added = true;      
        
        if (nodeID == pID) {
            if (supp.isLSuppInfo()) {
                if (lSuppList != null) {                
                    lSuppList.add(supp);
                } else {
                    lSuppList = supp;
                }                
                lSuppNodeIDs.add(supp.getNodeID());
            } else {
                if (rSuppList != null) {
                    rSuppList.add(supp);
                } else {
                    rSuppList = supp;
                }
                rSuppNodeIDs.add(supp.getNodeID());
            }
        } else {                      
            // The new support row's ID is recorded too, so later rows can nest under it.
            if (lSuppNodeIDs.contains(pID)) {
                if (!lSuppList.addChild(supp, pID, childNum))
                    lSuppList.add(supp);
                lSuppNodeIDs.add(supp.getNodeID());
            } else if (rSuppNodeIDs.contains(pID)) {                    
                if (!rSuppList.addChild(supp, pID,  childNum))                   
                    rSuppList.add(supp);
                rSuppNodeIDs.add(supp.getNodeID());
            } else {
                // False is returned when neither subtree holds the parent, which the constructors
                // ignore.
                added = false;              
                if (lchild != null) {
                    added = lchild.addSuppInfo(supp, pID,  childNum);
                }
                if (!added && rchild != null) {                
                    added = rchild.addSuppInfo(supp, pID, childNum);
                }
            }                      
        }                 
        return added;
    }
    
    protected QEPTree lchild() {
        return lchild;
    }
    
    protected QEPTree rchild() {
        return rchild;
    }
    
    protected int getType() {
        return nodeType;
    }
    
    /**
     * Gives labels for types 1 to 11; any other type is returned as its number in text form.
     */
    protected String getTypeStr() {
        switch (nodeType) {
            case 1: return "PROJECT";
            case 2: return "RESTRICT";
            case 3: return "JOIN";
            case 4: return "TABLE SCAN";
            case 5: return "REMOTE TABLE SCAN";
            case 6: return "INDEX SCAN";
            case 7: return "SORT";
            case 8: return "DYNAMIC INDEX";
            case 9: return "UNION";
            case 10: return "INTERSECT";
            case 11: return "MINUS";
            default: return String.valueOf(nodeType);
        }
    }
    
    /**
     * Types 3, 9, 10 and 11, labelled JOIN, UNION, INTERSECT and MINUS in getTypeStr, are the only
     * ones that use a right child; insert and encodeTree both depend on this.
     */
    protected boolean hasRChild() {
        switch (nodeType) {
            case 3:
            case 9:
            case 10:
            case 11:
                return true;
            default: return false;
        }
    }
    
    protected int getNodeID() {
        return nodeID;
    }
    
    protected double getCost() {
        return cost;
    }
    
    protected double getCard() {
        return card;
    }
    
    /**
     * Draws the left list with the flag true and the right list with false, and returns the larger
     * of the two widths they report, or 0 when the node has no support lists.
     */
    protected int drawSuppInfo(Graphics g, int buffer, int yOffset) {
        int suppWidthCenter = 0;
        int suppWidthRight = 0;
        
        if (lSuppList != null)
            suppWidthCenter = lSuppList.drawSuppInfo(g, buffer, yOffset, true);
        if (rSuppList != null)
            suppWidthRight = rSuppList.drawSuppInfo(g, buffer, yOffset, false);
        
        return suppWidthCenter > suppWidthRight ? suppWidthCenter : suppWidthRight;
    }
    
    /**
     * Types 1, 2, 4, 5, 6 and 8 show the right list and type 7 the left. A join shows both lists
     * joined with concat, or whichever one exists; every other type has no tooltip.
     */
    protected String[] getToolTipText() {
        switch (nodeType) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
                return rSuppList != null ? rSuppList.getSuppInfo(rSuppList) : null;
            case 7:
                return (lSuppList != null) ? lSuppList.getSuppInfo(lSuppList) : null;
            case 3:
                return (lSuppList != null) ? 
                    (rSuppList != null ? QEPHelpers.concat(lSuppList.getSuppInfo(lSuppList), rSuppList.getSuppInfo(rSuppList)) :
                    (lSuppList.getSuppInfo(lSuppList))) :
                    (rSuppList != null ? (rSuppList.getSuppInfo(rSuppList)) : null);
            case 9:
            case 10:
            case 11: return null;
            default: return null;
        }
    }
    
    /**
     * Works post-order: the children's results are collected left then right and passed to both
     * support lists. Types 1 and 5 return the right list's result and type 8 the left list's, each
     * only when non-null; every other type passes the children's values up unchanged.
     */
    protected String[] replacePexprs() {
        String[] vals = null;
        String[] lvals = null;
        String[] rvals = null;
        
        if (lchild != null)
            vals = lchild.replacePexprs();     
        if (rchild != null)
            vals = QEPHelpers.concat(vals, rchild.replacePexprs());    
        
        if (lSuppList != null)
            lvals = lSuppList.replacePexprs(lSuppList, vals);
        if (rSuppList != null)
            rvals = rSuppList.replacePexprs(rSuppList, vals);
       
        switch (nodeType) {
            case 1:
                return rvals != null ? rvals : vals;
            case 8:
                return lvals != null ? lvals : vals;
            case 5:
                return rvals != null ? rvals : vals;          
            default: return vals;
        }
    }
    
    /**
     * Caches each list's getSuppInfo text in formattedSuppInfo, parents before children, so the
     * JSON encoding has text for every node.
     */
    protected void formatSuppInfo() {             
        if (lSuppList != null)
            lSuppList.formattedSuppInfo = lSuppList.getSuppInfo(lSuppList);
        if (rSuppList != null)
            rSuppList.formattedSuppInfo = rSuppList.getSuppInfo(rSuppList);
        
        if (lchild != null)
            lchild.formatSuppInfo();
        if (rchild != null)
            rchild.formatSuppInfo();
    }

    /**
     * Same pre-order walk as formatSuppInfo, but each list formats itself against the given
     * Graphics2D.
     */
    protected void formatSuppInfo(Graphics2D g2d) {
        g2d.scale(1, 1);
        if (lSuppList != null)
            lSuppList.formatSuppInfo(lSuppList, g2d);
        if (rSuppList != null)
            rSuppList.formatSuppInfo(rSuppList, g2d);
        
        if (lchild != null)
            lchild.formatSuppInfo(g2d);
        if (rchild != null)
            rchild.formatSuppInfo(g2d);
    }
}
