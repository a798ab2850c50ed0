package app.model;

/**
 * One user's review of an entity as the reviews list shows it: who wrote it, their photo, the
 * star rating as text ("4.0"), the review text and when it was written ("yyyy-MM-dd HH:mm:ss").
 */
public class Review {

    protected String userName;
    protected String userImageUrl;
    protected String rating;
    protected String description;
    protected String reviewTime;

    public Review() {
    }

    public Review(String userName, String userImageUrl, String rating, String description, String reviewTime) {
        this.userName = userName;
        this.userImageUrl = userImageUrl;
        this.rating = rating;
        this.description = description;
        this.reviewTime = reviewTime;
    }

    public String getUserName() { return userName; }
    public String getUserImageUrl() { return userImageUrl; }
    public String getRating() { return rating; }
    public String getDescription() { return description; }
    public String getReviewTime() { return reviewTime; }
}
