package selleRio;

import java.util.Arrays;
import java.util.List;

public class QEPNodeTypes {

    // the operator names in the order of their types, 1 to 11, as QEPTree.getTypeStr prints them
    private static final List<String> names = Arrays.asList("PROJECT", "RESTRICT", "JOIN", "TABLE SCAN",
            "REMOTE TABLE SCAN", "INDEX SCAN", "SORT", "DYNAMIC INDEX", "UNION", "INTERSECT", "MINUS");

    // the supportive kinds have no name, so their type is given as a number; anything else is 0
    public static int getNodeType(String name) {
        if (name == null)
            return 0;
        // PROJECT gives 1 and MINUS 11; a numeric string such as "18" gives 18.
        if (names.contains(name))
            return names.indexOf(name) + 1;
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException ex) {
            // A name that is neither listed nor numeric, such as "FILTER", gives 0.
            return 0;
        }
    }
}
