package app.model;

/** A language pack and the version installed, e.g. ("french", "1.2"). */
public class PackVersion {

    private String language;
    private String version;

    public PackVersion(String language, String version) {
        this.language = language;
        this.version = version;
    }

    public String getLanguage() { return language; }
    public String getVersion() { return version; }
}
