package app.data;

/**
 * App-wide paths and session flags. The launcher (CheckSDCard) fills the paths before SplashScreen
 * runs: filesDir ends with a separator ("…/files/"), dataDir does not ("…/data/com.seltavik.cg.russia").
 * user.db lives at filesDir + "user.db", the content database at dataDir + "/country_guide/country_guide.db".
 */
public class AppConstants {

    // table used for places when AppConfig.enabled keeps all places in one table
    public static final String DEFAULT_TABLE_NAME = "World_Historical_Places";

    // storage paths
    public static String filesDir;
    public static String dataDir;
    public static String filesPath;
    public static String externalFilesPath;
    public static String basePath;
    public static String BASE_PATH;
    public static String imageBasePath;
    public static String IMAGE_ROOT_PATH;
    public static String imagePath;
    public static String storageBasePath;
    public static String storagePath;
    public static String baseUrl = "";
    public static String imageBaseUrl = "";

    // 0 until the launcher has checked the storage; SplashScreen sends the user back to it while 0
    public static int appMode = 0;
    public static int sdCardState = 0;
    public static int storageState = 0;
    public static int dataLoaded = 0;

    public static String defaultUserName = "Traveller";
    // comma separated language names, set from DataManager.loadLanguageList()
    public static String languageList = "";

    // session flags
    public static boolean updateFlag = false;
    public static boolean versionChangedFlag = false;
    public static boolean loginFlag = false;
    public static boolean premiumFlag = false;
    public static boolean restartAfterPurchase = false;
    public static boolean canRequestPermission = true;
    public static boolean inAppDialogPending = true;
    public static boolean showInappOnLaunch = true;
    public static boolean sessionStarted = false;
    public static boolean sessionSynced = false;
    public static boolean edubankSynced = false;
    public static boolean reviewsSynced = false;
    public static boolean firebaseEdubankSynced = false;
    public static boolean firebaseReviewsSynced = false;
    public static boolean REVIEW_SYNC_INITIATED = false;
}
