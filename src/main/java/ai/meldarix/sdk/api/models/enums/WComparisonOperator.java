package ai.meldarix.sdk.api.models.enums;

import androidx.annotation.NonNull;

/**
 *
 * This enum designate the operators used in the filters
 */
public enum WComparisonOperator { // for Filter

    /**
     * Gets the Value like the given Value
     */
    IS("is"),

    /**
     * Gets the Value not like the given Value
     */
    IS_NOT("isNot"),

    /**
     * Gets the Values starting with the given Value
     */
    STARTS_WITH("startsWith"),

    /**
     * Gets the Values ending with the given Value
     */
    ENDS_WITH("endsWith"),

    /**
     * Gets the Values containing the given Values
     */
    CONTAINS("contains"),

    /**
     * Gets the Values not contains the given Value
     */
    NOT_CONTAINS("notContains"),

    /**
     * Gets the Values equals to the given Value
     */
    EQUALS("equals"),

    /**
     * Gets the Values not equals to the given Value
     */
    NOT_EQUALS("notEquals"),

    /**
     * Gets the Values greater than to the given Value
     */
    GREATER_THAN("greaterThan"),

    /**
     * Gets the Values less than to the given Value
     */
    LESS_THAN("lessThan"),

    /**
     * Gets the Values greater than or equals to the given Value
     */
    GREATER_THAN_OR_EQUAL_TO("greaterThanOrEqualTo"),

    /**
     * Gets the Values less than or equals to the given Value
     */
    LESS_THAN_OR_EQUAL_TO("lessThanOrEqualTo"),

    /**
     * Gets the Values in between the given Values
     */
    IN_BETWEEN("inBetween"),

    /**
     * Gets the Values of the given Values
     */
    IS_IN("isIn"),

    /**
     * Gets the Values not of the given Values
     */
    IS_NOT_IN("isNotIn");

    private final String name;

    WComparisonOperator(final String value){
        this.name = value;
    }
    /**
     * Returns true if (otherName==name)
     *
     * @param  otherName String
     * @return boolean equals otherName
     */
    public boolean equalsName(String otherName){
        // Case-sensitive, unlike getValue, which ignores case.
        return name.equals(otherName);
    }

    /**
     * Returns the operator name
     *
     * @return {@link String}
     */
    @Override
    @NonNull
    public String toString(){
        return name;
    }

    // Looks the operator up by its name, ignoring case; throws if none matches.
    public static WComparisonOperator getValue(String value) {
        // This compares against toString(), so it matches wire names like "isNot" in any case,
        // such as "ISNOT". Constant names with underscores like "IS_NOT" do not match.
        for (WComparisonOperator v : values()) {
            if (v.toString().equalsIgnoreCase(value)) {
               return v;
            }
        }
        // An unknown or null name throws IllegalArgumentException, while the other enums' lookups
        // return null.
        throw new IllegalArgumentException();
    }
}
