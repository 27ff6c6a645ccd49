/*
 * Holds an AppContext, from which kind 9 derives a country code.
 */
package region

import prefs.AppContext

class ContextHolder(val owner: AppContext)
