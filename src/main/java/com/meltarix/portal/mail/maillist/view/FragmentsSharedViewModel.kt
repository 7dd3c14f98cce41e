/*
 * Lets several fragments exchange events through one shared ViewModel. Each on... method posts a
 * value, and fragments observe it through a read-only LiveData view. All streams except the
 * account/folder one use SingleLiveData. The account/folder stream is a plain MutableLiveData, so
 * it keeps its last pair for observers that attach later.
 */
package com.meltarix.portal.mail.maillist.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.mail.outboxsync.event.MailSendingEvent
import com.meltarix.portal.model.Folder

class FragmentsSharedViewModel : ViewModel() {

    /**
     * Each public property casts its private backing field to LiveData, so code outside this class
     * cannot post to it.
     */
    val mailSendingEventLiveData
        get() = _mailSendingEventLiveData as LiveData<MailSendingEvent>
    private val _mailSendingEventLiveData = SingleLiveData<MailSendingEvent>()

    val localPCLWorkLiveData
        get() = _localPCLWorkLiveData as LiveData<Boolean>
    private val _localPCLWorkLiveData = SingleLiveData<Boolean>()

    val accountIdLiveData
        get() = _accountIdLiveData as LiveData<Pair<Long, Folder>>
    private val _accountIdLiveData = MutableLiveData<Pair<Long, Folder>>()

    val folderClearedLiveData
        get() = _folderClearedLiveData as LiveData<Unit>
    private val _folderClearedLiveData = SingleLiveData<Unit>()

    val accountUuidActivatedByUUP
        get() = _accountUuidActivatedByUUP as LiveData<String>
    private val _accountUuidActivatedByUUP = SingleLiveData<String>()

    val uppLayerMadeVisible
        get() = _uppLayerMadeVisible as LiveData<Unit>
    private val _uppLayerMadeVisible = SingleLiveData<Unit>()

    val threeWaySpamRemoved
        get() = _threeWaySpamRemoved as LiveData<String>
    private val _threeWaySpamRemoved = SingleLiveData<String>()

    /**
     * Only onPPPVisible and onPPPClosed change this flag. It can be read at any time, unlike the
     * uppLayerMadeVisible event.
     */
    var isUppLayerVisible = false
        private set

    fun onMailSentEvent(mailSentEvent: MailSendingEvent) {
        _mailSendingEventLiveData.postValue(mailSentEvent)
    }

    fun onLocalPClWorkFinished(isLocalPclWorkFinished: Boolean) {
        _localPCLWorkLiveData.postValue(isLocalPclWorkFinished)
    }

    /**
     * postValue hands the pair to observers later, on the main thread. If two account changes are
     * posted before that dispatch, observers see only the last pair.
     */
    fun onAccountChange(accountId: Long, folder: Folder) {
        _accountIdLiveData.postValue(accountId to folder)
    }

    fun onFolderCleared() {
        _folderClearedLiveData.postValue(Unit)
    }

    fun onOneInboxActivatedByUUPForAccountId(accountUUID: String) {
        _accountUuidActivatedByUUP.postValue(accountUUID)
    }

    fun onThreeWaySpamRemoved(accountUuid: String) {
        _threeWaySpamRemoved.postValue(accountUuid)
    }

    /**
     * The flag is set before the event is posted, so an observer reacting to uppLayerMadeVisible
     * already reads isUppLayerVisible as true.
     */
    fun onPPPVisible() {
        isUppLayerVisible = true
        _uppLayerMadeVisible.postValue(Unit)
    }

    /**
     * Closing only clears the flag, and no event is posted for it.
     */
    fun onPPPClosed() {
        isUppLayerVisible = false
    }
}
