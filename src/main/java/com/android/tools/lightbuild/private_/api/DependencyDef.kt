/*
 * Locked library entry that refs find by id. The export test expects a non-null resolvedVersion to
 * replace the version written in the id.
 */
package com.android.tools.lightbuild.private_.api

data class DependencyDef(
  val id: String,
  val requestedVersion: String?,
  val resolvedVersion: String?,
  val isPlatform: Boolean
)
