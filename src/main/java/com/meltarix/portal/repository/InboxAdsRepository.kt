package com.meltarix.portal.repository

/** Stand-in: ads are not rebuilt. */
class InboxAdsRepository
