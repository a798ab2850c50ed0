/*
 * The favourite or review of one entity. It extends Review, whose rating, description, reviewTime,
 * userName and userImageUrl fields it reads and writes directly. The entity, app and user fields
 * are its own. It is filled through a constructor or setters and then turned into a Firestore
 * document by one of the map methods. toReviewMap starts from toFavouriteMap and adds to it, while
 * toUserListMap builds a separate shape. reset clears the review part so the same object can be
 * rated again.
 */
package model;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import app.model.Review;

/**
 * A favourite ("EduBank" entry) or a review of one entity, in the local database and in
 * Firestore. It is a Review, so the reviews list can show the items fetched for an entity.
 * Several getters are other names for one field: getId/getTermId/getEntityId,
 * getName/getTermName/getTitle, getTableName/getType/getEntityTableName, getImageName/getImageUrl,
 * getFeedback/getReview/getDescription and getTimestamp/getTime/getReviewDate.
 * The maps use the Firestore field names (entity_id, entity_rating, entity_feedback, ...).
 */
public class FavouriteItem extends Review {

    /**
     * Held as int. toFavouriteMap writes it out widened to long.
     */
    private int entityId;
    private String name;
    private String tableName;
    private String image;
    private String appId;
    private String appName;
    private String userId;
    private String userEmail;
    private String category;
    private String detailViewType;
    private boolean free;
    private int status;
    private int guest;
    private int type;

    public FavouriteItem() {
    }

    // Another user's review of the entity, as read from its user list.
    public FavouriteItem(String userName, Uri userImage, String rating, String feedback, String timestamp) {
        // String.valueOf turns a null Uri into the text "null", not into a null field.
        super(userName, String.valueOf(userImage), rating, feedback, timestamp);
    }

    // A favourite, e.g. (12, "borscht", "food", "borscht.jpg", "220", "Russia").
    public FavouriteItem(int entityId, String name, String tableName, String image, String appId, String appName) {
        this.entityId = entityId;
        this.name = name;
        this.tableName = tableName;
        this.image = image;
        this.appId = appId;
        this.appName = appName;
    }

    public int getId() { return entityId; }
    public int getTermId() { return entityId; }
    public int getEntityId() { return entityId; }
    public void setEntityId(int entityId) { this.entityId = entityId; }
    /**
     * Shares the field with setEntityId, so the last call wins.
     */
    public void setTermId(int termId) { this.entityId = termId; }

    public String getName() { return name; }
    public String getTermName() { return name; }
    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }
    public void setTermName(String termName) { this.name = termName; }
    /**
     * setName, setTermName and setEntityName all write the same name field.
     */
    public void setEntityName(String entityName) { this.name = entityName; }

    public String getTableName() { return tableName; }
    public String getType() { return tableName; }
    public String getEntityTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public void setEntityTableName(String tableName) { this.tableName = tableName; }

    public String getImageName() { return image; }
    public String getImageUrl() { return image; }
    public void setImageName(String imageName) { this.image = imageName; }
    public void setEntityImage(String entityImage) { this.image = entityImage; }

    /**
     * Feedback and review text live in Review's description field.
     */
    public String getFeedback() { return description; }
    public String getReview() { return description; }
    public void setFeedback(String feedback) { this.description = feedback; }
    public void setReview(String review) { this.description = review; }

    public String getTimestamp() { return reviewTime; }
    public String getTime() { return reviewTime; }
    public String getReviewDate() { return reviewTime; }
    public void setTimestamp(String timestamp) { this.reviewTime = timestamp; }
    public void setReviewDate(String reviewDate) { this.reviewTime = reviewDate; }
    /**
     * setTimestamp, setReviewDate and setRateTimestamp all write reviewTime.
     */
    public void setRateTimestamp(String rateTimestamp) { this.reviewTime = rateTimestamp; }

    // The rating is kept as text, e.g. "4.0".
    public void setRating(String rating) { this.rating = rating; }
    /**
     * 4.5 is stored as "4.5" and 4 as "4.0".
     */
    public void setRating(double rating) { this.rating = String.valueOf(rating); }

    public void setUserName(String userName) { this.userName = userName; }
    /**
     * The key is stored in userName, so it replaces any name set earlier and appears as user_name
     * in toUserListMap.
     */
    public void setUserKey(String userKey) { this.userName = userKey; }
    public void setUserImageUrl(String userImageUrl) { this.userImageUrl = userImageUrl; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
    public void setAppId(String appId) { this.appId = appId; }
    public void setAppName(String appName) { this.appName = appName; }

    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }

    public String getDetailViewType() { return detailViewType; }
    public void setDetailViewType(String detailViewType) { this.detailViewType = detailViewType; }

    public boolean isFree() { return free; }
    public void setFree(boolean free) { this.free = free; }

    // 1 once the review is stored on the server, 0 while it is only local.
    public void setStatus(int status) { this.status = status; }
    public int getStatus() { return status; }
    // 1 for an anonymous (guest) account.
    public void setGuest(int guest) { this.guest = guest; }
    public void setType(int type) { this.type = type; }

    /** Clears the review part (rating, text, time and sync state); the entity stays. */
    public void reset() {
        // The rating becomes "0" rather than null, so ratingValue then gives 0.0. Entity, app and
        // user fields are left untouched.
        rating = "0";
        description = "";
        reviewTime = null;
        status = 0;
    }

    /**
     * Null or unparsable text such as "four" gives 0.0, and "4.0" gives 4.0. This way the maps
     * always store a number, never text.
     */
    private double ratingValue() {
        try {
            return rating == null ? 0.0 : Double.parseDouble(rating);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Same document as toFavouriteMap.
     */
    public Map<String, Object> toMap() {
        return toFavouriteMap();
    }

    /** The document in user_collection/{uid}/favourite_collection. */
    public Map<String, Object> toFavouriteMap() {
        // A new HashMap on every call, so callers may add to it freely.
        Map<String, Object> map = new HashMap<>();
        // The long matches the Long type that Firestore returns for integer fields when the
        // document is read back.
        map.put("entity_id", (long) entityId);
        map.put("entity_name", name);
        map.put("entity_tableName", tableName);
        map.put("entity_image", image);
        map.put("app_id", appId);
        map.put("app_name", appName);
        return map;
    }

    /** The document in user_collection/{uid}/review_collection. */
    public Map<String, Object> toReviewMap() {
        // Reuses the favourite fields, so a review document also carries entity_id, entity_name,
        // entity_tableName, entity_image and the app fields. For example, rating "4.0" adds
        // entity_rating 4.0.
        Map<String, Object> map = toFavouriteMap();
        map.put("entity_rating", ratingValue());
        map.put("entity_feedback", description);
        map.put("entity_rate_timeStamp", reviewTime);
        map.put("user_image_url", userImageUrl);
        return map;
    }

    /** The document in entity_collection/{table_id}/user_list/{uid}. */
    public Map<String, Object> toUserListMap() {
        // Has no entity_id or entity_name fields. The document's place under the entity's
        // user_list identifies it.
        Map<String, Object> map = new HashMap<>();
        // userId is this class's own field, while userName and userImageUrl come from Review.
        map.put("user_id", userId);
        map.put("user_name", userName);
        map.put("user_image_url", userImageUrl);
        map.put("entity_rating", ratingValue());
        map.put("entity_feedback", description);
        map.put("entity_rate_timeStamp", reviewTime);
        map.put("app_id", appId);
        map.put("app_name", appName);
        return map;
    }
}
