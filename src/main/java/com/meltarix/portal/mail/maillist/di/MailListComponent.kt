/*
 * Dagger component that only fills the injected fields of MailListFragmentViewModelFactory.
 */
package com.meltarix.portal.mail.maillist.di

import com.meltarix.portal.mail.maillist.view.MailListFragmentViewModelFactory

import dagger.Component

@Component(modules = [MailListInjectionModule::class])
interface MailListComponent {
    fun inject(factory: MailListFragmentViewModelFactory)
}
