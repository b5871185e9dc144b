/*
 * Converts module paths into Gradle project paths. Only a leading double slash is stripped, so
 * every other slash becomes a colon.
 */
package com.android.tools.lightbuild.internal.api.util

object LumePaths {
  /**
   * A module path as a lock names it, `//libs/core` or `libs/core`, gives `:libs:core`.
   */
  fun toGradlePath(modulePath: String): String =
    ":" + modulePath.removePrefix("//").replace('/', ':')
}
