/*
 * Sets the dependencies of an already constructed MailListFragmentViewModelFactory by writing
 * straight into its fields rather than passing them through a constructor. The injector holds one
 * Provider per field. injectMembers reads each provider once, in a fixed order, and routes the
 * value through a matching static inject method that does a single assignment. Those static
 * methods can also be called on their own to set or replace one field, for example in a test.
 * Because they assign the target's fields directly, a change to a field's name or type in the
 * target class needs the same change here.
 */
package com.meltarix.portal.mail.maillist.view;

import android.content.Context;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.mail.maillist.CoCosConfigModuleAdapter;
import com.meltarix.portal.mail.maillist.FeatureManagerModuleAdapter;
import com.meltarix.portal.mail.maillist.MailListModuleAdapter;
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper;
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper;
import com.meltarix.portal.mail.maillist.usecase.CollectMailListUseCase;
import com.meltarix.portal.mail.maillist.usecase.UndoSendUseCase;
import com.meltarix.portal.notifications.NotificationCanceler;
import com.meltarix.portal.repository.InboxAdsRepository;
import com.meltarix.portal.repository.MailListRepository;
import com.meltarix.portal.repository.OneInboxHeaderStateRepository;
import com.meltarix.portal.ui.maillist.view.EndlessScrollDecider;
import com.meltarix.portal.util.MailListTimeProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * One injector can fill any number of factory instances; it keeps no per-instance state, only the
 * providers.
 */
public final class MailListFragmentViewModelFactory_MembersInjector implements MembersInjector<MailListFragmentViewModelFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<MailListRepository> mailListRepoProvider;

  private final Provider<InboxAdsRepository> inboxAdsRepositoryProvider;

  private final Provider<ContactBadgeHelper> contactBadgeHelperProvider;

  private final Provider<EndlessScrollDecider> endlessScrollDeciderProvider;

  private final Provider<MailListModuleAdapter> mailListModuleAdapterProvider;

  private final Provider<CoCosConfigModuleAdapter> coCosConfigModuleAdapterProvider;

  /**
   * Despite its name this field is the Provider of the MailListTimeProvider, not the time source
   * itself; injectMembers calls get() on it and stores the result in the target's timeProvider
   * field.
   */
  private final Provider<MailListTimeProvider> timeProvider;

  /**
   * Supplies a Tracker that ends up in the target's trackerHelper field, so the field and provider
   * names differ from the type.
   */
  private final Provider<Tracker> trackerHelperProvider;

  private final Provider<ProgrammaticInboxAdLoaderWrapper> programmaticInboxAdLoaderWrapperProvider;

  private final Provider<NotificationCanceler> notificationCancelerProvider;

  private final Provider<OneInboxHeaderStateRepository> oneInboxHeaderStateRepositoryProvider;

  private final Provider<CollectMailListUseCase> collectMailListUseCaseProvider;

  private final Provider<FeatureManagerModuleAdapter> featureManagerModuleAdapterProvider;

  private final Provider<UndoSendUseCase> undoSendUseCaseProvider;

  /**
   * Parameters are stored without checks; a null provider is only noticed when injectMembers calls
   * get() on it and fails with a NullPointerException.
   */
  public MailListFragmentViewModelFactory_MembersInjector(
      Provider<Context> contextProvider,
      Provider<MailListRepository> mailListRepoProvider,
      Provider<InboxAdsRepository> inboxAdsRepositoryProvider,
      Provider<ContactBadgeHelper> contactBadgeHelperProvider,
      Provider<EndlessScrollDecider> endlessScrollDeciderProvider,
      Provider<MailListModuleAdapter> mailListModuleAdapterProvider,
      Provider<CoCosConfigModuleAdapter> coCosConfigModuleAdapterProvider,
      Provider<MailListTimeProvider> timeProvider,
      Provider<Tracker> trackerHelperProvider,
      Provider<ProgrammaticInboxAdLoaderWrapper> programmaticInboxAdLoaderWrapperProvider,
      Provider<NotificationCanceler> notificationCancelerProvider,
      Provider<OneInboxHeaderStateRepository> oneInboxHeaderStateRepositoryProvider,
      Provider<CollectMailListUseCase> collectMailListUseCaseProvider,
      Provider<FeatureManagerModuleAdapter> featureManagerModuleAdapterProvider,
      Provider<UndoSendUseCase> undoSendUseCaseProvider) {
    // Each provider is kept as given and not queried here, so no dependency is created until
    // injectMembers runs.
    this.contextProvider = contextProvider;
    this.mailListRepoProvider = mailListRepoProvider;
    this.inboxAdsRepositoryProvider = inboxAdsRepositoryProvider;
    this.contactBadgeHelperProvider = contactBadgeHelperProvider;
    this.endlessScrollDeciderProvider = endlessScrollDeciderProvider;
    this.mailListModuleAdapterProvider = mailListModuleAdapterProvider;
    this.coCosConfigModuleAdapterProvider = coCosConfigModuleAdapterProvider;
    this.timeProvider = timeProvider;
    this.trackerHelperProvider = trackerHelperProvider;
    this.programmaticInboxAdLoaderWrapperProvider = programmaticInboxAdLoaderWrapperProvider;
    this.notificationCancelerProvider = notificationCancelerProvider;
    this.oneInboxHeaderStateRepositoryProvider = oneInboxHeaderStateRepositoryProvider;
    this.collectMailListUseCaseProvider = collectMailListUseCaseProvider;
    this.featureManagerModuleAdapterProvider = featureManagerModuleAdapterProvider;
    this.undoSendUseCaseProvider = undoSendUseCaseProvider;
  }

  /**
   * Static entry point that returns the injector typed as MembersInjector; the fifteen providers
   * go in the same order as the constructor takes them, and since each parameter has its own
   * Provider type, a swapped argument fails to compile.
   */
  public static MembersInjector<MailListFragmentViewModelFactory> create(
      Provider<Context> contextProvider, Provider<MailListRepository> mailListRepoProvider,
      Provider<InboxAdsRepository> inboxAdsRepositoryProvider,
      Provider<ContactBadgeHelper> contactBadgeHelperProvider,
      Provider<EndlessScrollDecider> endlessScrollDeciderProvider,
      Provider<MailListModuleAdapter> mailListModuleAdapterProvider,
      Provider<CoCosConfigModuleAdapter> coCosConfigModuleAdapterProvider,
      Provider<MailListTimeProvider> timeProvider, Provider<Tracker> trackerHelperProvider,
      Provider<ProgrammaticInboxAdLoaderWrapper> programmaticInboxAdLoaderWrapperProvider,
      Provider<NotificationCanceler> notificationCancelerProvider,
      Provider<OneInboxHeaderStateRepository> oneInboxHeaderStateRepositoryProvider,
      Provider<CollectMailListUseCase> collectMailListUseCaseProvider,
      Provider<FeatureManagerModuleAdapter> featureManagerModuleAdapterProvider,
      Provider<UndoSendUseCase> undoSendUseCaseProvider) {
    return new MailListFragmentViewModelFactory_MembersInjector(contextProvider, mailListRepoProvider, inboxAdsRepositoryProvider, contactBadgeHelperProvider, endlessScrollDeciderProvider, mailListModuleAdapterProvider, coCosConfigModuleAdapterProvider, timeProvider, trackerHelperProvider, programmaticInboxAdLoaderWrapperProvider, notificationCancelerProvider, oneInboxHeaderStateRepositoryProvider, collectMailListUseCaseProvider, featureManagerModuleAdapterProvider, undoSendUseCaseProvider);
  }

  /**
   * Each provider's get() runs exactly once per call, so an unscoped binding yields a new object
   * every time a factory is injected; if a provider throws, the fields set before it keep their
   * new values while the rest stay untouched.
   */
  @Override
  public void injectMembers(MailListFragmentViewModelFactory instance) {
    // Context comes first; no later step reads an earlier field, so the order only matters for
    // which fields are already set if a provider fails.
    injectContext(instance, contextProvider.get());
    injectMailListRepo(instance, mailListRepoProvider.get());
    injectInboxAdsRepository(instance, inboxAdsRepositoryProvider.get());
    injectContactBadgeHelper(instance, contactBadgeHelperProvider.get());
    injectEndlessScrollDecider(instance, endlessScrollDeciderProvider.get());
    injectMailListModuleAdapter(instance, mailListModuleAdapterProvider.get());
    injectCoCosConfigModuleAdapter(instance, coCosConfigModuleAdapterProvider.get());
    injectTimeProvider(instance, timeProvider.get());
    injectTrackerHelper(instance, trackerHelperProvider.get());
    injectProgrammaticInboxAdLoaderWrapper(instance, programmaticInboxAdLoaderWrapperProvider.get());
    injectNotificationCanceler(instance, notificationCancelerProvider.get());
    injectOneInboxHeaderStateRepository(instance, oneInboxHeaderStateRepositoryProvider.get());
    injectCollectMailListUseCase(instance, collectMailListUseCaseProvider.get());
    injectFeatureManagerModuleAdapter(instance, featureManagerModuleAdapterProvider.get());
    // A Factory<UndoSendUseCase> such as UndoSendUseCase_Factory can serve as this provider,
    // because Dagger's Factory extends Provider.
    injectUndoSendUseCase(instance, undoSendUseCaseProvider.get());
  }

  /**
   * Stores the value as given, null included, and replaces any value already in the field; the
   * same pattern holds for every inject method below.
   */
  public static void injectContext(MailListFragmentViewModelFactory instance, Context context) {
    instance.context = context;
  }

  public static void injectMailListRepo(MailListFragmentViewModelFactory instance,
      MailListRepository mailListRepo) {
    instance.mailListRepo = mailListRepo;
  }

  public static void injectInboxAdsRepository(MailListFragmentViewModelFactory instance,
      InboxAdsRepository inboxAdsRepository) {
    instance.inboxAdsRepository = inboxAdsRepository;
  }

  public static void injectContactBadgeHelper(MailListFragmentViewModelFactory instance,
      ContactBadgeHelper contactBadgeHelper) {
    instance.contactBadgeHelper = contactBadgeHelper;
  }

  public static void injectEndlessScrollDecider(MailListFragmentViewModelFactory instance,
      EndlessScrollDecider endlessScrollDecider) {
    instance.endlessScrollDecider = endlessScrollDecider;
  }

  public static void injectMailListModuleAdapter(MailListFragmentViewModelFactory instance,
      MailListModuleAdapter mailListModuleAdapter) {
    instance.mailListModuleAdapter = mailListModuleAdapter;
  }

  public static void injectCoCosConfigModuleAdapter(MailListFragmentViewModelFactory instance,
      CoCosConfigModuleAdapter coCosConfigModuleAdapter) {
    instance.coCosConfigModuleAdapter = coCosConfigModuleAdapter;
  }

  /**
   * The target field is typed MailListTimeProvider, so this takes the value already obtained, not
   * a Provider.
   */
  public static void injectTimeProvider(MailListFragmentViewModelFactory instance,
      MailListTimeProvider timeProvider) {
    instance.timeProvider = timeProvider;
  }

  public static void injectTrackerHelper(MailListFragmentViewModelFactory instance,
      Tracker trackerHelper) {
    instance.trackerHelper = trackerHelper;
  }

  /**
   * Like the others, this can be used alone to swap in a different ad loader wrapper on a factory
   * that has already been injected.
   */
  public static void injectProgrammaticInboxAdLoaderWrapper(
      MailListFragmentViewModelFactory instance,
      ProgrammaticInboxAdLoaderWrapper programmaticInboxAdLoaderWrapper) {
    instance.programmaticInboxAdLoaderWrapper = programmaticInboxAdLoaderWrapper;
  }

  public static void injectNotificationCanceler(MailListFragmentViewModelFactory instance,
      NotificationCanceler notificationCanceler) {
    instance.notificationCanceler = notificationCanceler;
  }

  public static void injectOneInboxHeaderStateRepository(MailListFragmentViewModelFactory instance,
      OneInboxHeaderStateRepository oneInboxHeaderStateRepository) {
    instance.oneInboxHeaderStateRepository = oneInboxHeaderStateRepository;
  }

  public static void injectCollectMailListUseCase(MailListFragmentViewModelFactory instance,
      CollectMailListUseCase collectMailListUseCase) {
    instance.collectMailListUseCase = collectMailListUseCase;
  }

  public static void injectFeatureManagerModuleAdapter(MailListFragmentViewModelFactory instance,
      FeatureManagerModuleAdapter featureManagerModuleAdapter) {
    instance.featureManagerModuleAdapter = featureManagerModuleAdapter;
  }

  /**
   * Last field written by injectMembers, so once it is set the full injection has finished, unless
   * a caller used this method on its own.
   */
  public static void injectUndoSendUseCase(MailListFragmentViewModelFactory instance,
      UndoSendUseCase undoSendUseCase) {
    instance.undoSendUseCase = undoSendUseCase;
  }
}
