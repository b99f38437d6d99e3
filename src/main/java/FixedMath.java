/**
 * Fixed-point trigonometry and 2D vector math in which 1024 stands for 1.0. sin and cos work in
 * whole degrees from a lazily built table, atan and acos return degrees from a second lazy table,
 * and length, normalize, angleBetween and intersect build on sqrt, dot and scale. sin and atan
 * create their tables on first use, and every intersect call shares the three static scratch
 * arrays.
 */
public class FixedMath
{
	public static byte[] sinTable;
	public static int[] atanTable;
	private static final long[] scratchA = new long[2];
	private static final long[] scratchB = new long[2];
	private static final long[] scratchC = new long[2];


    public static void initSinTable()
    {
		sinTable = new byte[] { 0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95,
				-92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7,
				-6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1
		};
    }


    private static void initAtanTable()
    {
    	// arctangent in degrees, sampled over 0..1
		atanTable = new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28, 30, 31, 32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 
				64, 66, 70, 73, 78, 90
		};
    }


    /**
     * Limits a fixed-point ratio to -1024..1024 so that atan's table index stays in range.
     */
    public static final int clamp( int amount )
    {
    	if(amount < -1024)
    	{
    		amount = -1024;
    	}
    	else if(amount > 1024)
    	{
    		amount = 1024;
    	}
		
		return amount;
	}
	
	
	public static final int sin( int aAngle )
	{
		int angle = aAngle;
		int _sin = 0;
		boolean invert = false;
		boolean negative = false;
		
		// Folding example: -200 becomes 200, then 360 - 200 = 160 with invert set, then 180 - 160
		// = 20; invert and negative each flip the sign, so sin(-200) returns +sin(20).
		if( angle < 0 )
    	{
	        angle = -angle;
	        negative = true;
    	}

    	while( angle >= 360 )
    	{
	        angle -= 360;
    	}

    	if( angle > 180 )
    	{
	        angle = 360 - angle;
	        invert = true;
    	}

    	if( angle > 90 && angle <= 180 )
    	{
	        angle = 180 - angle;
    	}

		// The angle is now 0 to 90; 90 lies outside the table and takes the else branch.
		int idx = angle;

		if( idx < 90 )
		{
			if( sinTable == null )
			{
				initSinTable();
			}
			
			_sin = toUnsigned( sinTable[idx] );
		}
		else
		{
	        // Exactly 90 degrees gives 256, which the final shift turns into 1024, or 1.0.
	        _sin = 256;
		}

    	if( invert )
    	{
        	_sin *= -1;
    	}

    	if( negative )
    	{
    		_sin *= -1;
    	}

    	return _sin << 2;
	}


    public static final int cos( int aAngle )
    {
    	return sin( aAngle + 90 );
    }
    

	public static final int atan( int v )
    {
		int cv = clamp( v );
		boolean neg = false;
	
		if( cv < 0 )
		{
		    cv *= -1;
		    neg = true;
		}
	
		if( atanTable == null )
		{
		    initAtanTable();
		}
	
		// The table has 51 entries, indexed 0..50: cv 1024 gives index 50 and cv 512 gives 25.
		int idx = (cv * (atanTable.length - 1)) >> 10;
		int ret = atanTable[ idx ];
	
		if( neg )
		{
		    ret *= -1;
		}
	
		return ret;
    }


	public static final int acos( int vec )
	{
		return 90 - atan( vec );
	}


	public static final int sqrt( int x )
	{
		int ret = 0;
		
		if( x < 0 )
		{
			ret = 65535;
		}
		else if( x == 0 )
		{
			ret = 0;
		}
		else
		{
			// Newton iteration on 4x until it stops decreasing, then halve
			x = x << 2;
			int a = x;
			
			while( true )
			{
				int next = (a + (x / a)) / 2;
				// Example x = 25: working on 100, a goes 100, 50, 26, 14, 10, then next stays at
				// 10, so the result is 10 >>> 1 = 5.
				if( a <= next )
				{
					ret = (next >>> 1);
					break;
				}
				a = next;
			}
		}
		
		return ret;
	}


	public static final void scale( int out[], int v[], int scale )
    {
		// The divisor must be nonzero; normalize passes the vector length and handles zero itself.
		out[0] = (v[0] << 10) / scale;
		out[1] = (v[1] << 10) / scale;
    }


	public static final void normalize( int out[], int v[] )
    {
    	int len = length( v );
    	
    	if( len != 0 )
    	{
	        scale( out, v, len );
    	}
    	else
    	{
	        out[1] = out[0] = 0;
    	}
    }


    public static final int angleBetween( int v1[], int v2[] )
    {    	
        // dot << 10 over (|v1| * |v2|) >> 10 gives the cosine scaled by 1024 before acos.
        return acos( (dot( v1, v2 ) << 10) / ((length( v1 ) * length( v2 )) >> 10));
    }
    
    
	public static final int length( int v[] )
    {
    	// Each component is shifted down by 5 before squaring so the sum fits an int, and the root
    	// is shifted back up, dropping the low 5 bits. Example (3072, 4096): 96 and 128, 9216 +
    	// 16384 = 25600, root 160, times 32 = 5120.
    	return sqrt( ((v[0] >> 5) * (v[0] >> 5)) + ((v[1] >> 5) * (v[1] >> 5)) ) << 5;
    }
    
    
	public static final int dot( int a[], int b[] )
    {
    	// Each product is shifted down by 10 to keep the 1024 = 1.0 scale; dotLong does the same
    	// in 64 bits.
    	return ((a[0] * b[0]) >> 10) + ((a[1] * b[1]) >> 10);
    }


	public static final long dotLong( int a[], int b[] )
	{
		return (((long) a[0] * (long) b[0]) >> 10) + (((long) a[1] * (long) b[1]) >> 10);
	}
    


	public static final boolean intersect(
		    int outVec[],
		    int lineStart[], int lineEnd[],
		    int otherStart[], int otherEnd[] )
    {
    	boolean intersected = false;
    	//convert to delta space
    	scratchA[0] = lineEnd[0] - lineStart[0];
    	scratchA[1] = lineEnd[1] - lineStart[1];

    	scratchB[0] = otherEnd[0] - otherStart[0];
    	scratchB[1] = otherEnd[1] - otherStart[1];

		// Cross product of the two directions; zero means parallel or degenerate segments, so
		// false is returned and outVec keeps its old values.
		long cMat = scratchA[0] * scratchB[1] - scratchA[1] * scratchB[0];
		
		if( cMat != 0 )
		{
		    scratchC[0] = otherStart[0] - lineStart[0];
		    scratchC[1] = otherStart[1] - lineStart[1];
		    
		    // outVec[0] is the crossing's position along line and outVec[1] along other, where 0
		    // is the start and 1024 the end; values outside that range lie beyond a segment.
		    outVec[0] = (int) (((scratchC[0] * scratchB[1] - scratchC[1] * scratchB[0]) << 10) / cMat);
		    outVec[1] = (int) (((scratchC[0] * scratchA[1] - scratchC[1] * scratchA[0]) << 10) / cMat);
		    
		    intersected = true;
		}
	
		return intersected;
    }
    
    
	public static final int toUnsigned( byte aByte )
	{
		int i = aByte;
		
		if( i < 0 )
		{
			// For example, -128 becomes 128 and -1 becomes 255.
			i += 256;
		}
		
		return i;
	}
    
}
