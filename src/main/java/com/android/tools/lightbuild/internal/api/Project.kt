/*
 * Wraps ProjectDependency, a value type that carries the exported, compile and runtime flags of
 * one dependency.
 */
package com.android.tools.lightbuild.internal.api

class Project {
  data class ProjectDependency(val exported: Boolean, val compile: Boolean, val runtime: Boolean)
}
