/*
 * Marker interface with no members, injected into the mail list view model factory.
 */
package com.meltarix.portal.mail.maillist

interface FeatureManagerModuleAdapter
