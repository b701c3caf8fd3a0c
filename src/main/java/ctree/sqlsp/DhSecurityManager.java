package ctree.sqlsp;

import java.security.Permission;

/**
 * Keeps routine code from stopping the server: System.exit and Runtime.halt are refused while a
 * class that a JavaSPloader defined is on the stack. Everything else is permitted.
 */
public class DhSecurityManager extends SecurityManager
{
    public void checkExit(int status)
    {
        // Every frame on the stack counts, so exit reached through library code that a routine
        // called is refused too.
        for (Class c : getClassContext()) {
            if (c.getClassLoader() instanceof JavaSPloader) {
                throw new SecurityException("A stored routine may not stop the server");
            }
        }
    }

    /**
     * Left empty so that every other permission passes.
     */
    public void checkPermission(Permission perm)
    {
    }

    public void checkPermission(Permission perm, Object context)
    {
    }
}
