/*
 * Source set name, test flag, and optional name of the tested set.
 */
package com.android.tools.lightbuild.private_.api

data class SourceSet(val name: String, val forTest: Boolean, val testedSourceSetName: String? = null)
