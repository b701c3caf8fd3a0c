/*
 * Routes statement and parameter-area calls to HSQLDB over one shared connection, keyed by
 * numbered handles in a concurrent map. A statement handle holds an SQLStmt whose text, prepared
 * statement, open result set, current-row flag and update count carry state between calls, so
 * setStatement and prepare must come before paramExecute or paramOpen, fetch or paramFetch need an
 * open result set, and destroy closes the prepared statement and drops the handle. A descriptor
 * handle holds a plain list: fromC copies it into an SQLDA from position 1, toC replaces it with
 * the SQLDA's values, and add_to appends them as one row.
 */
package ctree.sqlsp;

import java.io.File;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import ctree.jdbc.ctreeDriver;

/*
 * Stand-in for the SQL server's native side, in Java: stubs/sqlsp.c passes every native method of
 * ctree.sqlsp on to the methods here, which do the work over HSQLDB through the stand-in driver.
 * A handle stands for one of the server's statements, or for one of its parameter areas: a list
 * of values, or of rows for a result.
 */
public final class HostNatives {

    public static final String URL = "jdbc:ctree:6597@localhost:ctreesql";

    static {
        // the library is built into target/, beside target/classes
        try {
            File classes = new File(HostNatives.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            System.load(new File(classes.getParentFile(), "libsqlsp.so").getPath());
        } catch (java.net.URISyntaxException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final Logger logger = Logger.getLogger("ctree.sqlsp");
    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static Connection connection;

    private static final class SQLStmt {
        String sql;
        PreparedStatement ps;
        ResultSet rs;
        boolean row;
        int count;
    }

    private interface Work<T> {
        T run() throws SQLException, DhSQLException;
    }

    // an SQLException becomes a DhSQLException with its error code and message
    private static <T> T sql(Work<T> work) throws DhSQLException {
        try {
            return work.run();
        } catch (SQLException e) {
            throw new DhSQLException(e.getErrorCode(), e.getMessage());
        }
    }

    // the stand-in keeps one session, as ADMIN
    public static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            Properties user = new Properties();
            user.setProperty("user", "ADMIN");
            user.setProperty("password", "ADMIN");
            connection = new ctreeDriver().connect(URL, user);
        }
        return connection;
    }

    static void log(String msg) {
        logger.fine(msg);
    }

    static void err(String msg) {
        logger.severe(msg);
    }

    private static long newHandle(Object held) {
        long h = lastHandle.incrementAndGet();
        handles.put(h, held);
        return h;
    }

    private static SQLStmt stmt(long h) {
        return (SQLStmt) handles.get(h);
    }

    // Statements

    static void setSsmHdl(JavaSQL self) {
        self.set_JavaSQL_ssmHdl(newHandle(new SQLStmt()));
    }

    static void setStatement(String sql, long h) {
        stmt(h).sql = sql;
    }

    private static PreparedStatement prepared(String sql) throws SQLException {
        if (sql.trim().toUpperCase().startsWith("CALL"))
            return connection().prepareCall(sql);
        return connection().prepareStatement(sql);
    }

    static void prepare(long h) throws DhSQLException {
        SQLStmt s = stmt(h);
        s.ps = sql(() -> prepared(s.sql));
    }

    private static boolean isOut(ParameterMetaData md, int i) throws SQLException {
        int mode = md.getParameterMode(i);
        return mode == ParameterMetaData.parameterModeOut || mode == ParameterMetaData.parameterModeInOut;
    }

    static void describeParam(String stmt, boolean isDynamic, SQLDA da) throws DhSQLException {
        sql(() -> {
            try (PreparedStatement ps = prepared(stmt)) {
                ParameterMetaData md = ps.getParameterMetaData();
                int n = md.getParameterCount();
                int out = 0;
                int inout = 0;
                short[] types = new short[n];
                for (int i = 1; i <= n; i++) {
                    int mode = md.getParameterMode(i);
                    out += mode == ParameterMetaData.parameterModeOut ? 1 : 0;
                    inout += mode == ParameterMetaData.parameterModeInOut ? 1 : 0;
                    types[i - 1] = (short) ((isOut(md, i) ? 0x0200 : 0x0100) | (typeCode(md.getParameterType(i)) & 0xFF));
                }
                da.setParamCounts(n, n - out - inout, out, inout);
                da.setParamTypes(n, types);
            }
            return null;
        });
    }

    // the SQLDA code of a JDBC type
    private static short typeCode(int jdbcType) {
        switch (jdbcType) {
            case Types.BIT: case Types.BOOLEAN: return JavaBaseSP.BIT;
            case Types.TINYINT: return JavaBaseSP.TINYINT;
            case Types.SMALLINT: return JavaBaseSP.SMALLINT;
            case Types.INTEGER: return JavaBaseSP.INTEGER;
            case Types.BIGINT: return JavaBaseSP.BIGINT;
            case Types.REAL: return JavaBaseSP.REAL;
            case Types.FLOAT: case Types.DOUBLE: return JavaBaseSP.DOUBLE;
            case Types.NUMERIC: case Types.DECIMAL: return JavaBaseSP.NUMERIC;
            case Types.CHAR: return JavaBaseSP.CHAR;
            case Types.VARCHAR: return JavaBaseSP.VARCHAR;
            case Types.LONGVARCHAR: return JavaBaseSP.LONGVARCHAR;
            case Types.DATE: return JavaBaseSP.DATE;
            case Types.TIME: return JavaBaseSP.TIME;
            case Types.TIMESTAMP: return JavaBaseSP.TIMESTAMP;
            case Types.BINARY: case Types.VARBINARY: return JavaBaseSP.BINARY;
            case Types.LONGVARBINARY: return JavaBaseSP.LONGVARBINARY;
            case Types.BLOB: return JavaBaseSP.BLOB;
            case Types.CLOB: return JavaBaseSP.CLOB;
            default: return SQLDA.TPE_DT_ERR;
        }
    }

    // the Java class that SQLDA.identify maps to an SQLDA code, or null where it maps none
    private static Class<?> javaClass(int type) {
        for (Object sample : new Object[] {"", BigDecimal.ZERO, Boolean.FALSE, new byte[0], 0, Long.valueOf(0), 0f, 0d,
                new java.sql.Date(0), new Time(0), new Timestamp(0)})
            if (SQLDA.identify(sample) == type)
                return sample.getClass();
        return null;
    }

    // binds the SQLDA's values 1..n, null where isNULL; an OUT parameter takes none
    private static void bind(SQLStmt s, SQLDA da, int n) throws SQLException, DhSQLException {
        ParameterMetaData md = s.ps.getParameterMetaData();
        for (int i = 1; i <= n; i++)
            if (md.getParameterMode(i) != ParameterMetaData.parameterModeOut)
                s.ps.setObject(i, da.getValue(i, (short) 0));
    }

    static void paramExecute(long h, SQLDA da) throws DhSQLException {
        SQLStmt s = stmt(h);
        sql(() -> {
            bind(s, da, da.getnVars());
            ParameterMetaData md = s.ps.getParameterMetaData();
            for (int i = 1; i <= md.getParameterCount(); i++)
                if (isOut(md, i))
                    ((CallableStatement) s.ps).registerOutParameter(i, md.getParameterType(i));
            s.ps.execute();
            s.count = s.ps.getUpdateCount();
            return null;
        });
    }

    static int rowCount(long h) {
        return stmt(h).count;
    }

    static Object getNatParam(int param, int type, long h) throws DhSQLException {
        CallableStatement cs = (CallableStatement) stmt(h).ps;
        Class<?> c = javaClass(type);
        return sql(() -> c == null ? cs.getObject(param) : cs.getObject(param, c));
    }

    static void paramOpen(JavaSQL self, long h, SQLDA da, short nVars) throws DhSQLException {
        SQLStmt s = stmt(h);
        s.rs = sql(() -> {
            bind(s, da, nVars);
            return s.ps.executeQuery();
        });
        self.set_JavaSQL_isOpen(true);
    }

    static void fetch(long h) throws DhSQLException {
        SQLStmt s = stmt(h);
        s.row = sql(() -> s.rs.next());
    }

    static boolean hasResultSet(long h) {
        return stmt(h).row;
    }

    static boolean wasNULL(long h, boolean isOpen, int index) throws DhSQLException {
        return sql(() -> stmt(h).rs.getObject(index) == null);
    }

    static Object getNatValue(long h, int col, int type) throws DhSQLException {
        ResultSet rs = stmt(h).rs;
        Class<?> c = javaClass(type);
        return sql(() -> c == null ? rs.getObject(col) : rs.getObject(col, c));
    }

    // a long value read from offset on
    static Object getNatLongValue(long h, int col, int offset, int type) throws DhSQLException {
        Object value = getNatValue(h, col, type);
        if (value instanceof String)
            return ((String) value).substring(offset);
        if (value instanceof byte[])
            return Arrays.copyOfRange((byte[]) value, offset, ((byte[]) value).length);
        return value;
    }

    static void paramFetch(long h, SQLDA da) throws DhSQLException {
        SQLStmt s = stmt(h);
        sql(() -> {
            s.row = s.rs.next();
            for (int i = 1; s.row && i <= s.rs.getMetaData().getColumnCount(); i++)
                da.setParam(i, s.rs.getObject(i));
            return null;
        });
    }

    static void close(JavaSQL self, long h, boolean isOpen) throws DhSQLException {
        SQLStmt s = stmt(h);
        sql(() -> {
            if (s.rs != null)
                s.rs.close();
            return null;
        });
        self.set_JavaSQL_isOpen(false);
    }

    static void destroy(long h) throws DhSQLException {
        SQLStmt s = (SQLStmt) handles.remove(h);
        sql(() -> {
            if (s != null && s.ps != null)
                s.ps.close();
            return null;
        });
    }

    // Descriptors, the server's parameter areas

    public static long descriptor(List<Object> values) {
        return newHandle(values);
    }

    @SuppressWarnings("unchecked")
    public static List<Object> values(long h) {
        return (List<Object>) handles.get(h);
    }

    static void fromC(SQLDA da, long h) throws DhSQLException {
        List<Object> values = values(h);
        for (int i = 0; i < values.size(); i++)
            da.setParam(i + 1, values.get(i));
    }

    static void toC(SQLDA da, long h) throws DhSQLException {
        values(h).clear();
        values(h).addAll(read(da));
    }

    static void add_to(long h, SQLDA da) throws DhSQLException {
        values(h).add(read(da));
    }

    // the SQLDA's values 1..getnVars(), each read with its accessor by hosttype
    private static List<Object> read(SQLDA da) throws DhSQLException {
        List<Object> row = new ArrayList<>();
        short[] hosttype = (short[]) da.get_type_arrayptr();
        for (short i = 0; i < da.getnVars(); i++)
            row.add(da.isNULL(i + 1) ? null : value(da, i, hosttype[i]));
        return row;
    }

    private static Object value(SQLDA da, short i, short type) {
        switch (type) {
            case SQLDA.TPE_DT_INTEGER: return da.get_int_value(i);
            case SQLDA.TPE_DT_SMALLFLOAT: return da.get_float_value(i);
            case SQLDA.TPE_DT_FLOAT: return da.get_double_value(i);
            case SQLDA.TPE_DT_BIT: return da.get_boolean_value(i);
            case SQLDA.TPE_DT_BINARY: return da.get_binary_value(i);
            case SQLDA.TPE_DT_DATE: return da.get_date_value(i);
            case SQLDA.TPE_DT_TIME: return da.get_time_value(i);
            case SQLDA.TPE_DT_TIMESTAMP: return da.get_ts_value(i);
            case SQLDA.TPE_DT_NUMERIC: return da.get_numeric_value(i);
            case SQLDA.TPE_DT_BIGINT: return da.get_bigint_value(i);
            default: return da.get_string_value(i);
        }
    }
}
