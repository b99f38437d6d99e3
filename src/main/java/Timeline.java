/*
 * Plays a set of animation tracks, loaded from one resource, against a shared clock. load reads a
 * duration and a track list; it creates a track for each known type byte and lets that track read
 * its own data. begin resets the tracks and marks the timeline started. update advances the time
 * and passes each track the previous and the new time, and paint draws the tracks at a given
 * origin. setTime, setVisible and rewind call refresh, which gives every track an empty span at
 * the current time.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Timeline {
    public int resourceId;
    private AnimationBase[] tracks;
    private int duration;
    private boolean visible;
    private boolean looped;
    public int x;
    public int y;
    public boolean loop;
    private int time;
    public boolean started;

    public int getTime() {
        return this.time;
    }

    public boolean isLooped() {
        return this.looped;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getDuration() {
        return this.duration;
    }

    public Timeline() {
        this.reset();
    }

    public void reset() {
        this.resourceId = -1;
        this.tracks = null;
        this.time = 0;
        this.visible = true;
        this.looped = false;
        this.loop = true;
        this.x = 0;
        this.y = 0;
        this.started = false;
    }

    public void load(int id) {
        this.resourceId = id;
        ByteArrayInputStream bytes = new ByteArrayInputStream(
                ResourceLoader2.loadResource(id + 50332133));
        DataInputStream in = new DataInputStream(bytes);

        try {
            this.duration = in.readInt();
            // A type byte other than 0, 1, 4, 6 or 8 leaves a null slot and reads no data for it,
            // so the next byte is read as the following track's type.
            this.tracks = new AnimationBase[in.readShort()];

            for (int i = 0; i < this.tracks.length; ++i) {
                int trackType = in.readByte();
                this.tracks[i] = null;
                if (trackType == 0) {
                    this.tracks[i] = new FollowerLayer();
                } else if (trackType == 1) {
                    this.tracks[i] = new KeyframeAnimation();
                } else if (trackType == 4) {
                    this.tracks[i] = new TimedEffectLayer();
                } else if (trackType == 6) {
                    this.tracks[i] = new TextLayer();
                } else if (trackType == 8) {
                    this.tracks[i] = new ScrollTextPanel();
                }

                if (this.tracks[i] != null) {
                    this.tracks[i].load(this, in);
                }
            }

            this.started = false;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void begin() {
        for (int i = 0; i < this.tracks.length; ++i) {
            if (this.tracks[i] != null) {
                this.tracks[i].onReset();
            }
        }

        // started is set whenever there is at least one slot, even if every slot is null.
        if (this.tracks.length > 0) {
            this.started = true;
        }

    }

    public void update(int dt) {
        int previousTime = this.time;
        this.looped = false;
        this.time += dt;
        // If time passes the duration, a non-looping timeline clamps to it. A looping one wraps
        // and restarts the span at 0: with duration 1000, time 950 plus 100 gives tracks (0, 50).
        // looped is set in both cases, and a looping timeline needs a positive duration for the
        // modulo.
        if (this.time > this.duration) {
            if (!this.loop) {
                this.time = this.duration;
            } else {
                previousTime = 0;
                this.time %= this.duration;
            }

            this.looped = true;
        }

        for (int i = 0; i < this.tracks.length; ++i) {
            if (this.tracks[i] != null) {
                this.tracks[i].update(previousTime, this.time);
            }
        }

    }

    public void rewind() {
        this.setTime(0);
    }

    public void paint(Graphics g, int px, int py) {
        for (int i = 0; i < this.tracks.length; ++i) {
            if (this.tracks[i] != null) {
                this.tracks[i].draw(g, px, py);
            }
        }

    }

    public void setTime(int newTime) {
        // The time is clamped to the duration but not at zero, and looped is cleared before the
        // tracks are refreshed.
        this.time = Math.min(newTime, this.duration);
        this.looped = false;
        this.refresh();
    }

    public void setVisible(boolean show) {
        // Tracks are refreshed only when visibility actually changes.
        if (this.visible != show) {
            this.visible = show;
            this.refresh();
        }

    }

    public void refresh() {
        for (int i = 0; i < this.tracks.length; ++i) {
            if (this.tracks[i] != null) {
                this.tracks[i].update(this.time, this.time);
            }
        }

    }
}
