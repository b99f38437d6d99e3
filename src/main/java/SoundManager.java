/*
 * Wraps the platform media API. A sound is an int id whose bits 24 to 28 choose the MIME type and
 * whose data stream comes from ResourceLoader2. prefetchSound caches one prefetched Player per id
 * in a Hashtable. startPlayer reuses a cached player or builds a new one and keeps it as the
 * single current player, and stopSound stops that player, closing it only if it is not cached.
 * releaseAll and closePlayer close cached players, noCache turns caching off throughout, and every
 * method taking an id ignores id 0.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays, caches and stops sounds, and vibrates the phone.
 */
public class SoundManager {

    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;

    private static Player currentPlayer = null;

    /**
     * Hashtable for cached Players.
     */
    private static Hashtable players = null;
    /**
     * Level from 0 to 100, passed to VolumeControl.setLevel. A negative value skips volume setup
     * in createPlayer and disables adjustVolume.
     */
    public static int volume = 70;
    public static boolean noCache = false;

    public static void prefetchSound(final int soundId) {
        if (SoundManager.noCache) {
            return;
        }
        Player player;

        if (soundId == 0) {
            return;
        }

        if (players == null) {
            players = new Hashtable();
        }

        Integer idKey = new Integer(soundId);

        player = (Player) players.get(idKey);

        if (player == null) {

            // If createPlayer returns null, prefetch throws NullPointerException, which the catch
            // below swallows.
            player = SoundManager.createPlayer(soundId);
            try {
                player.prefetch();
            } catch (Exception ignored) {
            }

            // A sound with no player is not cached; playSound tries again to create one.
            if (player != null) {
                players.put(idKey, player);
            }
            // Unloads the resource once the player has been built, whether or not it was cached.
            ResourceLoader2.unload(soundId);
        }
    }

    /**
     * Creates a Player.
     */
    private static Player createPlayer(int soundId) {
        Player player = null;
        VolumeControl volCon;

        String soundType;

		/* audio type */
        int type = soundId & 0x1F000000;

        if (type == 0x0B000000) {
            soundType = "audio/midi";
        } else if (type == 0x0A000000) {
            soundType = "audio/mpeg";
        } else {
            soundType = "audio/x-wav";
        }

        try {
            player = Manager
                    .createPlayer(ResourceLoader2.openStream(soundId), soundType);

			/* set up volume */
            if (volume > -1) {
                // The player must be realized before its controls are available, so this comes
                // before getControl.
                player.realize();

                volCon = (VolumeControl) ((Controllable) player)
                        .getControl("VolumeControl");
                if (volCon != null) {
                    volCon.setLevel(volume);
                }
            }

        } catch (Exception e) {
        }

        // Returns null when opening the stream or creating the player throws. Setup that fails
        // after creation is skipped silently.
        return player;
    }

    /**
     * Plays a sound unless sound is off or the id is 0.
     */
    public static void playSound(int soundId, boolean looping) {

        if (!soundEnabled) {
            return;
        }

        if (soundId == 0) {
            return;
        }

        startPlayer(soundId, looping);

    }

    public static void startPlayer(int soundId, boolean looping) {

        if (!soundEnabled) {
            return;
        }

        if (soundId == 0) {
            return;
        }

        // Only one sound plays at a time: the previous sound is stopped, and closed unless it is
        // cached.
        stopSound();

        Player player = null;

        if (!noCache && (SoundManager.players != null)) {
            player = (Player) SoundManager.players.get(new Integer(soundId));
        }

        if (player == null) {
            player = SoundManager.createPlayer(soundId);
        }

        // If createPlayer returned null, setLoopCount below throws and the catch swallows it,
        // leaving currentPlayer null.
        currentPlayer = player;

        try {
            // A loop count of -1 repeats until stopped; a cached player may still hold it.
            player.setLoopCount(looping ? -1 : 1);
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * Steps by 10 within 0 to 100, so 95 raised gives 100. Only the current player is changed at
     * once. Players created later take the new level in createPlayer, while already cached ones
     * keep the level they were created with.
     */
    public static void adjustVolume(boolean increase) {

        if (volume <= -1) {
            return;
        }

        if (increase) {
            volume += 10;
            if (volume > 100) {
                volume = 100;
            }
        } else {
            volume -= 10;
            if (volume < 0) {
                volume = 0;
            }
        }

        try {
            Player player = currentPlayer;
            if (player != null) {
                VolumeControl volCon = (VolumeControl) player.getControl("VolumeControl");
                if (volCon != null) {
                    volCon.setLevel(volume);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the current sound.
     */
    public static void stopSound() {
        Player player = currentPlayer;

        if (player == null) {
            return;
        }

        try {
            player.stop();
        } catch (final Exception ignored) {
        }

        // Hashtable.contains checks values, so this asks whether the player is one of the cached
        // ones. Cached players stay open for reuse.
        if (noCache || players == null || !players.contains(player)) {
            player.close();
        }

        currentPlayer = null;
    }

    /**
     * Vibrates for the given time while vibration is on.
     */
    public static void vibrate(int millisecond) {

        if (!vibrationEnabled) {
            return;
        }

        GameEngine.display.vibrate(millisecond);
    }

    /**
     * Stops the current player, then closes every cached player and drops the table.
     */
    public static void releaseAll() {

        /* closes all players that were prefetched */
        stopSound();

        if (noCache) {
            return;
        }

        if (players == null) {
            return;
        }

        // Each key goes through closePlayer, which removes and closes that entry. The table is
        // dropped afterwards.
        Enumeration enumeration = players.keys();
        while (enumeration.hasMoreElements()) {
            closePlayer((Integer) enumeration.nextElement());
        }
        SoundManager.players = null;
    }

    /**
     * Does nothing when caching is off, the id is 0, or no table exists. Otherwise it removes the
     * id's cached player and closes it if present.
     */
    public static void closePlayer(final int soundId) {
        if (noCache) {
            return;
        }

        if (soundId == 0) {
            return;
        }

        if (players == null) {
            return;
        }

        Player player = (Player) players.remove(new Integer(soundId));

        if (player != null) {
            player.close();
        }

    }
}
