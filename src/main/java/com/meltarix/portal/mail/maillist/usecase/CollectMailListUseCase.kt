/*
 * Injectable class with no members and no dependencies.
 */
package com.meltarix.portal.mail.maillist.usecase

import javax.inject.Inject

class CollectMailListUseCase @Inject constructor()
