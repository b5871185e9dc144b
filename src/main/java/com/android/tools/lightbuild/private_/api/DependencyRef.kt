/*
 * One dependency of a source set, given by a module path or a library id. The export test writes
 * nothing for a ref that has neither.
 */
package com.android.tools.lightbuild.private_.api

data class DependencyRef(
  val module: String?,
  val id: String?,
  val exported: Boolean,
  val compile: Boolean,
  val runtime: Boolean
)
