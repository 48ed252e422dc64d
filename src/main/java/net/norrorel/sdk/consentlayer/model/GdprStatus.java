package net.norrorel.sdk.consentlayer.model;

/**
 * Whether the GDPR applies to the user, with the IAB subject value ("1" applies, "0" not).
 */
public enum GdprStatus {
    GDPR_APPLIES("1"),
    GDPR_DOES_NOT_APPLY("0");

    private final String mSubject;

    GdprStatus(String subject) {
        mSubject = subject;
    }

    public String getSubject() {
        return mSubject;
    }
}
