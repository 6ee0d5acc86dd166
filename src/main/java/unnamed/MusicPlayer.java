/*
 * Plays one MIDI track at a time through a single MMAPI Player, chosen from a fixed list of
 * resources. play stops and closes any current player before loading the next one. stop releases
 * the player and drops the cached VolumeControl, so applyVolume fetches a new one from the next
 * player.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
  private Player player = null;
  private String[] trackPaths = new String[]{"/music/menu.mid", "/music/cg.mid", "/music/zd1.mid", "/music/zd2.mid", "/music/zd3.mid", "/music/logo.mid", "/music/zd4.mid"};
  private static VolumeControl volumeControl;
  public static int currentTrack;
  public int currentTrackId;
  private static MusicPlayer instance;
  /**
   * Shared volume level; while it is 0, play does nothing at all.
   */
  public static byte volumeLevel = 0;
  
  public MusicPlayer() {
    currentTrack = 0;
  }
  
  private void loadTrack(int trackId) {
    try {
      // trackPaths is indexed directly, so trackId must be from 0 to 6.
      this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.trackPaths[trackId]), "audio/midi");
      this.player.prefetch();
      // track 5 (logo jingle) plays once, the others loop
      if(trackId != 5) {
        this.player.setLoopCount(-1);
      }

      this.applyVolume();
      // Temporarily 0; play overwrites it with trackId right after loading.
      this.currentTrackId = 0;
      currentTrack = trackId;
    } catch (IOException e) {
      ;
    } catch (MediaException e) {
      ;
    }
  }
  
  public static MusicPlayer getInstance() {
    if(instance == null) {
      instance = new MusicPlayer();
    }
    return instance;
  }
  
  public final void play(int trackId) {
    if(volumeLevel > 0) {
      try {
        if(this.player == null) {
          this.loadTrack(trackId);
          this.currentTrackId = trackId;
        } else {
          this.stop();
          this.loadTrack(trackId);
          this.currentTrackId = trackId;
        }

        // If loading failed, player is still null and the resulting exception is swallowed, so
        // nothing plays.
        this.player.start();
      } catch (Exception e) {
        ;
      }
    }
  }
  
  public final void stop() {
    try {
      if(this.player != null) {
        this.player.stop();
        this.player.deallocate();
        this.player.close();
        this.player = null;
        volumeControl = null;
      }
    } catch (Exception e) {
      ;
    }
  }
  
  public final void applyVolume() {
    if(this.player != null) {
      if(volumeControl == null) {
        volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
        volumeControl.setLevel(volumeLevel);
      } else {
        volumeControl.setLevel(volumeLevel);
      }
    }
  }
}
