/*
 * A sender's address and display name; RestMailEntityCreator uses the address when the name is
 * empty.
 */
package com.meltarix.portal.android.mail.compose.data

data class ComposeIdentity(val address: String, val name: String)
