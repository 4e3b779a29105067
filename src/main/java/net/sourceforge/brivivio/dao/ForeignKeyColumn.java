/*
 * A Column subtype with an extra referenceTable field; both constructors only pass their arguments
 * on to Column.
 */
package net.sourceforge.brivivio.dao;

public class ForeignKeyColumn extends Column
{
    private String referenceTable;
    
    public ForeignKeyColumn()
    {
        super();
    }
    
    public ForeignKeyColumn( String tableName, String columnName, int dataType,
        String typeName, int columnSize )
    {
        super( tableName, columnName, dataType, typeName, columnSize );
    }
    
}
