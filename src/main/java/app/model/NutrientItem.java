package app.model;

import java.math.BigDecimal;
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

    // A value that is not a number ("-", empty, null) counts as missing, not as 0. The sum is
    // decimal, so "0.01" and "0.06" give "0.07" (a double sum gives 0.06999..., which the list cuts
    // to "0.06").
    private static String sum(String a, String b) {
        BigDecimal x = parse(a), y = parse(b);
        if (x == null) return y == null ? a : b;
        if (y == null) return a;
        return x.add(y).toPlainString();
    }

    private static BigDecimal parse(String value) {
        try {
            return value == null ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
