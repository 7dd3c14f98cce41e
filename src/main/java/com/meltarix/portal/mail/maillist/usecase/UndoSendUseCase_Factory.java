/*
 * Builds UndoSendUseCase objects on demand for Dagger. The factory keeps one Provider for each of
 * the use case's four constructor arguments. get() asks every provider for a value at that moment
 * and hands the four values to newInstance, which calls the constructor. create() is the static
 * way to build the factory, and newInstance can be called directly when the values are already at
 * hand.
 */
package com.meltarix.portal.mail.maillist.usecase;

import com.meltarix.portal.android.database.room.dao.FolderDao;
import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo;
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UndoSendUseCase_Factory implements Factory<UndoSendUseCase> {
  private final Provider<OutboxRepo> outboxRepoProvider;

  private final Provider<DraftRepo> draftRepoProvider;

  private final Provider<DraftItemConverter> draftItemConverterProvider;

  private final Provider<FolderDao> folderDaoProvider;

  public UndoSendUseCase_Factory(Provider<OutboxRepo> outboxRepoProvider,
      Provider<DraftRepo> draftRepoProvider,
      Provider<DraftItemConverter> draftItemConverterProvider,
      Provider<FolderDao> folderDaoProvider) {
    this.outboxRepoProvider = outboxRepoProvider;
    this.draftRepoProvider = draftRepoProvider;
    this.draftItemConverterProvider = draftItemConverterProvider;
    this.folderDaoProvider = folderDaoProvider;
  }

  @Override
  public UndoSendUseCase get() {
    // Providers are read on each call, so every get() yields a new UndoSendUseCase; whether its
    // dependencies are shared depends on how each provider is scoped.
    return newInstance(outboxRepoProvider.get(), draftRepoProvider.get(), draftItemConverterProvider.get(), folderDaoProvider.get());
  }

  public static UndoSendUseCase_Factory create(Provider<OutboxRepo> outboxRepoProvider,
      Provider<DraftRepo> draftRepoProvider,
      Provider<DraftItemConverter> draftItemConverterProvider,
      Provider<FolderDao> folderDaoProvider) {
    return new UndoSendUseCase_Factory(outboxRepoProvider, draftRepoProvider, draftItemConverterProvider, folderDaoProvider);
  }

  public static UndoSendUseCase newInstance(OutboxRepo outboxRepo, DraftRepo draftRepo,
      DraftItemConverter draftItemConverter, FolderDao folderDao) {
    return new UndoSendUseCase(outboxRepo, draftRepo, draftItemConverter, folderDao);
  }
}
