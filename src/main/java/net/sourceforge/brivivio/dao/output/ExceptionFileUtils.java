package net.sourceforge.brivivio.dao.output;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import net.sourceforge.brivivio.dao.Table;

/**
 * Helper class to generate DaoException source code
 */
public class ExceptionFileUtils {

    /**
     * This method writes table specific daoexception source code to a file
     * @param path String path at which output java files must be written
     * @param packageName Name of the java package of generated classes
     * @param table Table object from which source is generated
     */
    public static void writeExceptionFile(String path, String packageName,
            Table table) {
        // The output goes to the "exception" subpackage directory, for example
        // "org/demo/exception/".
        String packagePath = packageName.replace('.', '/');
        String filePath = "";
        if (path == null)
            filePath = packagePath + "/exception/";
        else
            filePath = path + '/' + packagePath + "/exception/";
        // The file is named after the generated class, Java name plus "DaoException".
        File tFile = new File(filePath + table.getJavaName() + "DaoException.java");
        BufferedWriter bw = null;
        try {
            new File(filePath).mkdirs();
            tFile.createNewFile();
            bw = new BufferedWriter(new FileWriter(filePath
                    + table.getJavaName() + "DaoException.java"));
            bw.write(getExceptionJavaSource(packageName, table));
            bw.close();
        } catch (Exception e) {
            // A failure is thrown on, so the caller does not go on without the file.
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
     * This method generates table specific daoexception source code
     * @param table Table object from which source is generated
     * @param packageName Name of the java package of generated classes
     * @return String representation of the Dao object
     */
    public static String getExceptionJavaSource(String packageName, Table table) {
        // The generated class extends DaoException with no import, so it compiles only if
        // writeDAOExceptionFile has also written DaoException into the same package.
        StringBuffer sb = new StringBuffer("");
        sb.append("package " + packageName + ".exception;" + "\n");
        sb.append("" + "\n");
        sb.append("public class " + table.getJavaName()
                + "DaoException "
                + "extends DaoException {" + "\n");
        sb.append("\n    public " + table.getJavaName() + "DaoException(String ");
        sb.append("message) {");
        sb.append("\n        super(message);");
        sb.append("\n    }" + "\n");

        sb.append("\n    public " + table.getJavaName() + "DaoException(String");
        sb.append(" message, Throwable throwable) {");
        sb.append("\n        super(message);");
        // The cause is stored in the inherited protected field instead of being passed to super,
        // and the base class getCause returns that field.
        sb.append("\n        this.throwable = throwable;");
        sb.append("\n    }" + "\n");
        sb.append("" + "\n" + "}" + "\n");
        return sb.toString();
    }

    /**
     * This method writes DaoException source code to a file
     * @param path String path at which output java files must be written
     * @param packageName Name of the java package of generated classes
     */
    public static void writeDAOExceptionFile(String path, String packageName) {
        String packagePath = packageName.replace('.', '/');
        String filePath = "";
        if (path == null)
            filePath = packagePath + "/exception/";
        else
            filePath = path + '/' + packagePath + "/exception/";
        File tFile = new File(filePath + "DaoException.java");
        BufferedWriter bw = null;
        try {
            new File(filePath).mkdirs();
            tFile.createNewFile();
            bw = new BufferedWriter(new FileWriter(filePath
                    + "DaoException.java"));
            bw.write(getDAOExceptionJavaSource(packageName));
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
     * This method generates table DaoException source code
     * @param packageName Name of the java package of generated classes
     * @return String representation of the DaoException object
     */
    public static String getDAOExceptionJavaSource(String packageName) {
        StringBuffer sb = new StringBuffer("");
        sb.append("package " + packageName + ".exception;" + "\n");
        sb.append("" + "\n");
        sb.append("public class DaoException "
                + "extends Exception {" + "\n");
        // The cause is kept in a field of its own; super(message) alone does not set the Exception
        // cause.
        sb.append("\n    protected Throwable throwable;" + "\n");
        sb.append("\n" + "    public DaoException(String message) {");
        sb.append("\n        super(message);");
        sb.append("\n    }" + "\n");

        sb.append("\n    public DaoException(String message, Throwable throwable) {");
        sb.append("\n        super(message);");
        sb.append("\n        this.throwable = throwable;");
        sb.append("\n    }" + "\n");

        // Without this override, getCause would return null, because the cause was never given to
        // Exception.
        sb.append("\n" + "    public Throwable getCause() {");
        sb.append("\n        return throwable;");
        sb.append("\n    }" + "\n");
        sb.append("" + "\n" + "}" + "\n");

        return sb.toString();
    }

}
