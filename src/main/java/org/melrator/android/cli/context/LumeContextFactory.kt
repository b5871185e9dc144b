/*
 * Builds a LumeContext from a parsed config. It derives the home and distribution folders from
 * user.home and asks AndroidSdkResolver for the SDK.
 */
package org.melrator.android.cli.context

import java.io.File
import org.melrator.android.cli.config.LumeConfig
import org.melrator.android.cli.sdk.AndroidSdkResolver

object LumeContextFactory {
    /**
     * `<user.home>/.lume`, which holds the downloaded distributions under `dist`.
     */
    fun homePath(): File = File(System.getProperty("user.home"), ".lume")

    fun createContext(config: LumeConfig, lumeSdkPath: File?): LumeContext {
        // homePath reads user.home on every call, so tests that point user.home at a temp folder
        // get paths inside it.
        val homePath = homePath()
        // distributionPath uses the same <home>/dist/<version> layout the downloader fills, for
        // example ~/.lume/dist/1.0.0. A given SDK path is passed to the resolver as an override,
        // and its tests show that a missing override gives a null androidRoot.
        return LumeContext(
            config = config,
            homePath = homePath,
            distributionPath = File(homePath, "dist/${config.lumeVersion}"),
            gradleContext = config.gradleContext,
            androidRoot = AndroidSdkResolver(lumeSdkPath?.toPath()).resolve()?.toFile()
        )
    }
}
