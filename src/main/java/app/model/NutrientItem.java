package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One nutrient of an ingredient or recipe: name, value as text ("12.5", "-" when unknown), unit
 * and the daily reference intake text.
 */
public class NutrientItem {

    private String name;
    private String value;
    private String unit;
    private String dri;

    public NutrientItem(String name, String value, String unit, String dri) {
        this.name = name;
        this.value = value;
        this.unit = unit;
        this.dri = dri;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
    public String getUnit() { return unit; }
    public String getDri() { return dri; }

    /**
     * Adds the nutrients of one more ingredient to the running totals of a recipe. A nutrient
     * already in the totals (same name, any case) gets the values summed; a new one is appended.
     * The lists given are not changed; either may be null.
     */
    public static List<NutrientItem> mergeNutrients(List totals, List<NutrientItem> more) {
        List<NutrientItem> merged = new ArrayList<>();
        if (totals != null) {
            for (Object item : totals) {
                NutrientItem n = (NutrientItem) item;
                merged.add(new NutrientItem(n.name, n.value, n.unit, n.dri));
            }
        }
        if (more == null) {
            return merged;
        }
        for (NutrientItem n : more) {
            NutrientItem same = null;
            for (NutrientItem m : merged) {
                if (m.name != null && m.name.equalsIgnoreCase(n.name)) {
                    same = m;
                    break;
                }
            }
            if (same == null) {
                merged.add(new NutrientItem(n.name, n.value, n.unit, n.dri));
            } else {
                same.value = sum(same.value, n.value);
            }
        }
        return merged;
    }

    // A value that is not a number ("-", empty, null) counts as missing, not as 0.
    private static String sum(String a, String b) {
        Double x = parse(a), y = parse(b);
        if (x == null) return y == null ? a : b;
        if (y == null) return a;
        return String.valueOf(x + y);
    }

    private static Double parse(String value) {
        try {
            return value == null ? null : Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
