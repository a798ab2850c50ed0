package callback;

/**
 * Answers about what the user may use: the premium benefit found (onBenefit / onNoBenefit), the
 * purchases restored at start (onPurchasesLoaded / onError) and the place count for the sign-in
 * tagline (onCount / onFallback). A screen implements the pair it asked for.
 */
public interface BenefitIdCallback {

    default void onBenefit(int benefitId) {
    }

    default void onNoBenefit() {
    }

    default void onPurchasesLoaded(int count) {
    }

    default void onError() {
    }

    default void onCount(int count) {
    }

    default void onFallback() {
    }
}
