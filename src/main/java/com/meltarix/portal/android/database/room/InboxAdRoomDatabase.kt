package com.meltarix.portal.android.database.room

/** Stand-in: ads are not rebuilt. */
class InboxAdRoomDatabase
