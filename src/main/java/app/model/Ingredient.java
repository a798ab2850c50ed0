package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One ingredient of a recipe: its id, name, image, the quantity and unit as written in the recipe
 * ("2", "cup"), the base ingredient whose nutrients apply and the quantity in grams that the
 * nutrient values are scaled to. The nutrients are loaded on demand.
 */
public class Ingredient {

    private int id;
    private String name;
    private String imageName;
    private String quantity;
    private String unit;
    private String note;
    private int baseIngredientId;
    private float gramQuantity;
    private List<NutrientItem> nutrients = new ArrayList<>();

    public Ingredient(int id, String name, String imageName, String quantity, String unit, String note,
                      int baseIngredientId, float gramQuantity) {
        this.id = id;
        this.name = name;
        this.imageName = imageName;
        this.quantity = quantity;
        this.unit = unit;
        this.note = note;
        this.baseIngredientId = baseIngredientId;
        this.gramQuantity = gramQuantity;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getImageName() { return imageName; }
    public String getQuantity() { return quantity; }
    public String getUnit() { return unit; }
    public String getNote() { return note; }
    public int getBaseIngredientId() { return baseIngredientId; }

    // The amount in grams, which scales the nutrient values.
    public float getGramQuantity() { return gramQuantity; }
    public float getAmount() { return gramQuantity; }
    public float getMeasure() { return gramQuantity; }

    public List<NutrientItem> getNutrients() { return nutrients; }
    public void setNutrients(List<NutrientItem> nutrients) { this.nutrients = nutrients; }
}
