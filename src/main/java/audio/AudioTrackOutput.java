package audio;

import java.util.concurrent.ExecutorService;

// What all AudioTrack releases share: the executor that runs them and the count of those pending, both guarded
// by releaseLock. Whoever schedules a release creates the executor if it is null and counts the release.
public final class AudioTrackOutput {
    public static final Object releaseLock = new Object();
    public static int pendingReleaseCount;
    public static ExecutorService releaseExecutor;
}
