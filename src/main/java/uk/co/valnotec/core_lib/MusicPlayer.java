/*
 * Caches looping music players keyed by asset name, each wrapping one or more MediaPlayer
 * instances. The static factories open descriptors through the AssetManager given to
 * InitMusicPlayers, build an instance and store it in musicPlayers, so a later call with the same
 * name returns the cached one whichever factory is used. load prepares each MediaPlayer
 * synchronously or asynchronously and, on player errors, schedules delayed reloads up to
 * MAX_LOAD_ATTEMPTS. play starts one randomly chosen player, while stop, pause, volume, looping
 * and reset apply to all of them.
 */
package uk.co.valnotec.core_lib;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MusicPlayer {

    /**
     * Must be set through InitMusicPlayers before any factory call, or the factories return the
     * null player without caching anything.
     */
    static AssetManager assetManager;
    static String LOGTAG = "MusicPlayer";
    /**
     * Holds every instance built by the factories, keyed by the name passed in; the shown code
     * only adds entries.
     */
    static HashMap<String, MusicPlayer> musicPlayers = new HashMap<String, MusicPlayer>();
    /**
     * Lazily created shared instance with no players; its play only logs an error because
     * getAPlayer returns null.
     */
    private static MusicPlayer nullMusicPlayer;
    final static int MAX_LOAD_ATTEMPTS = 10;
    private String filename;
    /**
     * Set by the first player in this instance to finish preparing, so with several samples it
     * does not mean all of them are ready.
     */
    boolean isPrepared = false;
    /**
     * Incremented in each prepared callback.
     */
    private int sampleCount = 0;
    /**
     * One MediaPlayer per asset descriptor; HashMap iteration order is unspecified, which
     * getAPlayer only uses for a random pick.
     */
    private HashMap<AssetFileDescriptor, MediaPlayer> players = new HashMap<AssetFileDescriptor, MediaPlayer>();
    /**
     * Error counts per descriptor, checked against MAX_LOAD_ATTEMPTS in the error listener.
     */
    private HashMap<AssetFileDescriptor, Integer> loadAttempts = new HashMap<AssetFileDescriptor, Integer>();

    public MusicPlayer() {
    }

    /**
     * A null descriptor leaves the instance empty with no filename; this builds both the null
     * player and the instance kept after a failed openFd.
     */
    private MusicPlayer(AssetFileDescriptor fileDesc, boolean loadNow) {
        if (fileDesc != null) {
            this.filename = fileDesc.toString();
            load(fileDesc, loadNow);
        }
    }

    public static void InitMusicPlayers(AssetManager _assetManager) {
        assetManager = _assetManager;
    }

    public static MusicPlayer GetNullMusicPlayer() {
        if (nullMusicPlayer == null) {
            nullMusicPlayer = new MusicPlayer(null, false);
        }
        return nullMusicPlayer;
    }

    public static MusicPlayer GetMusicPlayer(String filename) {

        Log.i(LOGTAG, "makign a music " + filename);

        MusicPlayer mp = musicPlayers.get(filename);

        if (mp == null) {
            if (assetManager != null) {

                AssetFileDescriptor fileDesc = null;
                try {
                    fileDesc = assetManager.openFd(filename);
                } catch (IOException e) {
                    Log.e(LOGTAG, "Couldn't open the music :(");
                    e.printStackTrace();
                }

                // Cached even when openFd failed and fileDesc is null, so later calls with this
                // name get the same empty player instead of retrying.
                mp = new MusicPlayer(fileDesc, false);

                musicPlayers.put(filename, mp);
            }
        }

        if (mp == null) {
            mp = GetNullMusicPlayer();
        }

        return mp;
    }

    /**
     * Same as GetMusicPlayer but prepares synchronously, blocking until the MediaPlayer is ready
     * or fails. Only a first call for a name prepares; a cached entry from GetMusicPlayer is
     * returned as it is, possibly still preparing.
     */
    public static MusicPlayer GetMusicPlayerNow(String filename) {

        Log.i(LOGTAG, "makign a music " + filename);

        MusicPlayer mp = musicPlayers.get(filename);

        if (mp == null) {
            if (assetManager != null) {

                AssetFileDescriptor fileDesc = null;
                try {
                    fileDesc = assetManager.openFd(filename);
                } catch (IOException e) {
                    Log.e(LOGTAG, "Couldn't open the music :(");
                    e.printStackTrace();
                }

                mp = new MusicPlayer(fileDesc, true);

                musicPlayers.put(filename, mp);
            }
        }

        if (mp == null) {
            mp = GetNullMusicPlayer();
        }

        return mp;
    }

    /**
     * Builds one instance holding several samples named filename_i.ogg; with name hit and count 3
     * it loads hit_0.ogg, hit_1.ogg and hit_2.ogg, and a sample that fails to open is logged and
     * skipped. The cache key is the base name, shared with the single-file factories.
     */
    public static MusicPlayer GetMusicPlayer(String filename, int sampleCount) {
        Log.i(LOGTAG, "Making smoe music player");
        MusicPlayer musicPlayer = musicPlayers.get(filename);
        if (musicPlayer == null) {
            if (assetManager != null) {
                musicPlayer = new MusicPlayer();

                for (int i = 0; i < sampleCount; i++) {

                    try {

                        String curFile = filename + "_" + i + ".ogg";
                        AssetFileDescriptor fileDesc = assetManager.openFd(curFile);

                        musicPlayer.addFile(fileDesc);

                    } catch (IOException e) {
                        Log.e(LOGTAG, "Couldn't open the music :(");
                        e.printStackTrace();
                    }
                }

                musicPlayers.put(filename, musicPlayer);
            }
        }

        if (musicPlayer == null) {
            musicPlayer = GetNullMusicPlayer();
        }

        return musicPlayer;
    }

    private void addFile(final AssetFileDescriptor fileDesc) {
        // Overwrites filename with the latest descriptor's text, so with several samples only the
        // last one appears in logs.
        this.filename = fileDesc.toString();
        load(fileDesc, false);
    }

    private void load(final AssetFileDescriptor fileDesc, boolean loadNow) {

        // Reusing the existing player for this descriptor lets reload set it up again; an already
        // prepared instance returns early instead.
        MediaPlayer mp = players.get(fileDesc);

        if (mp == null) {
            mp = new MediaPlayer();
            players.put(fileDesc, mp);
        } else if (isPrepared) {
            return;
        }

        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                // The first error stores 0 and each later one adds one, so with MAX_LOAD_ATTEMPTS
                // at 10 the counts 0 to 9 each schedule a reload, ten in all, and the eleventh
                // error schedules none.
                int loadAttempt = 0;

                if (loadAttempts.containsKey(fileDesc)) {
                    loadAttempt = loadAttempts.remove(fileDesc);
                    loadAttempt += 1;
                }

                loadAttempts.put(fileDesc, loadAttempt);

                Log.e(LOGTAG,
                        "There was an error with the music player. " + loadAttempt + " it is " + what + ", " + extra);

                if (loadAttempt < MAX_LOAD_ATTEMPTS) {

                    // new Handler() binds to the current thread's Looper; the reload runs there
                    // one second later.
                    final Handler reloadHandler = new Handler();
                    reloadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reload(fileDesc);
                        }
                    }, 1000);
                }

                // Returning false lets MediaPlayer go on to call a completion listener, though
                // none is set here.
                return false;
            }
        });

        try {
            // A failure here is only logged, and the code still goes on to prepare.
            mp.setDataSource(fileDesc.getFileDescriptor(), fileDesc.getStartOffset(), fileDesc.getLength());
        } catch (Exception e) {
            Log.e(LOGTAG, "There was a problem loading the music file.");
            e.printStackTrace();
        }

        // Every player loops from the start; setLooping can change this later for all of them at
        // once.
        mp.setLooping(true);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.i(LOGTAG, "Music is prepared." + filename);
                // Runs when a prepare finishes, and marks the whole instance ready.
                isPrepared = true;
                sampleCount++;
            }
        });

        if (loadNow) {
            try {
                mp.prepare();
                // The synchronous prepare sets the flag directly once it returns.
                isPrepared = true;
            } catch (Exception e) {
                Log.e(LOGTAG, "There was a poblem loading the sound (immediate).");
            }
        } else {

            try {
                mp.prepareAsync();
            } catch (Exception e) {
                Log.e(LOGTAG, "There was a problem loading the sound (async).");

            }
        }
    }

    private MediaPlayer getAPlayer() {

        Collection<MediaPlayer> vals = players.values();
        int count = 0;
        // Picks an index in [0, size): with three players a random value of 0.7 gives floor(2.1) =
        // 2, the third in iteration order. With no players the loop never runs and null is
        // returned.
        int destination = (int) Math.floor((Math.random() * vals.size()));
        Iterator<MediaPlayer> iterator = vals.iterator();
        while (iterator.hasNext()) {
            MediaPlayer player = iterator.next();

            if (count == destination) {
                return player;
            }
            count++;
        }

        return null;
    }

    private void reload(final AssetFileDescriptor fileDesc) {
        MediaPlayer player = players.get(fileDesc);
        // Marks the whole instance unprepared before loading again. Only reset leaves the error
        // state, so that the data source can be set again.
        player.reset();
        isPrepared = false;
        load(fileDesc, false);
    }

    public void play() {
        Log.i(LOGTAG, "playing." + filename);

        try {
            // Starts just one player, so repeated calls may start different samples and several
            // can sound at once; a null player lands in the catch.
            getAPlayer().start();
        } catch (Exception e) {
            Log.e(LOGTAG, "Couldn't play your noise, probably couldn't get a player");
        }
    }

    public void stop() {
        for (MediaPlayer player : players.values()) {
            // By MediaPlayer's rules a stopped player must be prepared again before it can start.
            player.stop();
        }
    }

    public boolean isPlaying() {
        // True as soon as any one player is playing.
        for (MediaPlayer player : players.values()) {
            if (player.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    public void pause() {
        for (MediaPlayer player : players.values()) {
            player.pause();
        }
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void setLooping(boolean isLooping) {
        for (MediaPlayer player : players.values()) {
            player.setLooping(isLooping);
        }
    }

    public void setVolume(float left) {
        for (MediaPlayer player : players.values()) {
            // Uses the one value for both the left and right channels.
            player.setVolume(left, left);
        }
    }

    public void reset() {
        for (MediaPlayer player : players.values()) {
            // Moves every player back to the start without changing whether it plays.
            player.seekTo(0);
        }
    }
}
