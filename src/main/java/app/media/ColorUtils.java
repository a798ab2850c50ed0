package app.media;

import android.util.Log;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.russia.R;

public abstract class ColorUtils {

    public static String colorWithDefaultAlpha(int color) {
        return colorWithAlpha(color, 10);
    }

    /**
     * Add Transparency to your Color
     *
     * @param color      Pass your Color
     * @param percentage Transparency between 1 to 100
     * @return Returns a Color Strings with transparency
     */
    public static String colorWithAlpha(int color, int percentage) {

        String hexColor = String.format("%06X", color & 0xFFFFFF);
        if (hexColor.isEmpty() || percentage >= 100) {
            return "#" + Integer.toHexString(ContextCompat.getColor(GlobalApplication.getInstance(), R.color.colorPrimaryDark)).toUpperCase().substring(2);
        } else {
            if (hexColor.trim().length() == 6) {
                return "#" + percentToHex(percentage) + hexColor;
            }else {
                Log.d("ColorTransparentUtils", "Color is already with transparency");
                return "" + percentToHex(percentage) + hexColor;
            }
        }
    }


    /**
     * @param percentage Transparency between 1 to 100
     * @return Percentage into Hex
     */
    private static String percentToHex(int percentage) {
        int percent = Math.round(percentage * 255 / 100);
        String hexColor = Integer.toHexString(percent);

        if (hexColor.length() < 2) {
            hexColor = "0" + hexColor;
        }

        return hexColor;
    }
}
