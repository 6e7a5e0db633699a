// Stand-in of the host platform: runs SQL on an in-process H2 database (set -Dkd.db.url to use another).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.dataentity.SqlParameter;
import kd.bos.exception.KDException;

public class DB {
    public static final String URL = System.getProperty("kd.db.url", "jdbc:h2:mem:kd;MODE=MSSQLServer;DB_CLOSE_DELAY=-1");

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(URL, "sa", "");
    }

    /** Binds the values (or SqlParameter values) in order. */
    public static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i]);
        }
        return ps;
    }

    /**
     * The route is not used here and every query goes to URL, while the platform picks the
     * database by its route.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e.getMessage());
        }
    }

    public static void execute(String sql, Object... params) {
        try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }
}
