package config;

/**
 * Build switches of the Russia country guide, and the bundled data assets. One class for the
 * names config.AppConfig, app.config.AppConfig, app.core.AppConfig and i2.AppConfig.
 */
public class AppConfig {

    // asset zips extracted by SplashScreen: productionDbNames into AppConstants.dataDir (they hold
    // country_guide/country_guide.db), assetDbNames into AppConstants.filesDir (they hold recipes/recipes.db)
    public static String[] productionDbNames = {"country_guide.zip"};
    public static String[] assetDbNames = {"recipes.zip"};

    // data source: the bundled databases, no remote update
    public static boolean useLocalData = true;
    public static boolean isOnlineMode = false;
    public static boolean debugMode = false;

    // Directions web service of the nearby planner and the walking tours (NearByActivity,
    // RouteDetailViewActivity); a test or run points it at the replacement in stubs/
    // (directions.DirectionsServer)
    public static String directionsApiUrl = "https://maps.googleapis.com/maps/api/directions/";

    // kind of guide: a country app with places in one table per category
    public static boolean enabled = false;
    public static boolean cityMode = false;
    public static boolean wildlifeMode = false;
    public static boolean isCategoryApp = false;
    public static boolean isCityApp = false;
    public static boolean isCityGuide = false;
    public static boolean isExpediction = false;
    public static boolean isNatureApp = false;
    public static boolean isPlaceOnly = false;
    public static boolean isSharedApp = false;
    public static Boolean placesOnly = false;
    public static boolean usePlacesOnly = false;

    // purchase and premium
    public static boolean isFreeApp = true;
    public static boolean isInAppEnabled = true;
    public static boolean isPremiumVersion = false;
    public static boolean isProVersion = false;
    public static boolean premiumEnabled = true;
    public static boolean skipRestartFlag = false;
    public static boolean downloadsDisabled = false;

    // screens
    public static boolean searchEnabled = false;
    public static boolean hideCategories = false;
    public static boolean openEntityGridDirectly = false;
    public static boolean showCategoryFirst = false;
    public static boolean typeFieldEnabled = true;
    public static boolean useCardView = false;
    public static boolean hideFaq = false;
    public static boolean hideFlyer = false;
    public static boolean flyerDisabled = false;
    public static boolean showFlyerCountry = true;

    // the news RSS feed read by NewsActivityNew and the flyer's DataLoader; a run or test points it
    // at the replacement feed in stubs/ (feeds.NewsFeedServer)
    public static String newsFeedUrl = "http://feeds.bbci.co.uk/news/world/europe/rss.xml";

    // the language-pack server (getkey / download) read by PackDownloadTask, and the media bucket
    // holding the image packs read by DownloadService and the item images NavDrawerActivity loads
    // when they are not on the device; a run or test points them at the replacement in stubs/
    // (packs.PackServer)
    public static String packServerUrl = "https://packages.example/packagedownloads?";
    public static String imagePackUrl = "http://storage.googleapis.com/app_media_bucket/";

    // the device registry FcmRegistrationIntentService registers the push token with; a run or test
    // points it at the replacement in stubs/ (registry.DeviceRegistryServer)
    public static String deviceRegistryUrl = "http://device-registry.example/deviceRegistration";

    // the bucket of the category images the term-of-the-day notification shows when the image is
    // not on the device (WodGenerateNotificationService, WodNotifier); a run or test points it at a
    // bucket of the replacement in stubs/ (packs.PackServer.bucketUrl())
    public static String wodImageUrl = "http://storage.googleapis.com/example_bucket/";
}
