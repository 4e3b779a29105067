package net.sourceforge.brivivio.dao.output;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import net.sourceforge.brivivio.dao.Table;

/**
 * Handles files for the dao interface files.
 */
public class DAOFileUtils {


    /**
     * just writes out the dao file.  This is the file that allows you to
     * extend the functionality of the base dao file.<br> For instance, if you
     * need to add new methods to add, update or delete an object in your
     * schema it's easy. Simply add methods like this one to your dao: <br>
     * public void setAddressesToPerson(Person person, Address[] addresses)
     * throws DaoException <br> you can then code this method to get the Address
     * dao, call it's delete methods then an insert method with each of the
     * addresses passed into the method.
     *
     * @param path        path to write file to
     * @param packageName package name for java classes
     * @param table       table object
     */
    public static void writeDAOFile(String path, String packageName, Table table) {

        // Uses the same layout as the DaoBase file: path/<package dirs>/dao/, relative to the
        // working directory when path is null. I/O failures are thrown on.
        String packagePath = packageName.replace('.', '/');
        String filePath;
        if (path == null) {
            filePath = packagePath + "/dao/";
        } else {
            filePath = path + '/' + packagePath + "/dao/";
        }

        // already exists; don't create
        File tFile = new File(filePath + table.getJavaName() + "Dao.java");
        // The existence check runs before mkdirs and any write, so hand edits in
        // <JavaName>Dao.java survive regeneration. Only the DaoBase file is rewritten.
        if (tFile.exists()) {
            return;
        }
        BufferedWriter bw = null;
        try {
            new File(filePath).mkdirs();
            tFile.createNewFile();
            bw = new BufferedWriter(new FileWriter(filePath + table.getJavaName() + "Dao.java"));
            bw.write(getDAOJavaSource(packageName, table));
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
     * returns the associated java source for the body of the java class that
     * will be the Dao
     *
     * @param packageName java package
     * @param table       table object
     * @return source code for java class
     */
    public static String getDAOJavaSource(String packageName, Table table) {
        // The generated interface has an empty body and extends <JavaName>DaoBase, so it inherits
        // every generated method. The dto and exception imports are emitted anyway, so methods
        // added by hand can use those types.
        StringBuffer sb = new StringBuffer("");
        // doing package and imports
        sb.append("package " + packageName + ".dao;\n");
        sb.append("\n");
        sb.append("import java.util.*;\n");
        sb.append("import " + packageName + ".dto.*;\n");
        sb.append("import " + packageName + ".exception.*;\n");
        sb.append("\n");
        sb.append("public interface " + table.getJavaName() + "Dao extends " + table.getJavaName() + "DaoBase" + " {\n");
        sb.append("\n}\n");

        return sb.toString();
    }
}
