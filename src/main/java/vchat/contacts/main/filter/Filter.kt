/*
 * Holds the filter state. A null female means no gender filter, and the age defaults match
 * AgeFilterView's 18 to 50 span.
 */
package vchat.contacts.main.filter

import vchat.common.manager.CountryManager

data class Filter(var female: Boolean? = null, var ageFrom: Int = 18, var ageTo: Int = 50,
                  var countrySet: HashSet<CountryManager.Country> = HashSet())
