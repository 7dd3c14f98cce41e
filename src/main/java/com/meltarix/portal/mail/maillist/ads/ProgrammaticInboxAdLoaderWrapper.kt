package com.meltarix.portal.mail.maillist.ads

import javax.inject.Inject

/** Stand-in: ads are not rebuilt. */
class ProgrammaticInboxAdLoaderWrapper @Inject constructor()
