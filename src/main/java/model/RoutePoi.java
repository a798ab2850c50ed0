package model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A stop of a walking route or of an itinerary drawn on the nearby map: its name, the short and
 * long texts of its info dialog, its position, and whether the user picked it, reached it
 * (visited) or already saw its dialog during the current run (shown).
 */
public class RoutePoi {

    private String name;
    private String shortDesc;
    private String longDesc;
    private double latitude;
    private double longitude;
    private boolean selected;
    private boolean shown;
    private boolean visited;

    // An itinerary stop; one description serves as both texts.
    public RoutePoi(String name, String description, double latitude, double longitude, boolean selected) {
        this(name, description, description, latitude, longitude);
        this.selected = selected;
    }

    // A stop of a stored route.
    public RoutePoi(String name, String shortDesc, String longDesc, double latitude, double longitude) {
        this.name = name;
        this.shortDesc = shortDesc;
        this.longDesc = longDesc;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() { return name; }
    public String getDescription() { return shortDesc; }
    public String getShortDesc() { return shortDesc; }
    public String getLongDesc() { return longDesc; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public LatLng getLatLng() { return new LatLng(latitude, longitude); }
    public boolean isSelected() { return selected; }

    public boolean isShown() { return shown; }
    public void setShown(boolean shown) { this.shown = shown; }

    public boolean isVisited() { return visited; }
    public void setVisited(boolean visited) { this.visited = visited; }
}
