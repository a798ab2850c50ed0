package app.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The units offered when an ingredient is added to a contributed recipe. getInstance gives the
 * list holder; each unit is itself an IngredientUnit with a name.
 */
public class IngredientUnit {

    private static final String[] NAMES = {"g", "kg", "mg", "ml", "l", "tsp", "tbsp", "cup", "oz", "lb",
            "pinch", "piece", "slice", "clove", "bunch"};
    private static IngredientUnit instance;

    private final String name;
    private final List<IngredientUnit> units = new ArrayList<>();

    private IngredientUnit(String name) {
        this.name = name;
    }

    public static synchronized IngredientUnit getInstance(Context context) {
        if (instance == null) {
            instance = new IngredientUnit(null);
            for (String unit : NAMES) {
                instance.units.add(new IngredientUnit(unit));
            }
        }
        return instance;
    }

    public List<IngredientUnit> getAllUnits() { return units; }

    public String getName() { return name; }
}
