/*
 * Declares a class with no members and no constructor parameters.
 */
package com.meltarix.portal.android.mail.trusteddialog

class TrustedDialogRepo
