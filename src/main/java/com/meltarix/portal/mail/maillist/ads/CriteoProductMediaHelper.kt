package com.meltarix.portal.mail.maillist.ads

/** Stand-in: ads are not rebuilt. */
class CriteoProductMediaHelper
