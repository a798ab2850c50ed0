package callbacks;

/** Told when a purchase benefit could not be applied. */
public interface BenefitCallback {

    void onNotApplied();
}
