package app.model;

/**
 * The user_detail/{uid}/app_collection document written at sign-in, e.g.
 * ("80", "Russia", "com.seltavik.cg.russia", null); see app.model.AppInfo.
 */
public class AppConfig extends app.model.AppInfo {

    public AppConfig(String appId, String appName, String packageId, String imageUrl) {
        super(appId, appName, packageId, imageUrl);
    }
}
