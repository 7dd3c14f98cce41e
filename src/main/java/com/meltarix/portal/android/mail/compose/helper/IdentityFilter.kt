package com.meltarix.portal.android.mail.compose.helper

import com.meltarix.portal.android.mail.compose.data.ComposeIdentity
import com.meltarix.portal.android.mail.draftsync.representation.DraftRepresentation
import javax.inject.Inject

class IdentityFilter @Inject constructor() {

    /** The identity whose address is the draft's sender, else the first one. */
    fun getCorrectIdentityForDraft(draft: DraftRepresentation, identities: List<ComposeIdentity>): ComposeIdentity =
        identities.firstOrNull { it.address.equals(draft.from, ignoreCase = true) } ?: identities.first()
}
