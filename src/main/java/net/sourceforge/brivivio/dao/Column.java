/*
 * Models one database column as read from JDBC metadata: its table, name, java.sql.Types code,
 * type name, size, remarks and, for a foreign key, the referenced column. From the column name it
 * derives a class-style name with createJavaName, and a field-style name that has a lower-case
 * first letter. From the type code it derives a Java type name, which is computed on the first
 * getJavaType call and then cached.
 */
package net.sourceforge.brivivio.dao;

public class Column
{
    private String columnName;
    
    /**
     * Name of the primary-key column this column references; it stays null unless setFkColumnName
     * is called, which the generator does for each imported key.
     */
    private String fkColumnName;

    private String columnType;

    /**
     * A java.sql.Types code; determineJavaType switches on it.
     */
    private int dataType;

    private String typeName;

    private int columnSize;
    
    private String tableName;

  /**
   * Null until getJavaType computes it from dataType or setJavaType sets it.
   */
  private String javaType; 

  private String javaNameCaps;

  private String comment;
  
    public Column()
    {
    }

    public Column(String tableName, String columnName, int dataType,
        String typeName, int columnSize)
    {
        this.tableName  = tableName;
        this.columnName = columnName;
        this.dataType   = dataType;
        this.typeName   = typeName;
        this.columnSize = columnSize;
    }

    /**
     * Builds the class-style name, then lower-cases its first letter: "order_line_id" gives
     * "OrderLineId" and then "orderLineId". A null or empty column name gives "".
     */
    public String getJavaName()
    {
      String javaName   = createJavaName(columnName);
      javaName = this.lowerCaseFirstChar(javaName);

      return javaName;
    }

    public String getJavaNameCaps()
    {
      return createJavaName(columnName);
    }

    /**
     * Joins the two names with a dot, e.g. "orders.id"; a null part is rendered as "null".
     */
    public String getCannonicalName()
    {
        return tableName + "." + columnName;
    }

  /**
   * Splits on underscores and upper-cases only the first letter of each part; the rest keeps its
   * case. "order_line_id" gives "OrderLineId", and "ORDER_ID" gives "ORDERID". An underscore
   * that starts a part stays, so "_id" gives "_Id" and "a__b" gives "A_B".
   */
  public static String createJavaName(String dbName)
  {
      if ( dbName == null ||  dbName.length() == 0 ) return "";

      // Dots are handled like underscores, so "s.t" becomes "s_t" and ends as "ST".
      dbName = dbName.replace('.', '_');

      char c = dbName.toUpperCase().charAt(0);
      String javaName  = c + "";
      int usIdx        = dbName.indexOf("_");

      if ( dbName.length() > 1 )
      {
          if ( usIdx < 0 )
          {
              javaName = javaName + dbName.substring(1, dbName.length() );
          }
          else
          {
              // Math.max keeps the end index at least 1: for "_id" the underscore is at 0, so this
              // appends nothing instead of calling substring(1, 0).
              javaName = javaName + dbName.substring(1, Math.max(usIdx, 1));
              // For a trailing underscore the rest is empty and the recursive call returns "", so
              // "ab_" gives "Ab".
              if ( usIdx != dbName.length() )
              {
                  javaName = javaName + createJavaName(dbName.substring(usIdx+1, dbName.length()));
              }
          }
      }

      return javaName;
  }

    /**
     * Null or empty input gives ""; otherwise only the first character is lower-cased, so
     * "OrderId" gives "orderId" and "X" gives "x".
     */
    public static String lowerCaseFirstChar(String jn)
    {
        if(jn == null || jn.length() <=0 ) return "";

        //Lower-case first character
        
        if ( jn.length() > 1 )
        {
            return jn.toLowerCase().charAt(0) + jn.substring(1, jn.length());
        }
        else
        {
            return jn.toLowerCase();
        }
    }

  /**
   * SMALLINT and INTEGER both map to "Integer", and the date and time codes use fully qualified
   * java.sql names. Any code not listed, e.g. CHAR or NUMERIC, falls to "String".
   */
  private void determineJavaType()
  {
      switch( dataType )
      {
      case java.sql.Types.BIGINT :
          javaType = "Long";
          break;
      case java.sql.Types.BIT :
          javaType = "Boolean";
          break;
      case java.sql.Types.DATE :
          javaType = "java.sql.Date";
          break;
      case java.sql.Types.DOUBLE :
          javaType = "Double";
          break;
      case java.sql.Types.INTEGER :
          javaType = "Integer";
          break;
      case java.sql.Types.REAL :
          javaType = "Float";
          break;
      case java.sql.Types.SMALLINT :
          javaType = "Integer";
          break;
      case java.sql.Types.TIME :
          javaType = "java.sql.Time";
          break;
      case java.sql.Types.TIMESTAMP :
          javaType = "java.sql.Timestamp";
          break;
      case java.sql.Types.VARCHAR :
          javaType = "String";
          break;
      default :
          javaType = "String";
          break;
      }
  }

    public int getcolumnSize()
    {
        return columnSize;
    }

    public void setcolumnSize( int columnSize )
    {
        this.columnSize = columnSize;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public void setColumnName( String columnName )
    {
        this.columnName = columnName;
    }

    public String getColumnType()
    {
        return columnType;
    }

    public void setColumnType( String columnType )
    {
        this.columnType = columnType;
    }

    public int getDataType()
    {
        return dataType;
    }

    public void setDataType( int dataType )
    {
        this.dataType = dataType;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName( String typeName )
    {
        this.typeName = typeName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName( String tableName )
    {
        this.tableName = tableName;
    }

  /**
   * Once computed, the value is kept, so a later setDataType does not change the result unless
   * setJavaType(null) clears it first.
   */
  public String getJavaType()
  {
    if ( javaType == null )
    {
	  determineJavaType();
    }

    return javaType;
  }

  public void setJavaType( String javaType )
  {
    this.javaType = javaType;
  }

    public String getFkColumnName()
    {
        return fkColumnName;
    }
    
    public void setFkColumnName(String fkColumnName)
    {
        this.fkColumnName = fkColumnName;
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
