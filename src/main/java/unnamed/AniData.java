/*
 * Loads a binary animation resource into flat short arrays and keeps each part's images in a
 * per-animation cache keyed by image id. load reads the data in a fixed order: the image-name
 * table size, then each part's names and id, then actions with their frames, draw records and
 * sub-records, then per-frame offsets, boxes and frame records. Index arrays hold record numbers
 * rather than array offsets, so entries are found by multiplying by the record width. changeSuit
 * swaps the image stored under a part's id, so drawing picks up the new suit without touching
 * frame data, and loadImages puts the current images back in the shared map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AniData {
	/**
	 * Two entries per action: its first frame number and the frame number just past its last. A
	 * frame number counts groups of four in frameRanges.
	 */
	public short[] actionIndex;// 动作的索引下标
	/**
	 * Indexed by frame number times 4; each start is inclusive and each end exclusive, both
	 * counted in records.
	 */
	public short[] frameRanges = null;// 每个部件4项: 绘制记录起止, 子记录起止
	public short[] partRecords = null; //{
	//  x   y width height dx   dy   图片id, 翻转, 可见标志
	//  0   1  2    3     4   5    6    7   8
	// }
	public short[] pieceRecords = null;
	/**
	 * Four fields per box; the third is the type that getBoxFirst matches.
	 */
	public short[] boxes = null;
	/**
	 * Six fields per record; AniPlayer searches the fifth as a key and the sixth as an id.
	 */
	public short[] frameRecords = null;
	/**
	 * Three entries per frame, in frame-number order: x move, y move and the hold count that
	 * advance waits on.
	 */
	public short[] partOffsets;
	/**
	 * Indexed by image id, each entry holding that id as decimal text.
	 */
	public String[] imageNames = null;// 部位图片在cache里的键
	/**
	 * 部件集合
	 */
	private ImageSet[] parts;
	private String[] actionNames = null;
	private String name;
	/**
	 * Keyed by image id as text; changeSuit replaces entries here, so every record with that id
	 * draws the new image.
	 */
	public ImageTable cache = new ImageTable();// 用来缓存图片的

	/**
	 * @param partId 部件id
	 * @param suitId 套装id
	 **/
	public static void changeSuit(AniData data, int partId, int suitId, byte unused) {
		// partId must be below parts.length and suitId below the part's name count; otherwise
		// nothing changes.
		if (data.parts.length - 1 < partId) {
			System.out.println("AniData.setHuanzhuan(你设置的部位id超出 了 数组)");
			return;
		}
		ImageSet part = data.parts[partId];
		int lastSuit = part.imageNames.length - 1;
		System.out.println("len===" + lastSuit);
		System.out.println("data.names.length===" + part.imageNames.length);
		System.out.println("taozhuanID===" + suitId);
		System.out.println("data.imid===" + part.imageId);
		if (lastSuit < suitId) {
			System.out.println("AniData.setHuanzhuan(你设置的套装id超出 了 数组)");
			return;
		}
		String imageName = part.imageNames[suitId];
		String resPath = "/engine/imData/";
		// The shared map is checked first by name; on a miss the image comes from the imData
		// folder, through Image.createImage when not packed or Display.loadImage when packed.
		Image img = (Image) GameMap.mapImages.get(imageName);
		if (img == null) {
			if (!Display.isPacked()) {
				try {
					img = Image.createImage(resPath+ imageName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				img = Display.loadImage(resPath+ imageName);
			}
			// A failed load returns before cache or suitIndex change, so the part keeps its old
			// image.
			if (img == null) {
				System.out.println("[" + data.name + "]  换装时  没有找到  对应部位图片 [" + imageName + "]");
				return;
			}
			data.cache.put(String.valueOf(part.imageId), img);
			GameMap.mapImages.put(imageName, img);
		} else {
			data.cache.put(String.valueOf(part.imageId), img);
		}
		// 移除原来套装的图片
		if (part.suitIndex != suitId) {
			// Only the previous suit's name is removed, and nothing is removed when the same suit
			// is chosen again.
			GameMap.mapImages.remove(part.imageNames[part.suitIndex]);
		}
		// suitIndex records which name mapImages now holds for this part.
		part.suitIndex = suitId;
	}

	/**
	 * Puts each part's current-suit image back into mapImages under its name.
	 */
	public static void loadImages(AniData ad) {
		// Cache keys are image ids as text, as load and changeSuit store them.
		ImageSet[] imageSets = ad.parts;
		for (int i = 0, len = imageSets.length; i < len; i++) {
			ImageSet set = imageSets[i];
			// 获得这个图片集
			Image img = (Image) ad.cache.get(String.valueOf(set.imageId));
			// 然后在缓存里面把图片放到里面去
			GameMap.mapImages.put((set.imageNames[set.suitIndex]), img);
		}
	}

	/**
	 * @param type
	 *                1 加载systemSprite资源, 其他加载imData资源
	 */
	public final static AniData load(String name, byte type) {
		ImageTable imageCache;// 加载图库
		String resPath = "";
		switch (type) {
			case 1:
				imageCache = GameMap.persistentImages;
				resPath = "/engine/systemSprite/";
				break;
			default:
				resPath = "/engine/imData/";
				imageCache = GameMap.mapImages;
				break;
		}
		AniData ad = new AniData();
		ad.name = name;
		// 加载数据
		DataInputStream in = new DataInputStream(new String().getClass().getResourceAsStream(resPath + name));
		try {
			// imageNames is indexed by image id, so each part's id must be below this count.
			ad.imageNames = new String[in.readShort()];

			byte partCount = in.readByte();
			ad.parts = new ImageSet[partCount];
			for (int i = 0; i < partCount; i++) {
				String s = in.readUTF();
				byte imageId = in.readByte();
				ImageSet imgs = new ImageSet();
				// Names are split on the full-width comma; the first name is the default suit
				// loaded below.
				imgs.imageNames = split(s, '，');
				imgs.imageId = imageId;
				ad.parts[i] = imgs;
				// 检查图集是否已被装载
				Image img = (Image) imageCache.get(ad.parts[i].imageNames[0]);
				// For example, id 3 gets the key "3", used in both imageNames and cache.
				ad.imageNames[imageId] = String.valueOf(imageId);
				if (img == null) {
					// On a miss the first name is loaded and stored in both the animation's cache
					// and the shared map, so later animations reuse it.
					img = Display.loadImage(resPath + ad.parts[i].imageNames[0]);
					ad.cache.put(ad.imageNames[imageId], img);
					imageCache.put(ad.parts[i].imageNames[0], img);
				} else {
					ad.cache.put(ad.imageNames[imageId], img);
				}
			}

			// These counts size every table before any record is read, so the records that follow
			// must fit them.
			byte actionCount = in.readByte();
			ad.actionNames = new String[actionCount];
			ad.actionIndex = new short[actionCount << 1];
			short partTotal = in.readShort();
			ad.frameRanges = new short[partTotal << 2];
			short recordTotal = in.readShort();
			ad.partRecords = new short[recordTotal * 9];
			short pieceTotal = in.readShort();
			ad.pieceRecords = new short[pieceTotal << 2];

			int rangePos = 0, actionPos = 0, recordPos = 0, piecePos = 0;
			for (int j = 0; j < actionCount; j++) {

				// 读取动作名
				ad.actionNames[j] = in.readUTF();
				// 动作的部件个数
				byte actionParts = in.readByte();
				// rangePos grows by 4 per frame, so rangePos >> 2 is a frame number; after two
				// frames it is 8 and the next action starts at frame 2.
				ad.actionIndex[actionPos++] = (short) (rangePos >> 2);
				for (int k = 0; k < actionParts; k++) {
					// 读取当前部件绘画个数
					short recordCount = in.readShort();
					// 当前部件开始的绘制记录
					ad.frameRanges[rangePos++] = (short) (recordPos / 9);
					for (int r = 0; r < recordCount; r++) {
						// 读取绘画信息
						ad.partRecords[recordPos] = in.readShort();
						ad.partRecords[recordPos + 1] = in.readShort();
						ad.partRecords[recordPos + 2] = in.readShort();
						ad.partRecords[recordPos + 3] = in.readShort();
						ad.partRecords[recordPos + 4] = in.readShort();
						ad.partRecords[recordPos + 5] = in.readShort();
						ad.partRecords[recordPos + 6] = in.readShort();
						// The flip code and visibility flag are bytes, sign-extended into shorts.
						ad.partRecords[recordPos + 7] = in.readByte();
						ad.partRecords[recordPos + 8] = in.readByte();

						recordPos += 9;
					}
					// 当前部件结束的绘制记录
					ad.frameRanges[rangePos++] = (short) (recordPos / 9);
					// 读取当前部件的子记录个数
					short pieceCount = in.readShort();
					// 当前部件的起始子记录
					ad.frameRanges[rangePos++] = (short) (piecePos >> 2);
					for (int i1 = 0; i1 < pieceCount; i1++) {
						ad.pieceRecords[piecePos] = in.readShort();
						ad.pieceRecords[piecePos + 1] = in.readShort();
						ad.pieceRecords[piecePos + 2] = in.readByte();
						ad.pieceRecords[piecePos + 3] = in.readShort();
						piecePos += 4;
					}

					// 当前部件结束的子记录
					ad.frameRanges[rangePos++] = (short) (piecePos >> 2);
	
				}
				ad.actionIndex[actionPos++] = (short) (rangePos >> 2);
			}
			int offsetPos = 0;
			// 动画姿态的部件个数
			ad.partOffsets = new short[partTotal * 3];
			// Offsets come per action in frame order, so offsetPos lines up with partIndex * 3.
			for (int j = 0; j < actionCount; j++) {
				byte offsetCount = in.readByte();
				for (int k = 0; k < offsetCount; k++) {
					ad.partOffsets[offsetPos++] = in.readShort();
					ad.partOffsets[offsetPos++] = in.readShort();
					ad.partOffsets[offsetPos++] = in.readShort();
				}
			}
			// 格子的个数
			short boxCount = in.readShort();
			ad.boxes = new short[boxCount << 2];
			for (int i = 0, boxPos = 0; i < boxCount; i++) {
				ad.boxes[boxPos++] = in.readShort();
				ad.boxes[boxPos++] = in.readShort();
				// The third box field is a byte, the type getBoxFirst matches.
				ad.boxes[boxPos++] = in.readByte();
				ad.boxes[boxPos++] = in.readShort();
			}
			//画面个数
			short frames = in.readShort();
			ad.frameRecords = new short[frames * 6];
			for (int i = 0, j = 0; i < frames; i++) {
				ad.frameRecords[j++] = in.readShort();
				ad.frameRecords[j++] = in.readShort();
				ad.frameRecords[j++] = in.readShort();
				ad.frameRecords[j++] = in.readShort();
				ad.frameRecords[j++] = in.readByte();
				ad.frameRecords[j++] = in.readShort();
			}
			in.close();
		} catch (IOException ex) {
			// The partly filled object is still returned, so tables after the failing read stay
			// null or zero.
			ex.printStackTrace();
		}
		return ad;
	}

	/**
	 * 按分隔符c拆分字符串
	 */
	public static String[] split(String s, char c) {
		// Separators are counted first to size the result, then each piece is rebuilt; "a，b，c"
		// split on '，' gives three entries.
		char[] chars = s.toCharArray();
		int length = chars.length;
		String part = "";
		int count = 0;
		for (int i = 0; i < length; i++) {
			if (c == chars[i]) {
				count++;
			}
		}
		String[] result = new String[count + 1];
		// With no separator the input is the only entry.
		if (count == 0) {
			result[0] = s;
			return result;
		}
		int start = 0;
		int index = 0;
		for (int i = 0; i < length; i++) {
			if (c != chars[i]) {
				part = part + chars[i];
			} else {
				result[index] = part;
				index++;
				start = i + 1;
				part = "";
			}
		}
		// The loop stores a piece only when it meets a separator, so the text after the last one
		// is taken here.
		result[index] = s.substring(start, s.length());
		return result;
	}

}
