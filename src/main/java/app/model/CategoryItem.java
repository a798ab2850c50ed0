/*
 * Keeps one row's display and table fields as plain mutable state, and copies all eleven fields
 * into a Parcel in a fixed order and back again through CREATOR. Each of the three label getters
 * reads the one name field, and each of the three key getters reads the one tableName field, so a
 * single setter changes all three.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category, section or favourite row as the menus, the category cards and the favourites sync
 * read it. getName, getTitle and getCategoryName are the label; getTableName, getKey and
 * getCategoryKey are the content table that also names the category's marker icon.
 * It is Parcelable so the selected map categories can travel in an Intent.
 */
public class CategoryItem implements Parcelable {

    /**
     * Stays 0 unless setId is called, because neither public constructor sets it.
     */
    private int id;
    private String name;
    private String tableName;
    private String tableColumn;
    private String detailViewType;
    private String viewType;
    private String sectionType;
    private String image;
    private String flagImage;
    private String otherName;
    /**
     * Defaults to 0 when never set, which as an ARGB value is fully transparent.
     */
    private int backgroundColor;

    /**
     * Leaves every String null and both ints 0; callers fill the fields with the setters.
     */
    public CategoryItem() {
    }

    // e.g. ("", "museums") for a place category, ("contribute", "contribution.png") for the
    // contribute card.
    public CategoryItem(String name, String tableName) {
        // Only these two fields are set here; the other Strings stay null and id and
        // backgroundColor stay 0.
        this.name = name;
        this.tableName = tableName;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    /**
     * Same field as getName, so a title and a name can never differ.
     */
    public String getTitle() { return name; }
    public String getCategoryName() { return name; }
    /**
     * Changes what getName, getTitle and getCategoryName all return.
     */
    public void setName(String name) { this.name = name; }

    public String getTableName() { return tableName; }
    public String getKey() { return tableName; }
    public String getCategoryKey() { return tableName; }
    /**
     * Changes what getTableName, getKey and getCategoryKey all return.
     */
    public void setTableName(String tableName) { this.tableName = tableName; }

    public String getTableColumn() { return tableColumn; }
    public void setTableColumn(String tableColumn) { this.tableColumn = tableColumn; }

    public String getDetailViewType() { return detailViewType; }
    public void setDetailViewType(String detailViewType) { this.detailViewType = detailViewType; }

    public String getViewType() { return viewType; }
    public void setViewType(String viewType) { this.viewType = viewType; }

    public String getSectionType() { return sectionType; }
    public void setSectionType(String sectionType) { this.sectionType = sectionType; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getFlagImage() { return flagImage; }
    public void setFlagImage(String flagImage) { this.flagImage = flagImage; }

    public String getOtherName() { return otherName; }
    public void setOtherName(String otherName) { this.otherName = otherName; }

    // ARGB colour of the card background.
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on only one side shifts every later value into the wrong field.
     */
    protected CategoryItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        tableName = in.readString();
        tableColumn = in.readString();
        detailViewType = in.readString();
        viewType = in.readString();
        sectionType = in.readString();
        image = in.readString();
        flagImage = in.readString();
        otherName = in.readString();
        backgroundColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here is the contract with the Parcel constructor; null Strings pass through
        // writeString and come back as null.
        out.writeInt(id);
        out.writeString(name);
        out.writeString(tableName);
        out.writeString(tableColumn);
        out.writeString(detailViewType);
        out.writeString(viewType);
        out.writeString(sectionType);
        out.writeString(image);
        out.writeString(flagImage);
        out.writeString(otherName);
        out.writeInt(backgroundColor);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild the object when it is read back from an
     * Intent.
     */
    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            // Returns an array of the given size with every slot null, for reading arrays of this
            // type.
            return new CategoryItem[size];
        }
    };
}
