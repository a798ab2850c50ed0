/*
 * A mutable bean that a query fills either through one of three constructors (name-and-image card,
 * grid tile, map point) or through setters. Nothing is validated on the way in. Text and int
 * fields start as null and 0. The four field and section lists start empty, so their getters
 * return an empty list rather than null unless setFields or setSections is given null. Coordinates
 * stay as stored text and are parsed again on every read.
 */
package model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One entity row of a content table: a place, a list item, a recipe, a word of the day, a search
 * result, a subcategory or a category card. Every screen uses this one class, so some getters are
 * other names for the same field: getId/getTermId, getName/getTermName/getTitle/getSubCatName,
 * getImage/getImageName/getTermImage and getCategoryName/getCatName.
 * Coordinates are kept as the text the database holds and are read back as numbers.
 * isFree, isLocked and isUnlocked all say that the item opens without premium; the callers read
 * isLocked() == true as "show no lock".
 */
public class CategoryItem2 {

    private int id;
    private String name;
    private String image;
    private String categoryId;
    private String category;
    private String categoryName;
    private String city;
    private int count;
    private String description;
    /**
     * fieldNames and fieldValues are replaced only together by setFields, which does not check
     * that the two lists have the same length.
     */
    private ArrayList<String> fieldNames = new ArrayList<>();
    private ArrayList<String> fieldValues = new ArrayList<>();
    /**
     * Same pairing as the field lists, through setSections.
     */
    private ArrayList<String> sectionTitles = new ArrayList<>();
    private ArrayList<String> sectionValues = new ArrayList<>();
    private String fileName;
    private String itemId;
    /**
     * Kept as the database's text. getLatitude and getLongitude parse it on each call and never
     * store the number.
     */
    private String latitude;
    private String longitude;
    private String markerType;
    private String tableColumn;
    private String tableName;
    private String viewType;
    private String detailViewType;
    private String meaningText;
    private String timeText;
    private String primaryLabel;
    private String secondaryLabel;
    /**
     * The one flag behind isFree, isLocked and isUnlocked, so setFree changes all three answers at
     * once.
     */
    private boolean free;
    private boolean isNew;
    private boolean userPlace;
    private boolean noData;

    /**
     * Leaves every string null and every flag false, for callers that fill the row through
     * setters.
     */
    public CategoryItem2() {
    }

    // A card with only a name and an image, e.g. ("contribute", "contribution.png").
    public CategoryItem2(String name, String image) {
        this.name = name;
        this.image = image;
    }

    // A grid tile, e.g. (101, "Add", "contribute", 1); free is 1 for a tile that opens without
    // premium. The grid picks the tile's picture by getCategoryId().
    public CategoryItem2(int id, String name, String image, int free) {
        this.id = id;
        this.name = name;
        this.image = image;
        // The tile's image name doubles as its category id, so (101, "Add", "contribute", 1) gives
        // categoryId "contribute" and free true.
        this.categoryId = image;
        // Only the value 1 counts as free. 0, 2 or -1 all give false.
        this.free = free == 1;
    }

    // A map point; latitude and longitude are decimal text.
    public CategoryItem2(int id, String name, int count, String latitude, String longitude, String category,
                         String description, int isNew, int free) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.latitude = latitude;
        this.longitude = longitude;
        this.category = category;
        this.description = description;
        // Same rule as free: isNew is true only for 1.
        this.isNew = isNew == 1;
        this.free = free == 1;
    }

    /**
     * Turns " 55.75 " into 55.75 and null or "  " into 0.0. Any other non-numeric text makes
     * Double.valueOf throw NumberFormatException.
     */
    private static Double toDouble(String value) {
        // Blank coordinates read as 0.
        return value == null || value.trim().isEmpty() ? 0.0 : Double.valueOf(value.trim());
    }

    public int getId() { return id; }
    public int getTermId() { return id; }
    public void setId(int id) { this.id = id; }
    /**
     * Writes the same id as setId, so the later call wins.
     */
    public void setTermId(int termId) { this.id = termId; }

    public String getName() { return name; }
    public String getTermName() { return name; }
    public String getSubCatName() { return name; }
    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Overwrites name, so every name getter returns the title afterwards.
     */
    public void setTitle(String title) { this.name = title; }

    public String getImage() { return image; }
    public String getImageName() { return image; }
    public String getTermImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }

    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }

    public String getCategoryName() { return categoryName; }
    public String getCatName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /**
     * Returns the stored list itself, so a caller that adds to it changes this item.
     */
    public ArrayList<String> getFieldNames() { return fieldNames; }
    public ArrayList<String> getFieldValues() { return fieldValues; }
    /**
     * Keeps the given lists as they are, without copying them.
     */
    public void setFields(ArrayList<String> names, ArrayList<String> values) {
        this.fieldNames = names;
        this.fieldValues = values;
    }

    public ArrayList<String> getSectionTitles() { return sectionTitles; }
    public ArrayList<String> getSectionValues() { return sectionValues; }
    public void setSections(ArrayList<String> titles, ArrayList<String> values) {
        this.sectionTitles = titles;
        this.sectionValues = values;
    }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }

    public Double getLatitude() { return toDouble(latitude); }
    public Double getLongitude() { return toDouble(longitude); }
    /**
     * A row with blank coordinates maps to (0, 0), not to null.
     */
    public LatLng getLatLng() { return new LatLng(getLatitude(), getLongitude()); }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }

    public String getMarkerType() { return markerType; }
    public void setMarkerType(String markerType) { this.markerType = markerType; }

    public String getTableColumn() { return tableColumn; }
    public void setTableColumn(String tableColumn) { this.tableColumn = tableColumn; }

    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }

    public String getViewType() { return viewType; }
    public void setViewType(String viewType) { this.viewType = viewType; }

    public String getDetailViewType() { return detailViewType; }
    public void setDetailViewType(String detailViewType) { this.detailViewType = detailViewType; }

    public String getMeaningText() { return meaningText; }
    public void setMeaningText(String meaningText) { this.meaningText = meaningText; }

    public String getTimeText() { return timeText; }
    public void setTimeText(String timeText) { this.timeText = timeText; }

    public String getPrimaryLabel() { return primaryLabel; }
    public String getSecondaryLabel() { return secondaryLabel; }
    /**
     * Both labels are always set together. Passing null for one clears it.
     */
    public void setLabels(String primaryLabel, String secondaryLabel) {
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
    }

    public boolean isFree() { return free; }
    public boolean isLocked() { return free; }
    public boolean isUnlocked() { return free; }
    public void setFree(boolean free) { this.free = free; }

    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }

    public boolean isUserPlace() { return userPlace; }
    public void setUserPlace(boolean userPlace) { this.userPlace = userPlace; }

    public boolean isNoData() { return noData; }
    public void setNoData(boolean noData) { this.noData = noData; }
}
