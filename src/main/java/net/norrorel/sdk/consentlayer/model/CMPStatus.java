package net.norrorel.sdk.consentlayer.model;

/**
 * A consent status as the consent server reports it: whether the GDPR applies and the
 * regulation in force.
 */
public class CMPStatus {

    private final GdprStatus mSubjectToGdpr;
    private final String mRegulationStatus;

    public CMPStatus(GdprStatus subjectToGdpr, String regulationStatus) {
        mSubjectToGdpr = subjectToGdpr;
        mRegulationStatus = regulationStatus;
    }

    public GdprStatus getSubjectToGdprValue() {
        return mSubjectToGdpr;
    }

    public String getRegulationStatus() {
        return mRegulationStatus;
    }
}
