/*
 * Injectable class with no members and no dependencies.
 */
package com.meltarix.portal.repository

import javax.inject.Inject

class MailListRepository @Inject constructor()
