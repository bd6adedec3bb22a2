package javax.tv.service.navigation;

import javax.tv.service.Service;

public final class PreferenceFilter extends ServiceFilter
{
    /**
     * Enumerates all the defined Preferences.
     * 
     * @return an array of the implementation-defined Preference names.
     */
    public static FavoriteServicesName[] listPreferences()
    {
        // No preferences are defined, so the constructor rejects every non-null argument.
        return new FavoriteServicesName[0];
    }

    /**
     * Creates a new <code>PreferenceFilter</code>.
     * 
     * @param pref The Preference to use for the filter.
     * 
     * @throws NullPointerException if <code>pref</code> is <code>null</code>.
     * @throws IllegalArgumentException if <code>pref</code> is not a Preference obtainable by
     *         {@link #listPreferences listPreferences()}.
     */
    public PreferenceFilter(FavoriteServicesName pref)
    {
        if (pref == null) {
            throw new NullPointerException("Preference cannot be null");
        }

        FavoriteServicesName[] prefs = listPreferences();

        boolean seen = false;

        for (int i = 0; i < prefs.length; i++) {
            // A match sets seen but does not stop the loop; later entries are still compared.
            if (prefs[i].equals(pref)) {
                seen = true;
            }
        }

        // With an empty list this always throws, so no PreferenceFilter can be constructed and
        // getFilterValue and accept never run on an instance.
        if (!seen) {
            throw new IllegalArgumentException("Preference is not obtainable");
        }
    }

    /**
     * Returns the Preference used by this filter.
     * 
     * @return The Preference being used by this filter.
     */
    public FavoriteServicesName getFilterValue()
    {
        return null;
    }

    /**
     * Indicates whether or not the given <code>Service</code> is chosen by the filter criteria for this filter.
     * 
     * @param service the <code>Service</code> used to evaluate the filter.
     * @return true if service is true according to the filter criteria.
     */
    @Override
    public boolean accept(Service service)
    {
        return false;
    }

}
