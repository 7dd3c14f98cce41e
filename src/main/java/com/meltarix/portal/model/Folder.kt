/*
 * Declares a class with no members and no constructor parameters.
 */
package com.meltarix.portal.model

class Folder
