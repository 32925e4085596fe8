/*
 * Fixed set of journal locations. Each one carries three drawable ids for blue, grey and dark grey
 * icons, a long description, an optional example hint and a short label. Constants given five
 * arguments use the shorter constructor and leave the example null. Those given six also carry a
 * parenthesized example.
 */
package com.draledor.mobile_and.models.journals;

import com.draledor.jake.trial.aut2001.R;

public enum ContextLocation {

    /**
     * Declaration order sets ordinal() and the order that values() returns, with OTHER first.
     */
    OTHER(R.drawable.journal_other_icon, R.drawable.journal_other_icon_grey, R.drawable.journal_other_icon_darkgrey, "Other", "Other"),
    HOME(R.drawable.journal_home_icon, R.drawable.journal_home_icon_grey, R.drawable.journal_home_icon_darkgrey, "Home", "Home"),
    FAMILY_HOUSE(R.drawable.journal_family_home_icon, R.drawable.journal_family_house_icon_grey, R.drawable.journal_family_house_icon_darkgrey, "Family member\'s house", "Family"),
    IN_TRANSIT(R.drawable.journal_in_transit_icon, R.drawable.journal_in_transit_icon_grey, R.drawable.journal_intransit_icon_darkgrey, "In Transit", "(ie: car, bus)", "Transit"),
    FRIEND_HOUSE(R.drawable.journal_friends_home_icon, R.drawable.journal_friends_home_icon_grey, R.drawable.journal_friends_home_icon_darkgrey, "Friend\'s House", "Friend"),
    PUBLIC_AREA(R.drawable.journal_public_area_icon, R.drawable.journal_public_area_icon_grey, R.drawable.journal_public_area_icon_darkgrey, "Public Area", "(ie: store, restaurant, movies)", "Public"),
    MEDICAL_PROFESSIONAL(R.drawable.journal_medical_professional_icon, R.drawable.journal_medical_professional_icon_grey, R.drawable.journal_medical_professional_icon_darkgrey, "Medical professional", "(ie: therapy, doctor)", "Medical"),
    SCHOOL(R.drawable.journal_school_icon, R.drawable.journal_school_icon_grey, R.drawable.journal_school_icon_darkgrey, "School", "School");

    private int locationIconBlue;
    private int locationIconGrey;
    private int locationIconDarkGrey;
    private String locationDescription;
    private String locationExample;
    private String smallName;

    ContextLocation(int locationIconBlue, int locationIconGrey, int locationIconDarkGrey, String locationDescription, String locationExample, String smallName) {
        this.locationIconBlue = locationIconBlue;
        this.locationIconGrey = locationIconGrey;
        this.locationIconDarkGrey = locationIconDarkGrey;
        this.locationDescription = locationDescription;
        this.locationExample = locationExample;
        this.smallName = smallName;
    }

    /**
     * Leaves locationExample null; OTHER, HOME, FAMILY_HOUSE, FRIEND_HOUSE and SCHOOL use this
     * constructor, so callers of getLocationExample must allow null.
     */
    ContextLocation(int locationIconBlue, int locationIconGrey, int locationIconDarkGrey, String locationDescription, String smallName) {
        this.locationIconBlue = locationIconBlue;
        this.locationIconGrey = locationIconGrey;
        this.locationDescription = locationDescription;
        this.smallName = smallName;
        this.locationIconDarkGrey = locationIconDarkGrey;
    }

    /**
     * These values are drawable resource ids, not images.
     */
    public int getLocationIconBlue() {
        return locationIconBlue;
    }

    public int getLocationIconGrey() {
        return locationIconGrey;
    }

    public int getLocationIconDarkGrey() {
        return locationIconDarkGrey;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public String getLocationExample() {
        return locationExample;
    }

    /**
     * Short label, such as "Transit" for IN_TRANSIT and "Medical" for MEDICAL_PROFESSIONAL.
     */
    public String getSmallName() {
        return smallName;
    }

    /**
     * Returns the long description, so FAMILY_HOUSE prints as "Family member's house". valueOf
     * still takes the constant name, so valueOf("Home") throws IllegalArgumentException while
     * valueOf("HOME") works.
     */
    @Override
    public String toString() {
        return getLocationDescription();
    }
}
