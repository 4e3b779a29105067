package net.sourceforge.brivivio.dao.output;

import net.sourceforge.brivivio.dao.Table;

/**
 * Generates Postgresql<JavaName>DaoImpl, the class that implements <JavaName>Dao on top of the
 * generated Postgresql<JavaName>DaoBaseImpl.
 */
public class PostgreSQLDAOImplFileUtils {

    /**
     * Writes path/<package dirs>/postgresql/Postgresql<JavaName>DaoImpl.java only when it does
     * not exist yet, so methods written into it by hand survive regeneration, as with
     * <JavaName>Dao.java.
     *
     * @param path        path to write file to
     * @param packageName package name for java classes
     * @param table       table object
     */
    public static void writePostgresqlDAOImplFile(String path, String packageName, Table table) {
        FileUtils.writeFile(path, packageName, "postgresql",
                "Postgresql" + table.getJavaName() + "DaoImpl.java",
                getPostgresqlDAOImplJavaSource(packageName, table), false);
    }

    /**
     * Returns the source of the implementation class, with an empty body.
     *
     * @param packageName java package
     * @param table       table object
     * @return source code for java class
     */
    public static String getPostgresqlDAOImplJavaSource(String packageName, Table table) {
        StringBuffer sb = new StringBuffer(FileUtils.GEN_COMMENT);
        sb.append("package " + packageName + ".postgresql;\n");
        sb.append("\n");
        sb.append("import " + packageName + ".dao.*;\n");
        sb.append("\n");
        sb.append("public class Postgresql" + table.getJavaName() + "DaoImpl extends Postgresql"
                + table.getJavaName() + "DaoBaseImpl implements " + table.getJavaName() + "Dao {\n");
        sb.append("\n}\n");
        return sb.toString();
    }
}
