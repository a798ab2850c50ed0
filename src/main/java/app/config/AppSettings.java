package app.config;

/** Build settings read by the list-item contribution form. */
public class AppSettings {
    // false: the country goes into ContributionData.placeAlt, true: into place
    public static boolean isAltPlace = false;
}
