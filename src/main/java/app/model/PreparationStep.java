package app.model;

/** One step of a contributed recipe's method: its text and an optional image name. */
public class PreparationStep {

    private String description;
    private String imageName;

    public PreparationStep(String description, String imageName) {
        this.description = description;
        this.imageName = imageName;
    }

    public String getDescription() { return description; }
    public String getImageName() { return imageName; }
}
