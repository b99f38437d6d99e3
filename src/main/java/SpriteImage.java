import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteImage
{

	/** The current image */
	public Image image;

    /** Width in the low 12 bits, height in the next 12, per-frame loaded flags in the top 8. */
    private int sizeAndFlags;
    public int getWidth()
    {
    	return sizeAndFlags & 0xFFF;
    }

    public int getHeight()
    {
    	return (sizeAndFlags & 0xFFF000) >>> 12;
    }

    /**
     * Replaces the whole word and clears every frame flag, so it must run before setFlag.
     */
    private void setSize( int width, int height )
    {
    	sizeAndFlags = width | ( height << 12 );
    }

    
    /**
     * frame must be 0 to 7. Frame 7 uses the sign bit, which the mask in hasFlags still covers.
     */
    private void setFlag( int frame )
    {
    	checkFrame( frame );
    	sizeAndFlags |= 1 << ( frame + 24 );
    }

    
    private void clearFlag( int frame )
    {
    	checkFrame( frame );
    	sizeAndFlags &= ~( 1 << ( frame + 24 ) );
    }

    
    public boolean isFlagSet( int frame )
    {
    	checkFrame( frame );
    	return ( sizeAndFlags & (1 << ( frame + 24 )) ) != 0;
    }

    
    public boolean hasFlags()
    {
    	return( sizeAndFlags & 0xFF000000 ) != 0;
    }

    
    /**
     * Offset to apply to the X position when drawing sprite.
     * @return x offset.
     */
    public int getOffsetX() {
    	return 0;
	}

	/**
	 * Offset to apply to the Y position when drawing sprite.
	 * @return y offset.
	 */
	public int getOffsetY() {
		return 0;
	}

    /** No-args constructor, for unmanaged loading. Use {@link #loadImage(byte[], int)} to actually load the sprites data. */
    protected SpriteImage() {};

	protected SpriteImage( byte[] imgData )
	{
		loadImage( imgData, 0 );
	}


	/**
	 * Each set bit among 0 to 7 loads that frame. All frames share one image, decoded on the first
	 * call.
	 */
	protected SpriteImage( byte[] imgData, int frames )
	{
		for( int c = 7; c >= 0; c-- )
		{
			if( ( frames & ( 1 << c ) ) != 0 )
			{
				checkFrame( c );
				loadImage( imgData, c );
			}
		}
	}


	/**
	 * imgData is decoded only while no image exists; later calls just mark the frame loaded. Width
	 * and height above 4095 do not fit the packed size.
	 */
	public void loadImage ( byte[] imgData, int frame )
	{
		checkFrame( frame );
		if( image == null ) {
			image = Image.createImage( imgData, 0, imgData.length );
			setSize( image.getWidth(), image.getHeight() );
		}

		setFlag( frame );
	}


	/**
	 * The shared image is released only once every frame flag is cleared.
	 */
	public void unload ( int frame )
	{
		checkFrame( frame );
		clearFlag( frame );
		if( !hasFlags() ) {
			image = null;
		}
	}


	/**
	 * Ignores the frame and reports whether the shared image has been released.
	 */
	public boolean isUnloaded ( int frame )
	{
		checkFrame( frame );
		return image == null;
	}


	public void draw( Graphics g, int x, int y )
	{
		drawTransformed( g, x, y, Graphics.TOP | Graphics.LEFT, 0 );
	}


	/** Draw the image. See {@link javax.microedition.lcdui.Graphics#drawRegion(javax.microedition.lcdui.Image, int, int, int, int, int, int, int, int)}
	 * @param g Graphics context.
	 * @param x position
	 * @param y position
	 * @param transform Transformation to apply. See Graphics#TRANS_NONE, Graphics#TRANS_MIRROR_ROT180 and others.
	 */
	public void drawRotated( Graphics g, int x, int y, int transform )
	{
		drawTransformed( g, x, y, Graphics.TOP | Graphics.LEFT, transform );
	}


	/**
	 * Transform 0 draws the whole image directly. Any other transform passes the full image size
	 * as the region.
	 */
	public void drawTransformed( Graphics g, int x, int y, int anchor, int transform )
	{
		applyFrame( transform );
		if( transform != 0 ) {
			drawRegion( g, image, getOffsetX(), getOffsetY(), getWidth(), getHeight(), transform, x, y, anchor );
		} else {
			g.drawImage( image, x, y, anchor );
		}
	}


	 /** Draw image as a region. See {@link javax.microedition.lcdui.Graphics#drawRegion(javax.microedition.lcdui.Image, int, int, int, int, int, int, int, int)}
	 * @param g Graphics context.
	 * @param x_src Upper-left corner X to draw from.
	 * @param y_src Upper-left corner Y to draw from.
	 * @param width Width of the image to draw.
	 * @param height Height of the image to draw.
	 * @param transform Transformation to apply. See Graphics#TRANS_NONE, Graphics#TRANS_MIRROR_ROT180 and others.
	 * @param x_dest Upper-left corner X to draw the region to.
	 * @param y_dest Upper-left corner Y to draw the region to.
	 * @param anchor Anchor which specifies how to draw destination coordinates. See Graphics#TOP, Graphics#LEFT and others.
	 */
	public void drawRegionAt( Graphics g, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor )
	{
		applyFrame( transform );
		drawRegion( g, image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor );
	}


    private void applyFrame( int transform ) {}

	private void checkFrame( int frame )
	{
	}


	/**
	 * Exceptions from drawRegion, such as a region outside the image, are printed rather than
	 * thrown.
	 */
	public void drawRegion( Graphics g, Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor )
	{
    	try {
        	g.drawRegion( src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor );
    	} catch( Exception e ) {
    		e.printStackTrace();
    	}
	}

}
