/*
 * Stateless ProblemReporter: every report call ends with a line break, so each problem stays on
 * its own line.
 */
package com.android.tools.lightbuild.internal.api

/**
 * Writes each problem to standard error.
 */
class DefaultProblemReporter : ProblemReporter {
  override fun report(problem: String) {
    System.err.println(problem)
  }
}
