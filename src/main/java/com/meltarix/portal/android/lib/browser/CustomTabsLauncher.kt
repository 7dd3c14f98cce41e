/*
 * Holds two Int values given at construction and defines no behaviour.
 */
package com.meltarix.portal.android.lib.browser

class CustomTabsLauncher(val toolbarColorAttr: Int, val noBrowserErrorRes: Int)
