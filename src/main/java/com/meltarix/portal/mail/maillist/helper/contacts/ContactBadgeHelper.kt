/*
 * Injectable class with no members and no dependencies.
 */
package com.meltarix.portal.mail.maillist.helper.contacts

import javax.inject.Inject

class ContactBadgeHelper @Inject constructor()
