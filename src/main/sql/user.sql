-- User database user.db (bundled as the asset user.db, copied to AppConstants.filesDir + "user.db").
-- Holds what the user makes: favourites ("EduBank"), reviews, pending contributions, the messages
-- of the chosen language and the state of downloads. Read and written by app.data.DataManager
-- (the same tables are created there when an older user.db lacks them).

CREATE TABLE IF NOT EXISTS favourites (id INTEGER PRIMARY KEY AUTOINCREMENT, term_id TEXT, name TEXT, image_name TEXT, table_name TEXT, category TEXT, view_type TEXT, synced INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS reviews (id INTEGER PRIMARY KEY AUTOINCREMENT, entity_id INTEGER, term_name TEXT, image_name TEXT, table_name TEXT, user_id TEXT, user_name TEXT, rating TEXT, feedback TEXT, status INTEGER DEFAULT 0, timestamp TEXT, synced INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS user_feedback (id INTEGER PRIMARY KEY AUTOINCREMENT, term_id INTEGER, table_name TEXT, user_name TEXT, user_image_url TEXT, rating TEXT, feedback TEXT, timestamp TEXT);
CREATE TABLE IF NOT EXISTS pending_contributions (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, submitter TEXT, submitter_name TEXT, xml_data TEXT, contribution_id TEXT, product_line TEXT, category TEXT);
CREATE TABLE IF NOT EXISTS pending_offline (id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT, status INTEGER, table_name TEXT, node TEXT, entity_table TEXT, description TEXT, media_path TEXT, data TEXT);
CREATE TABLE IF NOT EXISTS messages (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE IF NOT EXISTS saved_categories (id INTEGER, name TEXT, table_name TEXT, detail_view_type TEXT, image TEXT);
CREATE TABLE IF NOT EXISTS default_categories (table_name TEXT, sort_order INTEGER);
CREATE TABLE IF NOT EXISTS items (item_id TEXT PRIMARY KEY, category_id TEXT, title TEXT, file_name TEXT, downloaded INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS benefits (sku TEXT PRIMARY KEY, purchased INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS unlocks (table_name TEXT PRIMARY KEY, unlock_time TEXT, video_time TEXT);
CREATE TABLE IF NOT EXISTS seen_entities (table_name TEXT, term_id INTEGER, PRIMARY KEY (table_name, term_id));
CREATE TABLE IF NOT EXISTS downloaded_packs (db_name TEXT PRIMARY KEY);

-- downloadable items: the Russian audio pack of the language category (id 11 in content.sql)
INSERT INTO items VALUES ('russian', '11', 'english,german', 'audios', 0);
