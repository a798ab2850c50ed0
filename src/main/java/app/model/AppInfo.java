package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One of the maker's apps: as a cross-promotion card (name, description, icon URL, package id) and
 * as the user_detail/{uid}/app_collection document that records which app the user signed in
 * from, e.g. ("80", "Russia", "com.seltavik.cg.russia", null).
 */
public class AppInfo {

    private String appId;
    private String name;
    private String packageId;
    private String imageUrl;
    private String description;

    public AppInfo(String appId, String name, String packageId, String imageUrl) {
        this.appId = appId;
        this.name = name;
        this.packageId = packageId;
        this.imageUrl = imageUrl;
    }

    public String getAppId() { return appId; }
    public String getName() { return name; }
    public String getPackageId() { return packageId; }
    public String getImageUrl() { return imageUrl; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("app_name", name);
        map.put("package_name", packageId);
        map.put("image_url", imageUrl);
        return map;
    }
}
