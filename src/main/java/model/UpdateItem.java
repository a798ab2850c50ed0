package model;

/** One change pushed by a database-update message: set column of the row entityId in tableName to value. */
public class UpdateItem {

    private String tableName;
    private String entityId;
    private String columnName;
    private String value;

    public UpdateItem() {
    }

    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getEntityId() { return entityId; }
    public void setEntityId(String entityId) { this.entityId = entityId; }
    public String getColumnName() { return columnName; }
    public void setColumnName(String columnName) { this.columnName = columnName; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
