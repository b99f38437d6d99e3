import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Timeline track type 4: plays a sprite effect once, in place, from each visible keyframe's time.
 * kind is the sprite transform.
 */
class TimedEffectLayer extends AnimationBase {

	private SpriteAnimation effect = new SpriteAnimation();
	private FollowerMarker[] markers;

	public void load(Timeline timeline, DataInputStream input) throws IOException {
		super.load(timeline, input);
		// The count is a signed short. Each record takes 13 bytes: int time, short x, short y,
		// then the archetype, item, animation, kind and visible bytes.
		this.markers = new FollowerMarker[input.readShort()];

		for (int i = 0; i < this.markers.length; i++) {
			this.markers[i] = new FollowerMarker();
			this.markers[i].value = input.readInt();
			this.markers[i].x = input.readShort();
			this.markers[i].y = input.readShort();
			this.markers[i].frameStart = input.readByte();
			this.markers[i].frameEnd = input.readByte();
			this.markers[i].sequence = input.readByte();
			this.markers[i].kind = input.readByte();
			this.markers[i].visible = input.readUnsignedByte() != 0;
		}

		this.effect.enabled = false;
	}

	public void onReset() {
		for (int i = 0; i < this.markers.length; i++) {
			ArchetypeStore.queueArchetype(this.markers[i].frameStart, this.markers[i].frameEnd);
		}
	}

	public void update(int elapsed, int absFrame) {
		if (!this.scene.isVisible()) {
			this.effect.enabled = false;
			return;
		}
		findKeyframes(absFrame, this.markers);
		FollowerMarker prev = (FollowerMarker)prevKeyframe;
		if (prev != null && prev.visible) {
			this.effect.setPosition(this.scene.x + prev.x, this.scene.y + prev.y);
			this.effect.groupId = prev.frameStart;
			this.effect.itemId = prev.frameEnd;
			this.effect.startSequence(prev.sequence, false, prev.kind);
			// Hidden again once the animation has run to its end.
			this.effect.enabled = !this.effect.advance(absFrame - prev.value);
		} else {
			this.effect.enabled = false;
		}
	}

	public void draw(Graphics graphics, int x, int y) {
		if (this.effect.enabled) {
			this.effect.paintAt(graphics, x, y);
		}
	}
}
