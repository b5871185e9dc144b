/*
 * Exposes project opening: openProject wraps a path, a problem reporter and a class loader in a
 * ProjectModelImpl.
 */
package org.melrator.ide.api

import com.android.tools.lightbuild.internal.api.DefaultProblemReporter
import com.android.tools.lightbuild.internal.api.ProblemReporter
import java.nio.file.Path
import org.melrator.ide.impl.ProjectModelImpl

class IdeApi private constructor() {
  companion object {
    /**
     * Each call makes a new instance, and with the constructor private this is the only way to get
     * one.
     */
    fun create(): IdeApi = IdeApi()
  }

  fun openProject(
      projectPath: Path,
      reporter: ProblemReporter = DefaultProblemReporter(),
      apiClassLoader: ClassLoader = IdeApi::class.java.classLoader,
  ): ProjectModel = ProjectModelImpl(projectPath, reporter, apiClassLoader)
}
