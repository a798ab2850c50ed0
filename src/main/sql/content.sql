-- Content database country_guide.db (bundled in assets/country_guide.zip as country_guide/country_guide.db).
-- Invented sample for the Russia guide. Read by app.data.DataManager.
-- Entity tables share the columns id, name, image_name, category, country, popularity, is_free, is_new;
-- place tables add city, latitude, longitude, day_type. Every other column is shown on the detail
-- screen as a label ("phone_number" -> "Phone Number") with its value.

CREATE TABLE categories (
  id INTEGER PRIMARY KEY,
  name TEXT NOT NULL,
  title TEXT,
  table_name TEXT NOT NULL,
  table_column TEXT,
  detail_view_type TEXT,
  is_place INTEGER DEFAULT 0,
  contributable INTEGER DEFAULT 1,
  image TEXT,
  flag_image TEXT,
  other_name TEXT,
  background_color TEXT,
  languages TEXT,
  sort_order INTEGER
);
INSERT INTO categories VALUES
 (1, 'World Historical Places', 'Historical', 'World_Historical_Places', 'category', 'map_view', 1, 1, 'historical.png', 'russia_flag.png', 'Istoriya', '#FF8D6E63', NULL, 1),
 (2, 'Art Lovers', 'Art', 'Art_Lovers', 'category', 'map_view', 1, 1, 'art.png', 'russia_flag.png', 'Iskusstvo', '#FF5C6BC0', NULL, 2),
 (3, 'Carnival Connoisseurs', 'Festivals', 'Carnival_Connoisseurs', 'category', 'map_view', 1, 1, 'festival.png', 'russia_flag.png', 'Prazdniki', '#FFEF6C00', NULL, 3),
 (4, 'Movies', 'Movies', 'movie', 'category', 'list_view', 0, 1, 'movie.png', 'russia_flag.png', 'Kino', '#FF455A64', NULL, 4),
 (5, 'Animals', 'Animals', 'animal', 'category', 'list_view', 0, 1, 'animal.png', 'russia_flag.png', 'Zhivotnye', '#FF558B2F', NULL, 5),
 (6, 'Flora', 'Flora', 'flora', 'category', 'list_view', 0, 1, 'flora.png', 'russia_flag.png', 'Rasteniya', '#FF2E7D32', NULL, 6),
 (7, 'Celebrities', 'People', 'Celebrity_Cells', 'category', 'list_view', 0, 1, 'people.png', 'russia_flag.png', 'Lyudi', '#FFAD1457', NULL, 7),
 (8, 'Culture Corner', 'Culture', 'cc', 'category', 'list_view', 0, 0, 'culture.png', 'russia_flag.png', 'Kultura', '#FF6A1B9A', NULL, 8),
 (9, 'Cuisine', 'Cuisine', 'food', 'category', 'food_view', 0, 1, 'food.png', 'russia_flag.png', 'Kukhnya', '#FFC62828', NULL, 9),
 (10, 'Walking Tours', 'Tours', 'route', 'category', 'route_view', 0, 0, 'route.png', 'russia_flag.png', 'Marshruty', '#FF00838F', NULL, 10),
 (11, 'Lingo Sense', 'Language', 'ld_word', 'category', 'language_view', 0, 1, 'language.png', 'russia_flag.png', 'Yazyk', '#FF283593', 'english,german', 11);

CREATE TABLE sections (id INTEGER PRIMARY KEY, name TEXT, section_type TEXT, image TEXT, sort_order INTEGER);
INSERT INTO sections VALUES
 (1, 'News', 'News', 'news.png', 1),
 (2, 'Facts', 'Facts', 'facts.png', 2),
 (3, 'Outlook', 'Outlook', 'outlook.png', 3),
 (4, 'Events', 'Events', 'events.png', 4);

-- places (ids unique over all place tables); Moscow centre 55.7558/37.6173, Saint Petersburg 59.9343/30.3351
CREATE TABLE World_Historical_Places (
  id INTEGER PRIMARY KEY, name TEXT, image_name TEXT, description TEXT, category TEXT, city TEXT, country TEXT,
  latitude REAL, longitude REAL, website TEXT, phone_number TEXT, type TEXT,
  popularity INTEGER, is_free INTEGER, is_new INTEGER, day_type TEXT
);
INSERT INTO World_Historical_Places VALUES
 (101, 'Red Square', 'red_square.jpg', 'History<<>>The old market square below the Kremlin walls, paved in dark stone.' || char(10) || 'Tip<<>>Come at dusk when the domes are lit.', 'Squares', 'Moscow', 'Russia', 55.7539, 37.6208, 'https://example.org/red-square', '+7 495 000 0101', 'Square', 98, 1, 0, 'PLACE'),
 (102, 'Moscow Kremlin', 'kremlin.jpg', 'History<<>>A walled fortress with cathedrals, palaces and towers by the river.', 'Fortresses', 'Moscow', 'Russia', 55.7520, 37.6175, 'https://example.org/kremlin', '+7 495 000 0102', 'Fortress', 95, 0, 0, 'PLACE'),
 (103, 'Saint Basil''s Cathedral', 'st_basils.jpg', 'History<<>>Nine chapels under bright onion domes at the end of the square.', 'Cathedrals', 'Moscow', 'Russia', 55.7525, 37.6231, 'https://example.org/st-basils', '+7 495 000 0103', 'Cathedral', 97, 1, 1, 'PLACE'),
 (104, 'Peter and Paul Fortress', 'peter_paul.jpg', 'History<<>>The star-shaped fortress on a small island where the city began.', 'Fortresses', 'Saint Petersburg', 'Russia', 59.9500, 30.3167, 'https://example.org/peter-paul', '+7 812 000 0104', 'Fortress', 90, 1, 0, 'PLACE'),
 (105, 'Saint Isaac''s Cathedral', 'st_isaacs.jpg', 'History<<>>A great domed church; its colonnade gives a view over the roofs.', 'Cathedrals', 'Saint Petersburg', 'Russia', 59.9343, 30.3061, 'https://example.org/st-isaacs', '+7 812 000 0105', 'Cathedral', 88, 0, 0, 'PLACE'),
 (106, 'Palace Square', 'palace_square.jpg', 'History<<>>A wide square framed by the green and white palace and an arch.', 'Squares', 'Saint Petersburg', 'Russia', 59.9390, 30.3158, 'https://example.org/palace-square', '+7 812 000 0106', 'Square', 85, 1, 0, 'PLACE');

CREATE TABLE Art_Lovers (
  id INTEGER PRIMARY KEY, name TEXT, image_name TEXT, description TEXT, category TEXT, city TEXT, country TEXT,
  latitude REAL, longitude REAL, website TEXT, phone_number TEXT, type TEXT,
  popularity INTEGER, is_free INTEGER, is_new INTEGER, day_type TEXT
);
INSERT INTO Art_Lovers VALUES
 (201, 'Tretyakov Gallery', 'tretyakov.jpg', 'Collection<<>>Icons and paintings of the Russian schools in a fairy-tale facade.', 'Galleries', 'Moscow', 'Russia', 55.7415, 37.6208, 'https://example.org/tretyakov', '+7 495 000 0201', 'Gallery', 93, 1, 0, 'PLACE'),
 (202, 'Pushkin Museum of Fine Arts', 'pushkin_museum.jpg', 'Collection<<>>Casts of ancient statues and European paintings.', 'Museums', 'Moscow', 'Russia', 55.7473, 37.6051, 'https://example.org/pushkin-museum', '+7 495 000 0202', 'Museum', 80, 0, 0, 'PLACE'),
 (203, 'Bolshoi Theatre', 'bolshoi.jpg', 'Stage<<>>Ballet and opera under a portico crowned by a chariot.', 'Theatres', 'Moscow', 'Russia', 55.7601, 37.6186, 'https://example.org/bolshoi', '+7 495 000 0203', 'Theatre', 96, 0, 1, 'PLACE'),
 (204, 'The Hermitage', 'hermitage.jpg', 'Collection<<>>A palace of halls holding art from every age.', 'Museums', 'Saint Petersburg', 'Russia', 59.9398, 30.3146, 'https://example.org/hermitage', '+7 812 000 0204', 'Museum', 99, 1, 0, 'PLACE'),
 (205, 'Mariinsky Theatre', 'mariinsky.jpg', 'Stage<<>>A pale green theatre famous for its ballet company.', 'Theatres', 'Saint Petersburg', 'Russia', 59.9256, 30.2961, 'https://example.org/mariinsky', '+7 812 000 0205', 'Theatre', 89, 1, 0, 'PLACE'),
 (206, 'Russian Museum', 'russian_museum.jpg', 'Collection<<>>Russian art from icons to the avant-garde.', 'Museums', 'Saint Petersburg', 'Russia', 59.9386, 30.3322, 'https://example.org/russian-museum', '+7 812 000 0206', 'Museum', 84, 0, 0, 'PLACE');

CREATE TABLE Carnival_Connoisseurs (
  id INTEGER PRIMARY KEY, name TEXT, image_name TEXT, description TEXT, category TEXT, city TEXT, country TEXT,
  latitude REAL, longitude REAL, website TEXT, phone_number TEXT, type TEXT,
  popularity INTEGER, is_free INTEGER, is_new INTEGER, day_type TEXT
);
INSERT INTO Carnival_Connoisseurs VALUES
 (301, 'Pancake Week Fair', 'pancake_week.jpg', 'When<<>>The last week before Lent.' || char(10) || 'What<<>>Stalls of pancakes, sledging and a straw figure burnt at the end.', 'Folk Festivals', 'Moscow', 'Russia', 55.7539, 37.6208, 'https://example.org/pancake-week', NULL, 'Festival Type', 91, 1, 0, 'FESTIVAL'),
 (302, 'Winter Circus Days', 'circus_days.jpg', 'When<<>>The first days of January.' || char(10) || 'What<<>>Clowns and acrobats in the old circus on the boulevard.', 'Circus', 'Moscow', 'Russia', 55.7701, 37.6198, 'https://example.org/circus-days', '+7 495 000 0302', 'Show', 70, 0, 1, 'DAY'),
 (303, 'Scarlet Sails Night', 'scarlet_sails.jpg', 'When<<>>A night in late June.' || char(10) || 'What<<>>A ship with red sails glides down the river under fireworks.', 'Folk Festivals', 'Saint Petersburg', 'Russia', 59.9449, 30.3290, 'https://example.org/scarlet-sails', NULL, 'Festival Type', 94, 1, 0, 'FESTIVAL'),
 (304, 'White Nights Stage', 'white_nights.jpg', 'When<<>>June and July, when the sky stays light.' || char(10) || 'What<<>>Concerts and ballet late into the bright night.', 'Music', 'Saint Petersburg', 'Russia', 59.9256, 30.2961, 'https://example.org/white-nights', '+7 812 000 0304', 'Concert Series', 86, 0, 0, 'FESTIVAL');

-- list tables
CREATE TABLE movie (
  id INTEGER PRIMARY KEY, name TEXT, image_name TEXT, description TEXT, category TEXT, country TEXT,
  released_on TEXT, directed_by TEXT, starring TEXT, running_time TEXT,
  popularity INTEGER, is_free INTEGER, is_new INTEGER
);
INSERT INTO movie VALUES
 (401, 'The Frozen Ferry', 'frozen_ferry.jpg', 'A ferryman keeps his boat running through the last winter before a bridge is built.', 'Drama', 'Russia', '2011', 'Irina Volkova', 'Oleg Zimin, Vera Lapina', '104 min', 80, 1, 0),
 (402, 'Samovar Summer', 'samovar_summer.jpg', 'Three cousins try to save their grandmother''s dacha tea room.', 'Comedy', 'Russia', '2016', 'Gleb Orlov', 'Nina Sergeeva, Artyom Kulik', '95 min', 75, 0, 1),
 (403, 'The Fox of Kolomna', 'fox_kolomna.jpg', 'A cartoon fox guards the pastila factory from a greedy crow.', 'Animation', 'Russia', '2019', 'Maria Fedorova', 'voice cast', '78 min', 66, 1, 0),
 (404, 'Northern Lights Express', 'northern_express.jpg', 'Strangers share a compartment on the long train to Murmansk.', 'Drama', 'Russia', '2021', 'Sergei Malov', 'Daria Rudina, Ivan Tolmachev', '118 min', 72, 0, 0);

CREATE TABLE animal (
  id INTEGER PRIMARY KEY, name TEXT, image_name TEXT, description TEXT, category TEXT, country TEXT,
  scientific_name TEXT, habitats TEXT, endangered TEXT,
  popularity INTEGER, is_free INTEGER, is_new INTEGER
);
INSERT INTO animal VALUES
 (501, 'Amur Tiger', 'amur_tiger.jpg', 'The largest cat, roaming the snowy forests of the far east.', 'Mammals', 'Russia', 'Panthera tigris altaica', 'Taiga forests', 'Yes', 97, 1, 0),
 (502, 'Brown Bear', 'brown_bear.jpg', 'A strong forest dweller that sleeps through the winter.', 'Mammals', 'Russia', 'Ursus arctos', 'Forests and mountains', 'No', 90, 1, 0),
 (503, 'Baikal Seal', 'baikal_seal.jpg', 'The only seal that lives in fresh water, in Lake Baikal.', 'Mammals', 'Russia', 'Pusa sibirica', 'Lake Baikal', 'No', 78, 0, 1),
 (504, 'Siberian Crane', 'siberian_crane.jpg', 'A white crane with red face that nests on the tundra.', 'Birds', 'Russia', 'Leucogeranus leucogeranus', 'Tundra wetlands', 'Yes', 70, 0, 0);

CREATE TABLE flora (
  id INTEGER PRIMARY KEY, name TEXT, image_name TEXT, description TEXT, category TEXT, country TEXT,
  scientific_name TEXT, family TEXT, found_in TEXT,
  popularity INTEGER, is_free INTEGER, is_new INTEGER
);
INSERT INTO flora VALUES
 (601, 'Silver Birch', 'silver_birch.jpg', 'The white-barked tree seen in countless songs and paintings.', 'Trees', 'Russia', 'Betula pendula', 'Betulaceae', 'Across the plains', 88, 1, 0),
 (602, 'Siberian Larch', 'siberian_larch.jpg', 'A needle tree that turns gold and drops its needles each autumn.', 'Trees', 'Russia', 'Larix sibirica', 'Pinaceae', 'Siberia', 76, 0, 0),
 (603, 'Lily of the Valley', 'lily_valley.jpg', 'Small white bells with a sweet scent in May woods.', 'Flowers', 'Russia', 'Convallaria majalis', 'Asparagaceae', 'Shady woods', 69, 1, 1);

CREATE TABLE Celebrity_Cells (
  id INTEGER PRIMARY KEY, name TEXT, image_name TEXT, description TEXT, category TEXT, country TEXT,
  born_on TEXT, type TEXT, awards TEXT,
  popularity INTEGER, is_free INTEGER, is_new INTEGER
);
INSERT INTO Celebrity_Cells VALUES
 (701, 'Anya Morozova', 'anya_morozova.jpg', 'A figure skater known for her spinning jumps.', 'Sports', 'Russia', '1998-03-14', 'Figure skater', 'Two national titles', 82, 1, 0),
 (702, 'Pavel Sokolov', 'pavel_sokolov.jpg', 'A composer of film scores and choral pieces.', 'Music', 'Russia', '1971-11-02', 'Composer', 'Golden Reel for best score', 74, 0, 0),
 (703, 'Dmitri Belov', 'dmitri_belov.jpg', 'A cosmonaut who spent half a year on an orbital station.', 'Science', 'Russia', '1980-07-21', 'Cosmonaut', 'Order of the Stars', 79, 1, 1);

CREATE TABLE cc (
  id INTEGER PRIMARY KEY, name TEXT, image_name TEXT, description TEXT, category TEXT, country TEXT,
  found_in TEXT,
  popularity INTEGER, is_free INTEGER, is_new INTEGER
);
INSERT INTO cc VALUES
 (801, 'Matryoshka', 'matryoshka.jpg', 'Painted wooden dolls that nest one inside another.', 'Crafts', 'Russia', 'Workshops near Moscow', 92, 1, 0),
 (802, 'Banya', 'banya.jpg', 'A steam bath with birch whisks and a cold plunge after.', 'Traditions', 'Russia', 'Villages everywhere', 85, 1, 0),
 (803, 'Tea from the Samovar', 'samovar_tea.jpg', 'Strong tea kept hot in a metal urn and diluted to taste.', 'Traditions', 'Russia', 'Tula', 77, 0, 1);

CREATE TABLE food (
  id INTEGER PRIMARY KEY, name TEXT, image_name TEXT, description TEXT, category TEXT, country TEXT,
  popularity INTEGER, is_free INTEGER, is_new INTEGER
);
INSERT INTO food VALUES
 (901, 'Borscht', 'borscht.jpg', 'Beetroot soup served with sour cream.', 'Soups', 'Russia', 95, 1, 0),
 (902, 'Pelmeni', 'pelmeni.jpg', 'Small meat dumplings boiled and served with butter.', 'Dumplings', 'Russia', 93, 0, 0),
 (903, 'Blini', 'blini.jpg', 'Thin pancakes for honey, jam or smetana.', 'Breakfast', 'Russia', 90, 1, 1),
 (904, 'Syrniki', 'syrniki.jpg', 'Fried curd cheese patties.', 'Breakfast', 'Russia', 80, 0, 0);

-- walking tours and their stops
CREATE TABLE route (
  id INTEGER PRIMARY KEY, name TEXT, image_name TEXT, description TEXT, category TEXT, city TEXT, country TEXT,
  latitude REAL, longitude REAL, distance TEXT, duration TEXT,
  popularity INTEGER, is_free INTEGER, is_new INTEGER
);
INSERT INTO route VALUES
 (1001, 'Moscow Centre Walk', 'moscow_walk.jpg', 'From the Bolshoi past the Kremlin to the cathedral of nine domes.', 'Walking', 'Moscow', 'Russia', 55.7601, 37.6186, '2.1 km', '1 h 30 min', 88, 1, 0),
 (1002, 'Neva Embankment Walk', 'neva_walk.jpg', 'Along the river from the fortress to the cathedral with the colonnade.', 'Walking', 'Saint Petersburg', 'Russia', 59.9500, 30.3167, '3.4 km', '2 h', 84, 0, 0);

CREATE TABLE route_stops (
  id INTEGER PRIMARY KEY, route_id INTEGER, stop_order INTEGER, name TEXT, short_desc TEXT, long_desc TEXT,
  latitude REAL, longitude REAL
);
INSERT INTO route_stops VALUES
 (1, 1001, 1, 'Bolshoi Theatre', 'Start at the theatre steps', 'Look up<<>>The chariot on the roof.' || char(10) || 'Next<<>>Walk south to the square.', 55.7601, 37.6186),
 (2, 1001, 2, 'Red Square', 'Cross the old market square', 'Look around<<>>The walls and the clock tower.', 55.7539, 37.6208),
 (3, 1001, 3, 'Saint Basil''s Cathedral', 'End at the painted domes', 'Inside<<>>Narrow painted passages join the chapels.', 55.7525, 37.6231),
 (4, 1002, 1, 'Peter and Paul Fortress', 'Start inside the fortress', 'Noon<<>>A cannon is fired from the walls every day.', 59.9500, 30.3167),
 (5, 1002, 2, 'Palace Square', 'Cross the bridge to the square', 'Look up<<>>The angel on the column.', 59.9390, 30.3158),
 (6, 1002, 3, 'Saint Isaac''s Cathedral', 'Finish under the great dome', 'Climb<<>>Stairs lead to the colonnade.', 59.9343, 30.3061);

-- language learning: languages the words are explained in, word categories and words
CREATE TABLE languages (id INTEGER PRIMARY KEY, name TEXT, localized_name TEXT, sort_order INTEGER);
INSERT INTO languages VALUES (1, 'english', 'English', 1), (2, 'german', 'Deutsch', 2);

CREATE TABLE ld_word_category (id INTEGER PRIMARY KEY, english TEXT, german TEXT, image TEXT, sort_order INTEGER);
INSERT INTO ld_word_category VALUES
 (1, 'greetings', 'begrüßungen', 'greetings.png', 1),
 (2, 'food', 'essen', 'food.png', 2),
 (3, 'travel', 'reisen', 'travel.png', 3);

CREATE TABLE ld_word (
  id INTEGER PRIMARY KEY, entity_name TEXT, category TEXT, word TEXT, phonetic TEXT, audio_file_name TEXT,
  image_name TEXT, is_free INTEGER, english TEXT, german TEXT
);
INSERT INTO ld_word VALUES
 (1, 'hello', 'greetings', 'Здравствуйте', 'zdrav-stvuy-tye', 'hello.mp3', 'hello.png', 1, 'Hello', 'Guten Tag'),
 (2, 'thank you', 'greetings', 'Спасибо', 'spa-see-ba', 'thank_you.mp3', 'thank_you.png', 1, 'Thank you', 'Danke'),
 (3, 'goodbye', 'greetings', 'До свидания', 'da svee-da-nee-ya', 'goodbye.mp3', 'goodbye.png', 0, 'Goodbye', 'Auf Wiedersehen'),
 (4, 'bread', 'food', 'Хлеб', 'khlyep', 'bread.mp3', 'bread.png', 1, 'Bread', 'Brot'),
 (5, 'water', 'food', 'Вода', 'va-da', 'water.mp3', 'water.png', 1, 'Water', 'Wasser'),
 (6, 'tea', 'food', 'Чай', 'chai', 'tea.mp3', 'tea.png', 0, 'Tea', 'Tee'),
 (7, 'station', 'travel', 'Вокзал', 'vag-zal', 'station.mp3', 'station.png', 1, 'Railway station', 'Bahnhof'),
 (8, 'ticket', 'travel', 'Билет', 'bee-lyet', 'ticket.mp3', 'ticket.png', 1, 'Ticket', 'Fahrkarte'),
 (9, 'where', 'travel', 'Где?', 'gdye', 'where.mp3', 'where.png', 0, 'Where?', 'Wo?');

-- screen messages per language, copied into user.db when a language is picked
CREATE TABLE lang_messages (language TEXT, key TEXT, value TEXT);
INSERT INTO lang_messages VALUES
 ('english', 'msg_contribute_lang', 'Contribute'),
 ('english', 'msg_later_lang', 'Later'),
 ('english', 'msg_yes_lang', 'Yes'),
 ('english', 'msg_no_lang', 'No'),
 ('english', 'msg_ok_lang', 'OK'),
 ('english', 'msg_cancel_lang', 'Cancel'),
 ('english', 'msg_download_lang', 'Download'),
 ('english', 'msg_ridofads_lang', 'Get rid of ads with the premium pack?'),
 ('english', 'msg_audiopack_lang', 'Download the Russian audio pack to hear every word.'),
 ('english', 'msg_word_lang', 'Word'),
 ('english', 'msg_rendering_lang', 'Meaning'),
 ('english', 'msg_phonetic_lang', 'Say it'),
 ('english', 'msg_audio_lang', 'Audio'),
 ('english', 'msg_image_lang', 'Image'),
 ('english', 'msg_category_lang', 'Category'),
 ('english', 'msg_locked_lang', 'This word is locked'),
 ('german', 'msg_contribute_lang', 'Beitragen'),
 ('german', 'msg_later_lang', 'Später'),
 ('german', 'msg_yes_lang', 'Ja'),
 ('german', 'msg_no_lang', 'Nein'),
 ('german', 'msg_ok_lang', 'OK'),
 ('german', 'msg_cancel_lang', 'Abbrechen'),
 ('german', 'msg_download_lang', 'Herunterladen'),
 ('german', 'msg_ridofads_lang', 'Werbung mit dem Premium-Paket entfernen?'),
 ('german', 'msg_audiopack_lang', 'Lade das russische Audiopaket, um jedes Wort zu hören.'),
 ('german', 'msg_word_lang', 'Wort'),
 ('german', 'msg_rendering_lang', 'Bedeutung'),
 ('german', 'msg_phonetic_lang', 'Aussprache'),
 ('german', 'msg_audio_lang', 'Audio'),
 ('german', 'msg_image_lang', 'Bild'),
 ('german', 'msg_category_lang', 'Kategorie'),
 ('german', 'msg_locked_lang', 'Dieses Wort ist gesperrt');

-- facts, historical events and outlook cards
CREATE TABLE facts (id INTEGER PRIMARY KEY, name TEXT, text TEXT, color TEXT);
INSERT INTO facts VALUES
 (1, 'Geography', 'The country spans eleven time zones.', '#FF1E88E5'),
 (2, 'Geography', 'Lake Baikal holds about a fifth of the fresh surface water on Earth.', '#FF43A047'),
 (3, 'Geography', 'The Volga is the longest river in Europe.', '#FF00897B'),
 (4, 'History', 'Saint Petersburg was founded in 1703 on marshy islands.', '#FF8E24AA'),
 (5, 'History', 'Moscow''s first metro line opened in 1935.', '#FFF4511E'),
 (6, 'Culture', 'Tea is often served with jam stirred in instead of sugar.', '#FF6D4C41'),
 (7, 'Culture', 'Name days are celebrated much like birthdays.', '#FFD81B60');

CREATE TABLE events (id INTEGER PRIMARY KEY, month INTEGER, page_title TEXT, title TEXT, detail TEXT);
INSERT INTO events VALUES
 (1, 1, 'Holidays', '1 January - New Year', 'Families gather round a decorated fir tree; gifts come from Grandfather Frost.'),
 (2, 1, 'Holidays', '7 January - Orthodox Christmas', 'Church services through the night and a festive meal after.'),
 (3, 1, 'History', '1935 - Metro plans approved', 'Work on the first underground line speeds up in the capital.'),
 (4, 3, 'Holidays', '8 March - Women''s Day', 'Flowers and cards for mothers, colleagues and friends.'),
 (5, 5, 'Holidays', '9 May - Victory Day', 'Parades and a minute of silence remember the fallen.'),
 (6, 5, 'History', '1703 - City founded', 'The first stone of the fortress on the Neva is laid.'),
 (7, 6, 'Holidays', '12 June - Russia Day', 'Concerts and fireworks in the cities.'),
 (8, 6, 'Culture', 'White Nights', 'In the north the sun barely sets for several weeks.'),
 (9, 11, 'Holidays', '4 November - Unity Day', 'A public holiday with marches and fairs.');

CREATE TABLE outlook (id INTEGER PRIMARY KEY, category TEXT, title TEXT, description TEXT, color TEXT, sort_order INTEGER);
INSERT INTO outlook VALUES
 (1, 'Travel', 'Visas', 'Check the visa rules well before the trip; an e-visa covers some regions.', '#FF3949AB', 1),
 (2, 'Travel', 'Trains', 'Long-distance trains are comfortable; book sleeper berths early in summer.', '#FF00897B', 2),
 (3, 'Climate', 'Winters', 'Winters are long and cold; city streets are cleared quickly.', '#FF1E88E5', 1),
 (4, 'Climate', 'Summers', 'Summers are warm and bright, with long evenings in the north.', '#FFFB8C00', 2),
 (5, 'Money', 'Cards and cash', 'Keep some cash for markets; carry a card for shops.', '#FF6D4C41', 1),
 (6, 'Money', 'Tipping', 'A tip of about ten percent is usual in restaurants.', '#FF8E24AA', 2);

-- cross-promotion cards per event name
CREATE TABLE cross_apps (id INTEGER PRIMARY KEY, event TEXT, name TEXT, description TEXT, image_url TEXT, package_id TEXT);
INSERT INTO cross_apps VALUES
 (1, 'Travel', 'Ukraine Guide', 'Places, food and phrases of the neighbour country.', 'https://example.org/apps/ukraine.png', 'com.seltavik.cg.ukraine'),
 (2, 'Travel', 'Finland Guide', 'Lakes, saunas and cities of the north.', 'https://example.org/apps/finland.png', 'com.seltavik.cg.finland'),
 (3, 'Language', 'Lingo Sense Russian', 'Learn more words with audio.', 'https://example.org/apps/lingo.png', 'com.seltavik.lingo.russian');

-- downloadable image packs and in-app packs
CREATE TABLE download_items (id TEXT PRIMARY KEY, name TEXT, description TEXT, size TEXT, type TEXT, db_name TEXT, kind TEXT);
INSERT INTO download_items VALUES
 ('moscow_images', 'Moscow Images', 'Photos of the Moscow places', '12', 'paid', 'moscow_images', 'image'),
 ('spb_images', 'Saint Petersburg Images', 'Photos of the Saint Petersburg places', '14', 'paid', 'spb_images', 'image'),
 ('category_images', 'Category Images', 'Icons of every category', '1', 'free', 'category_images', 'image'),
 ('premium_place', 'Places Pack', 'Unlock every place', '', 'inapp', 'premium_place', 'inapp'),
 ('premium_recipe', 'Recipes Pack', 'Unlock every recipe', '', 'inapp', 'premium_recipe', 'inapp'),
 ('premium_language', 'Language Pack', 'Unlock every word', '', 'inapp', 'premium_language', 'inapp');

CREATE TABLE app_texts (key TEXT PRIMARY KEY, value TEXT);
INSERT INTO app_texts VALUES
 ('map_view', 'Map'),
 ('downloads_enabled', '1');

CREATE TABLE flyers (id INTEGER PRIMARY KEY, image_name TEXT, sort_order INTEGER);
INSERT INTO flyers VALUES (1, 'flyer_moscow.jpg', 1), (2, 'flyer_neva.jpg', 2);

-- extra fields the contribution forms ask for, besides the table's columns; the forms store none
-- beyond those today
CREATE TABLE contribution_fields (table_name TEXT, label TEXT);
