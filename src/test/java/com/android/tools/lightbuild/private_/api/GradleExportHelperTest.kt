/*
 * Tests GradleExportHelper in three areas: turning a ModuleLock's refs into Gradle dependency
 * lines, the built-in table that maps a source set and flags to a scope, and feature exporters
 * overriding that table.
 */
package com.android.tools.lightbuild.private_.api

import com.android.tools.lightbuild.internal.api.plugin.FeaturePluginGradleExporter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GradleExportHelperTest {
  /**
   * Module ref: not exported, with compile and runtime both true, which gives implementation for
   * main.
   */
  private fun module(path: String) = DependencyRef(path, null, false, true, true)

  /**
   * Library ref: exported, with compile and runtime both true, which gives api for main.
   */
  private fun id(id: String) = DependencyRef(null, id, true, true, true)

  /** Gives [scope] for [forSourceSet] and no scope for any other source set. */
  private fun exporter(forSourceSet: String, scope: String) = object : FeaturePluginGradleExporter {
    // Returns the scope only for the chosen source set. Every other name gets null, so the
    // built-in table decides.
    override fun mapSourceSetNameToGradle(
      sourceSetName: String,
      exported: Boolean,
      compile: Boolean,
      runtime: Boolean
    ): String? = scope.takeIf { sourceSetName == forSourceSet }
  }

  @Test
  fun generateDependenciesWritesOneLinePerRef() {
    // Some refs here produce no line: the id with no matching def, and the ref with neither module
    // nor id. Only four lines are expected for the seven refs.
    val lock = ModuleLock(
      dependencies = listOf(
        DependencyDef("g:a:1.0", "1.0", "1.2", false),
        DependencyDef("g:bom:2.0", "2.0", null, true),
      ),
      sourceSets = mapOf(
        "main" to listOf(
          module("//libs/core"),
          id("g:a:1.0"),
          id("g:bom:2.0"),
          id("g:unlisted:1.0"),
          DependencyRef(null, null, true, true, true),
        ),
        "test" to listOf(module("testFixtures(//libs/core)")),
        "debug" to listOf(module("libs/core")),
      ),
    )
    val sb = StringBuilder()
    // Only debug gets a scope from the exporter. Its path has no leading // and still becomes
    // :libs:core.
    GradleExportHelper.generateDependencies(sb, lock, listOf(exporter("debug", "implementation")))
    // Expected lines: a resolved def prints 1.2 in place of 1.0 and gets transitive = false, a
    // platform def is wrapped in platform(), and for test the testFixtures(...) wrapper keeps its
    // path converted inside project().
    assertEquals(
      """
      |    implementation project(':libs:core')
      |    api('g:a:1.2') { transitive = false }
      |    api platform('g:bom:2.0')
      |    testImplementation testFixtures(project(':libs:core'))
      |""".trimMargin(),
      sb.toString(),
    )
  }

  @Test
  fun mapToGradleScopeCoversEachSourceSetAndBranch() {
    fun scope(sourceSet: String, exported: Boolean, compile: Boolean, runtime: Boolean) =
      GradleExportHelper.mapToGradleScope(sourceSet, exported, compile, runtime)
    // For main, exported gives api and not exported gives implementation. Compile without runtime
    // gives the compileOnly forms, and runtime alone gives runtimeOnly.
    assertEquals("api", scope("main", true, true, true))
    assertEquals("implementation", scope("main", false, true, true))
    assertEquals("compileOnlyApi", scope("main", true, true, false))
    assertEquals("compileOnly", scope("main", false, true, false))
    assertEquals("runtimeOnly", scope("main", false, false, true))
    // Other source sets prefix the scope with their name. test and androidTest give Implementation
    // even when exported, while an unknown name like integration keeps Api.
    assertEquals("testImplementation", scope("test", true, true, true))
    assertEquals("testCompileOnly", scope("test", true, true, false))
    assertEquals("androidTestImplementation", scope("androidTest", true, true, true))
    assertEquals("integrationApi", scope("integration", true, true, true))
  }

  @Test
  fun firstFeatureExporterScopeWinsOverTheTable() {
    // The first exporter gives null for main, so the second exporter's ksp is the result and the
    // third exporter's other is not used.
    val exporters = listOf(exporter("test", "kspTest"), exporter("main", "ksp"), exporter("main", "other"))
    assertEquals("ksp", GradleExportHelper.mapToGradleScope("main", id("g:a:1"), exporters))
  }
}
