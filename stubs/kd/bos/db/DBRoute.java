// Stand-in of the host platform: a database route; the stand-in has one database for all routes.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute basedata = new DBRoute();
}
