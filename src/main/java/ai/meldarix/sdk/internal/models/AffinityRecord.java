/*
 * Immutable, package-private, Serializable record of one affinity value, with its type, id and
 * update time.
 */
package ai.meldarix.sdk.internal.models;

import ai.meldarix.sdk.api.models.enums.AffinityType;

import java.io.Serializable;
import java.util.Date;

class AffinityRecord implements Serializable {

    private final int id;
    private final AffinityType affinityType;
    private final String affinityValue;
    private final Date updateDate;

    AffinityRecord(int id, String affinityType, String affinityValue, Date updateDate) {
        this.id = id;
        // Enum.valueOf needs the exact constant name. An unknown name throws
        // IllegalArgumentException and null throws NullPointerException, so no record is created.
        this.affinityType = AffinityType.valueOf(affinityType);
        this.affinityValue = affinityValue;
        this.updateDate = updateDate;
    }

    int getId() {
        return id;
    }

    AffinityType getAffinityType() {
        return affinityType;
    }

    String getAffinityValue() {
        return affinityValue;
    }

    Date getUpdateDate() {
        return updateDate;
    }
}
