/*
 * Generates DTO, DAO, exception and PostgreSQL implementation source files from a database's JDBC
 * metadata. The settings are applied first, through loadSettings or the setters, and setJdbcDriver
 * loads the driver class; then start() runs run() on a separate thread. run() opens one connection
 * and reads the table types, catalogs and schemas. For each listed table it builds a Table of
 * Column objects with its primary and foreign keys, hands it to the per-table writers and collects
 * it in tables; after the loop it writes the shared base, factory and exception files from that
 * list. curIdx and curOp are volatile so another thread can poll progress while run() works.
 */
package net.sourceforge.brivivio.dao;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Properties;

import net.sourceforge.brivivio.dao.output.DAOBaseFileUtils;
import net.sourceforge.brivivio.dao.output.DAOFactoryFileUtil;
import net.sourceforge.brivivio.dao.output.DAOFileUtils;
import net.sourceforge.brivivio.dao.output.DTOFileUtil;
import net.sourceforge.brivivio.dao.output.ExceptionFileUtils;
import net.sourceforge.brivivio.dao.output.PostgreSQLBaseFileUtils;
import net.sourceforge.brivivio.dao.output.PostgreSQLDAOImplBaseFileUtils;
import net.sourceforge.brivivio.dao.output.PostgreSQLDAOImplFileUtils;
import net.sourceforge.brivivio.dao.output.PostgreSQLDaoFactoryFileUtils;

public class DAOGenerator extends Thread
{
    // jdbc settings
    private String jdbcDriver;
    
    /**
     * Used with dbUser and dbPassword by getConnection for every connection it opens.
     */
    private String jdbcUrl;
    
    private String dbUser;
    
    private String dbPassword;
    
    // generator settings
    private String packageName;
    
    private String dsnName;
    
    /**
     * Root output directory, passed with packageName to every writer.
     */
    private String basePath;
    
    //database meta data
    private String []schemas;
    
    private String []tableTypes;
    
    private ArrayList catalogs;
    
    //tables to generate
    private String []tableNames;
    
    /**
     * Index into tableNames of the table run() is working on. It is set before the pg_ check, so
     * skipped tables advance it too.
     */
    private volatile int curIdx;
    
    /**
     * Text of the current step. It becomes "Done." only when every step succeeded; after an
     * exception it keeps the last step reached.
     */
    private volatile String curOp;
    
    //table meta data
    private ArrayList tables;
    
    /**
     * Opens a new connection on each call; the caller owns it and must close it, as getTables,
     * getViews and run() do in finally blocks. The driver must be loaded and jdbcUrl set first.
     */
    public Connection getConnection()
    throws SQLException 
    {
        return DriverManager.getConnection(getJdbcUrl(), getDbUser(), getDbPassword());
    }
    
    /**
     * Copies column 1 (TABLE_TYPE) of each row into an array in the driver's order; no rows give
     * an empty array.
     */
    private String []getTableTypes(DatabaseMetaData md)
    throws SQLException
    {
        ResultSet rs = md.getTableTypes();
        
        ArrayList tableTypes = new ArrayList();
        String []tt          = null;
        
        while ( rs.next() )
        {
            tableTypes.add(rs.getString(1));
        }
        
        tableTypes.trimToSize();
        tt = new String[tableTypes.size()];
        
        for( int i=0; i<tt.length; i++ )
        {
            tt[i] = (String)tableTypes.get(i);
        }
        
        return tt;
    }
    
    /**
     * Column 1 is TABLE_SCHEM. Unlike getTableTypes, this never returns an empty array: no rows
     * give a one-element array.
     */
    private String []getSchemas(DatabaseMetaData md)
    throws SQLException
    {
        ResultSet rs = md.getSchemas();
        
        ArrayList al = new ArrayList();
        String []sa  = null;
        
        while( rs.next() )
        {
            al.add(rs.getString(1));
        }
        
        al.trimToSize();
        
        if ( al.size() == 0 )
        {
            sa = new String[1];
            sa[0] = null;   //this is the default schema
        }
        else
        {
            sa = new String[al.size()];
            
            for( int i=0; i<sa.length; i++)
            {
                sa[i] = (String)al.get(i);
            }
        }
        
        return sa;
    }
    
    /**
     * Column 1 is TABLE_CAT; an empty list is returned when the driver reports no catalogs.
     */
    private ArrayList getCatalogs(DatabaseMetaData md)
    throws SQLException
    {
        ResultSet rs = md.getCatalogs();
        
        ArrayList al = new ArrayList();
        
        while(rs.next())
        {
            al.add(rs.getString(1));
        }
        
        al.trimToSize();
        
        return al;
    }
    
    /**
     * A null catalog, schema and name pattern match tables of the given type in every schema;
     * column 3 of each row is TABLE_NAME. As in getSchemas, no rows give the array {null}, so the
     * length is 1 even for an empty database.
     */
    private String []getTableNames(DatabaseMetaData md, String type)
    throws SQLException
    {
        String []types = new String[1];
        types[0]       = type;
        ResultSet rs = md.getTables( null, null, null, types );
        
        ArrayList al = new ArrayList();
        
        while ( rs.next() )
        {
            al.add(rs.getString(3));
        }
        
        al.trimToSize();
        
        String []sa = null;
        
        if ( al.size() == 0 )
        {
            sa = new String[1];
            sa[0] = null;
        }
        else
        {
            sa = new String[al.size()];
            
            for( int i=0; i<sa.length; i++)
            {
                sa[i] = (String)al.get(i);
            }
        }
        
        return sa;
    }
    
    /**
     * Prints the column count and each column's name, label and type name, then every row with
     * tab-separated values. It reads the result set to its end, so the rows cannot be read again
     * afterwards.
     */
    public static void outputResultSet( ResultSet rs )
    throws SQLException
    {
        ResultSetMetaData md = rs.getMetaData();
        
        int numColumns = md.getColumnCount();
        
        System.out.println("NUM COLS: " + numColumns);
        for( int i=0; i <= numColumns; i++ )
        {
            try
            {
                System.out.println(i + ": Column Name: " +
                    md.getColumnName(i) +
                    " Label: " + md.getColumnLabel(i) +
                    " Type: " + md.getColumnTypeName(i));
            } catch ( Exception e )
            {
                //no op
            }
        }
        
        int row = 1;
        
        while(rs.next())
        {
            // The row number is printed before it is incremented, so rows are numbered from 1.
            System.out.print("row " + row++ + " ");
            
            for( int i=1; i<=numColumns; i++ )
            {
                System.out.print(rs.getObject(i) + "\t");
            }
            System.out.print("\n");
        }
    }
    
    /**
     * Prints "table.name Type" using a narrower mapping than Column's: DATE gives "Date" rather
     * than "java.sql.Date", and any code other than the five listed gives an empty type.
     */
    public void outputRowInfo(
    String table,
    String name,
    int dataType,
    String typeName,
    int columnSize
    )
    {
        String type = "";
        
        switch( dataType )
        {
            case Types.BIT:
                type = "Boolean";
                break;
                
            case Types.INTEGER:
                type = "Integer";
                break;
                
            case Types.DOUBLE:
                type = "Double";
                break;
                
            case Types.VARCHAR:
                type = "String";
                break;
                
            case Types.DATE:
                type = "Date";
                break;
                
            default:
                type = "";
        }
        
        System.out.println(table + "." + name + " " + type);
    }
    
    /**
     * Opens its own connection and closes it even if reading the metadata fails. It can therefore
     * be called before start(), as loadSettings does, once the driver and URL are set.
     */
    public String []getTables()
    throws SQLException
    {
        Connection con = getConnection();
        try
        {
            DatabaseMetaData metaData =
                con.getMetaData();
            
            return getTableNames( metaData, "TABLE" );
        } finally
        {
            con.close();
        }
    }
    
    /**
     * Same as getTables, but for objects of type "VIEW".
     */
    public String []getViews()
    throws SQLException
    {
        Connection con = getConnection();
        try
        {
            DatabaseMetaData metaData =
                con.getMetaData();
            
            return getTableNames( metaData, "VIEW" );
        } finally
        {
            con.close();
        }
    }
    
    public int getCurIdx()
    {
        return curIdx;
    }
    
    public String getCurOp()
    {
        return curOp;
    }
    
    /**
     * Expects tableNames, basePath and packageName to be set. Each table's files are written
     * before the next table's metadata is read. An exception therefore stops the run with the
     * earlier tables' files already written and the shared files not written.
     */
    public void run()
    {
        Connection con = null;
        
        try
        {
            con = getConnection();
            
            DatabaseMetaData metaData =
                con.getMetaData();
            System.out.println("Database: " + 
                metaData.getDatabaseProductName() +
                " version " + metaData.getDatabaseProductVersion());
            
            //get the database metadata
            tableTypes = getTableTypes(metaData);
            catalogs   = getCatalogs(metaData);
            schemas    = getSchemas(metaData);
            
            
            //get the table metadata
            ResultSet rs          = null;
            Column column         = null;
            tables                = new ArrayList();
            
            for ( int i=0; i<tableNames.length; i++ )
            {
                curIdx  = i;
                String t = tableNames[i];
                String opMsg = "Generating Table: " + t;
                curOp = opMsg;
                
                // Skipped tables are never added to tables, so the factory files leave them out.
                if ( t.startsWith("pg_") )
                {
                    //this is one of our postgres system tables
                    continue;
                }
                
                System.out.println("\n\nTable: " + t);
                
                column = null;
                //get the columns
                curOp = opMsg + " - getting table info";
                Table table = new Table();
                table.setTableName(t);
                
                rs = metaData.getColumns(
                    null,
                    null,
                    t,
                    null );
                while(rs.next())
                {
                    // In the JDBC getColumns layout, columns 4 to 7 are COLUMN_NAME, DATA_TYPE (a
                    // java.sql.Types code), TYPE_NAME and COLUMN_SIZE, and column 12 is REMARKS.
                    column =
                        new Column(t, rs.getString(4), rs.getInt(5),
                        rs.getString(6), rs.getInt(7));
                    column.setComment(rs.getString(12));
                    System.out.println("COMMENT: " + column.getComment());
                    table.addColumn(column);
                }
                
                curOp = opMsg + " - getting primary keys";
                // Column 4 is COLUMN_NAME. Keys are looked up among the columns already added, so
                // the column loop above must run first.
                rs = metaData.getPrimaryKeys(null, null, t);
                String pkName = null;
                
                while(rs.next())
                {
                    pkName = rs.getString(4);
                    column = table.getColumn(pkName);
                    table.addPrimaryKey(column);
                }
                
                curOp = opMsg + " - getting foreign keys";
                // Each row is one column of an imported key: column 3 is PKTABLE_NAME, column 4 is
                // PKCOLUMN_NAME and column 8 is FKCOLUMN_NAME. A two-column key gives two rows,
                // both grouped under the same referenced table.
                rs = metaData.getImportedKeys(null, null, t);
                String fkName = null;
                String refTable = null;
                String pkColName = null;
                
                while(rs.next())
                {
                    fkName = rs.getString(8);
                    pkColName = rs.getString(4);
                    
                    column = table.getColumn(fkName);
                    column.setFkColumnName(pkColName);
                    refTable = rs.getString(3);
                    table.addForeignKey(column, refTable);
                }
                
                //write the DTO Class
                curOp = opMsg + " - writing DTO File";
                // Each writer gets the same basePath, packageName and completed Table.
                DTOFileUtil.writeDTOFile( basePath, packageName, table );
                
                curOp = opMsg + " - writing DTO PK File";
                DTOFileUtil.writeDTOPKFile(basePath, packageName, table);

                //write the DAOBase Class
                curOp = opMsg + " - writing DaoBase File";
                DAOBaseFileUtils.writeDAOBaseFile( basePath, packageName, table );
                
                //write the DAO Interface
                curOp = opMsg + " - writing Dao File";
                DAOFileUtils.writeDAOFile( basePath, packageName, table );
                
                //write the Exceptions
                curOp = opMsg + " - writing Exception File";
                ExceptionFileUtils.writeExceptionFile( basePath, packageName, table );
                
                //write the PostgreSQL DAO Base Impl
                curOp = opMsg + " - writing PostgreSQL Dao Base Impl File";
                PostgreSQLDAOImplBaseFileUtils.writePostgresqlDAOBaseImplFile( basePath, packageName, table );
                
                //write the PostgreSQL DAO Impl
                curOp = opMsg + " - writing PostgreSQL Dao Impl File";
                PostgreSQLDAOImplFileUtils.writePostgresqlDAOImplFile( basePath, packageName, table );
                
                // Reached only when all seven writers for this table have succeeded.
                tables.add(table);
            }
            
            //write the PostgreSQL Base Implementation
            curOp = "Writing PostgreSQL Base File.";

            // Shared files are written once, after the loop. The factories get the whole tables
            // list, so they cover every table that was not skipped.
            PostgreSQLBaseFileUtils.writePostgresqlBaseFile(basePath, packageName, getDsnName());
            
            //write the DAO Factory
            curOp = "Generating DAOFactory File";
            DAOFactoryFileUtil.writeDAOFactoryFile(basePath, packageName, tables);
            
            //write the PostgreSQL DAO Factory
            curOp = "Generating PostgreSQLDaoFactory File";
            PostgreSQLDaoFactoryFileUtils.writePostgresqlDAOFactoryFile(basePath, packageName, tables);
            
            //write the DaoException
            curOp = "Generating Dao Exception File ";
            ExceptionFileUtils.writeDAOExceptionFile(basePath, packageName);
            
            curOp = "Done.";
        } //try
        catch(Exception e)
        {
            // Any failure ends the run here; curOp still names the step that was reached.
            e.printStackTrace();
        } finally
        {
            try
            {
                // closing the connection also closes the metadata result sets read from it
                if ( con != null ) con.close();
            } catch(SQLException e)
            {
                e.printStackTrace();
            }
        }
    } //run()
    
    /**
     * Applies the settings of the properties file named by fileName through the setters. Its keys
     * are the setters' names: jdbcDriver, jdbcUrl, dbUser, dbPassword, packageName, dsnName,
     * basePath and tables, a comma-separated list; when tables is absent or empty, every table of
     * the database is generated.
     */
    public void loadSettings(String fileName)
    throws IOException, SQLException
    {
        Properties settings = new Properties();
        FileInputStream in = new FileInputStream(fileName);
        try
        {
            settings.load(in);
        } finally
        {
            in.close();
        }
        
        setJdbcDriver(settings.getProperty("jdbcDriver"));
        setJdbcUrl(settings.getProperty("jdbcUrl"));
        setDbUser(settings.getProperty("dbUser"));
        setDbPassword(settings.getProperty("dbPassword"));
        setPackageName(settings.getProperty("packageName"));
        setDsnName(settings.getProperty("dsnName"));
        setBasePath(settings.getProperty("basePath"));
        
        // For example, " a, b ,c " is trimmed and split into "a", "b" and "c". getTables needs the
        // connection settings, which is why they are set above first.
        String tables = settings.getProperty("tables", "").trim();
        setTablesToGenerate( tables.length() == 0 ? getTables() : tables.split("\\s*,\\s*") );
    }
    
    /**
     * Reads the settings file named by args[0], then starts the generator. Exceptions inside run()
     * never reach this catch, because run() prints its own.
     */
    public static void main(String []args)
    {
        DAOGenerator generator = new DAOGenerator();
        try
        {
            // With no argument, args[0] throws ArrayIndexOutOfBoundsException, which is caught and
            // printed.
            generator.loadSettings(args[0]);
            // Returns at once; the generation runs on the new thread.
            generator.start();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * A null array prints nothing; otherwise each element goes on its own line.
     */
    public void outputArray( String[] data )
    {
        if ( data == null )
        {
            return;
        }
        
        for( int i=0; i<data.length; i++ )
        {
            System.out.println( data[i] );
        }
    }
    
    /**
     * Stores the caller's array itself, so later changes to its elements are seen by run().
     */
    public void setTablesToGenerate(String []tableNames)
    {
        this.tableNames = tableNames;
    }
    
    public String getJdbcDriver()
    {
        return jdbcDriver;
    }
    
    /**
     * Loading the class lets the driver register with DriverManager. A failure, such as an unknown
     * or null class name, is only printed, so the error surfaces later, in getConnection.
     */
    public void setJdbcDriver(String jdbcDriver)
    {
        this.jdbcDriver = jdbcDriver;
        
        try
        {
            Class.forName(getJdbcDriver());
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public String getJdbcUrl()
    {
        return jdbcUrl;
    }
    
    public void setJdbcUrl(String jdbcUrl)
    {
        this.jdbcUrl = jdbcUrl;
    }
    
    public String getDbUser()
    {
        return dbUser;
    }
    
    public void setDbUser(String dbUser)
    {
        this.dbUser = dbUser;
    }
    
    public String getDbPassword()
    {
        return dbPassword;
    }
    
    public void setDbPassword(String dbPassword)
    {
        this.dbPassword = dbPassword;
    }
    
    public String getPackageName()
    {
        return packageName;
    }
    
    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }
    
    public String getBasePath()
    {
        return basePath;
    }
    
    public void setBasePath(String basePath)
    {
        this.basePath = basePath;
    }
    
    public String getDsnName()
    {
        return dsnName;
    }
    
    public void setDsnName(String dsnName)
    {
        this.dsnName = dsnName;
    }
    
}
