/*
 * Builds Java source text for a data-transfer class and its matching primary-key class from a
 * Table's column metadata, and writes each one to a file in a dto folder. getDTOJavaSource and
 * getDTOPKJavaSource each assemble a whole class in a StringBuffer in a fixed order: package and
 * imports, a SEED constant, protected fields, constructors, accessors, and then clone, equals,
 * compare, hashCode and hash. writeDTOFile and writeDTOPKFile work out the folder from the path
 * and package name, create it, and write the text returned by the matching get method. The
 * generated DTO's createPK method calls the PK class's all-keys constructor, so both files have to
 * be generated for the output to compile together.
 */
package net.sourceforge.brivivio.dao.output;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.ArrayList;

import net.sourceforge.brivivio.dao.Column;
import net.sourceforge.brivivio.dao.Table;

/**
 * DTOFileUtil generates DTO source
 */
public class DTOFileUtil {

    private static String dsnName;

    /**
     * Created once when the class loads, using the long date style of the default locale.
     */
    private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

    /**
     * This methos writes dto source code to a file
     * @param path Path at which output java files must be written
     * @param packageName Name of the java package of generated classes
     * @param table Table object from which source is generated
     */
    public static void writeDTOFile(String path, String packageName,
            Table table) {
        // Dots in the package name become folder separators, so package "a.b" maps to the folder
        // a/b.
        String packagePath = packageName.replace('.', '/');
        String filePath = "";
        // A null path makes the folder relative to the working directory. Otherwise the path is
        // prefixed with a separator: path "out" and package "a.b" give "out/a/b/dto/".
        if (path == null)
            filePath = packagePath + "/dto/";
        else
            filePath = path + '/' + packagePath + "/dto/";
        // The file is named after the table's Java name, which is also the public class name
        // written into it, as Java requires for a public top-level class.
        File tFile = new File(filePath + table.getJavaName() + ".java");
        BufferedWriter bw = null;
        try {
            // mkdirs creates every missing parent folder. It must run before createNewFile, which
            // throws an IOException when the parent folder does not exist.
            new File(filePath).mkdirs();
            // createNewFile does nothing if the file already exists. The FileWriter below
            // truncates it, so running the generator again replaces the earlier output.
            tFile.createNewFile();
            // FileWriter encodes the text with the platform's default character set.
            bw = new BufferedWriter(new FileWriter(filePath
                    + table.getJavaName() + ".java"));
            // The whole class is built in memory first and then written in a single call.
            bw.write(getDTOJavaSource(packageName, table));

            // Closing here flushes the buffer into the file. The second close in the finally block
            // has no effect on a BufferedWriter that is already closed.
            bw.close();
        } catch (Exception e) {
            // Errors are thrown on, so the caller can tell a failed write from a successful one.
            throw new RuntimeException(e);
        } finally {
            try {
                bw.close();
            } catch (Exception ex) {
                // A failure while closing is only printed, so it does not replace an exception
                // already thrown from the try block.
                ex.printStackTrace();
            }
        }
    }

    /**
     * generates dto source for the specified table
     * @param table Table object from which source is generated
     * @param packageName Name of the java package of generated classes
     * @return String representation of the dto object
     */
    public static String getDTOJavaSource(String packageName, Table table) {
        // The class text is built top to bottom: header, fields, constructor, accessors, createPK,
        // clone, equals, compare, hashCode and hash. Each section iterates the same column list in
        // the same order.
        StringBuffer sb = new StringBuffer("");
        sb.append("package " + packageName + ".dto;" + "\n");
        sb.append("" + "\n");
        sb.append("import java.util.*;" + "\n");
        sb.append("import java.io.Serializable;" + "\n");
        sb.append("" + "\n");
        // The generated class implements Cloneable so that super.clone() in its clone method does
        // not throw CloneNotSupportedException.
        sb.append("public class " + table.getJavaName()
                + " implements Serializable, Cloneable {" + "\n");
        // SEED is the starting value for the generated hashCode.
        sb.append("" + "\n"
                + "    private final static int SEED = 37;" + "\n");
        ArrayList columns = table.getColumns();
        // A null column list produces a class with no fields or accessors. Its equals then falls
        // through to "return false", so only the same reference counts as equal.
        if (columns != null) {

            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                sb.append("" + "\n");
                sb.append("    /** ");
                // Each field's doc comment holds the column name, its database data type, the
                // foreign key column when there is one, and the column comment.
                sb.append(column.getColumnName()).append("  ").append(
                        column.getDataType());
                if (column.getFkColumnName() != null) {
                    sb.append("  Foriegn Key: ");
                    sb.append(column.getFkColumnName());
                }
                sb.append("  ").append(column.getComment());
                sb.append(" */");
                // Each field is protected and takes its type from getJavaType, which is the same
                // type used by the accessors and clone below.
                sb
                        .append("" + "\n" + "    protected "
                                + column.getJavaType() + " "
                                + column.getJavaName() + ";");
            }

        }
        sb.append("" + "\n");
        sb
                .append("" + "\n" + "    /** Creates a dto for the ")
                .append(table.getTableName()).append(" table */");
        // A no-argument constructor is always written, and the generated class has no other
        // constructor.
        sb.append("" + "\n" + "    public " + table.getJavaName()
                + "() {" + "\n    }" + "\n\n");
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                String javaName = column.getJavaName();
                // The first character is upper-cased to form the accessor suffix, so "firstName"
                // gives getFirstName and setFirstName. An empty Java name would throw
                // StringIndexOutOfBoundsException at charAt(0).
                String c = javaName.charAt(0) + "";
                javaName = c.toUpperCase() + javaName.substring(1);
                // The type is matched by the exact string "Boolean", so these columns get an isX
                // method in addition to the getX written below.
                if (column.getJavaType().equals("Boolean")) {
                    sb.append("" + "\n" + "    /** ");
                    sb.append("" + "\n" + "     * Gets the value for ");
                    // The accessor docs use getColumnType, while the field doc above uses
                    // getDataType.
                    sb.append(column.getColumnName()).append("  ").append(
                            column.getColumnType());
                    sb.append("" + "\n" + "     * ").append(
                            column.getComment());
                    sb.append("" + "\n" + "     */");
                    sb.append("" + "\n" + "    public "
                            + column.getJavaType() + " is");
                    sb.append(javaName + "() {"
                            + "\n");
                    sb.append(
                            "        return " + column.getJavaName()
                                    + ";" + "\n");
                    sb.append("    }" + "\n");
                }
                // Every column, Boolean or not, gets a getX method. The generated clone, equals
                // and hashCode call getX.
                sb.append("" + "\n" + "    /** ");
                sb.append("" + "\n" + "     * Gets the value for ");
                sb.append(column.getColumnName()).append("  ").append(
                        column.getColumnType());
                sb.append("" + "\n" + "     * ").append(
                        column.getComment());
                sb.append("" + "\n" + "     */");
                sb.append("" + "\n" + "    public "
                        + column.getJavaType() + " get");
                sb.append(javaName + "() {"
                        + "\n");
                sb.append("        return " + column.getJavaName()
                        + ";" + "\n");
                sb.append("    }" + "\n");
                sb.append("" + "\n" + "    /** ");
                sb.append("" + "\n" + "     * Sets the value for ");
                sb.append(column.getColumnName()).append("  ").append(
                        column.getColumnType());
                sb.append("" + "\n" + "     * ").append(
                        column.getComment());
                sb.append("" + "\n" + "     */");
                // The setter parameter has the same name as the field, which is why the assignment
                // below has to be qualified with "this.".
                sb.append("" + "\n" + "    public void set"
                        + javaName + "(" + column.getJavaType() + " "
                        + column.getJavaName() + ") {"
                        + "\n");
                sb.append(
                        "        this." + column.getJavaName() + " = "
                                + column.getJavaName() + ";" + "\n");
                sb.append("    }" + "\n");
            }

        }
        // createPK passes this DTO's primary key fields, in the order of getPrimaryKeys, to the PK
        // class's all-keys constructor. getDTOPKJavaSource declares that constructor's parameters
        // from the same list, so the order matches.
        ArrayList primaryKeys = table.getPrimaryKeys();
        boolean first = true;
        sb
                .append("" + "\n" + "    public "
                        + table.getJavaName() + "PK createPK() {"
                        + "\n");
        sb.append(
                "        return new " + table.getJavaName()
                        + "PK(");
        // With a null or empty key list the call becomes "new XPK()", which uses the PK class's
        // no-argument constructor.
        if (primaryKeys != null) {
            for (int i = 0; i < primaryKeys.size(); i++) {
                Column column = (Column) primaryKeys.get(i);
                // The first flag puts ", " before every name except the first, so keys id and code
                // give "id, code".
                if (first || (i == primaryKeys.size())) {
                    first = false;
                } else {
                    sb.append(", ");

                }
                sb.append(column.getJavaName());
            }

        }
        sb.append(");" + "\n");
        sb.append("    }" + "\n");
        // The generated clone starts from a shallow super.clone(). For each non-null field of one
        // of the listed types, it then stores a new object, so the copy does not share that
        // instance with the original. Fields of any other type stay shared.
        sb.append("" + "\n" + "    public Object clone() {");
        sb.append("" + "\n" + "        try {");
        sb.append("" + "\n" + "            ").append(table.getJavaName())
                .append(" o = (");
        sb.append(table.getJavaName()).append(") super.clone();");
        if (columns != null) {

            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                // A null value is left as super.clone copied it.
                String copy = "\n            if (this.get" + column.getJavaNameCaps() + "() != null) o.set";
                // The type is chosen by exact string comparison. A Java type that matches none of
                // the branches gets no copy line.
                if (column.getJavaType().equals("String")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("(new String(this.get")
                            .append(column.getJavaNameCaps()).append("()));");
                } else if (column.getJavaType().equals("Integer")) {
                    // The wrapper's value is unboxed and then boxed again into a new object, for
                    // example new Integer(this.getAge().intValue()).
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("(new Integer(this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().intValue()));");
                } else if (column.getJavaType().equals("Double")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("(new Double(this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().doubleValue()));");
                } else if (column.getJavaType().equals("Float")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("(new Float(this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().floatValue()));");
                } else if (column.getJavaType().equals("Boolean")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("(new Boolean(this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().booleanValue()));");
                } else if (column.getJavaType().equals("java.sql.Date")) {
                    // Date and Timestamp are mutable, so they are copied through their own clone
                    // method and cast back to their type.
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("((java.sql.Date) this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().clone());");
                } else if (column.getJavaType().equals("java.sql.Timestamp")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("((java.sql.Timestamp) this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().clone());");
                }

            }
        }
        sb.append(
                "" + "\n" + "            return o;" + "\n");
        // If super.clone() fails, the generated clone returns null rather than throwing.
        sb.append("        } catch (CloneNotSupportedException e) {"
                + "\n");
        sb.append(
                "            return null;" + "\n");
        sb.append("        }" + "\n");
        sb.append("    }" + "\n");

        // The generated equals returns true for the same reference and false for any object that
        // is not the DTO type (instanceof is false for null). Otherwise it compares every column
        // pairwise.
        sb.append("\n    public boolean equals(Object o) {");
        sb.append("\n        if (this == o)");
        sb.append("\n            return true;");
        sb.append("\n        if ( !(o instanceof ").append(
                table.getJavaName()).append("))");
        sb.append("\n            return false;");
        sb.append("\n        ").append("" + table.getJavaName()
                        + "").append(" that = (").append(
                table.getJavaName()).append(") o;");
        first = true;
        // With no columns the generated equals returns false, so two distinct instances are never
        // equal.
        if (columns != null && columns.size() > 0) {
            sb.append("\n        return (");
            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                if (!first) {
                    sb.append(" &&");
                } else {
                    first = false;
                }
                // For columns id and name, this writes "return (compare(this.getId(),
                // that.getId()) && compare(this.getName(), that.getName()) );". getJavaNameCaps
                // must give the same suffix that the accessor loop built, or these calls would not
                // compile.
                sb.append(
                        "\n                compare(this.get")
                        .append(column.getJavaNameCaps()).append(
                                "(), that.get").append(
                                column.getJavaNameCaps()).append(
                                "())");
            }
            sb.append("\n                );");

        } else {
            sb.append("\n        return false;");
        }
        sb.append("\n    }" + "\n");

        // The generated compare treats two nulls as equal and a null paired with a non-null as
        // unequal. Otherwise it delegates to equals.
        sb
                .append("\n    private boolean compare(Object a, Object b) {");
        sb
                .append("\n        return (a==null) ? b==null : a.equals(b);");
        sb.append("\n    }" + "\n");

        // The generated hashCode folds every column value, in column order, through hash, starting
        // from SEED. It covers the same columns that equals compares.
        sb.append("\n    public int hashCode() {");
        sb.append("\n        int result = SEED;");
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                sb.append(
                        "\n        result = hash(result, this.get").append(
                        column.getJavaNameCaps()).append("());");
            }

        }
        sb.append("\n        return result;");
        sb.append("\n    }" + "\n");

        // The generated hash multiplies by 37 and, for a non-null value, by that value's hashCode,
        // using int arithmetic that wraps on overflow. For example, seed 37 with a null value
        // gives 1369, and with a value whose hashCode is 2 it gives 37*37*2 = 2738.
        sb
                .append("\n    private int hash( int seed , Object o ) {");
        sb.append("\n        int result = seed;");
        sb.append("\n        if ( o == null) {");
        sb.append("\n            result = 37 * seed;");
        sb.append("\n        } else {");
        sb.append("\n            result = 37 * seed * o.hashCode();");
        sb.append("\n        }");
        sb.append("\n        return result;");
        sb.append("\n    }" + "\n");
        // This closing brace ends the generated class.
        sb.append("" + "\n" + "}" + "\n");
        return sb.toString();

    }

    /**
     * This methos writes primary key source code to a file
     * @param path Path at which output java files must be written
     * @param packageName Name of the java package of generated classes
     * @param table Table object from which source is generated
     */
    public static void writeDTOPKFile(String path, String packageName,
            Table table) {
        String packagePath = packageName.replace('.', '/');
        String filePath = "";
        if (path == null)
            filePath = packagePath + "/dto/";
        else
            filePath = path + '/' + packagePath + "/dto/";
        File tFile = new File(filePath + table.getJavaName() + "PK.java");
        BufferedWriter bw = null;
        try {
            new File(filePath).mkdirs();
            tFile.createNewFile();
            bw = new BufferedWriter(new FileWriter(filePath
                    + table.getJavaName() + "PK.java"));
            bw.write(getDTOPKJavaSource(packageName, table));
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
     * generates primary key source for the specified table
     * @param table Table object from which source is generated
     * @param packageName Name of the java package of generated classes
     * @return String representation of the primary key object
     */
    public static String getDTOPKJavaSource(String packageName, Table table) {
        // This method follows the same layout as getDTOJavaSource, but draws from getPrimaryKeys.
        // It adds an all-keys constructor and has no createPK.
        StringBuffer sb = new StringBuffer("");
        sb.append("package " + packageName + ".dto;" + "\n");
        sb.append("" + "\n");
        sb.append("import java.util.*;" + "\n");
        sb.append("import java.io.Serializable;" + "\n");
        sb.append("" + "\n");
        // The class doc comment names the database table that the key belongs to.
        sb.append("" + "\n" + "/** ");
        sb.append("" + "\n"
                + " * Primary key object for ").append(table.getTableName());
        sb.append("" + "\n" + " */");
        sb.append("\n" + "public class " + table.getJavaName()
                + "PK implements Serializable, Cloneable {"
                + "\n");
        sb.append("" + "\n"
                + "    private final static int SEED = 37;" + "\n");

        // From here on, columns holds only the primary key columns, so fields, accessors, clone,
        // equals and hashCode all cover key columns alone.
        ArrayList columns = table.getPrimaryKeys();
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                sb
                        .append("" + "\n" + "    protected "
                                + column.getJavaType() + " "
                                + column.getJavaName() + ";");
            }

        }
        sb.append("" + "\n");
        sb
                .append("" + "\n" + "    public " + table.getJavaName()
                        + "PK() {" + "\n    }" + "\n\n");

        // first controls the commas in the constructor parameter list below.
        boolean first = true;
        // The all-keys constructor is written only for a non-empty key list; the no-arg
        // constructor above is always written.
        if (columns != null && columns.size() > 0) {
            // Parameters are written as "Type name" in key list order, which is the order that
            // createPK in the DTO passes its arguments. For keys id and code this gives, for
            // example, "XPK(Integer id, String code)".
            sb.append(
                    "    public " + table.getJavaName()
                            + "PK(");
            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                // The first flag puts ", " before every parameter except the first.
                if (first || (i == columns.size())) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                sb.append(
                        column.getJavaType() + " "
                                + column.getJavaName());
            }
            sb.append(") {" + "\n");

            if (columns != null) {
                for (int i = 0; i < columns.size(); i++) {
                    Column column = (Column) columns.get(i);
                    // Each parameter is assigned to the field of the same name, so the qualifier
                    // "this." is needed.
                    sb.append(
                            "        this." + column.getJavaName() + " = "
                                    + column.getJavaName() + ";" + "\n");
                }
            }
            sb.append("    }" + "\n");

        }

        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                // The first letter is upper-cased to form the accessor suffix, as in the DTO.
                String javaName = column.getJavaName();
                String c = javaName.charAt(0) + "";
                javaName = c.toUpperCase() + javaName.substring(1);
                sb.append("" + "\n" + "    /** ");
                sb.append("" + "\n" + "     * Gets the value for ");
                sb.append(column.getColumnName()).append("  ").append(
                        column.getColumnType());
                sb.append("" + "\n" + "     * ").append(
                        column.getComment());
                sb.append("" + "\n" + "     */");
                // The return type is written before the method name is chosen, so the Boolean
                // branch can complete an isX header first.
                sb.append("" + "\n" + "    public "
                        + column.getJavaType() + " ");
                // A Boolean key gets isX as well as getX; clone, equals and hashCode below call getX.
                if (column.getJavaType().equals("Boolean")) {
                    sb.append("is" + javaName + "() {" + "\n");
                    sb.append("        return " + column.getJavaName() + ";" + "\n");
                    sb.append("    }" + "\n");
                    // After the isX method, a fresh "public Boolean " header is written so that
                    // the getX name that follows has a return type.
                    sb.append("" + "\n" + "    public " + column.getJavaType() + " ");
                }
                sb.append("get");
                sb.append(javaName + "() {"
                        + "\n");
                sb.append(
                        "        return " + column.getJavaName()
                                + ";" + "\n");
                sb.append("    }" + "\n");
                sb.append("" + "\n" + "    /** ");
                sb.append("" + "\n" + "     * Sets the value for");
                sb.append(column.getColumnName()).append("  ").append(
                        column.getColumnType());
                sb.append("" + "\n" + "     * ").append(
                        column.getComment());
                sb.append("" + "\n" + "     */");
                sb.append("" + "\n" + "    public void set"
                        + javaName + "(" + column.getJavaType() + " "
                        + column.getJavaName() + ") {"
                        + "\n");
                sb.append(
                        "        this." + column.getJavaName() + " = "
                                + column.getJavaName() + ";" + "\n");
                sb.append("    }" + "\n");
            }

        }

        // The generated clone copies fields the same way as the DTO's clone, but only for key
        // columns, and returns null if super.clone() fails.
        sb.append("" + "\n" + "    public Object clone() {");
        sb.append("" + "\n" + "        try {");
        sb.append("" + "\n" + "            ").append(table.getJavaName())
                .append("PK o = (");
        sb.append(table.getJavaName()).append("PK) super.clone();");
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                String copy = "\n            if (this.get" + column.getJavaNameCaps() + "() != null) o.set";
                if (column.getJavaType().equals("String")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("(new String(this.get")
                            .append(column.getJavaNameCaps()).append("()));");
                } else if (column.getJavaType().equals("Integer")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("(new Integer(this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().intValue()));");
                } else if (column.getJavaType().equals("Double")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("(new Double(this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().doubleValue()));");
                } else if (column.getJavaType().equals("Float")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("(new Float(this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().floatValue()));");
                } else if (column.getJavaType().equals("Boolean")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("(new Boolean(this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().booleanValue()));");
                } else if (column.getJavaType().equals("java.sql.Date")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("((java.sql.Date) this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().clone());");
                } else if (column.getJavaType().equals("java.sql.Timestamp")) {
                    sb.append(copy).append(
                            column.getJavaNameCaps()).append("((java.sql.Timestamp) this.get")
                            .append(column.getJavaNameCaps()).append(
                                    "().clone());");
                }

            }
        }
        sb.append(
                "" + "\n" + "            return o;" + "\n");
        sb.append("        } catch (CloneNotSupportedException e) {"
                + "\n");
        sb.append(
                "            return null;" + "\n");
        sb.append("        }" + "\n");
        sb.append("    }" + "\n");

        sb.append("\n    public boolean equals(Object o) {");
        sb.append("\n        if (this == o)");
        sb.append("\n            return true;");
        // The instanceof check and cast use the PK class name, built by appending "PK" to the
        // table's Java name.
        sb.append("\n        if ( !(o instanceof ").append(
                table.getJavaName()).append("PK))");
        sb.append("\n            return false;");
        sb.append("\n        ").append("" + table.getJavaName()
                        + "PK").append(" that = (").append(
                table.getJavaName()).append("PK) o;");
        first = true;
        // With no key columns the generated equals returns false, so two distinct key objects are
        // never equal.
        if (columns != null && columns.size() > 0) {
            sb.append("\n        return (");
            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                if (!first) {
                    sb.append(" &&");
                } else {
                    first = false;
                }
                sb.append(
                        "\n                compare(this.get")
                        .append(column.getJavaNameCaps()).append(
                                "(), that.get").append(
                                column.getJavaNameCaps()).append(
                                "())");
            }
            sb.append("\n                );");

        } else {
            sb.append("\n        return false;");
        }
        sb.append("\n    }" + "\n");

        sb
                .append("\n    private boolean compare(Object a, Object b) {");
        sb
                .append("\n        return (a==null) ? b==null : a.equals(b);");
        sb.append("\n    }" + "\n");

        // The generated hashCode folds only the key values, starting from SEED, with the same hash
        // function as the DTO.
        sb.append("\n    public int hashCode() {");
        sb.append("\n        int result = SEED;");
        if (columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                sb.append(
                        "\n        result = hash(result, this.get").append(
                        column.getJavaNameCaps()).append("());");
            }

        }
        sb.append("\n        return result;");
        sb.append("\n    }" + "\n");

        sb
                .append("\n    private int hash( int seed , Object o ) {");
        sb.append("\n        int result = seed;");
        sb.append("\n        if ( o == null) {");
        sb.append("\n            result = 37 * seed;");
        sb.append("\n        } else {");
        sb.append("\n            result = 37 * seed * o.hashCode();");
        sb.append("\n        }");
        sb.append("\n        return result;");
        sb.append("\n    }" + "\n");
        // This closing brace ends the generated PK class.
        sb.append("" + "\n" + "}" + "\n");

        return sb.toString();

    }
}
