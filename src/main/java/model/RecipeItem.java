package model;

import java.util.ArrayList;
import java.util.List;

import app.model.Ingredient;

/**
 * A recipe: name (also its title), image, method (the preparation steps, also its description),
 * taste, cooking type and time, servings, the average rating as text ("4.5") with the review
 * count, and its ingredients.
 */
public class RecipeItem {

    private String name;
    private String image;
    private String method;
    private String taste;
    private String cookingType;
    private String cookingTime;
    private int servings;
    private String rating;
    private int reviewCount;
    private List<Ingredient> ingredients = new ArrayList<>();

    public RecipeItem() {
    }

    public String getName() { return name; }
    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImage() { return image; }
    public String getImageName() { return image; }
    public void setImage(String image) { this.image = image; }

    // The recipe detail screen shows the preparation under this name, in its method_text view.
    public String getDescription() { return method; }

    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }

    public String getTaste() { return taste; }
    public void setTaste(String taste) { this.taste = taste; }

    public String getCookingType() { return cookingType; }
    public void setCookingType(String cookingType) { this.cookingType = cookingType; }

    public String getCookingTime() { return cookingTime; }
    public void setCookingTime(String cookingTime) { this.cookingTime = cookingTime; }

    public int getServings() { return servings; }
    public void setServings(int servings) { this.servings = servings; }

    // null when the recipe has no rating yet.
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }

    public int getReviewCount() { return reviewCount; }
    public void setReviewCount(int reviewCount) { this.reviewCount = reviewCount; }

    public List<Ingredient> getIngredients() { return ingredients; }
    public void setIngredients(List<Ingredient> ingredients) { this.ingredients = ingredients; }
}
