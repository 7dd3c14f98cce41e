/*
 * Injectable class with no members and no dependencies.
 */
package com.meltarix.portal.notifications

import javax.inject.Inject

class NotificationCanceler @Inject constructor()
