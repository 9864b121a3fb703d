/*
 * Plays bundled MIDI files on a dedicated polling thread. Callers use the synchronized
 * requestTrack to record a track index and loop flag and bump a volatile counter. The thread
 * started by the constructor checks the counter about every millisecond, resets it, and calls
 * startTrack, which closes any current player, creates one for the chosen file and starts it.
 * Several requests between polls collapse into one, and only the last track is used.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer implements Runnable {
    public boolean loaded;
    public static final String midiFiles[] = {
            "title01_5.mid", "Game_Over01.mid", "Get_Ready01.mid", "Level_Complete02.mid"
    };
    /**
     * Replaced only by startTrack on the polling thread. stopPlayer stops it without closing, so
     * the next startTrack still closes it.
     */
    public static Player player = null;
    /**
     * volatile so the polling thread sees increments made by requestTrack on other threads.
     */
    private static volatile int requestCount = 0;
    private static int trackIndex = -1;
    private static boolean loop;

    /**
     * Returns true whatever GameView.soundEnabled holds.
     */
    public static boolean isSoundOn() {
        return true;
    }

    public final void stopAndCollect() {
        stopPlayer();
        System.gc();
    }

    /**
     * Each instance starts its own polling thread that never ends.
     */
    public MusicPlayer() {
        (new Thread(this)).start();
    }

    /**
     * Never returns. The 1 ms sleep between checks keeps the thread from spinning.
     */
    public final void run() {
        do {
            if (requestCount >= 1) {
                // The counter is reset before startTrack, so a request made while a track is
                // loading triggers another start on the next pass.
                requestCount = 0;
                startTrack();
            } else {
                try {
                    Thread.sleep(1L);
                } catch (Exception exception) {
                    System.out.println(exception);
                }
            }
        } while (true);
    }

    public static synchronized void requestTrack(boolean looping, int track) {
        // While sound is off the request is dropped, not queued for later.
        if (!GameView.soundEnabled)
            return;
        // The count goes up last, so the thread sees this request's track and loop with it.
        trackIndex = track;
        loop = looping;
        requestCount++;
    }

    public static void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException exception) {
                exception.printStackTrace();
            }
        }
    }

    private void startTrack()
    {
        // Checked again because sound may have been turned off after the request was queued.
        if (!GameView.soundEnabled) {
            return;
        }
        Player p = null;
        // The old player is closed before a new one is made. A trackIndex outside 0..3 leaves
        // player null, so nothing plays.
        if (player != null) {
            try {
                player.stop();
                player.close();
                player = null;
                switch (trackIndex) {
                    case 0:
                        p = Manager.createPlayer(getClass().getResourceAsStream(midiFiles[0]), "audio/midi");
                        break;

                    case 1:
                        p = Manager.createPlayer(getClass().getResourceAsStream(midiFiles[1]), "audio/midi");
                        break;

                    case 2:
                        p = Manager.createPlayer(getClass().getResourceAsStream(midiFiles[2]), "audio/midi");
                        break;

                    case 3:
                        p = Manager.createPlayer(getClass().getResourceAsStream(midiFiles[3]), "audio/midi");
                        break;
                }
                player = p;
            } catch (Exception exception2) {}
        } else {
            try
            {
                switch (trackIndex)
                {
                    case 0:
                        p = Manager.createPlayer(getClass().getResourceAsStream(midiFiles[0]), "audio/midi");
                        break;

                    case 1:
                        p = Manager.createPlayer(getClass().getResourceAsStream(midiFiles[1]), "audio/midi");
                        break;

                    case 2:
                        p = Manager.createPlayer(getClass().getResourceAsStream(midiFiles[2]), "audio/midi");
                        break;

                    case 3:
                        p = Manager.createPlayer(getClass().getResourceAsStream(midiFiles[3]), "audio/midi");
                        break;
                }
                player = p;
            } catch (Exception ex) {}
        }
        // realize and prefetch load the MIDI data before start. A loop count of -1 repeats without
        // end, and 1 plays once.
        try {
            if (player != null) {
                player.realize();
                player.prefetch();
                if (loop) {
                    player.setLoopCount(-1);
                } else {
                    player.setLoopCount(1);
                }
                player.start();
            }
        } catch (Exception exception) {
            return;
        }
    }
}
