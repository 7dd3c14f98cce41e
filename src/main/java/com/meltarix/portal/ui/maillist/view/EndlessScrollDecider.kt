/*
 * Injectable class with no members and no dependencies.
 */
package com.meltarix.portal.ui.maillist.view

import javax.inject.Inject

class EndlessScrollDecider @Inject constructor()
