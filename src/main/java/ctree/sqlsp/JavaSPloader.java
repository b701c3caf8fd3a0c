/*
 * Loads stored-procedure classes from a byte array supplied by native code. getSPclass stores the
 * bytes, then loadClass tries the system class path first and otherwise defines the class from
 * those bytes. When defining fails with a LinkageError, SetUniqueName patches the class name
 * inside the bytes with an "S<n>" prefix, and the class is defined again under that new name.
 * newSPObject then creates an instance of the loaded class.
 */
package ctree.sqlsp;

import java.io.UnsupportedEncodingException;

/*
 *  This is a class loader that is used to load SP classes.
 *  This loader knows how to findSystemClass() but does not know how to
 *  load relative resources.
 */

public class JavaSPloader extends ClassLoader
{
    /**
     * Bytes for the next definition, set by getSPclass and kept afterwards. Every name that
     * findSystemClass does not find is defined from this buffer.
     */
    private byte[] classData;

    /**
     * Shared by all loaders and advanced only through NextUnique, so each rename gets a different
     * number.
     */
    private static int uniqueness = 0;

    public JavaSPloader()
    {
        log ("==============CTOR of JavaSPloader==============");
    }

    protected void finalize()
    {
        log ("~~~~~~~~~~~~~~DTOR of  JavaSPloader~~~~~~~~~~~~~");
    }

    /**
     * Always resolves the class as well.
     */
    public Class loadClass(String cname)
        throws java.lang.ClassNotFoundException, java.lang.LinkageError
    {
        log ("Simple loadClass");
        return loadClass(cname, true);
    }

    private static synchronized int NextUnique()
    {
        return(++uniqueness);
    }

    /**
     * Returns the new name, or null when the name is not in the bytes, the prefix is longer than
     * the name, or US-ASCII is unsupported. Example: "MyProc" with counter 3 gets prefix "S3" and
     * becomes "S3Proc", and each matching run of bytes is overwritten the same way. Writing in
     * place keeps the name's length, so no length in the class file changes.
     */
    private String SetUniqueName(String classname)
    {
        byte oldBytes[] = null;
        byte newBytes[] = null;
        String newName = null;
        int i, j;
        boolean found;
        boolean patched = false;
        int unique = 0;

        // See if we can patch the specified class name in the bytecode with
        // something more unique: every occurrence gets its leading bytes
        // overwritten with "S<n>".

        try {
            oldBytes = classname.getBytes("US-ASCII");
            for (i = 0; i < (classData.length - oldBytes.length); i++) {
                found = true;
                for (j = 0; j < oldBytes.length; j++) {
                    if (classData[i + j] != oldBytes[j]) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    if (unique == 0) {
                        // First find.  Create a unique prefix and the new name.
                        unique = NextUnique();
                        String prefix = "S" + unique;
                        newBytes = prefix.getBytes("US-ASCII");
                        // A prefix longer than the name can't be written in place. For class "A",
                        // the prefix "S1" has two bytes, so the scan stops and null is returned.
                        if (newBytes.length > oldBytes.length) {
                            log ("name too short");
                            break;
                        }
                        newName = prefix + classname.substring(newBytes.length); // may be ""
                    }
                    for (j = 0; j < newBytes.length; j++) {
                        classData[i + j] = newBytes[j];
                    }
                    patched = true;
                    i += oldBytes.length;
                }
            }
        }
        catch (UnsupportedEncodingException u) {
            log("Unsupported Encoding");
            return(null);
        }

        if (newName != null) {
            log("class " + classname + " renamed as " + newName);
        }
        else {
            if (!patched) {
                log("unable to find the classname in the bytecode");
            }
            log("class " + classname + " rename in bytecode failed");
        }
        return(newName);
    }

    public synchronized Class loadClass(String cname, boolean resolve)
        throws java.lang.ClassNotFoundException, java.lang.LinkageError
    {
        log ("LOAD " + cname);
        Class c = null;

        //Try loading system classes
        try {
            // System classes come first, so a name found on the system path is never defined from
            // classData.
            c = super.findSystemClass(cname);
            log ("Found by findSystemClass");
        }
        catch(ClassNotFoundException c_letgo) {
           //Do the actual load here
           if (classData != null) {
              log ("Defining the class");

              try {
                  // A ClassFormatError is a LinkageError too, so malformed bytes also lead to a
                  // rename attempt below.
                  c = defineClass(cname, classData, 0, classData.length);
              }
              catch (LinkageError u) {
                  log ("loadClass : Class name collision attempting rename");
                  String newclassname = SetUniqueName(cname);
                  if (newclassname != null) {
                      // The Class returned carries the new name, not cname.
                      c = defineClass(newclassname, classData, 0, classData.length);
                  }
                  else {
                      throw u;
                  }
              }

              log("1.loadClass : result is "+c.toString());

              if (c != null) {

                  if (resolve == true) {
                      log ("2.loadClass : result is "+c.toString());
                      resolveClass(c);
                      log ("loadClass : resolved the result");
                  }
              }
              else {
                  return null;
              }

              log ("OUT loadClass");
          }
          else {
              return null;
          }
        }
        return c;
    }
      
    /**
     * Entry point for new bytes: stores them for loadClass and returns the Class. It returns null
     * when the class is not found or its format is invalid; other linkage errors propagate.
     */
    Object getSPclass(byte[] b, String cname)
    {
        Class c = null;
        log ("getSPclass");
        log ("getSPclass: Received " + b.length + " bytes of data");
        classData = b;

        try {
            log ("getSPclass : Trying to load "+ cname);
            c = loadClass(cname, true);

            if (c != null) {
                return c;
            }
            else {
                return null;
            }
        }
        catch (ClassNotFoundException ce) {
            log (ce.toString());
            return null;
        }
        catch (ClassFormatError e) {
            log (e.toString());
            return null;
        }
    }

    /**
     * Uses the class's no-argument constructor. Instantiation and access failures become null,
     * while other failures propagate.
     */
    public Object newSPObject(Class c)
        throws Exception
    {
        try {
            log ("newSPObject() : The class is " + c.getName());
            return c.newInstance();
        }
        catch (InstantiationException ie) {
            log (ie.toString());
            return null;
        }
        catch (IllegalAccessException iae) {
            log (iae.toString());
            return null;
        }
    }

    public native void log(String msg);
    public native void err(String msg);
}
