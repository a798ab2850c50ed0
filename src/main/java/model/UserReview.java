package model;

import android.net.Uri;

/**
 * One review of a recipe as the recipe screen shows it: the writer's name and photo, the rating
 * as text ("4.0"), the review text and its time ("yyyy-MM-dd HH:mm:ss").
 */
public class UserReview {

    private String userName;
    private Uri photoUrl;
    private String rating;
    private String review;
    private String timestamp;

    public UserReview(String userName, Uri photoUrl, String rating, String review, String timestamp) {
        this.userName = userName;
        this.photoUrl = photoUrl;
        this.rating = rating;
        this.review = review;
        this.timestamp = timestamp;
    }

    public String getUserName() { return userName; }
    public Uri getPhotoUrl() { return photoUrl; }
    public String getRating() { return rating; }
    public String getReview() { return review; }
    public String getTimestamp() { return timestamp; }
}
