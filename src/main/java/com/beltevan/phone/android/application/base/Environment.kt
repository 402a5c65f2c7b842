/*
 * Lists the server environments, each with an alias string; valueOfAlias maps an alias back to its
 * entry and returns null when none matches.
 */
package com.beltevan.phone.android.application.base

enum class Environment(val alias: String) {
    Local("Local"),
    Staging("Staging"),
    Release("Release");

    companion object {
        @JvmStatic
        fun valueOfAlias(alias: String): Environment? {
            return values().find { it.alias == alias }
        }
    }
}
