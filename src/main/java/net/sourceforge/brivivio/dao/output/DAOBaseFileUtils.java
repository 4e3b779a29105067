/*
 * Generates the Java source of a per-table DAO base interface and writes it to a file.
 * writeDAOBaseFile works out the output directory from the base path and the package, creates that
 * directory, and writes the string that getDAOBaseJavaSource returns. getDAOBaseJavaSource builds
 * the whole interface in one StringBuffer. It takes the Table's Java name, table name, columns,
 * primary keys and foreign-key tables, and produces column constants, ordering and paging setters,
 * insert, update, delete, find and count declarations. Both methods are static, and no instance is
 * needed; the static date format supplies the creation date in the generated header.
 */
package net.sourceforge.brivivio.dao.output;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import net.sourceforge.brivivio.dao.Column;
import net.sourceforge.brivivio.dao.Table;

/**
 * Has no instance state; callers use the two static methods directly, and each call to
 * getDAOBaseJavaSource reads the shared date format.
 */
public class DAOBaseFileUtils {
    private static String dsnName;
    /**
     * Uses the default locale's LONG style, so the Created line in the generated header depends on
     * both the run date and the locale.
     */
    private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

    /**
     * Writes to path/<package dirs>/dao/<JavaName>DaoBase.java. For example, path "out", package
     * "com.example" and table Person give out/com/example/dao/PersonDaoBase.java. A null path
     * makes the location relative to the working directory. An I/O failure is thrown on as a
     * RuntimeException.
     */
    public static void writeDAOBaseFile(String path, String packageName, Table table) {
        String packagePath = packageName.replace('.', '/');
        String filePath;
        if (path == null) {
            filePath = packagePath + "/dao/";
        } else {
            filePath = path + '/' + packagePath + "/dao/";
        }

        // The File object and the FileWriter below are built from the same path string, so
        // createNewFile and the write act on one file.
        File tFile = new File(filePath + table.getJavaName() + "DaoBase.java");
        BufferedWriter bw = null;
        try {
            // mkdirs creates any missing parent directories and returns false without throwing
            // when they already exist, so a repeated run carries on into the write.
            new File(filePath).mkdirs();
            // createNewFile leaves an existing file in place, but the FileWriter opened next
            // truncates it, so an earlier DaoBase file is replaced on every call.
            tFile.createNewFile();
            bw = new BufferedWriter(new FileWriter(filePath + table.getJavaName() + "DaoBase.java"));

            // The complete source text is built in memory first and then written in a single call.
            bw.write(getDAOBaseJavaSource(packageName, table));
            bw.close();
        } catch (Exception e) {
            // Wraps checked I/O exceptions so that callers need no throws clause; the cause stays
            // attached.
            throw new RuntimeException(e);
        } finally {
            try {
                // When the write succeeded, the writer is already closed and this second close has
                // no effect; it matters when write throws before the close in the try block.
                bw.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the source text without touching the disk. Sections are appended in a fixed order:
     * header comment, package and imports, class Javadoc with a column table, then constants and
     * method declarations, and finally the closing brace. table.getColumns() must be non-null
     * here, because the Javadoc loop and the count loop call size on it without a check.
     */
    public static String getDAOBaseJavaSource(String packageName, Table table) {
        StringBuffer sb = new StringBuffer("");
        ArrayList columns = table.getColumns();
        sb.append("/* ");
        sb.append("\n * " + table.getJavaName() + "DaoBase" + ".java");
        // Stamps the creation date, so two runs on different days give different text for the same
        // table.
        sb.append("\n * Created: " + dateFormat.format(new java.util.Date()));
        sb.append("\n * ");
        // The warning holds for this generator: writeDAOBaseFile always overwrites the base file,
        // while DAOFileUtils.writeDAOFile returns early when the Dao file already exists, so hand
        // edits survive only in the subclass.
        sb.append("\n * DO NOT MODIFY THIS FILE DIRECTLY IT MAY GET OVERWRITTEN");
        sb.append("\n * Instead make any modifications to this files subclass");
        sb.append("\n * " + table.getJavaName() + "Dao" + ".java");
        sb.append("\n * ");
        sb.append("\n * This file was automatically generated using the DaoGenerator");
        sb.append("\n * by Sam Writer.  For more info contact sam@writer.example");
        sb.append("\n * ");
        sb.append("\n */ ");
        sb.append("\n\n");

        // doing package and imports
        sb.append("package " + packageName + ".dao;\n");
        sb.append("\n");
        // The signatures below name <JavaName>, <JavaName>PK and <JavaName>DaoException without
        // qualification, so they have to resolve through these wildcard imports or through the dao
        // package itself.
        sb.append("import java.util.*;\n");
        sb.append("import " + packageName + ".dto.*;\n");
        sb.append("import " + packageName + ".exception.*;\n");
        sb.append("\n");
        sb.append("\n/** ");
        sb.append("\n  * DAO for the <b>" + table.getTableName() + "</b> database tabe.");
        sb.append("\n  * Provides methods to perform insert, update, delete and select queries.");
        sb.append("\n  * <br><pre>");
        sb.append("\n  * Table: " + table.getTableName());
        sb.append("\n  * ----------------------------------------------");
        // Lists every column with its type name and comment. If getComment returns null, string
        // concatenation prints the word null into the generated Javadoc.
        for (int i = 0; i < columns.size(); i++) {
            Column col = (Column) columns.get(i);
            sb.append("\n  *     column: " + col.getColumnName());
            sb.append("        " + col.getTypeName() + " " + col.getComment());
        }
        sb.append("\n  * ");
        ArrayList pks = table.getPrimaryKeys();
        sb.append("\n  * Primary Key(s): ");
        // A null key list leaves the Primary Key(s) line with no names after it.
        if (pks != null) {
            for (int i = 0; i < pks.size(); i++) {
                sb.append(" " + ((Column) pks.get(i)).getColumnName());
            }
        }
        sb.append("\n  * </pre>");
        sb.append("\n  * ");
        sb.append("\n  */ ");
        sb.append("\n");
        // The interface is named <JavaName>DaoBase; DAOFileUtils generates <JavaName>Dao, which
        // extends it, once per table.
        sb.append("public interface " + table.getJavaName() + "DaoBase" + " {\n");

        // begin constants
        if (columns != null) {
            Column col;
            // column oridnal values
            for (int i = 0; i < columns.size(); i++) {
                col = (Column) columns.get(i);

                if (col != null) {
                    sb.append("\n    /** column ordinal value constant for " + col.getCannonicalName());
                    sb.append(" " + col.getTypeName() + " */");
                    // The constant name is the column name upper-cased as is, so two columns that
                    // differ only in case produce the same constant name.
                    sb.append("\n    public static final int COLUMN_POSITION_" + col.getColumnName().toUpperCase() +
                            " = " + (i + 1) + ";");
                } // end if
            } // end for

            sb.append("\n");

            // canonical names
            for (int i = 0; i < columns.size(); i++) {
                col = (Column) columns.get(i);

                if (col != null) {
                    sb.append("\n    /** canonical name constant for " + col.getCannonicalName());
                    sb.append(" " + col.getTypeName() + " */");
                    // The value joins table and column with a dot: table person and column id give
                    // COLUMN_ID = "person.id".
                    sb.append("\n    public static final String COLUMN_" + col.getColumnName().toUpperCase() +
                            " = \"" + table.getTableName() + "." + col.getColumnName() + "\";");
                } // end if
            } // end for

            sb.append("\n");

            // simple names
            for (int i = 0; i < columns.size(); i++) {
                col = (Column) columns.get(i);

                if (col != null) {
                    sb.append("\n    /** simple name constant for " + col.getCannonicalName());
                    sb.append(" " + col.getTypeName() + " */");
                    // The simple form carries only the bare column name, for example
                    // COLUMN_SIMPLE_ID = "id".
                    sb.append("\n    public static final String COLUMN_SIMPLE_" + col.getColumnName().toUpperCase() +
                            " = \"" + col.getColumnName() + "\";");
                } // end if
            } // end for
        } // end if

        sb.append("\n");
        sb.append("\n    /** ");
        sb.append("\n      * Sets the column to use in a single order by clause.  ");
        sb.append("\n      * Normally you would supply one of the COLUMN_ constants but");
        sb.append("\n      * since the parameter is a string you can pass it more, including ");
        sb.append("\n      * ASCENDING and DESCENDING commands.  Just be sure to check your code");
        sb.append("\n      * so that the resulting SQL statement is syntactically correct.  This");
        sb.append("\n      * shouldn't be exposed to a client interface directly since there might");
        sb.append("\n      * be a chance for a SQL Injection problem.");
        sb.append("\n      * ");
        sb.append("\n      */ ");
        sb.append("\n    public void setOrderByColumn(String column);");
        sb.append("\n");
        sb.append("\n    /** ");
        sb.append("\n      * Sets the order by column and whether it is ascending or descending");
        sb.append("\n      * true for desc, false for ascending.");
        sb.append("\n      * ");
        sb.append("\n      * @param column the column name");
        sb.append("\n      * @param descending true if the results should be sorted in descending order");
        sb.append("\n      */ ");
        sb.append("\n    public void setOrderByColumn(String column, boolean descending);");

        // ordering for multiple columns
        sb.append("\n");
        sb.append("\n    /** ");
        sb.append("\n      * Creates an ORDER BY clase based on the array of column names passed.  ");
        sb.append("\n      * Normally you would supply an array of the COLUMN_ constants but");
        sb.append("\n      * since the parameter is a string you can pass it the COLUMN_ constants concatenated with the ");
        sb.append("\n      * ASCENDING and DESCENDING commands.  Just be sure to check your code");
        sb.append("\n      * so that the resulting SQL statement is syntactically correct.  This");
        sb.append("\n      * shouldn't be exposed to a client interface directly since there might");
        sb.append("\n      * be a chance for a SQL Injection problem.");
        sb.append("\n      * ");
        sb.append("\n      */ ");
        sb.append("\n    public void setOrderByColumns(String[][] columns);");

        // LIMITS & OFFSET
        sb.append("\n");
        sb.append("\n    /** ");
        sb.append("\n      * Sets the maximum number of rows to be returned.  ");
        sb.append("\n      * ");
        sb.append("\n      */ ");
        sb.append("\n    public void setLimit(Integer limit);");
        sb.append("\n");
        sb.append("\n    /** ");
        sb.append("\n      * Sets the offset for the rows returned.  The offset is a positive ");
        sb.append("\n      * integer value that determines where in the result set the query");
        sb.append("\n      * will start returning rows.");
        sb.append("\n      * ");
        sb.append("\n      */ ");
        sb.append("\n    public void setOffset(Integer offset);");


        sb.append("\n");
        sb.append("\n    /** ");
        sb.append("\n      * Retuns the columns set in the methods setOrderByColumn() and setOrderByColumns()");
        sb.append("\n      */ ");
        sb.append("\n    public String[][] getOrderByColumns();");


        sb.append("\n");
        sb.append("\n    /** ");
        sb.append("\n      * Returns a string representation of the ORDER BY.");
        sb.append("\n      */ ");
        sb.append("\n    public String getOrderByClause();");

        // adding insert
        sb.append("\n");
        // This flag controls comma placement in each value parameter list below and is reset to
        // true before each list is built.
        boolean first = true;
        ArrayList primaryKeys = table.getPrimaryKeys();
        sb.append("\n    /** ");
        sb.append("\n      * Inserts a row in the " + table.getTableName() + " table.");
        sb.append("\n      * When passed with only a " + table.getTableName() + " object");
        sb.append("\n      * it assumes the primary keys will be automatically generated.");
        sb.append("\n      * ");
        sb.append("\n      */ ");
        // This single-argument insert is always emitted, whatever the key list holds, and returns
        // the key type <JavaName>PK.
        sb.append("\n    public  " + table.getJavaName() + "PK insert(" + table.getJavaName() + " dto) throws " + table.getJavaName() + "DaoException;\n");

        //        CALL THIS INSERT IF THERE IS A PRIMARY KEY != NULL
        // This overload is emitted only when getPrimaryKeys is non-empty. It takes the dto followed
        // by each key column's Java type and name, in key order. With an empty key list it would
        // repeat the single-argument insert above.
        if (primaryKeys != null && primaryKeys.size() > 0) {
            sb.append("\n    /** ");
            sb.append("\n      * Inserts a row in the " + table.getTableName() + " table.");
            sb.append("\n      * the primary key values must be passed to create the primary key");
            sb.append("\n      * ");
            sb.append("\n      */ ");
            sb.append("\n    public  ");
            sb.append("" + table.getJavaName() + "PK insert(");

            // add object with this
            sb.append(table.getJavaName());
            sb.append(" dto");

            // add PK columns
            if (primaryKeys != null)
                for (int i = 0; i < primaryKeys.size(); i++) {
                    Column col = (Column) primaryKeys.get(i);

                    sb.append(", ");
                    sb.append(col.getJavaType());
                    sb.append(" ").append(col.getJavaName());
                }

            // close insert
            sb.append(") throws " + table.getJavaName() + "DaoException;");
        } // end if

        // UPDATE

        sb.append("\n    /** ");
        sb.append("\n      * Updates a row in the " + table.getTableName() + " table.");
        sb.append("\n      * The Primary Key Object determines wich row gets updated. Any null values in the DTO will nullify the corresponding values in the table.  Returns the number of rows that were updated.");
        sb.append("\n      */ ");
        //public  int update(PersonPK pk, Person dto) throws PersonDaoException
        sb.append("\n    public  int update(" + table.getJavaName() + "PK pk, " + table.getJavaName() + " dto) throws " + table.getJavaName() + "DaoException;\n");

        //  DELETE

        sb.append("\n    /** ");
        sb.append("\n      * Deletes a row in the database based on the primary key supplied. Returns the number of rows that were deleted");
        sb.append("\n      * ");
        sb.append("\n      */ ");
        // Delete is declared only by key object; no value-based delete is generated.
        sb.append("\n    public  int delete(" + table.getJavaName() + "PK pk) throws " + table.getJavaName() + "DaoException;\n");

        // find the primary keys
        sb.append("\n    /** ");
        sb.append("\n      * Returns a single row of the database based on the primary key object supplied.  Returns <code>null</code> if there are no matches");
        sb.append("\n      * ");
        sb.append("\n      */ ");
        //public  Person findByPrimaryKey(PersonPK pk) throws PersonDaoException;
        sb.append("\n    public  " + table.getJavaName() + " findByPrimaryKey(" + table.getJavaName() + "PK pk) throws " + table.getJavaName() + "DaoException;\n");

        sb.append("\n    /** ");
        sb.append("\n      * Returns a single row of the database based on the primary key information supplied. If there is no match, <code>null</code> is returned.");
        sb.append("\n      * ");
        sb.append("\n      */ ");
        //public  Person findByPrimaryKey(int id, java.util.Date birthDate) throws PersonDaoException;
        sb.append("\n    public  " + table.getJavaName() + " findByPrimaryKey(");
        first = true;
        if (primaryKeys != null) {
            for (int i = 0; i < primaryKeys.size(); i++) {
                Column column = (Column) primaryKeys.get(i);
                if (!first) sb.append(", ");
                else first = false;
                sb.append(column.getJavaType() + " " + column.getJavaName());
            }
        }
        sb.append(") throws " + table.getJavaName() + "DaoException;\n");

        sb.append("\n    /** ");
        sb.append("\n      * Returns all rows of the database.");
        sb.append("\n      * ");
        sb.append("\n      */ ");
        // findAll returns an array, so callers get every row at once.
        sb.append("\n    public  " + table.getJavaName() + "[] findAll() throws " + table.getJavaName() + "DaoException;\n");

        // generate queries for all columns
//public  Person[] findWhereIdEquals(int id) throws PersonDaoException

        if (columns != null)
            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);

                if (column != null) {
                    sb.append("\n    /** ");
                    sb.append("\n      * Returns rows from the database where ");
                    sb.append("\n      * " + column.getColumnName() + " is equal to the supplied parameter. If there are no matching rows, an empty array is returned.");
                    sb.append("\n      */ ");
                    sb.append("\n    public  " + table.getJavaName() + "[] findWhere" + column.getJavaNameCaps() + "Equals(" + column.getJavaType() + " " + column.getJavaName() + ")" + " throws " + table.getJavaName() + "DaoException;");
                    sb.append("\n");
                } // end if
            }  // end for

        //FIND Relationship s
        Hashtable fkt = table.getForeignKeyTables();
        //public  Address[] findByPerson(int personId) throws AddressDaoException
        if (fkt != null) {
            Enumeration e = fkt.keys();

            while (e.hasMoreElements()) {
                String tableName = (String) e.nextElement();

                ArrayList fkColumns = (ArrayList) fkt.get(tableName);
                boolean firstColumn = true;

                // A null or empty column list adds only a blank line. A non-empty list adds two
                // findBy overloads named after Table.createJavaName(tableName): one taking the
                // column values, the other taking that table's PK object.
                if (fkColumns != null && fkColumns.size() > 0) {
                    sb.append("\n    public  " + table.getJavaName() + "[]" + " findBy" + Table.createJavaName(tableName) + "(");
                    for (int i = 0; i < fkColumns.size(); i++) {
                        Column column = (Column) fkColumns.get(i);
                        if (firstColumn)
                            firstColumn = false;
                        else
                            sb.append(", ");

                        // Parameters follow the order of the stored column list, separated as in
                        // the key lists, for example findByPerson(int personId).
                        sb.append(column.getJavaType() + " " + column.getJavaName());
                    }
                    sb.append(") throws " + table.getJavaName() + "DaoException;");

                    // ADDING a findBy taking the primary key instead of the column values

                    sb.append("\n\n    public  " + table.getJavaName() + "[]" + " findBy" + Table.createJavaName(tableName) + "(");
                    sb.append(Table.createJavaName(tableName) + "PK foreignKey");
                    sb.append(") throws " + table.getJavaName() + "DaoException;");
                } // end if

                sb.append("\n");
            }
        }

        // FIND BY WHERE
        sb.append("\n    public ").append(table.getJavaName());
        // Takes a free-form WHERE fragment together with an Object array of parameters and returns
        // typed rows.
        sb.append("[] findByWhere(String where, Object[] sqlParams) throws ");
        sb.append(table.getJavaName()).append("DaoException;");
        sb.append("\n");

        // find by select
        sb.append("\n    public Object");
        // Unlike findByWhere, returns untyped rows as Object[][] for an arbitrary SQL string.
        sb.append("[][] findBySelect(String sql, Object[] sqlParams) throws ");
        sb.append(table.getJavaName()).append("DaoException;");
        sb.append("\n");


        // count all
        sb.append("\n    public int countAll() throws ").append(table.getJavaName()).append("DaoException;");
        sb.append("\n");

        // count by pk object
        sb.append("\n    public int countByPrimaryKey(").append(table.getJavaName()).append("PK pk) throws ").append(table.getJavaName()).append("DaoException;");
        sb.append("\n");

        // count by primary key values
        // Same parameter rules as the value-based findByPrimaryKey: key order, and no arguments
        // when the key list is null. This method overloads countByPrimaryKey(<JavaName>PK) above.
        sb.append("\n    public int countByPrimaryKey(");
        first = true;
        if (primaryKeys != null) {
            for (int i = 0; i < primaryKeys.size(); i++) {
                Column key = (Column) primaryKeys.get(i);
                if (!first) sb.append(", ");
                else first = false;
                sb.append(key.getJavaType()).append(" ").append(key.getJavaName());
            }
        }
        // As with the finders, an empty or null key list yields countByPrimaryKey() with no
        // parameters.
        sb.append(") throws ").append(table.getJavaName()).append("DaoException;");

        sb.append("\n");
        // count queries for each column
        // Here columns and every entry in it must be non-null. One countWhere<Name>Equals method
        // is emitted per column, in list order.
        for (int i = 0; i < columns.size(); i++) {
            Column col = (Column) columns.get(i);
            // Follows the same naming as the findWhere methods, for example countWhereIdEquals(int
            // id) for column id.
            sb.append("\n    public int countWhere").append(col.getJavaNameCaps()).append("Equals(").append(col.getJavaType()).append(" ").append(col.getJavaName());
            sb.append(") throws ").append(table.getJavaName()).append("DaoException;");
            sb.append("\n");
        }

        // count by where
        sb.append("\n    public int countByWhere(String where, Object[] sqlParams) throws ").append(table.getJavaName()).append("DaoException;");
        sb.append("\n");


        // Closes the generated interface; the returned text ends with a newline.
        sb.append("\n}\n");

        return sb.toString();
    }
}
