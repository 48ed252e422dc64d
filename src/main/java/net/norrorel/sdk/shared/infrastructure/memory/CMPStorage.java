package net.norrorel.sdk.shared.infrastructure.memory;

/**
 * Base of the consent stores in the default SharedPreferences.
 */
public class CMPStorage {

    /** Read when an int key is missing; distinct from the stored values 0 and 1. */
    protected static final int EMPTY_DEFAULT_INT = -1;
}
