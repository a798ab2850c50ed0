/*
 * Holds one review row as ten mutable fields. The full constructor fills every field; the empty
 * one leaves the numbers at 0 and the texts null for the setters to fill in afterwards. Table
 * name, epoch time and status have no setters, so only the full constructor sets them.
 */
package app.model;

/**
 * A review row of the local reviews table: the entity reviewed, who wrote it, the rating as text
 * ("4.0"), the text, the time as text and as epoch ms, and whether it is stored on the server.
 */
public class ReviewItem {

    private int entityId;
    private String userId;
    private String userName;
    private String tableName;
    private String rating;
    private String feedback;
    /**
     * The text time and the epoch time in the next field are kept apart; neither is derived from
     * the other here.
     */
    private String timestamp;
    private long time;
    private int status;
    private int synced;

    public ReviewItem() {
    }

    public ReviewItem(int entityId, String userId, String userName, String tableName, String rating, String feedback,
                      String timestamp, long time, int status, int synced) {
        this.entityId = entityId;
        this.userId = userId;
        this.userName = userName;
        this.tableName = tableName;
        this.rating = rating;
        this.feedback = feedback;
        this.timestamp = timestamp;
        this.time = time;
        this.status = status;
        this.synced = synced;
    }

    public int getEntityId() { return entityId; }
    public void setEntityId(int entityId) { this.entityId = entityId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getTableName() { return tableName; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }
    public String getTimestamp() { return timestamp; }
    /**
     * Replaces only the text time; the epoch value in time keeps what it held before.
     */
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public long getTime() { return time; }
    public int getStatus() { return status; }
    public int getSynced() { return synced; }
    /**
     * The sync flag is the only one of the two int flags that can change after construction.
     */
    public void setSynced(int synced) { this.synced = synced; }
}
