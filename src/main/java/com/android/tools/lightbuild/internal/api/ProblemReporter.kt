/*
 * Receives problem text. ProjectModelImpl sends config errors here, and the tests collect them in
 * a list.
 */
package com.android.tools.lightbuild.internal.api

interface ProblemReporter {
  fun report(problem: String)
}
