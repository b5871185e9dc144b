/*
 * Runs LumeAndroidCli against a file-based stub server. The tests expect the daemon's output to
 * end with the arguments it was launched with. Each test gets a fresh temp folder holding a
 * project pinned to 1.0.0, and user.home points into that folder. As a result, downloads land in
 * tmp/home/.lume/dist, and each test starts with nothing downloaded. The tests check launch flags,
 * the one-time download, version output, daemon failures and config errors.
 */
package org.melrator.android.cli

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.melrator.android.cli.distribution.LumeDistributionDownloader

class LumeAndroidCliTest {
    @TempDir
    lateinit var tmp: File

    /**
     * Read when the test object is built, before setUp changes it, so tearDown can restore the
     * real home.
     */
    private val userHome = System.getProperty("user.home")
    private val server = "file://" + File("stubs/server").absolutePath
    private val project get() = File(tmp, "project")
    /**
     * Matches <user.home>/.lume/dist once setUp has pointed user.home at tmp/home, so the cli
     * built here and LumeContextFactory use the same folder.
     */
    private val dist get() = File(tmp, "home/.lume/dist")

    @BeforeEach
    fun setUp() {
        // This must happen before any cli is built, since homePath reads user.home each time it is
        // called.
        System.setProperty("user.home", File(tmp, "home").path)
        File(project, "app").mkdirs()
        File(project, "lume.properties").writeText("lume.version=1.0.0\n")
    }

    @AfterEach
    fun tearDown() {
        // Restores the real home so later tests in the same JVM don't write into a deleted temp
        // folder.
        System.setProperty("user.home", userHome)
    }

    /**
     * The second argument is the SDK path. The launch-flag test expects it to show up as
     * ANDROID_PREFS_ROOT.
     */
    private fun cli(sdk: File? = null) = LumeAndroidCli(project, sdk, LumeDistributionDownloader(dist, server))

    /**
     * Builds a fresh cli on every call and collects each output line the executor sends to the
     * listener, in order.
     */
    private fun lines(job: (LumeExecutor, (String) -> Unit) -> Unit): List<String> =
        mutableListOf<String>().also { out -> job(cli().executor) { out.add(it) } }

    /**
     * For jobs that print to System.out instead of taking a listener. The original stream is
     * restored even if the job throws.
     */
    private fun stdout(job: () -> Unit): List<String> {
        val bytes = ByteArrayOutputStream()
        val original = System.out
        System.setOut(PrintStream(bytes, true))
        try {
            job()
        } finally {
            System.setOut(original)
        }
        // println leaves a final newline, so lines() ends with an empty string, which dropLast(1)
        // removes.
        return bytes.toString().lines().dropLast(1)
    }

    @Test
    fun build() {
        // The arguments come last in the output, so takeLast(2) gives the job name followed by the
        // target.
        assertEquals(listOf("build", "//app"), lines { e, out -> e.build(listOf("//app"), out) }.takeLast(2))
        // "darwin" holds "win", but a Darwin host still runs the binary without the .exe suffix.
        val osName = System.getProperty("os.name")
        System.setProperty("os.name", "Darwin")
        try {
            assertEquals("build", lines { e, out -> e.build(emptyList(), out) }.last())
        } finally {
            // Restored in finally so a failed assertion can't leave os.name set to Darwin for
            // other tests.
            System.setProperty("os.name", osName)
        }
    }

    @Test
    fun clean() {
        assertEquals(listOf("clean", "//app"), lines { e, out -> e.clean(listOf("//app"), out) }.takeLast(2))
    }

    @Test
    fun testWithDebug() {
        val out = lines { e, listener -> e.test(listOf("//app"), debug = true, executionOutputListener = listener) }
        // Both flags come before the job name, with --debug-jvm ahead of the caller id.
        assertEquals(listOf("--debug-jvm", "--caller_id=android_cli", "test", "//app"), out.takeLast(4))
    }

    @Test
    fun queryWithOutput() {
        val out = lines { e, listener -> e.query(listOf("//app"), "json", listener) }
        // Unlike the debug flag, --output= is appended after the targets.
        assertEquals(listOf("query", "//app", "--output=json"), out.takeLast(3))
    }

    @Test
    fun resolve() {
        val out = lines { e, listener -> e.generateLockFiles(listener) }
        // resolve announces the lock generator on its first line. The daemon's job name is
        // resolve, not the executor method's name.
        assertEquals(listOf("Running offline dependency lock generator...", "resolve"), listOf(out.first(), out.last()))
    }

    @Test
    fun stopAndCancel() {
        // stop and cancel print to System.out, and the daemon gets only the single flag.
        assertEquals("--stop", stdout { cli().executor.stop() }.last())
        assertEquals("--cancel", stdout { cli().executor.cancel() }.last())
    }

    @Test
    fun passthrough() {
        val out = mutableListOf<String>()
        // The passthrough executor sends the given arguments to the daemon unchanged and in order.
        cli().passthroughExecutor.execute(listOf("info", "--all"), executionOutputListener = { out.add(it) })
        assertEquals(listOf("info", "--all"), out.takeLast(2))
    }

    @Test
    fun versionNeedsNoDownload() {
        // The version comes from lume.properties alone. dist not existing afterwards shows that
        // neither call downloaded anything.
        assertEquals("1.0.0", cli().executor.getVersion())
        assertEquals(listOf("Lightbuild version 1.0.0"), stdout { cli().executor.printVersion() })
        assertFalse(dist.exists())
    }

    @Test
    fun firstUseDownloadsTheDistributionOnce() {
        // The first build announces the download on its first line. The second build starts with
        // the project root, which shows the binary was reused and not downloaded again.
        val first = lines { e, out -> e.build(listOf("//app"), out) }
        assertEquals("Lightbuild distribution version 1.0.0 not found. Attempting to download...", first[0])
        // The downloader must set the executable bit, or the next launch could not run the file.
        assertTrue(File(dist, "1.0.0/lightbuild-daemon").canExecute())
        assertEquals("project root: ${project.absolutePath}", lines { e, out -> e.build(emptyList(), out) }[0])
    }

    @Test
    fun versionTheServerLacksFails() {
        // The stub server has no 9.9.9, so opening the URL fails, download returns false, and the
        // version folder is deleted.
        File(project, "lume.properties").writeText("lume.version=9.9.9\n")
        val e = assertThrows(RuntimeException::class.java) { lines { e, out -> e.build(emptyList(), out) } }
        assertEquals("Failed to download Lightbuild distribution.", e.message)
        assertFalse(File(dist, "9.9.9").exists())
    }

    @Test
    fun daemonFailureCarriesExitCodeAndOutput() {
        // The daemon exits with 1 for an unknown target. The message holds the exit code, then
        // Output:, then the captured lines, which end with the echoed target and the daemon's
        // error.
        val e = assertThrows(RuntimeException::class.java) { lines { e, out -> e.build(listOf("//missing"), out) } }
        assertTrue(e.message!!.startsWith("Lightbuild build failed with exit code 1\nOutput:\n"), e.message)
        assertTrue(e.message!!.endsWith("\n//missing\nno such target: //missing"), e.message)
    }

    @Test
    fun launchFlagsComeFromHomeConfigAndSdk() {
        // An existing default-logging.properties under ~/.lume is passed along as
        // --logging-properties.
        val logging = File(tmp, "home/.lume/default-logging.properties").apply { parentFile.mkdirs(); writeText("") }
        val sdk = File(tmp, "sdk").apply { mkdir() }
        // A relative distribution and repo/a resolve against the project root, while /gh and
        // /repo/b stay as they are. The space after the comma is trimmed.
        File(project, "lume.properties").writeText(
            "lume.version=1.0.0\ngradle.distribution=gradle\ngradle.userHome=/gh\n" +
                "gradle.offlineRepos=repo/a, /repo/b\ngradle.kotlinInProcessStrategy=true\n"
        )
        val out = mutableListOf<String>()
        cli(sdk).executor.build(executionOutputListener = { out.add(it) })
        val root = project.absolutePath
        // Output before the ANDROID_PREFS_ROOT line is dropped. The expected order after it is
        // caller id, logging, the Gradle flags in key order, and finally the job name. The
        // strategy flag appears with no value when it is true.
        assertEquals(
            listOf(
                "ANDROID_PREFS_ROOT=${sdk.path}",
                "--caller_id=android_cli",
                "--logging-properties=${logging.absolutePath}",
                "--gradle-distribution=$root/gradle",
                "--gradle-user-home=/gh",
                "--offline-repos=$root/repo/a,/repo/b",
                "--gradle-kotlin-in-process-strategy",
                "build",
            ),
            out.dropWhile { !it.startsWith("ANDROID_PREFS_ROOT=") },
        )
    }

    @Test
    fun configErrorsSayWhatIsMissing() {
        File(project, "lume.properties").writeText("gradle.userHome=/gh\n")
        // Here the file exists and sets a Gradle key, but lume.version is missing, so parsing
        // fails on the version check.
        val noVersion = assertThrows(IllegalArgumentException::class.java) { cli().config }
        assertTrue(noVersion.message!!.startsWith("lume.version is missing"), noVersion.message)
        File(project, "lume.properties").delete()
        // With the file deleted, parsing fails earlier, on the file check.
        val noFile = assertThrows(IllegalArgumentException::class.java) { cli().config }
        assertTrue(noFile.message!!.startsWith("No lume.properties found"), noFile.message)
    }
}
