package net.sourceforge.brivivio.dao.output;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import net.sourceforge.brivivio.dao.Column;
import net.sourceforge.brivivio.dao.Table;

/**
 * Generates Postgresql<JavaName>DaoBaseImpl.java for one table: the PostgreSQL implementation of
 * every method that the generated <JavaName>DaoBase declares. The file is rewritten on every run,
 * so methods added by hand belong in Postgresql<JavaName>DaoImpl.
 */
public class PostgreSQLDAOImplBaseFileUtils {

    /**
     * Writes path/<package dirs>/postgresql/Postgresql<JavaName>DaoBaseImpl.java.
     *
     * @param path        path to write file to
     * @param packageName package name for java classes
     * @param table       table object
     */
    public static void writePostgresqlDAOBaseImplFile(String path, String packageName, Table table) {
        FileUtils.writeFile(path, packageName, "postgresql",
                "Postgresql" + table.getJavaName() + "DaoBaseImpl.java",
                getPostgresqlDAOBaseImplJavaSource(packageName, table), true);
    }

    /**
     * Returns the source of the abstract class. Every value is bound as a parameter with the
     * PreparedStatement setter that FileUtils.getRSType names (setObject as Types.OTHER for a
     * non-varchar column that it maps to String), or setNull for a null; the where
     * and select text that a caller gives is used as given.
     *
     * @param packageName java package
     * @param table       table object
     * @return source code for java class
     */
    public static String getPostgresqlDAOBaseImplJavaSource(String packageName, Table table) {
        String name = table.getJavaName();
        String ex = name + "DaoException";
        String tableName = quote(table.getTableName());
        ArrayList columns = table.getColumns();
        ArrayList keys = table.getPrimaryKeys() == null ? new ArrayList() : table.getPrimaryKeys();
        // the columns a dto sets; without a key, every column
        ArrayList values = new ArrayList(columns);
        values.removeAll(keys);
        // a pk with no key columns names no row
        String keyWhere = keys.isEmpty() ? "FALSE" : sqlList(keys, "%s = ?", " AND ");
        String findAll = "\n            setLimitOffset(ps, idx);\n            rs = ps.executeQuery();"
                + "\n            return fetchAll(rs);";
        String count = "\n            rs = ps.executeQuery();\n            rs.next();"
                + "\n            return rs.getInt(1);";
        String update = "\n            return ps.executeUpdate();";
        String params = "\n            idx = setParams(ps, sqlParams);";

        StringBuffer sb = new StringBuffer(FileUtils.GEN_COMMENT);
        sb.append("package " + packageName + ".postgresql;\n");
        sb.append("\n");
        sb.append("import java.sql.Connection;\n");
        sb.append("import java.sql.PreparedStatement;\n");
        sb.append("import java.sql.ResultSet;\n");
        sb.append("import java.sql.SQLException;\n");
        sb.append("import java.util.ArrayList;\n");
        sb.append("import " + packageName + ".*;\n");
        sb.append("import " + packageName + ".dao.*;\n");
        sb.append("import " + packageName + ".dto.*;\n");
        sb.append("import " + packageName + ".exception.*;\n");
        sb.append("\n");
        sb.append("public abstract class Postgresql" + name + "DaoBaseImpl extends PostgresqlBase implements "
                + name + "DaoBase {\n");
        sb.append("\n    protected static final String SELECT = \"SELECT " + sqlList(columns, "%s", ", ")
                + " FROM " + tableName + "\";\n");
        sb.append("\n    protected static final String COUNT = \"SELECT COUNT(*) FROM " + tableName + "\";\n");

        // reading a row; SQL NULL reads back as null
        sb.append("\n    protected " + name + " fetch(ResultSet rs) throws SQLException {");
        sb.append("\n        " + name + " dto = new " + name + "();");
        for (int i = 0; i < columns.size(); i++) {
            Column col = (Column) columns.get(i);
            sb.append("\n        dto.set" + col.getJavaNameCaps() + "(rs.get" + FileUtils.getRSType(col.getDataType())
                    + "(" + (i + 1) + "));");
            sb.append("\n        if (rs.wasNull()) dto.set" + col.getJavaNameCaps() + "(null);");
        }
        sb.append("\n        return dto;");
        sb.append("\n    }\n");
        sb.append("\n    protected " + name + "[] fetchAll(ResultSet rs) throws SQLException {");
        sb.append("\n        ArrayList list = new ArrayList();");
        sb.append("\n        while (rs.next())");
        sb.append("\n            list.add(fetch(rs));");
        sb.append("\n        return (" + name + "[]) list.toArray(new " + name + "[list.size()]);");
        sb.append("\n    }\n");

        // INSERT; the database makes the key
        String insertResult = "\n            ps.executeUpdate();\n            return new " + name + "PK();";
        if (!keys.isEmpty()) {
            insertResult = "\n            rs = ps.executeQuery();\n            rs.next();";
            String pkValues = "";
            for (int i = 0; i < keys.size(); i++) {
                Column key = (Column) keys.get(i);
                pkValues += (i > 0 ? ", " : "") + "rs.get" + FileUtils.getRSType(key.getDataType()) + "(" + (i + 1) + ")";
            }
            insertResult += "\n            return new " + name + "PK(" + pkValues + ");";
        }
        appendMethod(sb, name + "PK insert(" + name + " dto)", ex, "", "\"INSERT INTO " + tableName
                + " (" + sqlList(values, "%s", ", ") + ") VALUES (" + sqlList(values, "?", ", ")
                + ")" + (keys.isEmpty() ? "" : " RETURNING " + sqlList(keys, "%s", ", ")) + "\"",
                binds(values, "dto"), insertResult);

        // INSERT with the key values; all of them null means the database makes the key
        if (!keys.isEmpty()) {
            ArrayList all = new ArrayList(keys);
            all.addAll(values);
            String insertWithPKClause = "";
            for (int i = 0; i < keys.size(); i++) {
                insertWithPKClause += (i > 0 ? " && " : "") + ((Column) keys.get(i)).getJavaName() + " == null";
            }
            appendMethod(sb, name + "PK insert(" + name + " dto, " + declarations(keys) + ")", ex,
                    "\n        if (" + insertWithPKClause + ")\n            return insert(dto);",
                    "\"INSERT INTO " + tableName + " (" + sqlList(all, "%s", ", ") + ") VALUES ("
                    + sqlList(all, "?", ", ") + ")\"", binds(keys, null) + binds(values, "dto"),
                    "\n            ps.executeUpdate();\n            return new " + name + "PK("
                    + javaList(keys, null) + ");");
        }

        // UPDATE and DELETE by the pk
        appendMethod(sb, "int update(" + name + "PK pk, " + name + " dto)", ex, "", "\"UPDATE " + tableName
                + " SET " + sqlList(values, "%s = ?", ", ") + " WHERE " + keyWhere + "\"",
                binds(values, "dto") + binds(keys, "pk"), update);
        appendMethod(sb, "int delete(" + name + "PK pk)", ex, "", "\"DELETE FROM " + tableName
                + " WHERE " + keyWhere + "\"", binds(keys, "pk"), update);

        // FIND
        appendMethod(sb, name + " findByPrimaryKey(" + name + "PK pk)", ex, "",
                "SELECT + \" WHERE " + keyWhere + "\"", binds(keys, "pk"),
                "\n            rs = ps.executeQuery();\n            return rs.next() ? fetch(rs) : null;");
        appendDelegate(sb, name + " findByPrimaryKey(" + declarations(keys) + ")", ex,
                "findByPrimaryKey(new " + name + "PK(" + javaList(keys, null) + "))");
        appendMethod(sb, name + "[] findAll()", ex, "", "SELECT + getOrderLimitOffset()", "", findAll);
        for (int i = 0; i < columns.size(); i++) {
            Column col = (Column) columns.get(i);
            ArrayList one = new ArrayList();
            one.add(col);
            appendMethod(sb, name + "[] findWhere" + col.getJavaNameCaps() + "Equals(" + declarations(one) + ")",
                    ex, "", "SELECT + \" WHERE " + sqlList(one, "%s = ?", "") + "\" + getOrderLimitOffset()",
                    binds(one, null), findAll);
        }
        Hashtable fkt = table.getForeignKeyTables();
        if (fkt != null) {
            Enumeration e = fkt.keys();
            while (e.hasMoreElements()) {
                String refTable = (String) e.nextElement();
                String refName = Table.createJavaName(refTable);
                ArrayList fkColumns = (ArrayList) fkt.get(refTable);
                appendMethod(sb, name + "[] findBy" + refName + "(" + declarations(fkColumns) + ")", ex, "",
                        "SELECT + \" WHERE " + sqlList(fkColumns, "%s = ?", " AND ") + "\" + getOrderLimitOffset()",
                        binds(fkColumns, null), findAll);
                // the referenced table's pk holds the values under the referenced columns' names
                String fkValues = "";
                for (int i = 0; i < fkColumns.size(); i++) {
                    Column col = (Column) fkColumns.get(i);
                    fkValues += (i > 0 ? ", " : "") + "foreignKey." + pkGetter(col, col.getFkColumnName());
                }
                appendDelegate(sb, name + "[] findBy" + refName + "(" + refName + "PK foreignKey)", ex,
                        "findBy" + refName + "(" + fkValues + ")");
            }
        }
        appendMethod(sb, name + "[] findByWhere(String where, Object[] sqlParams)", ex, "",
                "SELECT + \" WHERE \" + where + getOrderLimitOffset()", params, findAll);
        appendMethod(sb, "Object[][] findBySelect(String sql, Object[] sqlParams)", ex, "", "sql", params,
                "\n            rs = ps.executeQuery();\n            return fetchRows(rs);");

        // COUNT
        appendMethod(sb, "int countAll()", ex, "", "COUNT", "", count);
        appendMethod(sb, "int countByPrimaryKey(" + name + "PK pk)", ex, "",
                "COUNT + \" WHERE " + keyWhere + "\"", binds(keys, "pk"), count);
        appendDelegate(sb, "int countByPrimaryKey(" + declarations(keys) + ")", ex,
                "countByPrimaryKey(new " + name + "PK(" + javaList(keys, null) + "))");
        for (int i = 0; i < columns.size(); i++) {
            Column col = (Column) columns.get(i);
            ArrayList one = new ArrayList();
            one.add(col);
            appendMethod(sb, "int countWhere" + col.getJavaNameCaps() + "Equals(" + declarations(one) + ")", ex, "",
                    "COUNT + \" WHERE " + sqlList(one, "%s = ?", "") + "\"", binds(one, null), count);
        }
        appendMethod(sb, "int countByWhere(String where, Object[] sqlParams)", ex, "",
                "COUNT + \" WHERE \" + where", params, count);
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Appends a public method that runs sql, an expression of the generated source, on a
     * connection of its own, binding from idx 1 on. An SQLException becomes the table's
     * DaoException; connection, statement and result set are closed in finally.
     */
    private static void appendMethod(StringBuffer sb, String signature, String ex, String pre,
            String sql, String binds, String result) {
        sb.append("\n    public " + signature + " throws " + ex + " {");
        sb.append(pre);
        sb.append("\n        Connection con = null;");
        sb.append("\n        PreparedStatement ps = null;");
        sb.append("\n        ResultSet rs = null;");
        sb.append("\n        try {");
        sb.append("\n            con = getConnection();");
        sb.append("\n            ps = con.prepareStatement(" + sql + ");");
        sb.append("\n            int idx = 1;");
        sb.append(binds);
        sb.append(result);
        sb.append("\n        } catch (SQLException e) {");
        sb.append("\n            throw new " + ex + "(e.getMessage(), e);");
        sb.append("\n        } finally {");
        sb.append("\n            close(con, ps, rs);");
        sb.append("\n        }");
        sb.append("\n    }\n");
    }

    private static void appendDelegate(StringBuffer sb, String signature, String ex, String call) {
        sb.append("\n    public " + signature + " throws " + ex + " {");
        sb.append("\n        return " + call + ";");
        sb.append("\n    }\n");
    }

    /**
     * The column name quoted for PostgreSQL, escaped for a string literal of the generated source.
     */
    private static String quote(String dbName) {
        return "\\\"" + dbName + "\\\"";
    }

    /**
     * Joins pattern once per column, its %s replaced by the column's quoted name.
     */
    private static String sqlList(ArrayList columns, String pattern, String separator) {
        String list = "";
        for (int i = 0; i < columns.size(); i++) {
            Column col = (Column) columns.get(i);
            list += (i > 0 ? separator : "") + pattern.replace("%s", quote(col.getColumnName()));
        }
        return list;
    }

    /**
     * The columns' values: the parameters named after them when owner is null, else the getters
     * of the dto or pk named by owner (a pk's Boolean getter starts with "is").
     */
    private static String javaList(ArrayList columns, String owner) {
        String list = "";
        for (int i = 0; i < columns.size(); i++) {
            list += (i > 0 ? ", " : "") + value((Column) columns.get(i), owner);
        }
        return list;
    }

    private static String value(Column col, String owner) {
        if (owner == null) {
            return col.getJavaName();
        }
        if (owner.equals("pk")) {
            return "pk." + pkGetter(col, col.getColumnName());
        }
        return owner + ".get" + col.getJavaNameCaps() + "()";
    }

    /**
     * The call of a pk's getter for the key column dbName; a Boolean one starts with "is".
     */
    private static String pkGetter(Column col, String dbName) {
        return (col.getJavaType().equals("Boolean") ? "is" : "get") + Column.createJavaName(dbName) + "()";
    }

    private static String declarations(ArrayList columns) {
        String list = "";
        for (int i = 0; i < columns.size(); i++) {
            Column col = (Column) columns.get(i);
            list += (i > 0 ? ", " : "") + col.getJavaType() + " " + col.getJavaName();
        }
        return list;
    }

    /**
     * One statement per column binding its value at idx, with setNull for a null. A non-varchar
     * column that getRSType maps to String is bound as Types.OTHER, so that the server converts
     * the text to the column's own type.
     */
    private static String binds(ArrayList columns, String owner) {
        String binds = "";
        for (int i = 0; i < columns.size(); i++) {
            Column col = (Column) columns.get(i);
            String value = value(col, owner);
            String rsType = FileUtils.getRSType(col.getDataType());
            String set = "set" + rsType + "(idx++, " + value + ")";
            if (col.getDataType() != java.sql.Types.VARCHAR && rsType.equals("String")) {
                set = "setObject(idx++, " + value + ", java.sql.Types.OTHER)";
            }
            binds += "\n            if (" + value + " == null) ps.setNull(idx++, " + col.getDataType() + ");"
                    + " else ps." + set + ";";
        }
        return binds;
    }
}
