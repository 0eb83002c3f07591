package com.renlelin.app3.player

/**
 * The player's kinds of media, sent with PlayerBinder, and the extra keys of the PlayStarted and
 * Interrupted events.
 */
enum class ExtraKeys {
    NATIVE, NATIVE_PLAYLIST, EMBED, SOUNDCLOUD;

    companion object {
        val type = "type"
        val id = "id"

        // The player and the SoundCloud bridge send the same events, so they share the keys.
        val sourceKey = type
        val iidKey = id
    }
}
