/*
 * Injectable class with no members and no dependencies.
 */
package com.meltarix.portal.util

import javax.inject.Inject

class MailListTimeProvider @Inject constructor()
