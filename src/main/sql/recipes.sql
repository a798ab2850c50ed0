-- Recipe database recipes.db (bundled in assets/recipes.zip as recipes/recipes.db, extracted into
-- AppConstants.filesDir). Invented sample; read by app.data.DatabaseHelper. A recipe's id is the id
-- of its row in the content table "food".

-- method: the preparation steps, one numbered step a line (RecipeMethodFragment and the recipe
-- detail screen show the text as it is)
CREATE TABLE recipes (
  id INTEGER PRIMARY KEY, title TEXT, image_name TEXT, cooking_time TEXT, cooking_type TEXT,
  method TEXT, servings INTEGER, taste TEXT, rating TEXT, review_count INTEGER
);
INSERT INTO recipes VALUES
 (901, 'Borscht', 'borscht.jpg', '1 h 30 min', 'Boiling',
  '1. Simmer the beef in water for an hour.
2. Add grated beetroot and onion fried in oil.
3. Add shredded cabbage and potato and cook 20 minutes.
4. Season, rest 10 minutes and serve with sour cream.', 4, 'Sweet and sour', '4.6', 12),
 (902, 'Pelmeni', 'pelmeni.jpg', '1 h', 'Boiling',
  '1. Knead flour, egg and water into a stiff dough.
2. Mix minced meat with onion, salt and pepper.
3. Roll the dough thin, cut rounds and fold them over the filling.
4. Boil in salted water until they float, then 3 more minutes.', 4, 'Savoury', '4.8', 20),
 (903, 'Blini', 'blini.jpg', '40 min', 'Frying',
  '1. Whisk eggs, milk, flour, sugar and a pinch of salt.
2. Rest the batter for 15 minutes.
3. Fry thin pancakes in a buttered pan, one minute a side.', 6, 'Sweet', '4.5', 9),
 (904, 'Syrniki', 'syrniki.jpg', '30 min', 'Frying',
  '1. Mash the curd cheese with egg, sugar and flour.
2. Shape small patties and dust them with flour.
3. Fry on medium heat until golden on both sides.', 3, 'Sweet', '4.4', 7);

CREATE TABLE ingredients (id INTEGER PRIMARY KEY, name TEXT, image_name TEXT, tips TEXT);
INSERT INTO ingredients VALUES
 (1, 'beetroot', 'beetroot.jpg', 'Roast or boil it whole to keep the colour.~~Gloves stop red fingers.'),
 (2, 'beef', 'beef.jpg', 'Brisket gives the richest broth.'),
 (3, 'cabbage', 'cabbage.jpg', 'Shred it thin so it cooks quickly.'),
 (4, 'potato', 'potato.jpg', ''),
 (5, 'sour cream', 'sour_cream.jpg', 'Add it at the table, not to the pot.'),
 (6, 'flour', 'flour.jpg', 'Sift it for lighter pancakes.'),
 (7, 'egg', 'egg.jpg', 'Use eggs at room temperature.'),
 (8, 'milk', 'milk.jpg', ''),
 (9, 'minced meat', 'minced_meat.jpg', 'Half pork and half beef keeps the filling juicy.'),
 (10, 'onion', 'onion.jpg', 'Grate it into the filling for more juice.'),
 (11, 'curd cheese', 'curd_cheese.jpg', 'Press out the whey so the patties hold together.'),
 (12, 'sugar', 'sugar.jpg', ''),
 (13, 'salt', 'salt.jpg', '');

CREATE TABLE recipe_ingredients (
  recipe_id INTEGER, ingredient_id INTEGER, quantity TEXT, unit TEXT, gram_quantity REAL, sort_order INTEGER
);
INSERT INTO recipe_ingredients VALUES
 (901, 2, '500', 'g', 500, 1),
 (901, 1, '2', 'pieces', 300, 2),
 (901, 3, '1 / 4', 'head', 250, 3),
 (901, 4, '3', 'pieces', 300, 4),
 (901, 10, '1', 'piece', 100, 5),
 (901, 5, '4', 'tbsp', 60, 6),
 (901, 13, '', 'as required', 0, 7),
 (902, 6, '400', 'g', 400, 1),
 (902, 7, '1', 'piece', 50, 2),
 (902, 9, '500', 'g', 500, 3),
 (902, 10, '1', 'piece', 100, 4),
 (903, 6, '200', 'g', 200, 1),
 (903, 8, '500', 'ml', 500, 2),
 (903, 7, '2', 'pieces', 100, 3),
 (903, 12, '1', 'tbsp', 12, 4),
 (904, 11, '400', 'g', 400, 1),
 (904, 7, '1', 'piece', 50, 2),
 (904, 6, '3', 'tbsp', 30, 3),
 (904, 12, '2', 'tbsp', 25, 4);

-- nutrients per 100 g of an ingredient; daily_value is the recommended daily intake in the same unit
CREATE TABLE nutrients (ingredient_id INTEGER, name TEXT, value REAL, unit TEXT, daily_value REAL);
INSERT INTO nutrients VALUES
 (1, 'Energy', 43, 'kcal', 2000), (1, 'Carbohydrate', 9.6, 'g', 275), (1, 'Fibre', 2.8, 'g', 28), (1, 'Potassium', 325, 'mg', 4700),
 (2, 'Energy', 250, 'kcal', 2000), (2, 'Protein', 26, 'g', 50), (2, 'Fat', 15, 'g', 78), (2, 'Iron', 2.6, 'mg', 18),
 (3, 'Energy', 25, 'kcal', 2000), (3, 'Carbohydrate', 5.8, 'g', 275), (3, 'Vitamin C', 36, 'mg', 90),
 (4, 'Energy', 77, 'kcal', 2000), (4, 'Carbohydrate', 17, 'g', 275), (4, 'Potassium', 421, 'mg', 4700),
 (5, 'Energy', 193, 'kcal', 2000), (5, 'Fat', 19, 'g', 78), (5, 'Calcium', 101, 'mg', 1300),
 (6, 'Energy', 364, 'kcal', 2000), (6, 'Carbohydrate', 76, 'g', 275), (6, 'Protein', 10, 'g', 50),
 (7, 'Energy', 155, 'kcal', 2000), (7, 'Protein', 13, 'g', 50), (7, 'Fat', 11, 'g', 78),
 (8, 'Energy', 42, 'kcal', 2000), (8, 'Calcium', 125, 'mg', 1300), (8, 'Protein', 3.4, 'g', 50),
 (9, 'Energy', 254, 'kcal', 2000), (9, 'Protein', 17, 'g', 50), (9, 'Fat', 20, 'g', 78),
 (10, 'Energy', 40, 'kcal', 2000), (10, 'Carbohydrate', 9.3, 'g', 275), (10, 'Vitamin C', 7.4, 'mg', 90),
 (11, 'Energy', 98, 'kcal', 2000), (11, 'Protein', 11, 'g', 50), (11, 'Calcium', 83, 'mg', 1300),
 (12, 'Energy', 387, 'kcal', 2000), (12, 'Carbohydrate', 100, 'g', 275);
