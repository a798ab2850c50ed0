// Stand-in for the user-consent SDK's request parameters (Google UMP ConsentRequestParameters look-alike, not served here).
package consent;

public final class ConsentParams {

    private final boolean underAgeOfConsent;

    private ConsentParams(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static final class Builder {
        private boolean underAgeOfConsent;

        public Builder() {
        }

        public Builder setUnderAgeOfConsent(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public ConsentParams build() {
            return new ConsentParams(underAgeOfConsent);
        }
    }
}
