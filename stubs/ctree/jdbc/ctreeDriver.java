/*
 * Registers an instance with DriverManager when the class loads. connect gives null for a URL the
 * pattern rejects, so DriverManager goes on to other drivers.
 */
package ctree.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the SQL server's JDBC driver: it takes URLs of the form jdbc:ctree:PORT@HOST:DB
 * and connects to the stand-in server, HSQLDB's, at jdbc:hsqldb:hsql://HOST:PORT/DB.
 */
public class ctreeDriver implements Driver {

    private static final Pattern URL = Pattern.compile("jdbc:ctree:(\\d+)@(.+):([^:]+)");

    static {
        try {
            DriverManager.registerDriver(new ctreeDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Matcher m = URL.matcher(url);
        m.matches();
        return DriverManager.getConnection("jdbc:hsqldb:hsql://" + m.group(2) + ":" + m.group(1) + "/" + m.group(3), info);
    }

    public boolean acceptsURL(String url) {
        return url != null && URL.matcher(url).matches();
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
