/*
 * Holds one table's name, its Column objects in the order added and the columns of its primary
 * key. It also holds the foreign-key columns and a map from each referenced table name to the
 * foreign-key columns that point at it. The lists and the map are created on the first add, so
 * their getters return null for a table that has none. getJavaName derives a class-style name from
 * the table name and caches it.
 */
package net.sourceforge.brivivio.dao;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The basic container thought is that a table contains all
 * available columns.  The primary keys and foreign keys are
 * discrete collections of columns.
 */
public class Table
{
    private String tableName;
    
    private ArrayList columns;
    
    private ArrayList primaryKeys;
    
    private ArrayList foreignKeys;
    
    //map,table name is the key, cols in table are values
    private Hashtable foreignKeyTables;
    
    /**
     * Cached by getJavaName; a later setTableName does not reset it.
     */
    private String javaName;
    
    private String comment;
    
    /**
     * Computed on the first call only: for "order_line" it gives "OrderLine", and that value is
     * returned from then on.
     */
    public String getJavaName()
    {
        if ( javaName != null )
        {
            return javaName;
        }
        
        this.javaName = createJavaName( this.tableName );
        return javaName;
    }
    
    /**
     * Follows the same steps as Column.createJavaName, so both give the same result for the same
     * input; "_id" gives "_Id" here too.
     */
    public static String createJavaName(String dbName)
    {
        if ( dbName == null ||  dbName.length() == 0 )
        {
            return "";
        }
        
        dbName = dbName.replace('.', '_');
        char c = dbName.toUpperCase().charAt(0);
        String javaName  = c + "";
        int usIdx        = dbName.indexOf("_");
        
        if ( dbName.length() > 1 )
        {
            if ( usIdx < 0 )
            {
                javaName = javaName + dbName.substring(1, dbName.length());
            }
            else
            {
                javaName = javaName + dbName.substring(1, Math.max(usIdx, 1));
                if ( usIdx != dbName.length() )
                {
                    javaName = javaName + createJavaName(dbName.substring(usIdx+1, dbName.length()));
                }
            }
        }
        
        return javaName;
    }
    
    /**
     * A linear scan returns the first column whose name equals name exactly, case included. It
     * returns null when no column matches or none were added.
     */
    public Column getColumn(String name)
    {
        if (columns == null)
        {
            return null;
        }
        
        Column c = null;
        
        for (int i = 0; i < columns.size(); i++)
        {
            c = (Column)columns.get(i);
            if ( c != null && c.getColumnName().equals(name))
            {
                return c;
            }
        }
        
        return null;
    }
    
    /**
     * Keeps insertion order and does not check for duplicates.
     */
    public void addColumn(Column column)
    {
        if (columns == null)
        {
            columns = new ArrayList();
        }
        
        columns.add(column);
        System.out.println( 
            "COLUMN: " + column.getColumnName() +
            " TYPE: " + column.getDataType() );
    }
    
    public void addPrimaryKey(Column pk)
    {
        if (primaryKeys == null)
        {
            primaryKeys = new ArrayList();
        }
        
        primaryKeys.add(pk);
    }
    
    
    /**
     * Adds fk both to the flat list and under its referenced table. Two columns pointing at
     * "customer" end up as one entry that maps "customer" to both, in call order.
     */
    public void addForeignKey(Column fk, String fkTable)
    {
        if (foreignKeys == null)
        {
            foreignKeys = new ArrayList();
        }
        
        foreignKeys.add(fk);
        
        if ( foreignKeyTables == null )
        {
            foreignKeyTables = new Hashtable();
        }
        
        ArrayList tableForeignKeys =
            (ArrayList)foreignKeyTables.get(fkTable);
        
        if ( tableForeignKeys == null )
        {
            tableForeignKeys = new ArrayList();
        }
        
        tableForeignKeys.add( fk );
        // Needed only for a new group; for an existing group it puts back the same list.
        foreignKeyTables.put(fkTable, tableForeignKeys);
    }
    
    
    /**
     * Returns the internal list itself, not a copy, so changes made through it alter this table.
     */
    public ArrayList getColumns()
    {
        return columns;
    }
    
    public void setColumns(ArrayList columns)
    {
        this.columns = columns;
    }
    
    public ArrayList getForeignKeys()
    {
        return foreignKeys;
    }
    
    public void setForeignKeys(ArrayList foreignKeys)
    {
        this.foreignKeys = foreignKeys;
    }
    
    public ArrayList getPrimaryKeys()
    {
        return primaryKeys;
    }
    
    public void setPrimaryKeys(ArrayList primaryKeys)
    {
        this.primaryKeys = primaryKeys;
    }
    
    public String getTableName()
    {
        return tableName;
    }
    
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }
    
    public Hashtable getForeignKeyTables()
    {
        return foreignKeyTables;
    }
    
    public void setForeignKeyTables(Hashtable foreignKeyTables)
    {
        this.foreignKeyTables = foreignKeyTables;
    }
    
    public String getComment()
    {
        return comment;
    }
    
    public void setComment(String comment)
    {
        this.comment = comment;
    }
    
    
    
}
