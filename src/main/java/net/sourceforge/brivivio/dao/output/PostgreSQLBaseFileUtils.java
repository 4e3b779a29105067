package net.sourceforge.brivivio.dao.output;

/**
 * Generates PostgresqlBase.java, the superclass of every generated Postgresql<JavaName>DaoBaseImpl.
 * It lives in the root package, which the generated DaoFactory imports, and holds the connection
 * lookup and the order by, limit and offset state that every <JavaName>DaoBase declares.
 */
public class PostgreSQLBaseFileUtils {

    /**
     * Writes path/<package dirs>/PostgresqlBase.java, rewritten on every run.
     *
     * @param path        path to write file to
     * @param packageName package name for java classes
     * @param dsnName     JNDI name of the DataSource, looked up under java:comp/env
     */
    public static void writePostgresqlBaseFile(String path, String packageName, String dsnName) {
        FileUtils.writeFile(path, packageName, "", "PostgresqlBase.java",
                getPostgresqlBaseJavaSource(packageName, dsnName), true);
    }

    /**
     * Returns the source of PostgresqlBase. The order by columns are kept as rows holding a column
     * and, optionally, its direction; limit and offset go into the finders' SQL as parameters.
     *
     * @param packageName package name for java classes
     * @param dsnName     JNDI name of the DataSource
     * @return source code for java class
     */
    public static String getPostgresqlBaseJavaSource(String packageName, String dsnName) {
        StringBuffer sb = new StringBuffer(FileUtils.GEN_COMMENT);
        sb.append("package " + packageName + ";\n");
        sb.append("\n");
        sb.append("import java.sql.*;\n");
        sb.append("import java.util.ArrayList;\n");
        sb.append("import javax.naming.*;\n");
        sb.append("import javax.sql.DataSource;\n");
        sb.append("\n");
        sb.append("public abstract class PostgresqlBase {\n");
        sb.append("\n    protected String[][] orderByColumns;\n");
        sb.append("\n    protected Integer limit;\n");
        sb.append("\n    protected Integer offset;\n");

        // connections come from the DataSource that the servlet container serves
        sb.append("\n    protected Connection getConnection() throws SQLException {");
        sb.append("\n        try {");
        sb.append("\n            Context ctx = new InitialContext();");
        sb.append("\n            Context env = (Context) ctx.lookup(\"java:comp/env\");");
        sb.append("\n            return ((DataSource) env.lookup(\"" + dsnName + "\")).getConnection();");
        sb.append("\n        } catch (NamingException e) {");
        sb.append("\n            throw new SQLException(e.getMessage(), e);");
        sb.append("\n        }");
        sb.append("\n    }\n");

        sb.append("\n    protected void close(Connection con, Statement stmt, ResultSet rs) {");
        sb.append("\n        try {");
        sb.append("\n            if (rs != null) rs.close();");
        sb.append("\n        } catch (SQLException e) {");
        sb.append("\n        }");
        sb.append("\n        try {");
        sb.append("\n            if (stmt != null) stmt.close();");
        sb.append("\n        } catch (SQLException e) {");
        sb.append("\n        }");
        sb.append("\n        try {");
        sb.append("\n            if (con != null) con.close();");
        sb.append("\n        } catch (SQLException e) {");
        sb.append("\n        }");
        sb.append("\n    }\n");

        sb.append("\n    public void setOrderByColumn(String column) {");
        sb.append("\n        orderByColumns = new String[][] {{column}};");
        sb.append("\n    }\n");
        sb.append("\n    public void setOrderByColumn(String column, boolean descending) {");
        sb.append("\n        orderByColumns = new String[][] {{column, descending ? \"DESC\" : \"ASC\"}};");
        sb.append("\n    }\n");
        sb.append("\n    public void setOrderByColumns(String[][] columns) {");
        sb.append("\n        orderByColumns = columns;");
        sb.append("\n    }\n");
        sb.append("\n    public String[][] getOrderByColumns() {");
        sb.append("\n        return orderByColumns;");
        sb.append("\n    }\n");
        sb.append("\n    public String getOrderByClause() {");
        sb.append("\n        if (orderByColumns == null || orderByColumns.length == 0)");
        sb.append("\n            return \"\";");
        sb.append("\n        StringBuffer sb = new StringBuffer(\" ORDER BY \");");
        sb.append("\n        for (int i = 0; i < orderByColumns.length; i++) {");
        sb.append("\n            if (i > 0) sb.append(\", \");");
        sb.append("\n            for (int j = 0; j < orderByColumns[i].length; j++) {");
        sb.append("\n                if (j > 0) sb.append(\" \");");
        sb.append("\n                sb.append(orderByColumns[i][j]);");
        sb.append("\n            }");
        sb.append("\n        }");
        sb.append("\n        return sb.toString();");
        sb.append("\n    }\n");
        sb.append("\n    public void setLimit(Integer limit) {");
        sb.append("\n        this.limit = limit;");
        sb.append("\n    }\n");
        sb.append("\n    public void setOffset(Integer offset) {");
        sb.append("\n        this.offset = offset;");
        sb.append("\n    }\n");

        // the finders append this to their SQL and bind limit and offset after their own values
        sb.append("\n    protected String getOrderLimitOffset() {");
        sb.append("\n        return getOrderByClause() + (limit == null ? \"\" : \" LIMIT ?\")");
        sb.append("\n                + (offset == null ? \"\" : \" OFFSET ?\");");
        sb.append("\n    }\n");
        sb.append("\n    protected void setLimitOffset(PreparedStatement ps, int idx) throws SQLException {");
        sb.append("\n        if (limit != null) ps.setInt(idx++, limit.intValue());");
        sb.append("\n        if (offset != null) ps.setInt(idx, offset.intValue());");
        sb.append("\n    }\n");

        // the Object[] params of findByWhere, findBySelect and countByWhere
        sb.append("\n    protected int setParams(PreparedStatement ps, Object[] params) throws SQLException {");
        sb.append("\n        int idx = 1;");
        sb.append("\n        for (int i = 0; params != null && i < params.length; i++)");
        sb.append("\n            ps.setObject(idx++, params[i]);");
        sb.append("\n        return idx;");
        sb.append("\n    }\n");

        sb.append("\n    protected Object[][] fetchRows(ResultSet rs) throws SQLException {");
        sb.append("\n        int count = rs.getMetaData().getColumnCount();");
        sb.append("\n        ArrayList rows = new ArrayList();");
        sb.append("\n        while (rs.next()) {");
        sb.append("\n            Object[] row = new Object[count];");
        sb.append("\n            for (int i = 0; i < count; i++)");
        sb.append("\n                row[i] = rs.getObject(i + 1);");
        sb.append("\n            rows.add(row);");
        sb.append("\n        }");
        sb.append("\n        return (Object[][]) rows.toArray(new Object[rows.size()][]);");
        sb.append("\n    }\n");
        sb.append("}\n");
        return sb.toString();
    }
}
