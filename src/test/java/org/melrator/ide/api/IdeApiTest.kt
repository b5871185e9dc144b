/*
 * Tests IdeApi.openProject. With lume.properties present, the config is parsed. Without the file,
 * the config is null and exactly one problem naming the file is reported.
 */
package org.melrator.ide.api

import com.android.tools.lightbuild.internal.api.ProblemReporter
import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class IdeApiTest {
  @TempDir lateinit var dir: Path

  @Test
  fun openProjectReadsTheVersion() {
    File(dir.toFile(), "lume.properties").writeText("lume.version=1.0.0\n")
    // openProject is called here without a reporter and still parses a valid file.
    assertEquals("1.0.0", IdeApi.create().openProject(dir).config?.lumeVersion)
  }

  @Test
  fun openProjectWithoutSettingsReportsAProblem() {
    val problems = mutableListOf<String>()
    val reporter = object : ProblemReporter {
      override fun report(problem: String) {
        problems.add(problem)
      }
    }
    // dir has no lume.properties, so the parser's "No lume.properties found" message goes to the
    // reporter and config stays null.
    assertNull(IdeApi.create().openProject(dir, reporter).config)
    assertEquals(1, problems.size)
    assertTrue(problems[0].contains("lume.properties"), problems[0])
  }
}
