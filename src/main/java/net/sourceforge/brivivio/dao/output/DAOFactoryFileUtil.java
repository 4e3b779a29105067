package net.sourceforge.brivivio.dao.output;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import net.sourceforge.brivivio.dao.Table;

/**
 * Handles the creation and management of the DaoFactory class
 */
public class DAOFactoryFileUtil {

    /**
     * Writes a DaoFactory.java file (abstract) that simply has methods to
     * return the Dao objects for the tables being generated.
     *
     * @param path        path to place file in
     * @param packageName name without path of package
     * @param tables      list of tables
     */
    public static void writeDAOFactoryFile(String path, String packageName,
            ArrayList tables) {

        // Output goes to path/<package dirs>/factory/DaoFactory.java, relative to the working
        // directory when path is null. The file is rewritten on every call, and an I/O failure is
        // thrown on as a RuntimeException.
        String packagePath = packageName.replace('.', '/');
        String filePath;
        if (path == null) {
            filePath = packagePath + "/factory/";
        } else {
            filePath = path + '/' + packagePath + "/factory/";
        }
        File tFile = new File(filePath + "DaoFactory.java");
        BufferedWriter bw = null;
        try {
            new File(filePath).mkdirs();
            tFile.createNewFile();
            bw = new BufferedWriter(new FileWriter(filePath + "DaoFactory.java"));
            bw.write(getDAOFactoryJavaSource(packageName, tables));
            bw.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                bw.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the source that is placed into the file for the DaoFactory.java
     * file
     *
     * @param packageName name without path
     * @param tables      list of tables
     * @return string converted to java source
     */
    public static String getDAOFactoryJavaSource(String packageName, ArrayList tables) {
        StringBuffer sb = new StringBuffer("");
        // doing package and imports
        sb.append("package " + packageName + ".factory;\n");
        sb.append("\n");
        sb.append("import javax.naming.*;\n");
        sb.append("import " + packageName + ".dao.*;\n");
        sb.append("import " + packageName + ".*;\n");
        sb.append("\n");
        sb.append("public abstract class DaoFactory {\n");
        sb.append("\n    private static DaoFactory daoFactory;\n");
        sb.append("\n    public static DaoFactory getDaoFactory() {\n");
        sb.append("\n        if (daoFactory != null)");
        sb.append("\n            return daoFactory;\n");
        // The generated method reads java:comp/env/DaoFactoryImplementation through JNDI. When any
        // lookup step throws, for example outside a container, it falls back to
        // <package>.factory.PostgresqlDaoFactory.
        sb.append("\n        String daoImpl;\n");
        sb.append("\n        try {");
        sb.append("\n            Context ctx = new InitialContext();");
        sb.append("\n            Context env = (Context) ctx.lookup(\"java:comp/env\");");
        sb.append("\n            daoImpl = (String) env.lookup(\"DaoFactoryImplementation\");");
        sb.append("\n        } catch (Exception e) {");
        sb.append("\n            daoImpl = \"" + packageName + ".factory.PostgresqlDaoFactory\";");  // default to postgresql
        sb.append("\n            e.printStackTrace();");
        sb.append("\n        }\n");
        sb.append("\n        try {");
        // The chosen name goes to Class.forName, so it must be a binary class name loadable from
        // there, with an accessible no-arg constructor. Otherwise the generated method returns
        // null.
        sb.append("\n            return (DaoFactory) Class.forName(daoImpl).newInstance();");
        sb.append("\n        } catch (Exception e) {");
        sb.append("\n            e.printStackTrace();");
        sb.append("\n        }");
        sb.append("\n        return null;");
        sb.append("\n    }\n");

        // Emits one abstract getter per table, get<JavaName>Dao returning <JavaName>Dao. tables
        // must be non-null, and Java names must be unique or the generated class repeats a method.
        for (int i = 0; i < tables.size(); i++) {
            Table table = (Table) tables.get(i);
            sb.append("\n    public abstract " + table.getJavaName() + "Dao get" + table.getJavaName() + "Dao();");
        }
        sb.append("\n}\n");
        return sb.toString();
    }
}
