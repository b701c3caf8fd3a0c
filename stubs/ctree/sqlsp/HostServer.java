package ctree.sqlsp;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;

import org.hsqldb.server.Server;

/*
 * Stand-in for the SQL server's network side: HSQLDB's own server on localhost:6597, with the
 * database ctreesql, the user ADMIN with password ADMIN, and the plan table of qep_tbl.sql. Each
 * file named on the command line is then run through the stand-in driver. It runs until stopped.
 *
 *   java ctree.sqlsp.HostServer [file.sql ...]
 */
public final class HostServer {

    public static void main(String[] args) throws Exception {
        start();
        for (String file : args)
            run(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
    }

    public static void start() throws Exception {
        Server server = new Server();
        server.setLogWriter(null);
        server.setErrWriter(null);
        server.setSilent(true);
        server.setAddress("localhost");
        server.setPort(6597);
        server.setDatabaseName(0, "ctreesql");
        server.setDatabasePath(0, "mem:ctreesql;user=ADMIN;password=ADMIN");
        server.start();
        run(new String(HostServer.class.getResourceAsStream("/qep_tbl.sql").readAllBytes(), "UTF-8"));
    }

    // runs the statements of a script, each ending with ; at the end of a line
    public static void run(String script) throws Exception {
        try (Statement stmt = HostNatives.connection().createStatement()) {
            for (String sql : script.split("(?m);\\s*$"))
                if (!sql.isBlank())
                    stmt.execute(sql);
        }
    }
}
