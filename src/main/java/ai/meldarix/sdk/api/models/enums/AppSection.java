package ai.meldarix.sdk.api.models.enums;

import androidx.annotation.NonNull;

/**
 * An enum class that serves as a set of types of sections as used by Meldarix. The main use for this enum is for rule targeting.
 */
public enum AppSection {
    /**
     * For targeting in the Search section.
     */
    SEARCH("Search"),

    /**
     * For targeting in the Checkout section.
     */
    CHECKOUT("Checkout"),

    /**
     * For targeting in the Order Confirmation section.
     */
    ORDER_CONFIRMATION("Order Confirmation"),

    /**
     * For targeting in the Cart section.
     */
    CART("Cart"),

    /**
     * For targeting in the Error Screen section.
     */
    ERROR_SCREEN("Error Page"),

    /**
     * For targeting in the Product screen.
     */
    PRODUCT("Product"),

    /**
     * For targeting in the Category section.
     */
    CATEGORY("Category"),

    /**
     * For targeting in the Account screen.
     */
    ACCOUNT("Account"),

    /**
     * For targeting in the Customer Service section.
     */
    CUSTOMER_SERVICE("Customer Service"),

    /**
     * For targeting in the Home Page.
     */
    HOME("Homepage"),

    /**
     * For targeting in the Store's page.
     */
    STORES("Stores"),

    /**
     * For targeting in the Order Details page.
     */
    ORDER_DETAILS("Order Details"),

    /**
     * Mainly for testing.
     */
    TEST("Test"),

    /**
     * For targeting in the Login page.
     */
    LOGIN("loginPage"),

    /**
     * For targeting in the Registration page.
     */
    REGISTRATION("Registration Page"),

    /**
     * For Targeting in the splash page (load page).
     */
    SPLASH("Splash Page"),

    /**
     * For Targeting in the About page.
     */
    ABOUT("About Page"),

    /**
     * For Targeting in the Settings page.
     */
    SETTINGS("Settings"),

    /**
     * For Targeting in the Privacy Policy page.
     */
    PRIVACY_POLICY("Privacy Policy"),

    /**
     * For Targeting in the Loyalty Program page.
     */
    LOYALTY_PROGRAM("Loyalty Program"),

    /**
     * For Targeting in the Track Order page.
     */
    TRACK_ORDER("Track Order");

    // the current section`s name
    private final String name;

    // The AppSection constructor.
    AppSection(final String value) {
        // The stored name is the wire string used for matching. It differs from the constant name,
        // for example HOME maps to "Homepage".
        this.name = value;
    }

    // Returns true if the current section`s name equals the given name.
    public boolean equalsName(String otherName) {
        // Matching is exact and case-sensitive. A null argument returns false.
        return this.name.equals(otherName);
    }

    /**
     * Returns the {@code AppSection} that matches the given {@code name}.
     *
     * @param name The name to look for.
     * @return The {@code AppSection} that matches the given {@code name} or null if not found.
     */
    public static AppSection valueOfName(String name) {
        // This is a linear scan over all sections. Matching is case-sensitive, so "loginPage"
        // matches LOGIN but "LoginPage" does not.
        for (AppSection section: AppSection.values()) {
            if (section.name.equals(name)) {
                return section;
            }
        }
        // An unknown name returns null instead of throwing, unlike Enum.valueOf.
        return null;
    }

    @Override
    @NonNull
    // returns the current section`s name.
    public String toString() {
        // Returns the wire name, not the constant name, so toString() and name() differ.
        return name;
    }
}
