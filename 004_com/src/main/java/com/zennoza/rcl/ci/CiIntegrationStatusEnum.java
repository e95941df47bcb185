package com.zennoza.rcl.ci;

import java.util.HashMap;
import java.util.Map;

/**
 * The enumeration of possible CI integration statuses.
 */
public enum CiIntegrationStatusEnum {

    /**
     * Ids must stay unique, because the lookup map keeps only the last constant for a repeated id.
     * These ids are what setCiIntegrationStatus stores and reads.
     */
    IN_PROGRESS(1, "in progress"), CANCELLED(2, "cancelled"), FAILED(3, "failed"),
    SUCCEEDED(4, "successful");

    private final int id;
    private final String name;

    /**
     * All instances of this enum, indexed by their id's.
     */
    private static final Map<Integer, CiIntegrationStatusEnum> lookup;

    static {
        lookup = new HashMap<Integer, CiIntegrationStatusEnum>();

        for (int each = 0; each < values().length; each++) {
            CiIntegrationStatusEnum eachEnum = values()[each];
            lookup.put(eachEnum.getId(), eachEnum);
        }
    }


    private CiIntegrationStatusEnum(int anId, String aName) {
        id = anId;
        name = aName;
    }

    /**
     * Returns the value of id.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the value of name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the CI status enum instance for the given id.
     *
     * @param anId the status id
     * @return {@link CiIntegrationStatusEnum} the corresponding status instance
     */
    public static CiIntegrationStatusEnum get(int anId) {
        // Returns null for an id with no constant, such as 0.
        return lookup.get(anId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Prints the display name, so SUCCEEDED prints "successful" and valueOf(toString()) does
        // not round-trip.
        return getName();
    }
}
