package ctree.sqlsp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.tools.ToolProvider;

// Starts the stand-in server once for all tests, and defines routines from bytecode that is not on the class path.
public final class StandIn {

    private static boolean started;

    public static synchronized void start() throws Exception {
        // If HostServer.start throws, started stays false and the next call tries again.
        if (!started)
            HostServer.start();
        started = true;
    }

    // a routine class's bytecode, compiled here against target/classes
    public static byte[] compile(String name, String dhSPwrap, String dhTPwrap) throws Exception {
        // A fresh directory on every call, so two routines of the same name never overwrite each
        // other's class file.
        Path dir = Files.createTempDirectory("routine");
        Path source = dir.resolve(name + ".java");
        Files.write(source, ("import ctree.sqlsp.*; public class " + name + " extends JavaBaseSP {"
                + " public Object dhSPwrap(SQLDA in, SQLDA out, DhSQLResultSet rs) throws DhSQLException { " + dhSPwrap + " }"
                + " public int dhTPwrap(SQLDA oldRow, SQLDA newRow) throws DhSQLException { " + dhTPwrap + " } }").getBytes());
        // The folder or jar JavaBaseSP was loaded from, so the source can extend it.
        String classes = new File(JavaBaseSP.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The compiler's result is not checked: a failed compile shows up as a missing class file
        // at readAllBytes.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", dir.toString(), source.toString());
        return Files.readAllBytes(dir.resolve(name + ".class"));
    }

    // defines the routine with a JavaSPloader and makes its object, as the server does
    public static JavaBaseSP routine(String name, String dhSPwrap, String dhTPwrap) throws Exception {
        JavaSPloader loader = new JavaSPloader();
        // The bytes are not on the class path, so JavaSPloader defines the class, which is what
        // DhSecurityManager looks for on the stack.
        return (JavaBaseSP) loader.newSPObject((Class) loader.getSPclass(compile(name, dhSPwrap, dhTPwrap), name));
    }

    public static List<Object> list(Object... values) {
        // A resizable list, since Arrays.asList alone is fixed in size and out values and rows get
        // added to it.
        return new ArrayList<>(Arrays.asList(values));
    }
}
