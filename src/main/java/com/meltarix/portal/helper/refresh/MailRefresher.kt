/*
 * A single refresh operation that reports its result as a Boolean.
 */
package com.meltarix.portal.helper.refresh

interface MailRefresher {
    fun refresh(): Boolean
}
