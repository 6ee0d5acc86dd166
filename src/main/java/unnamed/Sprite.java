/*
 * Loads a binary animation description and its image or images from resources, then plays it back
 * by drawing the current frame's entries onto a Graphics with clip culling. Parsed arrays and
 * images are shared through a static cache keyed by data path and image name, so sprites built
 * from the same files reuse one copy. loadData packs every frame and sequence into short arrays
 * whose headers hold their own lengths and counts. setSequence, nextFrame and frameIndex choose
 * which frame record drawAt walks. drawAt can apply a sequence-wide mirror or rotation by
 * combining it with each entry's own transform through flipTable.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	/**
	 * drawAt passes drawRegion the transform flipTable[entry transform][sequence transform]. For
	 * example, an entry stored as TRANS_MIRROR (2) in a sequence with transform 2 reads
	 * flipTable[2][2] = 0 and is drawn unflipped. Both indices must be 0 to 7.
	 */
	private static int[][] flipTable = 
		{ { 0, 1, 2, 3, 4, 5, 6, 7 }, // TRANS_NONE
				{ 1, 0, 3, 2, 5, 4, 7, 6 }, // TRANS_MIRROR_ROT180
				{ 2, 3, 0, 1, 6, 7, 4, 5 }, // TRANS_MIRROR
				{ 3, 2, 1, 0, 7, 6, 5, 4 }, // TRANS_ROT180
				{ 4, 6, 5, 7, 0, 2, 1, 3 }, // TRANS_MIRROR_ROT270
				{ 5, 7, 4, 6, 1, 3, 0, 2 }, // TRANS_ROT90
				{ 6, 4, 7, 5, 2, 0, 3, 1 }, // TRANS_ROT270
				{ 7, 5, 6, 4, 3, 1, 2, 0 } // TRANS_MIRROR_ROT90
		};
	 
	private String path;
	private String source;
	/**
	 * Per sequence: [0] array length, [1] frame count, [2] 1 when each frame takes two shorts, [3]
	 * the transform for the whole sequence, then the frame indices from slot 4.
	 */
	private short[][] sequences;
	private int sequenceCount;
	/**
	 * Per frame record: [0] record length, [1..3] the three group counts, [4..7] four shorts kept
	 * as read, then the first group's 4-short entries (id, x offset, y offset, transform) from
	 * slot 8, followed by the other two groups.
	 */
	private short[][] frameData;
	private int frameDataCount;
	/**
	 * Left, top, width and height of each region in sheet; filled only when the data uses a single
	 * sheet image.
	 */
	private short[][] regions;
	private int frameCount;

	private int currentSeq;
	private int currentFrame;

	private Image sheet;
	private Image[] frameImages;
	private int[] frameSizes;
	private boolean multiImage;
	private String baseName;
	private String extension;
	private int flag;

	private int offsetX;
	private int offsetY;
	private boolean ready;
	private long lastTick;
	private boolean frameDone;
	private boolean paused;
	/**
	 * Holds every sprite whose data path or image name was new when it was built; constructors
	 * scan it in order and take the first match for each.
	 */
	private static Vector cache=new Vector();

	static {
		int[][] table = { { 6, 5, 2, 1 }, { 7, 4, 3, 0 }, { 4, 7, 0, 3 }, { 5, 6, 1, 2 }, { 1, 2, 5, 6 },
				{ 0, 3, 4, 7 }, { 3, 0, 7, 4 }, { 2, 1, 6, 5 } };
	}

	/**
	 * Later constructions parse and load from resources again; sprites built earlier keep the
	 * arrays they already share, but this instance drops its sheet.
	 */
	public final void clearCache() {
		cache.removeAllElements();
		sheet = null;
	}

	/**
	 * The scan stops once both a data match and an image match are found. A sprite joins the cache
	 * only if at least one was missed, so a fully reused sprite never enters it.
	 */
	public  Sprite(String file, String image) {
		path = file;
		source = image;

		boolean pathCached = false;
		boolean imgCached = false;

		for (int i = 0; (i < cache.size()) && !(pathCached && imgCached); i++) {
			Sprite other = (Sprite) cache.elementAt(i);

			if (!pathCached && other.path.equals(file)) {
				pathCached = true;
				sequences = other.sequences;
				sequenceCount = other.sequenceCount;
				frameData = other.frameData;
				frameDataCount = other.frameDataCount;
				regions = other.regions;
				frameCount = other.frameCount;
				frameImages = other.frameImages;
				frameSizes = other.frameSizes;
				multiImage = other.multiImage;
				baseName = other.baseName;
				extension = other.extension;
				flag = other.flag;
			}

			if (!imgCached && other.source.equals(image)) {
				imgCached = true;

				// The sprite that holds this image shares its per-entry images when it uses them,
				// else its sheet.
				if (other.multiImage) {
					baseName = other.baseName;
					extension = other.extension;
					frameImages = other.frameImages;
					frameSizes = other.frameSizes;
				} else {
					sheet = other.sheet;
				}
			}
		}

		if (!imgCached || !pathCached) {
			cache.addElement(this);
		}

		if (!pathCached) {
			loadData(file, sheet);
		}

		if (!imgCached) {
			if (multiImage) {
				// Splits at the last dot, so "hero.anim.png" gives baseName "hero.anim" and
				// extension ".png". If no dot is found and extension is still null, the whole name
				// becomes baseName with an empty extension.
				int len = image.length();
				for (int i = len - 1; i >= 0; i--) {
					if (image.charAt(i) == '.') {
						extension = image.substring(i);
						baseName = image.substring(0, i);
						break;
					}
				}
				if (extension == null) {
					baseName = image;
					extension = "";
				}
				frameImages = new Image[frameCount];
				frameSizes = new int[frameCount];
				for (int i = 0; i < frameCount; i++) {
					try {
						frameImages[i] = Image.createImage(baseName + i + extension);
					} catch (IOException e) {
						System.out.println("can't load spx image\n");
					}
				}
			} else {
				Image loaded = null;
				try {
					loaded = Image.createImage(image);
				} catch (IOException e) {
					System.out.println("can't load spx image\n");
				}
				sheet = loaded;
			}
		}

		// ready is set even when loading or parsing failed, so drawAt then works with whatever was
		// filled in.
		ready = true;
	}

	/**
	 * Shares the parsed arrays and images with other instead of copying them, but keeps its own
	 * sequence, frame, offset and timing state, so the two sprites animate independently.
	 */
	public  Sprite(Sprite other) {
		sequenceCount = other.sequenceCount;
		frameDataCount = other.frameDataCount;
		frameCount = other.frameCount;
		sequences = other.sequences;
		frameData = other.frameData;
		regions = other.regions;
		currentSeq = other.currentSeq;
		currentFrame = other.currentFrame;
		sheet = other.sheet;
		multiImage = other.multiImage;
		frameImages = other.frameImages;
		offsetX = other.offsetX;
		offsetY = other.offsetY;
		ready = other.ready;
		lastTick = other.lastTick;
		frameDone = other.frameDone;
		paused = other.paused;
		ready = true;
	}

	/**
	 * Reads a big-endian stream in this order: magic int, version byte, flags byte, regions, frame
	 * records, sequences. Any failed read or check throws into the catch below, which prints the
	 * trace and leaves fields as far as they were assigned.
	 */
	private void loadData(String file, Image loaded) {
		try {
			InputStream in = file.getClass().getResourceAsStream(file);
			DataInputStream data = new DataInputStream(in);

			if (data.readInt() != 0x53505258) {
				throw new Exception("invalid SpriteX format\n");
			}

			if (data.readByte() != 0x22) {
				throw new Exception("version no matching\n");
			}

			byte flags = data.readByte();
			// Bit 0 of the flags byte must be set; bit 1 switches to one image per entry id
			// instead of sheet regions.
			if ((flags & 0x01) != 0x01) {
				throw new Exception("byte sequence error\n");
			}

			if ((flags & 0x02) != 0x00) {
				multiImage = true;
			}

			frameCount = data.readInt();

			if (!multiImage) {
				// The region table is present in the stream only in single-image mode.
				regions = new short[frameCount][4];
				for (int i = 0; i < frameCount; i++) {
					regions[i][0] = data.readShort();
					regions[i][1] = data.readShort();
					regions[i][2] = data.readShort();
					regions[i][3] = data.readShort();
				}
			}

			frameDataCount = data.readInt();
			frameData = new short[frameDataCount][];

			for (int i = 0; i < frameDataCount; i++) {
				int mcount = data.readInt();
				int scount = data.readInt();
				int ccount = data.readInt();
				// Length is the 8-short header plus 4 shorts per entry in the first two groups and
				// 2 per entry in the third. For counts 2, 1 and 3 that is 8 + 8 + 4 + 6 = 26. The
				// length and counts are narrowed to short when stored.
				int count = 8 + (mcount << 2) + (scount << 2) + (ccount << 1);

				frameData[i] = new short[count];
				frameData[i][0] = (short) count;
				frameData[i][1] = (short) mcount;
				frameData[i][2] = (short) scount;
				frameData[i][3] = (short) ccount;
				frameData[i][4] = data.readShort();
				frameData[i][5] = data.readShort();
				frameData[i][6] = data.readShort();
				frameData[i][7] = data.readShort();

				int position = 8;

				for (int j = 0; j < mcount; j++) {
					frameData[i][position + 0] = data.readShort();
					frameData[i][position + 1] = data.readShort();
					frameData[i][position + 2] = data.readShort();
					frameData[i][position + 3] = data.readShort();
					position += 4;
				}

				for (int j = 0; j < scount; j++) {
					frameData[i][position + 0] = data.readShort();
					frameData[i][position + 1] = data.readShort();
					frameData[i][position + 2] = data.readShort();
					frameData[i][position + 3] = data.readShort();
					position += 4;
				}

				for (int j = 0; j < ccount; j++) {
					frameData[i][position + 0] = data.readShort();
					frameData[i][position + 1] = data.readShort();
					position += 2;
				}
			}

			sequenceCount = data.readInt();
			sequences = new short[sequenceCount][];

			for (int i = 0; i < sequenceCount; i++) {
				int count = data.readInt();
				byte unified = data.readByte();
				// With unified == 1 each frame takes two shorts, so 3 frames need 4 + 6 = 10
				// slots; otherwise they need 4 + 3 = 7.
				int size = (unified != 1) ? (4 + count) : (4 + (count << 1));

				sequences[i] = new short[size];
				sequences[i][0] = (short) size;
				sequences[i][1] = (short) count;
				sequences[i][2] = (short) unified;
				// Read as an int but stored as a short; drawAt uses it as a flipTable column, so
				// it must be 0 to 7.
				sequences[i][3] = (short) data.readInt();

				int index = 4;
				if (unified == 1) {
					for (int j = 0; j < count; j++) {
						sequences[i][index] = data.readShort();
						sequences[i][index + 1] = data.readShort();
						index += 2;
					}
				} else {
					for (int j = 0; j < count; j++) {
						sequences[i][index] = data.readShort();
						index += 1;
					}
				}
			}

			sheet = loaded;
			ready = true;
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final  void setX(int x) {
		offsetX = x;
	}

	public final  void setY(int y) {
		offsetY = y;
	}

	/**
	 * Requesting the sequence already playing returns before the reset, so calling this every tick
	 * does not restart the animation. A new index is range-checked and starts at frame 0.
	 */
	public final  void setSequence(int index) {
		if (index == currentSeq) {
			return;
		}

		if ((index < 0) || (index >= sequenceCount)) {
			throw new IndexOutOfBoundsException();
		}

		currentSeq = index;
		currentFrame = 0;
		frameDone = false;
	}

	public final  int getSequence() {
		return currentSeq;
	}

	public final  void resetFrame(int seq) {
		// Throws when the current sequence has no frames; otherwise rewinds it to frame 0.
		if (0 >= getFrameCount()) {
			throw new IndexOutOfBoundsException();
		}
		currentFrame = 0;
		frameDone = false;
	}

	public final  int getFrame() {
		return currentFrame;
	}

	public final  void nextFrame() {
		// Wraps after the last frame, so with 4 frames frame 3 goes to 0. A sequence with zero
		// frames makes the modulo throw ArithmeticException.
		currentFrame = (currentFrame + 1) % getFrameCount();
		frameDone = false;
	}

	/**
	 * In two-short mode frame 2 is read from slot 4 + 4 = 8, and the second short of the pair is
	 * not read here. In one-short mode frame 2 is read from slot 6.
	 */
	private int frameIndex() {
		boolean flag = (sequences[currentSeq][2] == 1) ? true : false;
		int idx;
		if (flag) {
			idx = sequences[currentSeq][4 + (currentFrame << 1)];
		} else {
			idx = sequences[currentSeq][4 + currentFrame];
		}
		return idx;
	}

	public final  int getFrameCount() {
		return sequences[currentSeq][1];
	}

	/**
	 * Edges are inclusive, so a box that only touches the clip border still counts. For example, x
	 * 0 to 10 against a clip starting at 10 is drawn.
	 */
	private static  boolean intersects(int srcX, int srcY, int width, int height, int clipX, int clipY,
			int clipWidth, int clipHeight) {
		return (clipY + clipHeight >= srcY) && (clipY <= srcY + height) && (clipX + clipWidth >= srcX)
				&& (clipX <= srcX + width);
	}

	/**
	 * Every entry offset is added to (x, y). The clip is read once and used to skip entries that
	 * lie wholly outside it.
	 */
	public final  void drawAt(Graphics g, int x, int y) {
		if (g == null) {
			throw new NullPointerException();
		}
		if (!ready) {
			return;
		}

		int startX = x;
		int startY = y;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		short transform = sequences[currentSeq][3];
		// Only the frame's first group is walked; the loop runs frameData[..][1] times from slot
		// 8.
		if (transform == 0) {
			int entryStart = frameIndex();
			short entries = frameData[entryStart][1];
			int index = 8;

			for (int i = 0; i < entries; i++) {
				if (multiImage) {
					short imgIdx = frameData[entryStart][index + 0];
					int offX = frameData[entryStart][index + 1] + startX;
					int offY = frameData[entryStart][index + 2] + startY;
					short flags = frameData[entryStart][index + 3];

					int imgWidth = 0;
					int imgHeight = 0;
					int width = frameImages[imgIdx].getWidth();
					int height = frameImages[imgIdx].getHeight();

					// Transforms with bit 4 set are the MIDP quarter-turn rotations, which swap
					// width and height, so the culling box is swapped to match what drawRegion
					// covers.
					if ((flags & 4) != 0) {
						imgWidth = height;
						imgHeight = width;
					} else {
						imgWidth = width;
						imgHeight = height;
					}

					if (intersects(offX, offY, imgWidth, imgHeight, clipX, clipY, clipWidth, clipHeight)) {
						drawPart(g, frameImages[imgIdx], 0, 0, width, height, flags, offX, offY, Graphics.TOP	| Graphics.LEFT);
					}
				} else {
					short regionId = frameData[entryStart][index + 0];
					int offX = frameData[entryStart][index + 1] + startX;
					int offY = frameData[entryStart][index + 2] + startY;
					short flags = frameData[entryStart][index + 3];

					short regionLeft = regions[regionId][0];
					short regionTop = regions[regionId][1];
					short regionWidth = regions[regionId][2];
					short regionHeight = regions[regionId][3];

					short imgWidth = 0;
					short imgHeight = 0;
					if ((flags & 4) != 0) {
						imgWidth = regionHeight;
						imgHeight = regionWidth;
					} else {
						imgWidth = regionWidth;
						imgHeight = regionHeight;
					}

					if (intersects(offX, offY, imgWidth, imgHeight, clipX, clipY, clipWidth, clipHeight)) {
						drawPart(g, sheet, regionLeft, regionTop, regionWidth, regionHeight, flags, offX, offY, Graphics.TOP | Graphics.LEFT);
					}
				}

				index += 4;
			}
			return;
		}

		int entryStart = frameIndex();
		short entries = frameData[entryStart][1];
		int index = 8;

		for (int i = 0; i < entries; i++) {
			if (multiImage) {
				short imgIdx = frameData[entryStart][index + 0];
				int offX = frameData[entryStart][index + 1] + startX;
				int offY = frameData[entryStart][index + 2] + startY;
				short flags = frameData[entryStart][index + 3];

				int imgWidth = 0;
				int imgHeight = 0;
				int width = frameImages[imgIdx].getWidth();
				int height = frameImages[imgIdx].getHeight();

				if ((flags & 4) != 0) {
					imgWidth = height;
					imgHeight = width;
				} else {
					imgWidth = width;
					imgHeight = height;
				}

				// These are the entry offsets negated. For transform 2, an entry at x offset 5
				// with width 20 gives offsetXVal -5, so offX becomes x - 25. The entry then spans
				// x - 25 to x - 5, the mirror of x + 5 to x + 25.
				int offsetXVal = startX - offX;
				int offsetYVal = startY - offY;
				int newFlag = flipTable[flags][transform];

				// Placement uses the size from the entry's own transform; the culling box below is
				// recomputed from the combined newFlag.
				switch (transform) {
				case 0:
					break;
				case 1:
					offY = startY - (imgHeight - offsetYVal);
					break;
				case 2:
					offX = startX - (imgWidth - offsetXVal);
					break;
				case 3:
					offX = startX - (imgWidth - offsetXVal);
					offY = startY - (imgHeight - offsetYVal);
					break;
				case 4:
					offX = startX - offsetYVal;
					offY = startY - offsetXVal;
					break;
				case 5:
					offX = startX - (imgHeight - offsetYVal);
					offY = startY - offsetXVal;
					break;
				case 6:
					offX = startX - offsetYVal;
					offY = startY - (imgWidth - offsetXVal);
					break;
				case 7:
					offX = startX - (imgHeight - offsetYVal);
					offY = startY - (imgWidth - offsetXVal);
					break;
				}

				if ((newFlag & 4) != 0) {
					imgWidth = height;
					imgHeight = width;
				} else {
					imgWidth = width;
					imgHeight = height;
				}

				if (intersects(offX, offY, imgWidth, imgHeight, clipX, clipY, clipWidth, clipHeight)) {
					drawPart(g, frameImages[imgIdx], 0, 0, width, height, newFlag, offX, offY, Graphics.TOP | Graphics.LEFT);
				}

				index += 4;
			} else {
				short regionId = frameData[entryStart][index + 0];
				int offX = frameData[entryStart][index + 1] + startX;
				int offY = frameData[entryStart][index + 2] + startY;
				short flags = frameData[entryStart][index + 3];

				short regionLeft = regions[regionId][0];
				short regionTop = regions[regionId][1];
				short regionWidth = regions[regionId][2];
				short regionHeight = regions[regionId][3];

				short imgWidth = 0;
				short imgHeight = 0;
				if ((flags & 4) != 0) {
					imgWidth = regionHeight;
					imgHeight = regionWidth;
				} else {
					imgWidth = regionWidth;
					imgHeight = regionHeight;
				}

				int offsetXVal = startX - offX;
				int offsetYVal = startY - offY;
				int newFlag = flipTable[flags][transform];

				switch (transform) {
				case 0:
					break;
				case 1:
					offY = startY - (imgHeight - offsetYVal);
					break;
				case 2:
					offX = startX - (imgWidth - offsetXVal);
					break;
				case 3:
					offX = startX - (imgWidth - offsetXVal);
					offY = startY - (imgHeight - offsetYVal);
					break;
				case 4:
					offX = startX - offsetYVal;
					offY = startY - offsetXVal;
					break;
				case 5:
					offX = startX - (imgHeight - offsetYVal);
					offY = startY - offsetXVal;
					break;
				case 6:
					offX = startX - offsetYVal;
					offY = startY - (imgWidth - offsetXVal);
					break;
				case 7:
					offX = startX - (imgHeight - offsetYVal);
					offY = startY - (imgWidth - offsetXVal);
					break;
				}

				if ((newFlag & 4) != 0) {
					imgWidth = regionHeight;
					imgHeight = regionWidth;
				} else {
					imgWidth = regionWidth;
					imgHeight = regionHeight;
				}

				if (intersects(offX, offY, imgWidth, imgHeight, clipX, clipY, clipWidth, clipHeight)) {
					drawPart(g, sheet, regionLeft, regionTop, regionWidth, regionHeight, newFlag, offX, offY, Graphics.TOP | Graphics.LEFT);
				}

				index += 4;
			}
		}
	}

	/**
	 * Draws at the offsets last given to setX and setY.
	 */
	public final  void draw(Graphics r) {
		drawAt(r, offsetX, offsetY);
	}

 
	private static  void drawPart(Graphics g, Image sheet, int left, int top, int width, int height, int flag,
			int dstX, int dstY, int align) {
		// 20 equals Graphics.TOP | Graphics.LEFT, so the region's top-left corner lands at (dstX,
		// dstY).
		g.drawRegion(sheet, left, top, width, height, flag, dstX, dstY, 20);
	}
}
