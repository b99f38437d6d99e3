/*
 * Wraps a MIDP Image and packs its width into bits 0-11, its height into bits 12-23 and one loaded
 * bit per frame into bits 24-31 of dimensions. The image is decoded only on the first loadFrame;
 * later frames just set their bit. Drawing goes straight to drawImage, or through drawRegion when
 * a nonzero transform is given.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PackedImage {

   public Image image;

    int dimensions;

    public final int getWidth() { 
		return dimensions & 0xFFF;
	}
    
	public final int getHeight() { 
		return (dimensions & 0xFFF000) >>> 12;
	}
	
	private void setSize(int width, int height) {
		// Example: 176x208 packs to 176 | 208<<12 = 852144; each field holds at most 4095.
		dimensions = width | height << 12;
	}

	private void markFrame(int frameNum) {
		dimensions |= (1 << (frameNum + 24));
	}

	/** @return true if any frame has been marked as loaded */
	public final boolean hasFrameFlags() {
		return (dimensions & ~0xFFFFFF) != 0;
	}

    protected PackedImage()
    {
    }

	protected PackedImage(byte[] data) {
		loadFrame(data, 0);
	}

    protected PackedImage(byte[] data, int frames)
    {
        // Every bit of 255 is set, so frames 7 down to 0 are all marked and the image is decoded
        // from data on the first of them.
        for(int frameNum = 7; frameNum >= 0; --frameNum)
        {
            if((255 & 1 << frameNum) != 0)
            {
                this.loadFrame(data, frameNum);
            }
        }
    }

    protected PackedImage(PackedImage source, int x,int y0, int w, int h)
    {
		setSize(w, h);
		markFrame(0);
		int[] rgbData = new int[w * h];
		source.image.getRGB(rgbData, 0, getWidth(), x, y0, w, h);
        // The copy counts as frame 0 and keeps the source pixels' alpha.
        this.image = Image.createRGBImage(rgbData, w, h, true);
    }

    public final void loadFrame(byte[] data, int frameNum)
    {
		if (image == null) {
	    	image = Image.createImage(data, 0, data.length);	    	
	    	setSize(image.getWidth(), image.getHeight());
		}
		markFrame(frameNum);
    }

    public final void draw(Graphics g, int x, int y)
    {
        // Anchor 20 is TOP|LEFT.
        this.drawWithAnchor(g, x, y, 20, 0);
    }

    public final void draw(Graphics g, int x, int y, int flags)
    {
        this.drawWithAnchor(g, x, y, 20, flags);
    }

    public final void drawAligned(Graphics g, int x, int y, int anchor)
    {
        this.drawWithAnchor(g, x, y, anchor, 0);
    }

    private void drawWithAnchor(Graphics g, int x, int y, int anchor, int flags)
    {
		if (flags != 0) {
			drawRegionImpl(g, image, getWidth(), getHeight(), flags, x, y, anchor);			
		} else {
			g.drawImage(image, x, y, anchor);
		}
    }

    public final void drawRegion(Graphics g, int w, int h, int flags, int x,int y, int anchor)
    {
		drawRegionImpl(g, image, w, h, flags, x, y, anchor);
    }

	private static void drawRegionImpl(Graphics g, Image image, int w, int h, int flags, int x, int y, int anchor) {
		// Exceptions from drawRegion are printed and that draw is skipped.
		try {
			g.drawRegion(image, 0, 0,w, h, flags, x, y, anchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
