/*
 * Turns the user's data into Firestore field maps. The constructor that runs fixes kind, and toMap
 * switches on kind to pick a field set. Review maps start from the favourite builder and add to
 * it, so a field added to favourites also shows up in reviews. toReviewMap, toEntityUserMap and
 * toSummaryMap are public and can be called on any kind; fields that kind's constructor never set
 * come out as null or 0.0. Each call builds a new HashMap.
 */
package model;

import java.util.HashMap;
import java.util.Map;

/**
 * A Firestore document about the signed-in user, built by one of four constructors:
 * the login profile (profile/login_info), a favourite entry (favourite_collection), a review in
 * the user's own collection (review_collection) and the user's entry in an entity's user list
 * (entity_collection/.../user_list). toMap() gives the document of whichever was built.
 */
public class UserProfile {

    /**
     * Only the constructors set kind, and each uses one of these four codes.
     */
    private static final int PROFILE = 0, FAVOURITE = 1, REVIEW = 2, ENTITY_USER = 3;

    /**
     * Final and set once, so a UserProfile keeps the same document shape for its whole life.
     */
    private final int kind;
    /**
     * Held as Object so one field can take a Long for table rows and a String for language words;
     * entity_id is then stored as a number or as text.
     */
    private Object entityId;
    private String entityName;
    private String tableName;
    private String entityImage;
    /**
     * A primitive, so it is 0.0 in every profile or favourite that later goes through toReviewMap
     * or toEntityUserMap.
     */
    private double rating;
    private String feedback;
    private String timestamp;
    private String appId;
    private String appName;
    private String userId;
    private String userName;
    private String userEmail;
    private String userImageUrl;

    // profile/login_info
    public UserProfile(String userId, String userName, String userEmail, String userImageUrl) {
        this.kind = PROFILE;
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userImageUrl = userImageUrl;
    }

    // favourite_collection/{table}_{id}
    public UserProfile(int entityId, String entityName, String tableName, String entityImage, String appId, String appName) {
        // Widening to long and then casting to Object makes this call go to the private
        // constructor; e.g. entity 42 is stored as Long 42.
        this((Object) (long) entityId, entityName, tableName, entityImage, appId, appName);
    }

    // favourite_collection/ld_word_{entityName}: a language word is keyed by its name.
    public UserProfile(String entityId, String entityName, String tableName, String entityImage, String appId, String appName) {
        // Without the Object cast, this call would resolve to this same constructor.
        this((Object) entityId, entityName, tableName, entityImage, appId, appName);
    }

    private UserProfile(Object entityId, String entityName, String tableName, String entityImage, String appId, String appName) {
        this.kind = FAVOURITE;
        this.entityId = entityId;
        this.entityName = entityName;
        this.tableName = tableName;
        this.entityImage = entityImage;
        this.appId = appId;
        this.appName = appName;
    }

    // review_collection/{table}_{id}
    public UserProfile(int entityId, String entityName, String tableName, String entityImage, double rating,
                       String feedback, String timestamp, String appId, String appName, String userImageUrl) {
        this.kind = REVIEW;
        // Widened to long the same way as for favourites, so entity_id has one type in both
        // collections.
        this.entityId = (long) entityId;
        this.entityName = entityName;
        this.tableName = tableName;
        this.entityImage = entityImage;
        this.rating = rating;
        this.feedback = feedback;
        this.timestamp = timestamp;
        this.appId = appId;
        this.appName = appName;
        this.userImageUrl = userImageUrl;
    }

    // entity_collection/{table}_{id}/user_list/{uid}
    public UserProfile(double rating, String feedback, String timestamp, String appId, String appName,
                       String userId, String userName, String userImageUrl) {
        this.kind = ENTITY_USER;
        this.rating = rating;
        this.feedback = feedback;
        this.timestamp = timestamp;
        this.appId = appId;
        this.appName = appName;
        this.userId = userId;
        this.userName = userName;
        this.userImageUrl = userImageUrl;
    }

    public Map<String, Object> toMap() {
        switch (kind) {
            case PROFILE:
                Map<String, Object> map = new HashMap<>();
                map.put("user_id", userId);
                map.put("user_name", userName);
                map.put("user_email", userEmail);
                map.put("user_image_url", userImageUrl);
                return map;
            case FAVOURITE:
                return toFavouriteMap();
            case REVIEW:
                return toReviewMap();
            // Reached only by ENTITY_USER, since the other three codes have their own cases.
            default:
                return toEntityUserMap();
        }
    }

    private Map<String, Object> toFavouriteMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("entity_id", entityId);
        map.put("entity_name", entityName);
        map.put("entity_tableName", tableName);
        map.put("entity_image", entityImage);
        map.put("app_id", appId);
        map.put("app_name", appName);
        return map;
    }

    public Map<String, Object> toReviewMap() {
        // Starts from the favourite fields, so a review document also carries entity_id,
        // entity_name, entity_tableName, entity_image, app_id and app_name.
        Map<String, Object> map = toFavouriteMap();
        map.put("entity_rating", rating);
        map.put("entity_feedback", feedback);
        map.put("entity_rate_timeStamp", timestamp);
        map.put("user_image_url", userImageUrl);
        return map;
    }

    public Map<String, Object> toEntityUserMap() {
        // Holds no entity fields, only the user, the rating and the app.
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("user_name", userName);
        map.put("user_image_url", userImageUrl);
        map.put("entity_rating", rating);
        map.put("entity_feedback", feedback);
        map.put("entity_rate_timeStamp", timestamp);
        map.put("app_id", appId);
        map.put("app_name", appName);
        return map;
    }

    /**
     * Gives the same fields as toEntityUserMap.
     */
    public Map<String, Object> toSummaryMap() {
        return toEntityUserMap();
    }
}
