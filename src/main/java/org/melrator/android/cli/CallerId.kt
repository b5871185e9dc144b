/*
 * Identifies the caller to the daemon. The tests expect --caller_id=android_cli among the launch
 * flags.
 */
package org.melrator.android.cli

enum class CallerId(val id: String) {
    ANDROID_CLI("android_cli")
}
