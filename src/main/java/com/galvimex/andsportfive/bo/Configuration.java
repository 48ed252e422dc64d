package com.galvimex.andsportfive.bo;

/** Live ticker settings of a match: which variant (plain event or comment) of each event type is shown. */
public class Configuration {
    public boolean isSubstitutionComments;
    public boolean isCardComments;
    public boolean isTimetableComments;
}
