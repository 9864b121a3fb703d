/**
 * Holds a one-shot flag; playPending clears it and requests track 0 looping.
 */
public final class DeferredMusic {
    public static boolean pending;

    public static void playPending() {
        if (pending) {
            pending = false;
            System.out.println("11111111111");
            MusicPlayer.requestTrack(true, 0);
        }
    }
}
