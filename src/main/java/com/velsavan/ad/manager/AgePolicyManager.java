package com.velsavan.ad.manager;

import java.util.Date;

/**
 * Age rules for partners, built by AdManagerCustomizer.createAgePolicy. AdPartnerManager asks it
 * about each partner while the age policy check is on, and the birthday selectors read and store
 * the user's birthday through it.
 */
public interface AgePolicyManager {
    boolean isPartnerComplyAge(String partnerName);

    boolean isUserBirthdaySet();

    void setUserBirthday(Date birthday);

    /**
     * Must not return null: the selectors start their date picker at it.
     */
    Date getUserBirthday();
}
