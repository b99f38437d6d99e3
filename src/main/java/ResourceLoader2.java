import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Resource ids are combined values. Bit 0x20000000 marks an entry inside an aggregate, and class
 * 0x06000000 is first mapped through idTable. Loaded data is cached by its resolved id.
 */
public class ResourceLoader2 {

	private static byte [] copyBuffer = new byte[128];	// buffer for copying data (for loadResource method)

	public static int lastLength;
	public static boolean rawIds;
	public static boolean discardAfterUse;
	public static Hashtable resourceCache = new Hashtable();
	public static int loadedCount;
	public static int totalCount;
	public static volatile boolean paused;

	public static int currentAggregate;
	public static int streamPosition;
	public static int [] resIds;
	public static int [] resOffsets;

	public static DataInputStream aggregateStream;
	public static byte [] singleData;
	public static int [] idTable;
	public static String [] keys;
	public static String [] values;
	public static int [] groups;
	public static int currentIndex;


	/** Loads the language-independent resource table. */
	public static void init() {
		try {
			// If reading fails, the tables stay null, because logError does nothing.
			DataInputStream dis = openStream( 537788922);
			idTable = new int [dis.readInt()];
			for (int i=0; i< idTable.length; i++)
				idTable[i] = dis.readInt();

			int nLangs =  dis.readUnsignedByte();
			keys = new String[nLangs];
			values = new String[nLangs];
			groups = new int[nLangs];

			for (int i=0; i<nLangs; i++) {
				keys[i] = dis.readUTF();
				values[i] = dis.readUTF();
				groups[i] = dis.readInt();
			}

			closeStream(dis);
		} catch (IOException e) { logError(e, "Cannot read INIT_DATA", 537788922); }
	}

	/** Sets the language to use when locating a resource. */
	public static void setLocale(String locale) {
		currentIndex = 0;
		// "multi" selects index -1; a locale with no match falls back to index 0. The cache is
		// cleared because cached entries depend on the language.
		if (!"multi".equals(locale)) {
			for (int i=0; i<keys.length; i++) {
				if (keys[i].equals(locale)) {
					currentIndex = i;
					break;
				}
			}
		} else {
			currentIndex = -1;
		}
		resourceCache.clear();
	}

	/** Reads in the resource data, using the cache when possible. */
	public static byte [] loadResource(int combo_value) {

		byte[] ret = null;

		// Indirect ids are resolved using their low 15 bits before the cache lookup, so the cache
		// key is always the resolved id.
		if ((combo_value & 0x1F000000) == 0x06000000) {
			combo_value = idTable[combo_value & 0x7FFF];
		}

	  final Integer key = new Integer(combo_value);
	  final Object cobj = ResourceLoader2.resourceCache.get(key);
	
	  if (cobj instanceof byte[]) {
		  ret = (byte[]) cobj;
	  }

	  if ( ret == null) {
		final DataInputStream dis = openStream(combo_value);

		if (dis != null) {
		
		  try {
			// openStream has already read an aggregate entry into singleData, so that array is
			// used directly.
			if (singleData != null) {		// data was already read out of an aggregate
			  ret = singleData;
			  closeStream(dis);
			} else {
			  // lastLength is 0 or more only when openStream served cached data; -1 means the
			  // stream is read to its end.
			  if (lastLength >= 0) {
				ret = DataUtil.readBytes(dis, lastLength);
			  } else {					// length unknown: read until the end of the stream
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int bytesread;
				while ((bytesread = dis.read(copyBuffer)) != -1) {
				  bos.write(copyBuffer, 0, bytesread);
				}
				ret = bos.toByteArray();
				bos.close();
				closeStream(dis);
			  }
			}
		
			if (ret != null) {
			  resourceCache.put(key, ret);
			}
		  } catch (IOException e) {
			logError(e, "Cannot get resource", combo_value);
		  }
		  }
		}

		// With discardAfterUse set, the bytes are returned but not kept in the cache.
		if (discardAfterUse) {
			resourceCache.remove(key);
		}
	  return ret;
	}

	/** Opens a stream for reading in the resource data. */
	public static DataInputStream openStream(int combo_value) {
		if ((combo_value & 0x1F000000) == 0x06000000) {
			combo_value = idTable[combo_value & 0x7FFF];
		}
		// Reset on every call, because loadResource reads both fields after this returns.
		lastLength = -1;		// until proven otherwise
		singleData = null;		// until proven otherwise
		try {
			Integer key = new Integer(combo_value);
			byte [] data = null;

			// Ids of class 0x01000000 never come from the cache.
			if ((combo_value & 0x1F000000) != 0x01000000)
				data = (byte []) resourceCache.get(key);

			if (discardAfterUse) {
				resourceCache.remove(key);
			}

			if (data != null) {
				lastLength = data.length;
				return new DataInputStream(new ByteArrayInputStream(data));

			} else if ((combo_value & 0x20000000) != 0) {		// aggregate
				// Bits 16-23 hold the aggregate number and the low 15 bits the entry id; the value
				// 0xFF selects the current language's group.
				int aggId = (combo_value & 0x00FF0000) >>> 16;
				int singleId = (combo_value & 0x00007FFF);
				if (aggId == 0xFF)
					aggId = (groups[currentIndex] & 0x00007FFF);

				if (aggId != currentAggregate) {
					loadAggregate(aggId);
				}
				int index = 0;
				while ( index < resIds.length && (resIds[index] & 0x00007FFF) != singleId) {
					index++;
				}

				int dataStart = resOffsets[index  ];
				int dataEnd   = resOffsets[index+1];
				int size = dataEnd - dataStart;

				// The stream only moves forward, so an entry behind the current position reopens
				// the aggregate to start again.
				if (dataStart < streamPosition)
					loadAggregate(aggId);

				int skip = dataStart-streamPosition;

				// Read past the bytes, as skip may move fewer than asked.
				if (skip >0) {
					DataUtil.readBytes(aggregateStream, skip);
				}

				// An empty entry becomes a single zero byte, which getString reads as "".
				if (size == 0) {
					singleData = new byte[1];
				} else {
					singleData = DataUtil.readBytes(aggregateStream, size);
				}

				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(singleData));
				streamPosition += skip+size;
				return dis;

			} else {	// single
				// A single resource is a class-path file named by the low 15 bits in hex. For
				// example, 0x1A3 becomes "/1a3".
				String path = "/" + Integer.toHexString(combo_value & 0x00007FFF);
				InputStream is = path.getClass().getResourceAsStream(path);
				if (is == null) {
					return null;
				}

				return new DataInputStream(is);
			}

		} catch (IOException e) {
			return null;
		}
	}

	/** Close a stream that was previously opened using openStream(). */
	public static void closeStream(DataInputStream stream) throws IOException {
		stream.close();
	}

	/** Loads aggregate TOC into memory. */
	public static void loadAggregate(int aggId) {
	  try {
		if (aggregateStream != null) {
		  aggregateStream.close();
		}
		currentAggregate = (aggId & 0x00007FFF);
		aggregateStream = openStream(currentAggregate);
		int flags = aggregateStream.readUnsignedShort();
		boolean useStepping = (flags & 0x8000) != 0;
		boolean useInts     = (flags & 0x4000) != 0;
		int num = aggregateStream.readUnsignedShort();
		resIds = new int[num];
		resOffsets = new int[num+1];
		// Header bytes: 2 for flags, 2 for the count, 2 per short offset and 4 for the final int
		// offset; int offsets add 2 per entry. For example, 10 entries with short offsets and
		// stepping give 4 + 20 + 4 + 2 = 30.
		streamPosition = 4+(num*2)+4;
		if (useInts) streamPosition+= num*2;
		int id = 0;
		if (useStepping) {
			id = aggregateStream.readUnsignedShort();
			streamPosition += 2;
		}
		for (int i=0; i<num; i++) {
			if (useStepping) {
				resIds[i] = id + i;
			} else {
				resIds[i] = aggregateStream.readUnsignedShort();
				streamPosition += 2;
			}
			// Stored ids carry the aggregate number and bit, so lookups compare only the low 15
			// bits.
			resIds[i] |= (currentAggregate << 16) | 0x20000000;
			resOffsets[i] = (useInts ? aggregateStream.readInt() : aggregateStream.readUnsignedShort());
		}
		resOffsets[num] = aggregateStream.readInt();
	  } catch (IOException e) {
		  logError(e, "Aggregate TOC seems corrupt", aggId);
	  }
	}

	/** Reads in a UTF-8 string resource. Returns <tt>null</tt> if the ID was invalid. */
	public static String getString(int combo_value) {
		// With rawIds set, strings from the language group are returned as their number.
		if (rawIds && (combo_value & 0x20000000) != 0 && ((combo_value & 0x00FF0000) >> 16) == 0xFF) {
			return String.valueOf(combo_value);
		}
		// The values 0 and 0x7FFF mean "no string".
		if (combo_value != 0 && combo_value != 0x00007FFF) {
			try {
			  String str = null;
			  final Integer key = new Integer(combo_value);
			  final Object entry = ResourceLoader2.resourceCache.get(key);
			
			  if (entry instanceof String) {
				  return (String)entry;
			  } else {
				  byte [] data = (byte []) entry;
				  if ( data == null) {
					  data = ResourceLoader2.loadResource(combo_value);
				  }
				
				  if (data.length == 1 && data[0] == 0) { str = "";  } else {
					  str = new String(data, "UTF-8");
				  }
	
			      if (discardAfterUse) {
			        resourceCache.remove(key);
			      } else {
			        // The cached byte array is replaced by the decoded String.
			        resourceCache.put(key, str);
			      }
			  }
		      return str;
			} catch (Exception e) {
				logError(e, "Cannot read String", combo_value);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Array form of loadResource(); waits while paused.
	 * @return byte[][] of resource arrays
	 */
	public static byte[][] loadAll (int[] resIds) {
		byte [][] data = new byte[resIds.length][];
		totalCount = resIds.length;
		loadedCount = 0;
		while (loadedCount < resIds.length) {
			while (paused) {
				RandomUtil.sleep(100L);
			}
			data[loadedCount] = loadResource(resIds[loadedCount]);
			// Yields on every 5th resource so other threads can run during a long load.
			if (loadedCount%5 == 0) {
				Thread.yield();
			}
			loadedCount++;
		}
		return data;
	}

	/// Unloads the resources unless they have bit 0x40000000 set.
	public static void unloadAll(int[] resIds) {
		for (int i=0; i<resIds.length; i++) {
			// Resources with bit 0x40000000 set stay cached.
			if ((resIds[i] & 0x40000000) == 0) {
				unload(resIds[i]);
			}
		}
	}

	/**
	 * Removes the resource from memory.
	 */
	public static void unload(int res_id) {
		// Indirect ids are cached under their resolved id, as in loadResource.
		if ((res_id & 0x1F000000) == 0x06000000) {
			res_id = idTable[res_id & 0x7FFF];
		}
		resourceCache.remove(new Integer(res_id));
	}

	/**
	 * Reports an error in resource loading. Does nothing.
	 *
	 * @param ex the exception that occurred
	 * @param msg the message describing the error
	 * @param combo_value the resource id
	 */
	private static void logError(final Exception ex, final String msg,
									final int combo_value) {

    }
}
