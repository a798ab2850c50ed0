package app.config;

/** Build flags read by the recipe contribution form. */
public class AppFlags {
    // a country guide (recipes carry the country name)
    public static boolean isCountryApp = true;
}
