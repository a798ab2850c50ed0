/*
 * Collects a contribution as a key-to-value map; each setter writes one key, and the map keeps the
 * order in which keys were first set. The getters read back through get and first, where first
 * tries several keys in turn so that one accessor serves forms that store the same role under
 * different names. toMap hands out a copy, so setter calls made afterwards do not change a map
 * already returned. Setting a key a second time replaces its value but keeps its first position in
 * the order.
 */
package app.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields of one contribution form (a place, a word, a recipe, a film, an animal, a person,
 * ...), stored under the contributions path of Firestore, or kept offline while there is no
 * network. Each setter fills one field of the document, named in snake case ("adult_weight");
 * fields never set are left out.
 */
public class ContributionData {

    /**
     * Values are Strings except servings and status, which are Integers, and ingredients, which is
     * a List.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public ContributionData() {
    }

    /**
     * Overwrites any earlier value under the same key; a null value is still stored, so the key
     * appears in toMap with null while get returns null for it.
     */
    private void put(String key, Object value) {
        fields.put(key, value);
    }

    /**
     * Turns any stored value into text with String.valueOf, so a servings of 4 reads back as "4";
     * a missing key or a stored null gives null.
     */
    private String get(String key) {
        Object value = fields.get(key);
        return value == null ? null : String.valueOf(value);
    }

    // The first of the given fields that is set and not blank.
    private String first(String... keys) {
        // Keys are tried left to right and the first match wins, so the order of the arguments
        // sets the precedence.
        for (String key : keys) {
            String value = get(key);
            // Whitespace-only values count as unset and are skipped, but the value returned is not
            // trimmed.
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        // Reached when every key is missing, null or blank.
        return null;
    }

    public Map<String, Object> toMap() {
        // A shallow copy: the ingredients list inside is the same object as the one stored here.
        return new LinkedHashMap<>(fields);
    }

    /**
     * The table contributed to. The place form keeps it as its main category; a place marked on
     * the nearby map has none ("").
     */
    public String getTableName() {
        // For example, with table_name unset and main_category "museums" the result is "museums";
        // with table_name " " it still falls through to main_category.
        String table = first("table_name", "main_category");
        // Never null, so callers get "" when neither key holds text.
        return table == null ? "" : table;
    }
    /**
     * Unlike the accessors built on first, this returns the description as stored, including a
     * blank one.
     */
    public String getDescription() { return get("description"); }

    /** The name of what is contributed: a recipe or person, a place, or a word. */
    public String getEntityName() { return first("recipe_name", "place_name", "title", "word", "real_name"); }

    /** The local file to upload with the form: a photo, another media file or a recording. */
    public String getFilePath() { return first("image_path", "local_media_path", "audio_path"); }

    /** The name the uploaded file gets in storage. */
    public String getMediaPath() { return first("image_name", "file_name", "audio_name"); }

    // e.g. "flour|2|cup", one entry per ingredient
    public void setIngredients(List<String> ingredients) { put("ingredients", new ArrayList<>(ingredients)); }
    /**
     * Stored as an Integer rather than text, so toMap carries a number for servings and for
     * status.
     */
    public void setServings(int servings) { put("servings", servings); }
    // 0 while pending
    public void setStatus(int status) { put("status", status); }
    /**
     * Each String setter stores its argument unchanged, null included, under its key; none of them
     * trims or checks the text.
     */
    public void setAchievement(String achievement) { put("achievement", achievement); }
    public void setActive(String active) { put("active", active); }
    public void setAddress(String address) { put("address", address); }
    public void setAdultWeight(String adultWeight) { put("adult_weight", adultWeight); }
    public void setAlsoKnownAs(String alsoKnownAs) { put("also_known_as", alsoKnownAs); }
    public void setAppId(String appId) { put("app_id", appId); }
    public void setAppName(String appName) { put("app_name", appName); }
    public void setAsin(String asin) { put("asin", asin); }
    /**
     * audio_name is used as the media name only when image_name and file_name are both blank.
     */
    public void setAudioName(String audioName) { put("audio_name", audioName); }
    /**
     * audio_path is used as the file to upload only when image_path and local_media_path are both
     * blank.
     */
    public void setAudioPath(String audioPath) { put("audio_path", audioPath); }
    public void setAwards(String awards) { put("awards", awards); }
    public void setBaby(String baby) { put("baby", baby); }
    public void setBasalMetabolicRate(String basalMetabolicRate) { put("basal_metabolic_rate", basalMetabolicRate); }
    public void setBasedOn(String basedOn) { put("based_on", basedOn); }
    public void setBornOn(String bornOn) { put("born_on", bornOn); }
    public void setBoxOffice(String boxOffice) { put("box_office", boxOffice); }
    public void setBudget(String budget) { put("budget", budget); }
    public void setCapacity(String capacity) { put("capacity", capacity); }
    public void setCategory(String category) { put("category", category); }
    public void setCinematographer(String cinematographer) { put("cinematographer", cinematographer); }
    public void setCity(String city) { put("city", city); }
    public void setClade(String clade) { put("clade", clade); }
    /**
     * Writes the key "class" like any other field.
     */
    public void setClass(String value) { put("class", value); }
    public void setCollectionName(String collectionName) { put("collection_name", collectionName); }
    public void setContributorName(String contributorName) { put("contributor_name", contributorName); }
    public void setCookingTime(String cookingTime) { put("cooking_time", cookingTime); }
    public void setCountries(String countries) { put("countries", countries); }
    public void setCountry(String country) { put("country", country); }
    public void setCountryName(String countryName) { put("country_name", countryName); }
    public void setDate(String date) { put("date", date); }
    public void setDateTime(String dateTime) { put("date_time", dateTime); }
    public void setDebut(String debut) { put("debut", debut); }
    public void setDescription(String description) { put("description", description); }
    public void setDestinationName(String destinationName) { put("destination_name", destinationName); }
    public void setDetail(String detail) { put("detail", detail); }
    public void setDirectedBy(String directedBy) { put("directed_by", directedBy); }
    public void setDistributor(String distributor) { put("distributor", distributor); }
    public void setEditor(String editor) { put("editor", editor); }
    public void setEmailAddress(String emailAddress) { put("email_address", emailAddress); }
    public void setEndangered(String endangered) { put("endangered", endangered); }
    public void setEntryTime(String entryTime) { put("entry_time", entryTime); }
    public void setFacebookAccount(String facebookAccount) { put("facebook_account", facebookAccount); }
    public void setFamily(String family) { put("family", family); }
    public void setFemale(String female) { put("female", female); }
    public void setFemaleMaturity(String femaleMaturity) { put("female_maturity", femaleMaturity); }
    /**
     * Second choice for the media name, after image_name.
     */
    public void setFileName(String fileName) { put("file_name", fileName); }
    public void setFounder(String founder) { put("founder", founder); }
    public void setFoundIn(String foundIn) { put("found_in", foundIn); }
    public void setFoundingYear(String foundingYear) { put("founding_year", foundingYear); }
    public void setFreeAppName(String freeAppName) { put("free_app_name", freeAppName); }
    public void setGender(String gender) { put("gender", gender); }
    public void setGenus(String genus) { put("genus", genus); }
    public void setGestation(String gestation) { put("gestation", gestation); }
    public void setGroup(String group) { put("group", group); }
    public void setGroupName(String groupName) { put("group_name", groupName); }
    public void setHabitats(String habitats) { put("habitats", habitats); }
    public void setHeadquarter(String headquarter) { put("headquarter", headquarter); }
    public void setHowToGo(String howToGo) { put("how_to_go", howToGo); }
    /**
     * First choice for the media name: when it is not blank, file_name and audio_name are ignored.
     */
    public void setImageName(String imageName) { put("image_name", imageName); }
    /**
     * First choice for the file to upload: when it is not blank, local_media_path and audio_path
     * are ignored.
     */
    public void setImagePath(String imagePath) { put("image_path", imagePath); }
    public void setIndustry(String industry) { put("industry", industry); }
    public void setIntervalBetweenLitters(String intervalBetweenLitters) { put("interval_between_litters", intervalBetweenLitters); }
    public void setKingdom(String kingdom) { put("kingdom", kingdom); }
    public void setLatLong(String latLong) { put("lat_long", latLong); }
    public void setLitterSize(String litterSize) { put("litter_size", litterSize); }
    public void setLittersPerYear(String littersPerYear) { put("litters_per_year", littersPerYear); }
    /**
     * Second choice for the file to upload, after image_path.
     */
    public void setLocalMediaPath(String localMediaPath) { put("local_media_path", localMediaPath); }
    public void setLocation(String location) { put("location", location); }
    public void setLowerClassification(String lowerClassification) { put("lower_classification", lowerClassification); }
    /**
     * Read by getTableName only when table_name is unset or blank.
     */
    public void setMainCategory(String mainCategory) { put("main_category", mainCategory); }
    public void setMale(String male) { put("male", male); }
    public void setMaleMaturity(String maleMaturity) { put("male_maturity", maleMaturity); }
    public void setMaximumLongevity(String maximumLongevity) { put("maximum_longevity", maximumLongevity); }
    public void setMortalityRateDoublingTime(String mortalityRateDoublingTime) { put("mortality_rate_doubling_time", mortalityRateDoublingTime); }
    public void setMovieLanguage(String movieLanguage) { put("movie_language", movieLanguage); }
    public void setMoviePlot(String moviePlot) { put("movie_plot", moviePlot); }
    public void setMovieType(String movieType) { put("movie_type", movieType); }
    public void setMusicPlay(String musicPlay) { put("music_play", musicPlay); }
    public void setNarrator(String narrator) { put("narrator", narrator); }
    public void setNote(String note) { put("note", note); }
    public void setOrder(String order) { put("order", order); }
    public void setOtherNames(String otherNames) { put("other_names", otherNames); }
    public void setPaidAppName(String paidAppName) { put("paid_app_name", paidAppName); }
    public void setPhoneNumber(String phoneNumber) { put("phone_number", phoneNumber); }
    public void setPhonetic(String phonetic) { put("phonetic", phonetic); }
    public void setPlace(String place) { put("place", place); }
    public void setPlaceAlt(String placeAlt) { put("place_alt", placeAlt); }
    /**
     * Second choice for the entity name, after recipe_name; a form that sets both reports the
     * recipe name.
     */
    public void setPlaceName(String placeName) { put("place_name", placeName); }
    public void setPreparationSteps(String preparationSteps) { put("preparation_steps", preparationSteps); }
    public void setProAppName(String proAppName) { put("pro_app_name", proAppName); }
    public void setProducer(String producer) { put("producer", producer); }
    public void setProductionCompany(String productionCompany) { put("production_company", productionCompany); }
    public void setPushDate(String pushDate) { put("push_date", pushDate); }
    public void setRating(String rating) { put("rating", rating); }
    /**
     * Last choice for the entity name, used only when recipe_name, place_name, title and word are
     * all blank.
     */
    public void setRealName(String realName) { put("real_name", realName); }
    /**
     * First choice for the entity name.
     */
    public void setRecipeName(String recipeName) { put("recipe_name", recipeName); }
    public void setReleasedIn(String releasedIn) { put("released_in", releasedIn); }
    public void setReleasedOn(String releasedOn) { put("released_on", releasedOn); }
    public void setRiskCategory(String riskCategory) { put("risk_category", riskCategory); }
    public void setRunningTime(String runningTime) { put("running_time", runningTime); }
    public void setScientificName(String scientificName) { put("scientific_name", scientificName); }
    public void setScreenPlay(String screenPlay) { put("screen_play", screenPlay); }
    public void setSource(String source) { put("source", source); }
    public void setSpecies(String species) { put("species", species); }
    public void setSpouse(String spouse) { put("spouse", spouse); }
    public void setStarring(String starring) { put("starring", starring); }
    public void setSubFamily(String subFamily) { put("sub_family", subFamily); }
    public void setSubTribe(String subTribe) { put("sub_tribe", subTribe); }
    /**
     * Takes precedence over main_category in getTableName whenever it holds text.
     */
    public void setTableName(String tableName) { put("table_name", tableName); }
    public void setTemperature(String temperature) { put("temperature", temperature); }
    public void setTimestamp(String timestamp) { put("timestamp", timestamp); }
    /**
     * Third choice for the entity name, after recipe_name and place_name.
     */
    public void setTitle(String title) { put("title", title); }
    public void setTribe(String tribe) { put("tribe", tribe); }
    public void setTwitterAccount(String twitterAccount) { put("twitter_account", twitterAccount); }
    public void setType(String type) { put("type", type); }
    public void setUserName(String userName) { put("user_name", userName); }
    public void setWeaning(String weaning) { put("weaning", weaning); }
    public void setWebsite(String website) { put("website", website); }
    public void setWeightAtBirth(String weightAtBirth) { put("weight_at_birth", weightAtBirth); }
    public void setWhenToGo(String whenToGo) { put("when_to_go", whenToGo); }
    public void setWhyToGo(String whyToGo) { put("why_to_go", whyToGo); }
    public void setWonderFlag(String wonderFlag) { put("wonder_flag", wonderFlag); }
    /**
     * Fourth choice for the entity name, ahead of real_name.
     */
    public void setWord(String word) { put("word", word); }
    public void setWriter(String writer) { put("writer", writer); }
    public void setZoo(String zoo) { put("zoo", zoo); }
}
