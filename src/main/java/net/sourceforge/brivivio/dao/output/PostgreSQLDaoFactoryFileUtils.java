package net.sourceforge.brivivio.dao.output;

import java.util.ArrayList;

import net.sourceforge.brivivio.dao.Table;

/**
 * Generates PostgresqlDaoFactory, the DaoFactory that hands out the PostgreSQL DAOs. It is the
 * class the generated DaoFactory falls back to when the container names no other.
 */
public class PostgreSQLDaoFactoryFileUtils {

    /**
     * Writes path/<package dirs>/factory/PostgresqlDaoFactory.java, rewritten on every run.
     *
     * @param path        path to place file in
     * @param packageName name without path of package
     * @param tables      list of tables
     */
    public static void writePostgresqlDAOFactoryFile(String path, String packageName,
            ArrayList tables) {
        FileUtils.writeFile(path, packageName, "factory", "PostgresqlDaoFactory.java",
                getPostgresqlDAOFactoryJavaSource(packageName, tables), true);
    }

    /**
     * Returns the source of PostgresqlDaoFactory: one get<JavaName>Dao per table, each returning
     * a new Postgresql<JavaName>DaoImpl.
     *
     * @param packageName name without path
     * @param tables      list of tables
     * @return string converted to java source
     */
    public static String getPostgresqlDAOFactoryJavaSource(String packageName, ArrayList tables) {
        StringBuffer sb = new StringBuffer(FileUtils.GEN_COMMENT);
        sb.append("package " + packageName + ".factory;\n");
        sb.append("\n");
        sb.append("import " + packageName + ".dao.*;\n");
        sb.append("import " + packageName + ".postgresql.*;\n");
        sb.append("\n");
        sb.append("public class PostgresqlDaoFactory extends DaoFactory {\n");
        for (int i = 0; i < tables.size(); i++) {
            Table table = (Table) tables.get(i);
            sb.append("\n    public " + table.getJavaName() + "Dao get" + table.getJavaName() + "Dao() {");
            sb.append("\n        return new Postgresql" + table.getJavaName() + "DaoImpl();");
            sb.append("\n    }\n");
        }
        sb.append("}\n");
        return sb.toString();
    }
}
