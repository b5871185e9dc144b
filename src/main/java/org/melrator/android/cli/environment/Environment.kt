/*
 * Gives read access to environment variables and system properties through maps, so tests can pass
 * fake values instead of the process's own.
 */
package org.melrator.android.cli.environment

/**
 * Environment variables and system properties; the defaults are the real ones.
 */
class Environment(
    private val variables: Map<String, String> = System.getenv(),
    private val properties: Map<String, String> =
        System.getProperties().stringPropertyNames().associateWith(System::getProperty),
) {
    fun get(name: String): String? = variables[name]

    /**
     * The default property map is copied when the object is built, so a later System.setProperty
     * call is not seen.
     */
    fun getProperty(name: String): String? = properties[name]
}
