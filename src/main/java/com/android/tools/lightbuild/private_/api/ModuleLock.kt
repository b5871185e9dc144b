/*
 * Lock for one module: the library definitions, plus the refs each source set name uses.
 */
package com.android.tools.lightbuild.private_.api

data class ModuleLock(
  val dependencies: List<DependencyDef>,
  val sourceSets: Map<String, List<DependencyRef>>
)
