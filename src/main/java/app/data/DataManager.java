package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import app.model.AppInfo;
import app.model.CategoryCards;
import app.model.CategoryItem;
import app.model.DownloadItem;
import app.model.Fact;
import app.model.HistoricalItem;
import app.model.LanguageWord;
import app.model.ReviewItem;
import app.storage.PackDb;
import callback.BenefitIdCallback;
import model.CategoryItem2;
import model.ContributionItem;
import model.FavouriteItem;
import model.LanguageItem;
import model.RoutePoi;
import model.UserReview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * All reads and writes of the app's two SQLite databases.
 * <ul>
 * <li>content: AppConstants.dataDir + "/country_guide/country_guide.db" (src/main/sql/content.sql) — categories,
 * one entity table per category, words, facts, events, outlook cards, packs;</li>
 * <li>user: AppConstants.filesDir + "user.db" (src/main/sql/user.sql) — favourites, reviews, pending
 * contributions, messages of the chosen language, download state.</li>
 * </ul>
 * new DataManager(true) opens the user database, new DataManager() / getInstance() / sharedInstance()
 * the content database; the other one is attached to the same connection, so every method works from
 * either. new DataManager(true, true) opens the user database read-only. Each call opens and closes
 * its connection, so the files may be replaced between calls (as SplashScreen does on an update).
 */
public class DataManager {

    // columns every entity table may have that are not shown as detail rows
    private static final Set<String> CORE_COLUMNS = new HashSet<>(Arrays.asList(
            "id", "name", "image_name", "latitude", "longitude", "popularity", "is_free", "is_new", "day_type"));

    // tables of user.db; created by prepareDatabases()/loadVolumeData() when missing (same as user.sql)
    private static final String[] USER_SCHEMA = {
            "CREATE TABLE IF NOT EXISTS favourites (id INTEGER PRIMARY KEY AUTOINCREMENT, term_id TEXT, name TEXT, image_name TEXT, table_name TEXT, category TEXT, view_type TEXT, synced INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS reviews (id INTEGER PRIMARY KEY AUTOINCREMENT, entity_id INTEGER, term_name TEXT, image_name TEXT, table_name TEXT, user_id TEXT, user_name TEXT, rating TEXT, feedback TEXT, status INTEGER DEFAULT 0, timestamp TEXT, synced INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS user_feedback (id INTEGER PRIMARY KEY AUTOINCREMENT, term_id INTEGER, table_name TEXT, user_name TEXT, user_image_url TEXT, rating TEXT, feedback TEXT, timestamp TEXT)",
            "CREATE TABLE IF NOT EXISTS pending_contributions (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, submitter TEXT, submitter_name TEXT, xml_data TEXT, contribution_id TEXT, product_line TEXT, category TEXT)",
            "CREATE TABLE IF NOT EXISTS pending_offline (id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT, status INTEGER, table_name TEXT, node TEXT, entity_table TEXT, description TEXT, media_path TEXT, data TEXT)",
            "CREATE TABLE IF NOT EXISTS messages (key TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE IF NOT EXISTS saved_categories (id INTEGER, name TEXT, table_name TEXT, detail_view_type TEXT, image TEXT)",
            "CREATE TABLE IF NOT EXISTS default_categories (table_name TEXT, sort_order INTEGER)",
            "CREATE TABLE IF NOT EXISTS items (item_id TEXT PRIMARY KEY, category_id TEXT, title TEXT, file_name TEXT, downloaded INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS benefits (sku TEXT PRIMARY KEY, purchased INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS unlocks (table_name TEXT PRIMARY KEY, unlock_time TEXT, video_time TEXT)",
            "CREATE TABLE IF NOT EXISTS seen_entities (table_name TEXT, term_id INTEGER, PRIMARY KEY (table_name, term_id))",
            "CREATE TABLE IF NOT EXISTS downloaded_packs (db_name TEXT PRIMARY KEY)"};

    private static DataManager instance;
    private static final HashMap<String, ArrayList<String>> columnCache = new HashMap<>();

    private final boolean userDb;
    private final boolean readOnly;

    public DataManager() {
        this(false, false);
    }

    public DataManager(boolean userDb) {
        this(userDb, false);
    }

    public DataManager(boolean userDb, boolean readOnly) {
        this.userDb = userDb;
        this.readOnly = readOnly;
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public static DataManager sharedInstance() {
        return getInstance();
    }

    /** The content manager, for the category look-ups of favourites (getTypeId). */
    public static DataManager getHelper() {
        return getInstance();
    }

    /** The content manager, for the category look-ups of favourites (getTableKey). */
    public static DataManager getTableHelper() {
        return getInstance();
    }

    public static String userDbPath() {
        return AppConstants.filesDir + "user.db";
    }

    public static String contentDbPath() {
        return AppConstants.dataDir + "/country_guide/country_guide.db";
    }

    // ------------------------------------------------------------------ database access

    interface Row<T> {
        T map(Cursor c);
    }

    /** The file of the database this manager works on. */
    private String mainPath() {
        return userDb ? userDbPath() : contentDbPath();
    }

    private SQLiteDatabase open() {
        String main = mainPath();
        String other = userDb ? contentDbPath() : userDbPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main, null,
                readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE);
        if (new File(other).exists()) {
            db.execSQL("ATTACH DATABASE ? AS other", new Object[]{other});
        }
        return db;
    }

    static String[] strings(Object[] args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        return values;
    }

    private <T> ArrayList<T> list(String sql, Row<T> row, Object... args) {
        ArrayList<T> result = new ArrayList<>();
        SQLiteDatabase db = open();
        try (Cursor c = db.rawQuery(sql, strings(args))) {
            while (c.moveToNext()) {
                T item = row.map(c);
                if (item != null) {
                    result.add(item);
                }
            }
        } finally {
            db.close();
        }
        return result;
    }

    private String text(String sql, Object... args) {
        ArrayList<String> values = list(sql, c -> c.isNull(0) ? null : c.getString(0), args);
        return values.isEmpty() ? null : values.get(0);
    }

    private int number(String sql, Object... args) {
        String value = text(sql, args);
        return value == null || value.length() == 0 ? 0 : (int) Double.parseDouble(value);
    }

    private void exec(String sql, Object... args) {
        SQLiteDatabase db = open();
        try {
            db.execSQL(sql, args);
        } finally {
            db.close();
        }
    }

    /** A reset of stored rows; before the first install copies the database there is nothing to reset. */
    private void reset(String sql) {
        if (new File(mainPath()).exists()) {
            exec(sql);
        }
    }

    private void execAll(String[] statements) {
        SQLiteDatabase db = open();
        try {
            for (String sql : statements) {
                db.execSQL(sql);
            }
        } finally {
            db.close();
        }
    }

    /** Quotes a table or column name for SQL. */
    private static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Column names of a table, in order; empty when the table does not exist. */
    private ArrayList<String> columns(String table) {
        if (table == null) {
            return new ArrayList<>();
        }
        synchronized (columnCache) {
            ArrayList<String> cached = columnCache.get(table.toLowerCase());
            if (cached != null) {
                return cached;
            }
        }
        ArrayList<String> names = list("PRAGMA table_info(" + q(table) + ")", c -> c.getString(c.getColumnIndex("name")));
        if (!names.isEmpty()) {
            synchronized (columnCache) {
                columnCache.put(table.toLowerCase(), names);
            }
        }
        return names;
    }

    private boolean hasColumn(String table, String column) {
        for (String name : columns(table)) {
            if (name.equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().length() == 0;
    }

    static String s(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static int i(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    private static double d(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getDouble(index);
    }

    /** "phone_number" -> "Phone Number" */
    private static String label(String column) {
        StringBuilder out = new StringBuilder();
        for (String part : column.split("_")) {
            if (part.length() == 0) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }

    private static int parseColor(String value) {
        try {
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return Color.DKGRAY;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    // ------------------------------------------------------------------ categories and sections

    private CategoryItem category(Cursor c) {
        CategoryItem item = new CategoryItem();
        item.setId(i(c, "id"));
        item.setName(s(c, "name"));
        item.setTableName(s(c, "table_name"));
        item.setTableColumn(s(c, "table_column"));
        item.setDetailViewType(s(c, "detail_view_type"));
        item.setViewType(s(c, "detail_view_type"));
        item.setImage(s(c, "image"));
        item.setFlagImage(s(c, "flag_image"));
        item.setOtherName(s(c, "other_name"));
        item.setBackgroundColor(parseColor(s(c, "background_color")));
        return item;
    }

    /** The categories besides the places (lists, recipes, tours, language), in menu order. */
    public ArrayList<CategoryItem> getCategories() {
        return list("SELECT * FROM categories WHERE is_place = 0 ORDER BY sort_order", this::category);
    }

    /** The place categories, shown under "Places" in the drawer. */
    public ArrayList<CategoryItem> getPlaceCategories() {
        return list("SELECT * FROM categories WHERE is_place = 1 ORDER BY sort_order", this::category);
    }

    /** Categories the user can contribute to. */
    public ArrayList<CategoryItem> getContributionCategories() {
        return list("SELECT * FROM categories WHERE contributable = 1 ORDER BY sort_order", this::category);
    }

    /** The News, Facts, Outlook and Events entries of the drawer. */
    public ArrayList<CategoryItem> getSections() {
        return list("SELECT * FROM sections ORDER BY sort_order", c -> {
            CategoryItem item = new CategoryItem();
            item.setId(i(c, "id"));
            item.setName(s(c, "name"));
            item.setSectionType(s(c, "section_type"));
            item.setImage(s(c, "image"));
            return item;
        });
    }

    public String getCategoryName(String table) {
        return text("SELECT name FROM categories WHERE table_name = ? COLLATE NOCASE", table);
    }

    public String getCategoryTitle(String table) {
        return getCategoryName(table);
    }

    /** Category stored with a favourite of this table. */
    public String getTableCategory(String table) {
        return getCategoryName(table);
    }

    public String getLabel(String table) {
        return getCategoryName(table);
    }

    public String getTypeId(String table) {
        return getCategoryName(table);
    }

    public String getTableKey(String table) {
        return getCategoryName(table);
    }

    /** The subcategory of a place of the default place table. */
    public String getPlaceCategory(int id) {
        return text("SELECT category FROM " + q(AppConstants.DEFAULT_TABLE_NAME) + " WHERE id = ?", id);
    }

    /** Icon of a drawer entry, by table name or section type. */
    public String getImageName(String key) {
        String image = text("SELECT image FROM categories WHERE table_name = ? COLLATE NOCASE", key);
        return image != null ? image : text("SELECT image FROM sections WHERE section_type = ? COLLATE NOCASE", key);
    }

    /** Name of the user's first default category, else of the first category. */
    public String getCategoryName() {
        String name = text("SELECT c.name FROM default_categories d JOIN categories c ON c.table_name = d.table_name ORDER BY d.sort_order");
        return name != null ? name : text("SELECT name FROM categories ORDER BY sort_order");
    }

    public String getCurrentTitle() {
        return getCategoryName();
    }

    public String getText(String key) {
        return text("SELECT value FROM app_texts WHERE key = ?", key);
    }

    /** Table of a category given by its name or by its table name. */
    private String tableOf(String categoryName) {
        return text("SELECT table_name FROM categories WHERE name = ? COLLATE NOCASE OR table_name = ? COLLATE NOCASE",
                categoryName, categoryName);
    }

    private String viewTypeOf(String table) {
        String type = text("SELECT detail_view_type FROM categories WHERE table_name = ? COLLATE NOCASE", table);
        return type != null ? type : "list_view";
    }

    private ArrayList<String> placeTables() {
        return list("SELECT table_name FROM categories WHERE is_place = 1 ORDER BY sort_order", c -> c.getString(0));
    }

    private ArrayList<String> entityTables() {
        return list("SELECT table_name FROM categories WHERE table_name <> 'ld_word' ORDER BY sort_order", c -> c.getString(0));
    }

    /** The content categories, as SplashScreen keeps them in the user database. */
    public ArrayList<CategoryItem2> loadCategories() {
        return list("SELECT * FROM categories ORDER BY sort_order", c -> {
            CategoryItem2 item = new CategoryItem2();
            item.setCategoryId(s(c, "id"));
            item.setName(s(c, "name"));
            item.setTableName(s(c, "table_name"));
            item.setViewType(s(c, "detail_view_type"));
            item.setImage(s(c, "image"));
            return item;
        });
    }

    public void saveCategories(ArrayList<CategoryItem2> categories) {
        SQLiteDatabase db = open();
        try {
            db.beginTransaction();
            db.execSQL("DELETE FROM saved_categories");
            for (CategoryItem2 item : categories) {
                db.execSQL("INSERT INTO saved_categories (id, name, table_name, detail_view_type, image) VALUES (?, ?, ?, ?, ?)",
                        new Object[]{item.getCategoryId(), item.getName(), item.getTableName(), item.getViewType(), item.getImage()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /** Copies the content categories into the user database again. */
    public void refreshCategories() {
        saveCategories(loadCategories());
    }

    /** The categories the term of the day and the contribution form fall back to. */
    public void saveDefaultCategories(String first, String second) {
        exec("DELETE FROM default_categories");
        exec("INSERT INTO default_categories (table_name, sort_order) VALUES (?, 1), (?, 2)", first, second);
    }

    public void resetCategories() {
        reset("DELETE FROM saved_categories");
        reset("DELETE FROM default_categories");
    }

    /** Sets the languages of a category (a comma separated list of language names). */
    public void updateCategoryLanguage(String categoryId, String languages) {
        exec("UPDATE categories SET languages = ? WHERE id = ?", languages, categoryId);
    }

    // ------------------------------------------------------------------ subcategories and cities

    private CategoryItem2 group(Cursor c, String table) {
        CategoryItem2 item = new CategoryItem2();
        String name = s(c, "grp");
        item.setName(name);
        item.setTableName(table);
        // the grids load a card's picture by its getCategoryId()
        item.setCategoryId(s(c, "img"));
        item.setCount(i(c, "cnt"));
        item.setImage(s(c, "img"));
        item.setNew(i(c, "fresh") > 0);
        return item;
    }

    /** Groups of a table's rows by one column, with the number of rows in each; new while a new row is unseen. */
    private ArrayList<CategoryItem2> groups(String table, String column, String where, Object... args) {
        if (table == null || !hasColumn(table, column)) {
            return new ArrayList<>();
        }
        ArrayList<Object> all = new ArrayList<>();
        all.add(table);
        all.addAll(Arrays.asList(args));
        return list("SELECT " + q(column) + " AS grp, COUNT(*) AS cnt, MIN(image_name) AS img, MAX(t.is_new = 1 AND NOT EXISTS"
                + " (SELECT 1 FROM seen_entities s WHERE s.table_name = ? AND s.term_id = t.id)) AS fresh FROM "
                + q(table) + " t WHERE " + q(column) + " IS NOT NULL AND " + q(column) + " <> ''" + where
                + " GROUP BY " + q(column) + " ORDER BY " + q(column) + " COLLATE NOCASE", c -> group(c, table), all.toArray());
    }

    /** Subcategories of a table; with clickData, only those with rows in that city (or of that value). */
    public ArrayList<CategoryItem2> getSubCategories(String table, String clickData) {
        if (empty(clickData)) {
            return groups(table, "category", "");
        }
        if (hasColumn(table, "city")) {
            return groups(table, "category", " AND (city = ? OR country = ?)", clickData, clickData);
        }
        return groups(table, "category", " AND country = ?", clickData);
    }

    public ArrayList<CategoryItem2> searchSubCategories(String categoryName, String query) {
        return groups(tableOf(categoryName), "category", " AND category LIKE ?", "%" + (query == null ? "" : query.trim()) + "%");
    }

    public ArrayList<CategoryItem2> searchCities(String categoryName, String query) {
        return groups(tableOf(categoryName), "city", " AND city LIKE ?", "%" + (query == null ? "" : query.trim()) + "%");
    }

    /** Cities that have rows of the given subcategory. */
    public ArrayList<CategoryItem2> getCitiesForClick(String table, String clickData) {
        return groups(table, "city", " AND category = ?", clickData);
    }

    public ArrayList<CategoryItem2> getCitiesForCountry(String categoryName, String country) {
        if (empty(country)) {
            return groups(tableOf(categoryName), "city", "");
        }
        return groups(tableOf(categoryName), "city", " AND country = ?", country);
    }

    /** Subcategory names of a table for the search spinner, "All" first. */
    public ArrayList<String> getSubcategories(String table) {
        ArrayList<String> names = new ArrayList<>();
        names.add("All");
        if (table != null && hasColumn(table, "category")) {
            names.addAll(list("SELECT DISTINCT category FROM " + q(table) + " WHERE category IS NOT NULL ORDER BY category COLLATE NOCASE",
                    c -> c.getString(0)));
        }
        return names;
    }

    // ------------------------------------------------------------------ entities

    private CategoryItem2 entity(Cursor c, String table, String viewType) {
        CategoryItem2 item = new CategoryItem2();
        int id = i(c, "id");
        String name = s(c, "name");
        String image = s(c, "image_name");
        boolean free = i(c, "is_free") == 1;
        item.setId(id);
        item.setTermId(id);
        item.setName(name);
        item.setImage(image);
        // the grids load a card's picture by its getCategoryId()
        item.setCategoryId(image);
        item.setTableName(table);
        item.setViewType(viewType);
        item.setDetailViewType(viewType);
        item.setCategory(s(c, "category"));
        item.setTableColumn("category");
        item.setCity(s(c, "city"));
        item.setDescription(s(c, "description"));
        item.setFree(free);
        item.setNew(i(c, "fresh") == 1);
        item.setCount(1);
        item.setMarkerType(table);
        if (c.getColumnIndex("latitude") >= 0) {
            item.setLatitude(String.valueOf(d(c, "latitude")));
            item.setLongitude(String.valueOf(d(c, "longitude")));
        }
        return item;
    }

    /**
     * Rows of one table matching the conditions; null when a condition names a column the table lacks.
     * Conditions are {column, value} pairs; "a|b" matches either column.
     */
    private ArrayList<CategoryItem2> rows(String table, String viewType, String extraWhere, List<String[]> conditions,
                                          String query, List<Object> extraArgs) {
        return rows(table, viewType, extraWhere, conditions, query, extraArgs, null);
    }

    private ArrayList<CategoryItem2> rows(String table, String viewType, String extraWhere, List<String[]> conditions,
                                          String query, List<Object> extraArgs, Map<CategoryItem2, Integer> ranks) {
        if (table == null || columns(table).isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder where = new StringBuilder(" WHERE 1 = 1");
        ArrayList<Object> args = new ArrayList<>();
        args.add(table);
        for (String[] condition : conditions) {
            StringBuilder alternatives = new StringBuilder();
            for (String column : condition[0].split("\\|")) {
                if (hasColumn(table, column)) {
                    alternatives.append(alternatives.length() > 0 ? " OR " : "").append("t.").append(q(column)).append(" = ?");
                    args.add(condition[1]);
                }
            }
            if (alternatives.length() == 0) {
                return new ArrayList<>();
            }
            where.append(" AND (").append(alternatives).append(")");
        }
        if (!empty(query)) {
            where.append(" AND t.name LIKE ?");
            args.add("%" + query.trim() + "%");
        }
        if (extraWhere != null) {
            where.append(extraWhere);
            args.addAll(extraArgs);
        }
        String sql = "SELECT t.*, (t.is_new = 1 AND NOT EXISTS (SELECT 1 FROM seen_entities s WHERE s.table_name = ? AND s.term_id = t.id)) AS fresh"
                + " FROM " + q(table) + " t" + where;
        return list(sql, c -> {
            CategoryItem2 item = entity(c, table, viewType);
            if (ranks != null) {
                ranks.put(item, i(c, "popularity"));
            }
            return item;
        }, args.toArray());
    }

    /** Sorts entities: 0 by popularity, 1 by name, 2 free ones first. */
    private static void sort(ArrayList<CategoryItem2> items, Map<CategoryItem2, Integer> ranks, int sortMode) {
        Comparator<CategoryItem2> byName = (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
        Comparator<CategoryItem2> byPopularity = (a, b) -> ranks.getOrDefault(b, 0) - ranks.getOrDefault(a, 0);
        if (sortMode == 1) {
            Collections.sort(items, byName);
        } else if (sortMode == 2) {
            Collections.sort(items, (a, b) -> a.isFree() == b.isFree() ? byPopularity.compare(a, b) : (a.isFree() ? -1 : 1));
        } else {
            Collections.sort(items, byPopularity.thenComparing(byName));
        }
    }

    /** Entities of several tables with the same conditions, sorted by sortMode. */
    private ArrayList<CategoryItem2> entities(List<String> tables, String viewType, List<String[]> conditions, String query, int sortMode) {
        ArrayList<CategoryItem2> items = new ArrayList<>();
        Map<CategoryItem2, Integer> ranks = new IdentityHashMap<>();
        for (String table : tables) {
            String type = viewType != null ? viewType : viewTypeOf(table);
            items.addAll(rows(table, type, null, conditions, query, null, ranks));
        }
        sort(items, ranks, sortMode);
        return items;
    }

    private static ArrayList<String[]> conditions(String... columnValuePairs) {
        ArrayList<String[]> conditions = new ArrayList<>();
        for (int i = 0; i + 1 < columnValuePairs.length; i += 2) {
            if (!empty(columnValuePairs[i + 1])) {
                conditions.add(new String[]{columnValuePairs[i], columnValuePairs[i + 1].trim()});
            }
        }
        return conditions;
    }

    /**
     * Entities of a table: of the given subcategories (null: all), matching clickData as city,
     * subcategory or country, of a country, and whose name contains query.
     */
    public ArrayList<CategoryItem2> getEntities(String table, ArrayList<String> subcategories, String clickData, String country,
                                                String query, int sortMode) {
        ArrayList<String[]> conditions = conditions("city|category|country", clickData, "country", country);
        ArrayList<CategoryItem2> result = new ArrayList<>();
        Map<CategoryItem2, Integer> ranks = new IdentityHashMap<>();
        boolean anySubcategory = false;
        if (subcategories != null) {
            for (String subcategory : subcategories) {
                if (!empty(subcategory)) {
                    anySubcategory = true;
                    ArrayList<String[]> withSubcategory = new ArrayList<>(conditions);
                    withSubcategory.add(new String[]{"category", subcategory.trim()});
                    result.addAll(rows(table, viewTypeOf(table), null, withSubcategory, query, null, ranks));
                }
            }
        }
        if (anySubcategory) {
            sort(result, ranks, sortMode);
        }
        return anySubcategory ? result : entities(Collections.singletonList(table), null, conditions, query, sortMode);
    }

    /** Places of a category (given by name, or by table) in a country; subcategory matches a city or subcategory. */
    public ArrayList<CategoryItem2> getPlaceEntities(String categoryName, String country, String table, String query,
                                                     String subcategory, String viewType, int sortMode) {
        List<String> tables = !empty(table) ? Collections.singletonList(table)
                : (tableOf(categoryName) != null ? Collections.singletonList(tableOf(categoryName)) : placeTables());
        return entities(tables, viewType, conditions("country", country, "city|category", subcategory), query, sortMode);
    }

    /** City mode: entities of a category's table in one subcategory. */
    public ArrayList<CategoryItem2> getEntitiesBySubcategory(String categoryName, String subcategory, String query, int sortMode) {
        String table = tableOf(categoryName);
        List<String> tables = table != null ? Collections.singletonList(table) : placeTables();
        return entities(tables, null, conditions("category", subcategory), query, sortMode);
    }

    /** City mode: places of a subcategory in the clicked city. */
    public ArrayList<CategoryItem2> getEntitiesByClickData(String subcategory, String clickData, String query, int sortMode) {
        return entities(placeTables(), "map_view", conditions("category", subcategory, "city|country", clickData), query, sortMode);
    }

    /** City mode, from the city list: places of a city (categoryName) with the clicked subcategory. */
    public ArrayList<CategoryItem2> getCityEntitiesByClickData(String city, String clickData, String query, int sortMode) {
        return entities(placeTables(), "map_view", conditions("city", city, "category", clickData), query, sortMode);
    }

    public ArrayList<CategoryItem2> getCityEntitiesBySubcategory(String city, String subcategory, String query, int sortMode) {
        return entities(placeTables(), "map_view", conditions("city", city, "category", subcategory), query, sortMode);
    }

    /** One entity with its detail rows (label and value of every filled non-core column). */
    public ArrayList<CategoryItem2> getEntityDetails(int id, String table) {
        ArrayList<CategoryItem2> items = rows(table, viewTypeOf(table), " AND t.id = ?", new ArrayList<>(), null,
                Collections.singletonList((Object) id));
        if (!items.isEmpty()) {
            ArrayList<String>[] details = details(id, table);
            items.get(0).setSections(details[0], details[1]);
            items.get(0).setFields(details[0], details[1]);
        }
        return items;
    }

    /** A place of the default place table (AppConfig.enabled keeps all places there). */
    public ArrayList<CategoryItem2> getPlaceDetails(int id) {
        return getEntityDetails(id, AppConstants.DEFAULT_TABLE_NAME);
    }

    /** A list item (movie, animal, …) with its detail rows as field names and values. */
    public CategoryItem2 getTermDetails(int id, String table) {
        ArrayList<CategoryItem2> items = getEntityDetails(id, table);
        return items.isEmpty() ? null : items.get(0);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String>[] details(int id, String table) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        list("SELECT * FROM " + q(table) + " WHERE id = ?", c -> {
            for (int col = 0; col < c.getColumnCount(); col++) {
                String column = c.getColumnName(col);
                if (!CORE_COLUMNS.contains(column) && !c.isNull(col) && c.getString(col).trim().length() > 0) {
                    labels.add(label(column));
                    values.add(c.getString(col));
                }
            }
            return Boolean.TRUE;
        }, id);
        return new ArrayList[]{labels, values};
    }

    public String getTermName(int id, String table) {
        return text("SELECT name FROM " + q(table) + " WHERE id = ?", id);
    }

    public String getCountryName(int id, String table) {
        return hasColumn(table, "country") ? text("SELECT country FROM " + q(table) + " WHERE id = ?", id) : null;
    }

    /** DAY, FESTIVAL or PLACE for a place of the default place table. */
    public String getDayType(int id) {
        return text("SELECT day_type FROM " + q(AppConstants.DEFAULT_TABLE_NAME) + " WHERE id = ?", id);
    }

    /** True when the entity is not free (needs a premium pack). */
    public boolean isPremiumTerm(int id, String table) {
        return hasColumn(table, "is_free") && number("SELECT COUNT(*) FROM " + q(table) + " WHERE id = ? AND is_free = 0", id) > 0;
    }

    /** The entity no longer shows as new. */
    public void markEntitySeen(String table, int id) {
        exec("INSERT OR IGNORE INTO seen_entities (table_name, term_id) VALUES (?, ?)", table, id);
    }

    /** Image file names of an entity (image_name may list several, comma separated). */
    public ArrayList<String> getImageNames(String table, String id) {
        ArrayList<String> names = new ArrayList<>();
        String images = hasColumn(table, "image_name") ? text("SELECT image_name FROM " + q(table) + " WHERE id = ?", id) : null;
        if (!empty(images)) {
            for (String name : images.split(",")) {
                if (name.trim().length() > 0) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }

    /** A pushed change of one value of an entity. */
    public void updateRecord(String table, String id, String column, String value) {
        if (hasColumn(table, column)) {
            exec("UPDATE " + q(table) + " SET " + q(column) + " = ? WHERE id = ?", value, id);
        }
    }

    /** A pushed removal of an entity. */
    public void deleteRecord(String table, String id) {
        if (!columns(table).isEmpty()) {
            exec("DELETE FROM " + q(table) + " WHERE id = ?", id);
        }
    }

    /** After an entity was removed, favourites of it no longer show its picture. */
    public void removeImage(String table, String id) {
        exec("UPDATE favourites SET image_name = 'NoImage' WHERE table_name = ? AND term_id = ?", table, id);
    }

    // ------------------------------------------------------------------ contribution forms

    /** Distinct values of a column, for the autocomplete of a contribution form. */
    public ArrayList<String> getColumnValues(String table, String column) {
        if (!hasColumn(table, column)) {
            return new ArrayList<>();
        }
        return list("SELECT DISTINCT " + q(column) + " FROM " + q(table) + " WHERE " + q(column) + " IS NOT NULL AND "
                + q(column) + " <> '' ORDER BY 1 COLLATE NOCASE", c -> c.getString(0));
    }

    public ArrayList<String> getColumnValuesWhere(String table, String column, String whereColumn, String value) {
        if (!hasColumn(table, column) || !hasColumn(table, whereColumn)) {
            return getColumnValues(table, column);
        }
        return list("SELECT DISTINCT " + q(column) + " FROM " + q(table) + " WHERE " + q(whereColumn) + " = ? AND "
                + q(column) + " IS NOT NULL ORDER BY 1 COLLATE NOCASE", c -> c.getString(0), value);
    }

    public ArrayList<String> getValueOptions(String table, String column) {
        return getColumnValues(table, column);
    }

    /** Labels of the detail columns of a table ("Phone Number"). */
    public ArrayList<String> getFieldNames(String table) {
        ArrayList<String> labels = new ArrayList<>();
        for (String column : columns(table)) {
            if (!CORE_COLUMNS.contains(column)) {
                labels.add(label(column));
            }
        }
        return labels;
    }

    /** Labels of a list item's contribution form: the detail columns but those the form fills itself. */
    public ArrayList<String> getLabels(String table) {
        ArrayList<String> labels = getFieldNames(table);
        labels.removeAll(Arrays.asList("Category", "Country"));
        return labels;
    }

    /** Labels of the detail columns whose values repeat (city, category, …): those get suggestions. */
    public ArrayList<String> getAutoCompleteFields(String table) {
        ArrayList<String> labels = new ArrayList<>();
        for (String column : columns(table)) {
            if (!CORE_COLUMNS.contains(column)
                    && number("SELECT COUNT(DISTINCT " + q(column) + ") < COUNT(" + q(column) + ") FROM " + q(table)) == 1) {
                labels.add(label(column));
            }
        }
        return labels;
    }

    /** Further fields a contribution form asks for, beyond the table's columns. */
    public ArrayList<String> getExtraKeys(String table) {
        return list("SELECT label FROM contribution_fields WHERE table_name = ? COLLATE NOCASE", c -> c.getString(0), table);
    }

    // ------------------------------------------------------------------ maps

    /**
     * Place tables among the given categories (those have coordinates and marker icons); every
     * place table when the categories name none.
     */
    private ArrayList<String> mapTables(ArrayList<CategoryItem> categories) {
        ArrayList<String> tables = new ArrayList<>();
        if (categories == null) {
            return tables;
        }
        ArrayList<String> places = placeTables();
        for (CategoryItem category : categories) {
            String table = category.getTableName();
            if (!empty(table) && !tables.contains(table) && places.contains(table)) {
                tables.add(table);
            }
        }
        return tables.isEmpty() ? places : tables;
    }

    private ArrayList<CategoryItem2> located(ArrayList<CategoryItem> categories, String where, Object... args) {
        ArrayList<CategoryItem2> items = new ArrayList<>();
        for (String table : mapTables(categories)) {
            ArrayList<CategoryItem2> found = rows(table, "map_view", where, new ArrayList<>(), null, Arrays.asList(args));
            for (CategoryItem2 item : found) {
                // on the maps the category of a marker is its table
                item.setCategory(table);
            }
            items.addAll(found);
        }
        return items;
    }

    /** One marker per location in the box, its count telling how many entities stand there. */
    private ArrayList<CategoryItem2> markers(ArrayList<CategoryItem> categories, float north, float south, float east, float west) {
        ArrayList<CategoryItem2> all = located(categories, " AND t.latitude BETWEEN ? AND ? AND t.longitude BETWEEN ? AND ?",
                Math.min(north, south), Math.max(north, south), Math.min(east, west), Math.max(east, west));
        LinkedHashMap<String, CategoryItem2> byLocation = new LinkedHashMap<>();
        for (CategoryItem2 item : all) {
            String key = item.getLatitude() + "," + item.getLongitude();
            CategoryItem2 first = byLocation.get(key);
            if (first == null) {
                byLocation.put(key, item);
            } else {
                first.setCount(first.getCount() + 1);
            }
        }
        return new ArrayList<>(byLocation.values());
    }

    public ArrayList<CategoryItem2> getEntitiesInBounds(ArrayList<CategoryItem> categories, float north, float south, float east, float west) {
        return markers(categories, north, south, east, west);
    }

    public ArrayList<CategoryItem2> getPlacesInBounds(ArrayList<CategoryItem> categories, float top, float bottom, float right, float left) {
        return markers(categories, top, bottom, right, left);
    }

    /** Every entity standing at the location of the given one. */
    public ArrayList<CategoryItem2> getEntitiesAtLocation(CategoryItem2 place, ArrayList<CategoryItem> categories) {
        return located(categories, " AND abs(t.latitude - ?) < 0.00001 AND abs(t.longitude - ?) < 0.00001",
                place.getLatitude(), place.getLongitude());
    }

    public ArrayList<CategoryItem2> getPlacesAt(CategoryItem2 place, ArrayList<CategoryItem> categories) {
        return getEntitiesAtLocation(place, categories);
    }

    /** Stops of a walking tour, in order. */
    public ArrayList<RoutePoi> loadRoutePois(String routeName) {
        return list("SELECT s.* FROM route_stops s JOIN route r ON r.id = s.route_id WHERE r.name = ? COLLATE NOCASE ORDER BY s.stop_order",
                c -> new RoutePoi(s(c, "name"), s(c, "short_desc"), s(c, "long_desc"), d(c, "latitude"), d(c, "longitude")), routeName);
    }

    // ------------------------------------------------------------------ counts

    public int getPlaceCount() {
        int count = 0;
        for (String table : placeTables()) {
            count += number("SELECT COUNT(*) FROM " + q(table));
        }
        return count;
    }

    /** Number of every entity the guide holds (places, recipes, films, words, …). */
    public void fetchPlaceCount(BenefitIdCallback callback) {
        int count;
        try {
            count = 0;
            for (String table : list("SELECT table_name FROM categories", c -> c.getString(0))) {
                count += number("SELECT COUNT(*) FROM " + q(table));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            callback.onFallback();
            return;
        }
        callback.onCount(count);
    }

    // ------------------------------------------------------------------ search

    /**
     * Entities whose name starts with the query (suggestions: contains it elsewhere), of one
     * category ("All": every category) and optionally one subcategory. Free ones show unlocked;
     * the user's own items (userItems) need no marking of their own. An empty query gives every
     * entity (the search screen's unfiltered list) and no suggestions.
     */
    private ArrayList<CategoryItem2> search(String query, String categoryName, String subcategory, boolean suggestions,
                                            ArrayList<?> userItems) {
        ArrayList<CategoryItem2> found = new ArrayList<>();
        String q = query == null ? "" : query.trim();
        ArrayList<String> tables = entityTables();
        if (!empty(categoryName) && !categoryName.equalsIgnoreCase("All")) {
            tables = new ArrayList<>();
            if (tableOf(categoryName) != null) {
                tables.add(tableOf(categoryName));
            }
        }
        for (String table : tables) {
            String categoryTitle = getCategoryName(table);
            String where = suggestions ? " AND t.name LIKE ? AND t.name NOT LIKE ?" : " AND t.name LIKE ?";
            List<Object> args = suggestions ? Arrays.asList("%" + q + "%", q + "%") : Collections.singletonList((Object) (q + "%"));
            ArrayList<String[]> conditions = conditions("category", "All".equalsIgnoreCase(subcategory) ? null : subcategory);
            for (CategoryItem2 item : rows(table, viewTypeOf(table), where, conditions, null, args)) {
                item.setCategoryName(categoryTitle);
                item.setLabels(item.getCategory() != null ? item.getCategory() : categoryTitle,
                        item.getCity() != null ? item.getCity() : item.getCategory());
                found.add(item);
            }
        }
        Collections.sort(found, (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName())));
        return found;
    }

    public ArrayList<CategoryItem2> searchAll(String query, String categoryName, boolean suggestions, ArrayList userItems, int limit) {
        ArrayList<CategoryItem2> found = search(query, categoryName, null, suggestions, userItems);
        return limit > 0 && found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    public ArrayList<CategoryItem2> searchCategory(String query, String categoryName, String subcategory, boolean suggestions,
                                                  ArrayList userItems) {
        return search(query, categoryName, subcategory, suggestions, userItems);
    }

    /** The next page of results: prefix matches, and with includeAll the other matches after them. */
    public ArrayList<CategoryItem2> searchPage(String query, String categoryName, boolean includeAll, ArrayList userItems,
                                               int limit, int offset) {
        ArrayList<CategoryItem2> found = search(query, categoryName, null, false, userItems);
        if (includeAll) {
            found.addAll(search(query, categoryName, null, true, userItems));
        }
        int from = Math.min(Math.max(offset, 0), found.size());
        int to = limit > 0 ? Math.min(from + limit, found.size()) : found.size();
        return new ArrayList<>(found.subList(from, to));
    }

    // ------------------------------------------------------------------ term of the day

    /** A random entity with its first detail line, for the term-of-the-day notification. */
    public CategoryItem2 getWodEntity(Context context, String table) {
        ArrayList<String> tables = new ArrayList<>();
        if (table == null) {
            tables.addAll(list("SELECT d.table_name FROM default_categories d JOIN categories c ON c.table_name = d.table_name", c -> c.getString(0)));
            if (tables.isEmpty()) {
                tables = entityTables();
            }
        } else if (table.equalsIgnoreCase("places")) {
            tables = placeTables();
        } else {
            tables.add(table);
        }
        if (tables.isEmpty()) {
            return null;
        }
        Random random = new Random();
        String chosen = tables.get(random.nextInt(tables.size()));
        ArrayList<Integer> ids = columns(chosen).isEmpty() ? new ArrayList<>()
                : list("SELECT id FROM " + q(chosen), c -> c.getInt(0));
        if (ids.isEmpty()) {
            return null;
        }
        int id = ids.get(random.nextInt(ids.size()));
        ArrayList<CategoryItem2> items = getEntityDetails(id, chosen);
        if (items.isEmpty()) {
            return null;
        }
        CategoryItem2 item = items.get(0);
        String meaning = null;
        ArrayList<String> values = details(id, chosen)[1];
        if (!values.isEmpty()) {
            meaning = values.get(0).replace("<<>>", ": ").replace("\n", " ");
        }
        item.setCategoryName(getCategoryName(chosen));
        item.setMeaningText(meaning != null ? meaning : item.getName());
        item.setTimeText(new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).format(new Date()));
        return item;
    }

    // ------------------------------------------------------------------ favourites (EduBank)

    private void insertFavouriteRow(String termId, String name, String image, String table, String category, String viewType,
                                    int synced) {
        exec("DELETE FROM favourites WHERE term_id = ? AND table_name = ?", termId, table);
        exec("INSERT INTO favourites (term_id, name, image_name, table_name, category, view_type, synced) VALUES (?, ?, ?, ?, ?, ?, ?)",
                termId, name, image, table, category, viewType, synced);
    }

    public void addFavourite(int id, String name, String image, String table, String category, String viewType, int synced) {
        insertFavouriteRow(String.valueOf(id), name, image, table, category, viewType, synced);
    }

    public void saveFavourite(int id, String name, String image, String table, String category, String viewType, int synced) {
        insertFavouriteRow(String.valueOf(id), name, image, table, category, viewType, synced);
    }

    /** A favourite word, kept by its entity name. */
    public void insertFavourite(String entityName, String rendering, String image, String table, String category, String viewType,
                                int synced) {
        insertFavouriteRow(entityName, rendering, image, table, category, viewType, synced);
    }

    public boolean isFavourite(int id, String table) {
        return number("SELECT COUNT(*) FROM favourites WHERE term_id = ? AND table_name = ?", id, table) > 0;
    }

    private void setSynced(String termId, String table) {
        exec("UPDATE favourites SET synced = 1 WHERE term_id = ? AND table_name = ?", termId, table);
    }

    public void markFavouriteSynced(int id, String table) {
        setSynced(String.valueOf(id), table);
    }

    public void markFavouriteSynced(String entityName, String table) {
        setSynced(entityName, table);
    }

    public void markFavouriteLocally(int id, String table) {
        setSynced(String.valueOf(id), table);
    }

    public void markAddedToEdubank(int id, String table) {
        setSynced(String.valueOf(id), table);
    }

    public void addToEduBank(int id, String table) {
        setSynced(String.valueOf(id), table);
    }

    public void removeFavourite(int id, String table) {
        exec("DELETE FROM favourites WHERE term_id = ? AND table_name = ?", id, table);
    }

    public void unsetFavourite(int id, String table) {
        removeFavourite(id, table);
    }

    public void deleteFavourite(String entityName, String table) {
        exec("DELETE FROM favourites WHERE term_id = ? AND table_name = ?", entityName, table);
    }

    public void clearFavorites() {
        exec("DELETE FROM favourites");
    }

    /** After an update every favourite is sent to the server again. */
    public void resetFavourites() {
        reset("UPDATE favourites SET synced = 0");
    }

    public void updateFavouriteName(String termId, String name) {
        exec("UPDATE favourites SET name = ? WHERE term_id = ?", name, termId);
    }

    private CategoryItem2 favouriteEntity(Cursor c) {
        CategoryItem2 item = new CategoryItem2();
        String termId = s(c, "term_id");
        int id = 0;
        try {
            id = Integer.parseInt(termId);
        } catch (NumberFormatException e) {
            // words are kept by their entity name
        }
        item.setId(id);
        item.setTermId(id);
        item.setName(s(c, "name"));
        item.setImage(s(c, "image_name"));
        // the grids load a card's picture by its getCategoryId()
        item.setCategoryId(s(c, "image_name"));
        item.setTableName(s(c, "table_name"));
        item.setCategory(s(c, "category"));
        item.setCategoryName(s(c, "category"));
        item.setViewType(s(c, "view_type"));
        item.setDetailViewType(s(c, "view_type"));
        item.setFree(true);
        item.setCount(1);
        return item;
    }

    /** Favourites of a table (null: all), newest first. */
    public ArrayList<CategoryItem2> getFavorites(String table) {
        if (empty(table)) {
            return list("SELECT * FROM favourites ORDER BY id DESC", this::favouriteEntity);
        }
        return list("SELECT * FROM favourites WHERE table_name = ? ORDER BY id DESC", this::favouriteEntity, table);
    }

    public ArrayList<CategoryItem2> getFavoritesByCategory(String table, String category) {
        return list("SELECT * FROM favourites WHERE table_name = ? AND category = ? ORDER BY id DESC", this::favouriteEntity,
                table, category);
    }

    /** The user's favourites, handed to the search. */
    public ArrayList<CategoryItem2> getUserItems() {
        return getFavorites(null);
    }

    public ArrayList<FavouriteItem> queryFavourites(int termId) {
        return list("SELECT * FROM favourites WHERE term_id = ?", c -> {
            FavouriteItem item = new FavouriteItem();
            item.setTermId(i(c, "term_id"));
            item.setEntityId(i(c, "term_id"));
            item.setName(s(c, "name"));
            item.setTermName(s(c, "name"));
            item.setImageName(s(c, "image_name"));
            item.setTableName(s(c, "table_name"));
            item.setCategory(s(c, "category"));
            item.setDetailViewType(s(c, "view_type"));
            return item;
        }, termId);
    }

    /** The content table's own spelling of a table name given in any case (the store keeps it in lower case). */
    public String getTableName(String table) {
        return text("SELECT table_name FROM categories WHERE table_name = ? COLLATE NOCASE", table);
    }

    /** The word a favourite word is kept by, from its number in ld_word (as the sync files it). */
    public String getWordEntityName(int id) {
        return text("SELECT entity_name FROM ld_word WHERE id = ?", id);
    }

    /** Favourites for the server sync. */
    public ArrayList<CategoryItem> getEdubankItems() {
        return list("SELECT f.*, CASE WHEN f.table_name = 'ld_word' THEN (SELECT w.id FROM ld_word w WHERE w.entity_name = f.term_id)"
                + " ELSE CAST(f.term_id AS INTEGER) END AS entity_id FROM favourites f ORDER BY f.id", c -> {
            CategoryItem item = new CategoryItem();
            item.setId(i(c, "entity_id"));
            item.setName(s(c, "name"));
            item.setTableName(s(c, "table_name"));
            item.setImage(s(c, "image_name"));
            item.setViewType(s(c, "view_type"));
            item.setDetailViewType(s(c, "view_type"));
            return item;
        });
    }

    /** Current name and image of every favourite entity, from the (possibly updated) content tables: {table, id, name, image}. */
    public List<String[]> loadEduBank() {
        ArrayList<String[]> current = new ArrayList<>();
        for (String table : list("SELECT DISTINCT table_name FROM favourites WHERE table_name <> 'ld_word'", c -> c.getString(0))) {
            if (!hasColumn(table, "name")) {
                continue;
            }
            current.addAll(list("SELECT f.term_id, t.name, t.image_name FROM favourites f JOIN " + q(table)
                    + " t ON t.id = f.term_id WHERE f.table_name = ?", c -> new String[]{table, c.getString(0), c.getString(1), c.getString(2)}, table));
        }
        return current;
    }

    /** Brings the favourites' names and images up to date (rows from loadEduBank). */
    public void syncEduBank(List rows) {
        if (rows == null) {
            return;
        }
        for (Object row : rows) {
            String[] values = (String[]) row;
            exec("UPDATE favourites SET name = ?, image_name = ? WHERE table_name = ? AND term_id = ?", values[2], values[3], values[0], values[1]);
        }
    }

    // ------------------------------------------------------------------ reviews

    private static String firstOf(String a, String b) {
        return a != null ? a : b;
    }

    /** A review with a rating alone keeps an empty text. */
    private void writeReview(int entityId, String termName, String image, String table, String userId, String userName, String rating,
                             String feedback, int status, String timestamp, int synced) {
        exec("DELETE FROM reviews WHERE entity_id = ? AND user_id = ?", entityId, userId);
        exec("INSERT INTO reviews (entity_id, term_name, image_name, table_name, user_id, user_name, rating, feedback, status, timestamp, synced)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                entityId, termName, image, table, userId, userName, rating, feedback == null ? "" : feedback, status, timestamp == null ? now() : timestamp, synced);
    }

    /** Stores the user's review of an entity, replacing an earlier one. */
    public void insertReview(FavouriteItem review) {
        int entityId = review.getEntityId() != 0 ? review.getEntityId() : review.getTermId();
        writeReview(entityId, firstOf(review.getTermName(), review.getName()), review.getImageName(), review.getTableName(),
                review.getUserId(), review.getUserName(), review.getRating(), firstOf(review.getFeedback(), review.getReview()),
                review.getStatus(), firstOf(review.getTimestamp(), review.getReviewDate()), 0);
    }

    public void updateReview(FavouriteItem review) {
        insertReview(review);
    }

    /**
     * A review read back from the server. The entity's table, name and image stay as stored; a
     * review not stored here yet (written on another device) takes them from the content table
     * holding the entity (entity ids are unique across the tables); one of an item this guide does
     * not hold is not kept.
     */
    public void saveReview(ReviewItem review) {
        String table = text("SELECT table_name FROM reviews WHERE entity_id = ? AND user_id = ?", review.getEntityId(), review.getUserId());
        String name = text("SELECT term_name FROM reviews WHERE entity_id = ? AND user_id = ?", review.getEntityId(), review.getUserId());
        String image = text("SELECT image_name FROM reviews WHERE entity_id = ? AND user_id = ?", review.getEntityId(), review.getUserId());
        for (String entityTable : table == null ? entityTables() : new ArrayList<String>()) {
            if (hasColumn(entityTable, "name") && hasColumn(entityTable, "image_name")
                    && (name = text("SELECT name FROM " + q(entityTable) + " WHERE id = ?", review.getEntityId())) != null) {
                table = entityTable;
                image = text("SELECT image_name FROM " + q(entityTable) + " WHERE id = ?", review.getEntityId());
                break;
            }
        }
        if (table == null) {
            return;
        }
        writeReview(review.getEntityId(), name, image, table, review.getUserId(), review.getUserName(), review.getRating(),
                review.getFeedback(), 1, review.getTimestamp(), review.getSynced());
    }

    private FavouriteItem fillReview(FavouriteItem item, Cursor c) {
        int id = i(c, "entity_id");
        item.setEntityId(id);
        item.setTermId(id);
        item.setTermName(s(c, "term_name"));
        item.setImageName(s(c, "image_name"));
        item.setTableName(s(c, "table_name"));
        item.setUserId(s(c, "user_id"));
        item.setUserName(s(c, "user_name"));
        item.setRating(s(c, "rating"));
        item.setFeedback(s(c, "feedback"));
        item.setStatus(i(c, "status"));
        item.setTimestamp(s(c, "timestamp"));
        String viewType = s(c, "detail_view_type");
        item.setDetailViewType(viewType != null ? viewType : "map_view");
        item.setFree(isFreeEntity(s(c, "table_name"), id));
        return item;
    }

    private boolean isFreeEntity(String table, int id) {
        return empty(table) || !hasColumn(table, "is_free")
                || number("SELECT COUNT(*) FROM " + q(table) + " WHERE id = ? AND is_free = 1", id) > 0;
    }

    private static final String REVIEW_SELECT = "SELECT r.*, c.detail_view_type FROM reviews r LEFT JOIN categories c ON c.table_name = r.table_name";

    public ArrayList<FavouriteItem> getReviews(String userId, int termId) {
        return list(REVIEW_SELECT + " WHERE r.user_id = ? AND r.entity_id = ?", c -> fillReview(new FavouriteItem(), c), userId, termId);
    }

    /** All reviews of a user with their entity's view type and access, newest first. */
    public ArrayList<FavouriteItem> getUserReviews(String userId) {
        return list(REVIEW_SELECT + " WHERE r.user_id = ? ORDER BY r.timestamp DESC", c -> fillReview(new FavouriteItem(), c), userId);
    }

    /** All reviews of a user as stored rows, for the comparison with the server's copy. */
    public ArrayList<ReviewItem> getUserReviewItems(String userId) {
        return list("SELECT * FROM reviews WHERE user_id = ? ORDER BY timestamp DESC", c -> new ReviewItem(i(c, "entity_id"),
                s(c, "user_id"), s(c, "user_name"), s(c, "table_name"), s(c, "rating"), s(c, "feedback"), s(c, "timestamp"),
                0L, i(c, "status"), i(c, "synced")), userId);
    }

    public ArrayList<FavouriteItem> getUserReviews(String userId, int termId) {
        return getReviews(userId, termId);
    }

    public ArrayList<FavouriteItem> getUserReviewsForTerm(String userId, int termId) {
        return getReviews(userId, termId);
    }

    /** Reviews of places only. */
    public ArrayList<FavouriteItem> getUserPlaceReviews(String userId) {
        return list(REVIEW_SELECT + " WHERE r.user_id = ? AND c.is_place = 1 ORDER BY r.timestamp DESC",
                c -> fillReview(new FavouriteItem(), c), userId);
    }

    /** The user's review of a recipe, for the recipe screen. */
    public ArrayList<UserReview> queryUserReview(String userId, int termId) {
        // a signed-out user (no id) has no own review
        if (userId == null) return new ArrayList<>();
        return list("SELECT * FROM reviews WHERE user_id = ? AND entity_id = ?", c -> new UserReview(s(c, "user_name"), null,
                s(c, "rating"), s(c, "feedback"), s(c, "timestamp")), userId, termId);
    }

    public void deleteReview(int termId, String userId) {
        exec("DELETE FROM reviews WHERE entity_id = ? AND user_id = ?", termId, userId);
    }

    public void clearReviews() {
        exec("DELETE FROM reviews");
    }

    /** After an update every review is sent to the server again. */
    public void resetReviews() {
        reset("UPDATE reviews SET synced = 0");
    }

    /** Empties the cache of other users' feedback before a new download of it. */
    public void loadUserData() {
        exec("DELETE FROM user_feedback");
    }

    /** Keeps other users' feedback (FavouriteItem rows) fetched from the server. */
    public void storeUserFeedback(ArrayList feedback) {
        for (Object o : feedback) {
            if (!(o instanceof FavouriteItem)) {
                continue;
            }
            FavouriteItem item = (FavouriteItem) o;
            exec("INSERT INTO user_feedback (term_id, table_name, user_name, user_image_url, rating, feedback, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    item.getEntityId() != 0 ? item.getEntityId() : item.getTermId(), item.getTableName(), item.getUserName(),
                    item.getUserImageUrl(), item.getRating(), item.getFeedback(), item.getTimestamp());
        }
    }

    // ------------------------------------------------------------------ contributions

    /**
     * A contribution of the XML form, from the branch of ContributionSubmitTask that the task never
     * takes (its offline flag stays set); the pending list shows the rows of savePendingOffline.
     */
    public void insertContribution(ContributionItem item) {
        exec("INSERT INTO pending_contributions (user_id, submitter, submitter_name, xml_data, contribution_id, product_line, category) VALUES (?, ?, ?, ?, ?, ?, ?)",
                item.getUserId(), item.getSubmitter(), item.getSubmitterName(), item.getXmlString(), item.getContributionId(),
                item.getProductLine(), item.getCategory());
    }

    /** The contributions saved while offline (savePendingOffline), oldest first, for the pending list. */
    public ArrayList<ContributionItem> getPendingContributions() {
        return list("SELECT * FROM pending_offline ORDER BY id", c -> new ContributionItem(i(c, "id"), s(c, "table_name"),
                s(c, "node"), s(c, "entity_table"), fromJson(s(c, "data"))));
    }

    /** Removes a pending contribution by its id (the row of pending_offline). */
    public void deleteContribution(String contributionId) {
        exec("DELETE FROM pending_offline WHERE id = ?", contributionId);
    }

    /** A contribution whose Firestore write waits for the network, with the fields to write. */
    public void savePendingOffline(String filePath, int status, String table, String node, String entityTable, String description,
                                   String mediaPath, Map<String, Object> data) {
        exec("INSERT INTO pending_offline (file_path, status, table_name, node, entity_table, description, media_path, data) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                filePath, status, table, node, entityTable, description, mediaPath, new JSONObject(data).toString());
    }

    // The fields kept as JSON by savePendingOffline; a list (the ingredients) comes back as a list.
    private static Map<String, Object> fromJson(String json) {
        Map<String, Object> data = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                if (value instanceof JSONArray) {
                    ArrayList<Object> items = new ArrayList<>();
                    for (int k = 0; k < ((JSONArray) value).length(); k++) {
                        items.add(((JSONArray) value).get(k));
                    }
                    value = items;
                }
                data.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void clearPending(int row) {
        exec("DELETE FROM pending_offline WHERE id = ?", row);
    }

    // ------------------------------------------------------------------ languages and words

    public ArrayList<String> getLanguages() {
        return list("SELECT name FROM languages ORDER BY sort_order", c -> c.getString(0));
    }

    public ArrayList<String> getLanguageNames() {
        return getLanguages();
    }

    public ArrayList<String> getLocalizedLanguageNames() {
        return list("SELECT localized_name FROM languages ORDER BY sort_order", c -> c.getString(0));
    }

    public boolean isLanguageAvailable(String language) {
        return number("SELECT COUNT(*) FROM languages WHERE name = ? COLLATE NOCASE", language) > 0;
    }

    /** The language names, comma separated. */
    public String loadLanguageList() {
        return String.join(",", getLanguages());
    }

    /** Screen messages of a language, as {key, value}. */
    public ArrayList<String[]> getLanguageEntries(String language) {
        return list("SELECT key, value FROM lang_messages WHERE language = ? COLLATE NOCASE", c -> new String[]{c.getString(0), c.getString(1)},
                language);
    }

    /** Replaces the messages of the chosen language (rows from getLanguageEntries). */
    public void insertLanguageEntries(ArrayList entries) {
        SQLiteDatabase db = open();
        try {
            db.beginTransaction();
            db.execSQL("DELETE FROM messages");
            for (Object entry : entries) {
                db.execSQL("INSERT OR REPLACE INTO messages (key, value) VALUES (?, ?)", (String[]) entry);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /** Remembers the base language and loads its messages (none: messages cleared). */
    public void saveBaseLanguage(String language) {
        exec("INSERT OR REPLACE INTO settings (key, value) VALUES ('base_language', ?)", language);
        insertLanguageEntries(language == null ? new ArrayList<>() : getLanguageEntries(language));
    }

    public void resetLanguages() {
        reset("DELETE FROM messages");
    }

    /** Messages of the chosen language by key; keys without a message are left out. */
    public HashMap<String, String> getMessages(ArrayList keys) {
        HashMap<String, String> messages = new HashMap<>();
        for (Object key : keys) {
            String value = text("SELECT value FROM messages WHERE key = ?", key);
            if (value != null) {
                messages.put((String) key, value);
            }
        }
        return messages;
    }

    public HashMap<String, String> getLocalizedMessages(ArrayList keys) {
        return getMessages(keys);
    }

    public HashMap<String, String> getTranslations(ArrayList keys) {
        return getMessages(keys);
    }

    private String languageColumn(String language) {
        return language != null && hasColumn("ld_word_category", language.toLowerCase()) ? language.toLowerCase() : "english";
    }

    /** Word categories by their key (English name), for the Lingo Sense grid. */
    public ArrayList<CategoryItem> getWordCategories() {
        return list("SELECT * FROM ld_word_category ORDER BY sort_order", c -> {
            CategoryItem item = new CategoryItem();
            item.setId(i(c, "id"));
            item.setName(s(c, "english"));
            item.setImage(s(c, "image"));
            item.setTableName("ld_word");
            item.setDetailViewType("language_view");
            return item;
        });
    }

    /** Word categories named in a language. */
    public ArrayList<CategoryItem2> getCategories(String language) {
        String column = languageColumn(language);
        return list("SELECT * FROM ld_word_category ORDER BY sort_order", c -> {
            CategoryItem2 item = new CategoryItem2();
            item.setName(s(c, column));
            item.setCategoryId(s(c, "id"));
            item.setImage(s(c, "image"));
            item.setTableName("ld_word");
            return item;
        });
    }

    public ArrayList<CategoryItem> getLocalizedCategories(String language) {
        String column = languageColumn(language);
        return list("SELECT * FROM ld_word_category ORDER BY sort_order", c -> {
            CategoryItem item = new CategoryItem();
            item.setId(i(c, "id"));
            item.setName(s(c, column));
            item.setTableName("ld_word");
            item.setImage(s(c, "image"));
            return item;
        });
    }

    /** Names of the word categories in a language. */
    public ArrayList<String> getTranslations(String language) {
        return list("SELECT " + q(languageColumn(language)) + " FROM ld_word_category ORDER BY sort_order", c -> c.getString(0));
    }

    public String getTranslatedCategory(String language, String category) {
        return text("SELECT " + q(languageColumn(language)) + " FROM ld_word_category WHERE english = ? COLLATE NOCASE", category);
    }

    private LanguageWord word(Cursor c, String column, Set<String> favouriteIds) {
        return new LanguageWord(s(c, "entity_name"), s(c, "word"), s(c, "phonetic"), s(c, column), s(c, "audio_file_name"),
                s(c, "image_name"), favouriteIds.contains(s(c, "id")), i(c, "is_free") == 1);
    }

    private String wordColumn(String language) {
        return language != null && hasColumn("ld_word", language.toLowerCase()) ? language.toLowerCase() : "english";
    }

    /** Words of a category; those whose ids are in favourites are marked favourite. */
    public ArrayList<LanguageWord> getCategoryWords(String category, String language, ArrayList favourites) {
        HashSet<String> names = new HashSet<>();
        if (favourites != null) {
            for (Object name : favourites) {
                names.add(String.valueOf(name).trim());
            }
        }
        String column = wordColumn(language);
        return list("SELECT * FROM ld_word WHERE category = ? COLLATE NOCASE ORDER BY id", c -> word(c, column, names), category);
    }

    /** Words whose ids are listed, comma separated (" 3, 7 "). */
    public ArrayList<LanguageWord> getFavoriteWords(String language, String ids) {
        HashSet<String> wanted = new HashSet<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            if (id.trim().length() > 0) {
                wanted.add(id.trim());
            }
        }
        String column = wordColumn(language);
        return list("SELECT * FROM ld_word ORDER BY id", c -> wanted.contains(s(c, "id")) ? word(c, column, wanted) : null);
    }

    /** Favourites of a table as items with the entity's id (for words: the id of the favourite word). */
    public ArrayList<LanguageItem> getTableItems(String table) {
        if ("ld_word".equalsIgnoreCase(table)) {
            return list("SELECT w.id FROM favourites f JOIN ld_word w ON w.entity_name = f.term_id WHERE f.table_name = 'ld_word' ORDER BY f.id",
                    c -> new LanguageItem(c.getInt(0)));
        }
        return list("SELECT CAST(term_id AS INTEGER) FROM favourites WHERE table_name = ? ORDER BY id", c -> new LanguageItem(c.getInt(0)), table);
    }

    /** When a rewarded video last unlocked a table (epoch ms as text), or null. */
    public String getUnlockTime(String table) {
        return text("SELECT unlock_time FROM unlocks WHERE table_name = ?", table);
    }

    public String getVideoTimestamp(String table) {
        String time = text("SELECT video_time FROM unlocks WHERE table_name = ?", table);
        return empty(time) ? null : time;
    }

    // ------------------------------------------------------------------ facts, events, outlook, apps

    public ArrayList<String> getFactNames() {
        return list("SELECT name FROM facts GROUP BY name ORDER BY MIN(id)", c -> c.getString(0));
    }

    private Fact fact(Cursor c) {
        return new Fact(s(c, "name"), s(c, "text"), parseColor(s(c, "color")));
    }

    /** Facts of one page, in order or shuffled. */
    public ArrayList<Fact> getFacts(String name, boolean inOrder) {
        ArrayList<Fact> facts = list("SELECT * FROM facts WHERE name = ? ORDER BY id", this::fact, name);
        if (!inOrder) {
            Collections.shuffle(facts);
        }
        return facts;
    }

    /** A random fact; with factOfTheDay the same one all day. */
    public Fact getRandomFact(boolean factOfTheDay) {
        ArrayList<Fact> facts = list("SELECT * FROM facts ORDER BY id", this::fact);
        if (facts.isEmpty()) {
            return null;
        }
        Random random = factOfTheDay ? new Random(System.currentTimeMillis() / 86400000L) : new Random();
        return facts.get(random.nextInt(facts.size()));
    }

    /** Page titles of the events of a month (1-12). */
    public ArrayList<String> getEventsForMonth(int month) {
        return list("SELECT page_title FROM events WHERE month = ? GROUP BY page_title ORDER BY MIN(id)", c -> c.getString(0), month);
    }

    public ArrayList<HistoricalItem> getHistoricalItems(String pageTitle, int month) {
        return list("SELECT * FROM events WHERE page_title = ? AND month = ? ORDER BY id",
                c -> new HistoricalItem(s(c, "title"), s(c, "detail")), pageTitle, month);
    }

    public ArrayList<String> getOutlookList() {
        return list("SELECT category FROM outlook GROUP BY category ORDER BY MIN(id)", c -> c.getString(0));
    }

    public CategoryCards getCategoryCards(String category) {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> descriptions = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        list("SELECT * FROM outlook WHERE category = ? ORDER BY sort_order", c -> {
            titles.add(s(c, "title"));
            descriptions.add(s(c, "description"));
            colors.add(parseColor(s(c, "color")));
            return Boolean.TRUE;
        }, category);
        return new CategoryCards(titles, descriptions, colors);
    }

    /** Other guides promoted on an event page, from the given position on. */
    public ArrayList<AppInfo> getAppList(int start, String event) {
        return list("SELECT * FROM cross_apps WHERE event = ? ORDER BY id LIMIT -1 OFFSET CAST(? AS INTEGER)", c -> {
            AppInfo app = new AppInfo(s(c, "id"), s(c, "name"), s(c, "package_id"), s(c, "image_url"));
            app.setDescription(s(c, "description"));
            return app;
        }, event, start);
    }

    /** The events of the cross-promotion pages, in the order of their first app. */
    public ArrayList<String> getAppEvents() {
        return list("SELECT event FROM cross_apps GROUP BY event ORDER BY MIN(id)", c -> c.getString(0));
    }

    public ArrayList<String> getFlyerItems() {
        return list("SELECT image_name FROM flyers ORDER BY sort_order", c -> c.getString(0));
    }

    // ------------------------------------------------------------------ packs and downloads

    private DownloadItem download(Cursor c) {
        return new DownloadItem(s(c, "id"), s(c, "name"), s(c, "description"), s(c, "size"), s(c, "type"), s(c, "db_name"),
                i(c, "downloaded") > 0, i(c, "purchased") > 0);
    }

    /** Image packs, each marked when its images are on the device. */
    public ArrayList<DownloadItem> getImagePacks() {
        return list("SELECT d.*, (SELECT COUNT(*) FROM downloaded_packs p WHERE p.db_name = d.db_name) AS downloaded, 0 AS purchased"
                + " FROM download_items d WHERE d.kind = 'image' ORDER BY d.rowid", this::download);
    }

    /** In-app packs, each marked when bought. */
    public ArrayList<DownloadItem> getInAppPackages() {
        return list("SELECT d.*, 0 AS downloaded, (SELECT MAX(purchased) FROM benefits b WHERE b.sku = d.id) AS purchased"
                + " FROM download_items d WHERE d.kind = 'inapp' ORDER BY d.rowid", this::download);
    }

    public ArrayList<DownloadItem> getDownloadItems() {
        return getInAppPackages();
    }

    public boolean isDownloadEnabled() {
        return "1".equals(getText("downloads_enabled"));
    }

    public void resetBenefits() {
        reset("DELETE FROM benefits");
    }

    private CategoryItem2 item(Cursor c) {
        CategoryItem2 item = new CategoryItem2();
        item.setItemId(s(c, "item_id"));
        item.setCategoryId(s(c, "category_id"));
        item.setTitle(s(c, "title"));
        item.setFileName(s(c, "file_name"));
        return item;
    }

    /** Downloadable items (language packs) with their category and languages. */
    public ArrayList<CategoryItem2> getAllItems() {
        return list("SELECT * FROM items ORDER BY rowid", this::item);
    }

    /** Items whose files are on the device (folder basePath + file name); their flag is refreshed. */
    public ArrayList<CategoryItem2> getDownloadedItems() {
        ArrayList<CategoryItem2> downloaded = new ArrayList<>();
        for (CategoryItem2 item : getAllItems()) {
            if (item.getFileName() != null && new File(AppConstants.basePath + item.getFileName()).exists()) {
                exec("UPDATE items SET downloaded = 1 WHERE item_id = ?", item.getItemId());
                downloaded.add(item);
            }
        }
        return downloaded;
    }

    /** After an update the download state is checked again from the files. */
    public void resetItems() {
        reset("UPDATE items SET downloaded = 0");
    }

    /** A downloaded item whose folder holds no file any more has to be fetched again. */
    public boolean shouldDownload(Context context, String itemId, String title, String fileName) {
        File folder = new File(AppConstants.basePath + fileName);
        String[] files = folder.list();
        return files == null || files.length == 0;
    }

    /** Queues the item's pack for the next pack download. */
    public void downloadItem(Context context, String itemId, String title) {
        PackDb packDb = new PackDb(context);
        packDb.open(context);
        packDb.addPack(itemId.toLowerCase(), "0.0");
        packDb.release(context);
    }

    // ------------------------------------------------------------------ setup and clearing

    /** Makes sure user.db has every table and the content folder exists for the extraction. */
    public void prepareDatabases() {
        new File(AppConstants.dataDir + "/country_guide").mkdirs();
        loadVolumeData();
    }

    /** Upgrades a user.db kept from an earlier install: adds the tables it lacks. */
    public void loadVolumeData() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(userDbPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        try {
            for (String sql : USER_SCHEMA) {
                db.execSQL(sql);
            }
        } finally {
            db.close();
        }
        synchronized (columnCache) {
            columnCache.clear();
        }
    }

    /** Amusement-park builds reload their category list after a sign-in sync. */
    public void loadAmusementData() {
        refreshCategories();
    }

    /** Removes everything the signed-out user made. */
    public void clearUserData() {
        execAll(new String[]{"DELETE FROM favourites", "DELETE FROM reviews", "DELETE FROM pending_contributions",
                "DELETE FROM pending_offline", "DELETE FROM benefits", "DELETE FROM unlocks"});
    }

    /** Drops cached server data. */
    public void clearCache() {
        execAll(new String[]{"DELETE FROM user_feedback"});
        synchronized (columnCache) {
            columnCache.clear();
        }
    }
}
