package app.model;

/**
 * A word of the language course: its key (entity name), the word, its phonetic spelling, its
 * rendering in the learner's language, the audio file and image names, and whether it is a
 * favourite and open without premium.
 */
public class LanguageWord {

    private String entityName;
    private String word;
    private String phonetic;
    private String rendering;
    private String audioFileName;
    private String imageName;
    private boolean favourite;
    private boolean unlocked;

    public LanguageWord(String entityName, String word, String phonetic, String rendering, String audioFileName,
                        String imageName, boolean favourite, boolean unlocked) {
        this.entityName = entityName;
        this.word = word;
        this.phonetic = phonetic;
        this.rendering = rendering;
        this.audioFileName = audioFileName;
        this.imageName = imageName;
        this.favourite = favourite;
        this.unlocked = unlocked;
    }

    public String getEntityName() { return entityName; }
    public String getWord() { return word; }
    public String getPhonetic() { return phonetic; }
    public String getRendering() { return rendering; }
    public String getAudioFileName() { return audioFileName; }
    public String getImageName() { return imageName; }
    public boolean isUnlocked() { return unlocked; }

    public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
}
