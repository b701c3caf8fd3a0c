/*
 * Static helpers that build and throw a DhSQLException, with a null message when only a code is
 * given.
 */
package ctree.sqlsp;

public class DhSQLThrow
{
    public static void throwSQLException(int sqlErr)
        throws DhSQLException
    {
       throwSQLException(sqlErr, null);
    }

    public static void throwSQLException(int sqlErr, String msgText)
         throws DhSQLException
     {
       throw new DhSQLException(sqlErr, msgText);
     }
}
