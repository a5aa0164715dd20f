/*
 * A single callback contract that asks an implementer to refresh its title.
 */
package com.zalmelix.matkaresultapp.util

interface NavigationInterface {
    fun changeTitle()
}
