/*
 * Holds the mail list's dependencies as lateinit fields filled by field injection; it has no
 * constructor parameters. MailListComponent.inject(factory) has to run first, because reading any
 * field before that throws UninitializedPropertyAccessException. Every field type must be bound by
 * the component's module or by an @Inject constructor, or Dagger fails to build the component.
 */
package com.meltarix.portal.mail.maillist.view

import android.content.Context

import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.mail.maillist.CoCosConfigModuleAdapter
import com.meltarix.portal.mail.maillist.FeatureManagerModuleAdapter
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.usecase.CollectMailListUseCase
import com.meltarix.portal.mail.maillist.usecase.UndoSendUseCase
import com.meltarix.portal.notifications.NotificationCanceler
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.repository.OneInboxHeaderStateRepository
import com.meltarix.portal.ui.maillist.view.EndlessScrollDecider
import com.meltarix.portal.util.MailListTimeProvider

import javax.inject.Inject

/** Filled through the hand-kept MailListFragmentViewModelFactory_MembersInjector. */
class MailListFragmentViewModelFactory {
    @Inject lateinit var context: Context
    @Inject lateinit var mailListRepo: MailListRepository
    @Inject lateinit var inboxAdsRepository: InboxAdsRepository
    @Inject lateinit var contactBadgeHelper: ContactBadgeHelper
    @Inject lateinit var endlessScrollDecider: EndlessScrollDecider
    /**
     * Most of what the adapter exposes comes wrapped in Providers, so get() is called when a
     * dependency is needed rather than at injection time.
     */
    @Inject lateinit var mailListModuleAdapter: MailListModuleAdapter
    @Inject lateinit var coCosConfigModuleAdapter: CoCosConfigModuleAdapter
    @Inject lateinit var timeProvider: MailListTimeProvider
    /**
     * Each callTracker on it logs the account, the section and the params through Timber.
     */
    @Inject lateinit var trackerHelper: Tracker
    @Inject lateinit var programmaticInboxAdLoaderWrapper: ProgrammaticInboxAdLoaderWrapper
    @Inject lateinit var notificationCanceler: NotificationCanceler
    @Inject lateinit var oneInboxHeaderStateRepository: OneInboxHeaderStateRepository
    @Inject lateinit var collectMailListUseCase: CollectMailListUseCase
    @Inject lateinit var featureManagerModuleAdapter: FeatureManagerModuleAdapter
    /**
     * Like every field here, it is unset until inject runs.
     */
    @Inject lateinit var undoSendUseCase: UndoSendUseCase
}
