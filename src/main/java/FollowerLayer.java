/*
 * Reads a list of timed keyframes from a stream and drives one sprite animation that follows them.
 * On each update it finds the keyframes around the current frame and places the sprite between
 * their positions. It also rebuilds the sprite from the earlier keyframe and advances it by the
 * time elapsed since that keyframe began. draw paints the sprite only while it is enabled, and
 * onReset queues the sprite data each keyframe names so it is ready before it is shown.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

class FollowerLayer extends AnimationBase {

	/**
	 * One sprite serves every keyframe, and its enabled flag alone decides whether draw paints
	 * anything.
	 */
	private SpriteAnimation follower = new SpriteAnimation();
	private FollowerPoint[] points;

	public void load(Timeline timeline, DataInputStream input) throws IOException {
		super.load(timeline, input);
		// The keyframe count is a signed short. Each record below must be read in exactly this
		// field order, including the trailing int, or every later record is read out of step.
		this.points = new FollowerPoint[input.readShort()];

		for (int i = 0; i < this.points.length; i++) {
			this.points[i] = new FollowerPoint();
			this.points[i].value = input.readInt();
			this.points[i].x = input.readShort();
			this.points[i].y = input.readShort();
			this.points[i].frameStart = input.readByte();
			this.points[i].frameEnd = input.readByte();
			this.points[i].sequence = input.readByte();
			this.points[i].animIndex = input.readUnsignedByte();
			this.points[i].stateFlags = input.readUnsignedShort();
			this.points[i].looping = input.readUnsignedByte() != 0;
			this.points[i].visible = input.readUnsignedByte() != 0;
			this.points[i].mirrored = input.readUnsignedByte() != 0;
			input.readInt(); // value not used
		}

		// The sprite stays hidden until update finds a visible keyframe.
		this.follower.enabled = false;
	}

	public void onReset() {
		for (int i = 0; i < this.points.length; i++) {
			// Each keyframe's frameStart and frameEnd pair is the one later set as groupId and
			// itemId, so every pair the sprite may show gets queued.
			ArchetypeStore.queueArchetype(this.points[i].frameStart, this.points[i].frameEnd);
		}
	}

	public void update(int elapsed, int absFrame) {
		// A hidden scene hides the follower whatever the keyframes say.
		if (!this.scene.isVisible()) {
			this.follower.enabled = false;
		} else {
			// Fills the inherited prevKeyframe and nextKeyframe fields for absFrame; they are read
			// back just below.
			findKeyframes(absFrame, this.points);
			FollowerPoint prev = (FollowerPoint)prevKeyframe;
			FollowerPoint next = (FollowerPoint)nextKeyframe;
			if (prev != null && prev.visible) {
				this.follower.enabled = true;
				int factor = interpolationFactor(absFrame, prev, next);
				// Coordinates are shifted left 10 bits so the interpolation keeps fractional
				// steps. For example, an x of 10 becomes 10240 and is shifted back down after
				// lerp.
				int fromX = prev.x << 10;
				int fromY = prev.y << 10;
				int toX = next.x << 10;
				int toY = next.y << 10;
				int x = Interpolator.lerp(fromX, toX, factor);
				int y = Interpolator.lerp(fromY, toY, factor);
				this.follower.setPosition(this.scene.x + (x >> 10), this.scene.y + (y >> 10));
				this.follower.groupId = prev.frameStart;
				this.follower.itemId = prev.frameEnd;
				// The sprite is rebuilt from the earlier keyframe on every update: its ids, its
				// sequence and its looping flag. The mirrored flag is passed on as 2 or 0.
				this.follower.startSequence(prev.sequence, prev.looping, prev.mirrored? 2 : 0);
				this.follower.reset();
				this.follower.setLooping(prev.looping);
				// The time into the sequence is the scene time minus the keyframe's start value,
				// plus the frame offset for animIndex. The sprite therefore plays as if it had
				// started when the keyframe began.
				int frameTime = this.scene.getTime() - prev.value + this.follower.getFrameOffset(prev.animIndex);
				this.follower.advance(frameTime);
			} else if (this.follower.enabled) {
				this.follower.enabled = false;
			}
		}
	}

	public void draw(Graphics graphics, int x, int y) {
		if (this.follower.enabled) {
			this.follower.paintAt(graphics, x, y);
		}
	}
}
