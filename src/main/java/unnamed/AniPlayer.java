/*
 * Plays one animation from an AniData, tracking the action, the frame within it and the global
 * frame number partIndex that indexes the data's per-frame arrays. setAction and setFrame set the
 * position, advance steps through frames by each frame's hold count with optional looping, and
 * draw renders the current frame's visible pieces with per-piece and player-wide flips. play and
 * updateWait run an action for a time-scaled number of ticks and then switch to another. Lookups
 * copy records into reused buffers, so each result holds only until the next call. create and
 * reload share loaded data through GameMap caches.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AniPlayer {
	private int actionId;// 动作状态号(从0开始)
	private int frame;// 当前帧
	public boolean finished;// 动作结束了吗
	private boolean stopped;
	public short rate;
	/**
	 * Frames in the current action, the difference of its actionIndex pair.
	 */
	private int frameCount;
	/**
	 * Frame that advance jumps to after the last frame; a negative value holds on the last frame.
	 */
	private int loopFrame;
	/**
	 * Calls spent on the current frame, compared with its hold count.
	 */
	private int tick;
	/**
	 * Applied by draw and the size methods on top of each piece's own flip code.
	 */
	private int flipMode;
	public String name;
	public AniData data;
	/**
	 * Global frame number, the action's first frame plus frame; it indexes frameRanges in steps of
	 * 4 and partOffsets in steps of 3.
	 */
	public int partIndex = 0;
	public int x;
	public int y;
	/**
	 * Result buffer shared by getBoxFirst and both frame-record lookups.
	 */
	private short[] outBuf = new short[6];
	/**
	 * Result buffer for getSubRecord, overwritten on each call.
	 */
	private short[] drawBuf = new short[6];
	private static int[] colorTable = { 0, 255, 200, 255, 200, 255, 200, 255, 200, 255, 200, 255, 200, 255, 200 };

	/**
	 * Reused by getBounds for the minimum x and y.
	 */
	public int[] bounds = new int[2];

	/**
	 * Starts at action 0 unflipped, looping back to frame 0.
	 */
	private void setData(AniData data) {
		this.data = data;
		setAction(0, 0);
		loopFrame = 0;
	}

	public final void setFlipMode(byte f) {
		flipMode = f;
	}

	public final void setAction(int action, int flip) {
		// An out-of-range id is logged and ignored, leaving action, flip and frame unchanged.
		if (action >= getActionCount() || action < 0) {
			System.err.println("[" + this.name + "] 这个精灵   动作  设置  的状态  超出精灵  状态个数   [" + action + "大于动作总数" + getActionCount() + "]");
			return;
		}
		actionId = action;
		flipMode = flip;

		// An action with pair (4, 7) has frames 4, 5 and 6, so frameCount is 3.
		frameCount = data.actionIndex[(actionId << 1) + 1] - data.actionIndex[actionId << 1];
		setFrame(0);
	}

	public final void setFrame(int frame) {
		this.frame = frame;
		tick = 0;
		// frame is added to the action's first frame without a bound check, so callers keep it
		// below frameCount.
		partIndex = data.actionIndex[actionId << 1] + this.frame;
	}

	public final void setLoopFrame(int loop) {
		loopFrame = loop;
	}

	public final int getFrameCount() {
		return frameCount;
	}

	public final int getActionId() {
		return actionId;
	}

	public final int getFrame() {
		return frame;
	}

	public final int getActionIndex() {
		return actionId;
	}

	public final int getActionCount() {
		// Each action takes two actionIndex entries.
		return data.actionIndex.length >> 1;
	}

	/**
	 * 推进计时,停顿次数用完后切换到下一帧
	 */
	public final void advance() {
		// A frame lasts hold + 1 calls: with hold 2, two calls raise tick to 2 and the third moves
		// on.
		if (tick < this.data.partOffsets[partIndex * 3 + 2]) {
			tick++;
			stopped = false;
			return;
		}
		// finished is cleared on each frame step and set when the step starts from the last frame.
		stopped = true;
		finished = false;
		if (frame >= frameCount - 1) {
			finished = true;
			// A negative loopFrame leaves the player on its last frame; tick is not reset, so
			// every later call reports finished again.
			if (loopFrame < 0) {
				return;
			}
			// Set one below so setFrame(frame + 1) lands on loopFrame; loopFrame 0 gives -1, then
			// frame 0.
			frame = loopFrame - 1;
		}
		setFrame(frame + 1);

	}

	public final boolean getFinished() {
		return finished;
	}

	public final boolean getStopped() {
		return stopped;
	}

	/**
	 * 获得格子里面第一个元素。
	 **/
	public final short[] getBoxFirst(int type) {
		// Entries are 4 shorts, and the first one whose third field is type is copied out. The
		// returned array is shared with the record lookups and overwritten by the next call.
		// Returns null when none matches.
		for (int i = 0; i < data.boxes.length / 4; i++) {
			if (data.boxes[(i << 2) + 2] == type) {
				outBuf[0] = data.boxes[(i << 2)];
				outBuf[1] = data.boxes[(i << 2) + 1];
				outBuf[2] = data.boxes[(i << 2) + 2];
				outBuf[3] = data.boxes[(i << 2) + 3];
				return outBuf;
			}
		}
		return null;
	}

	public final short[] findFrameRecord(int id) {

		// There is no early exit, so when several records carry the id, the last one wins. Returns
		// null when none carries it.
		short[] found = null;
		for (int i = 0; i < data.frameRecords.length / 6; i++) {
			if (data.frameRecords[i * 6 + 5] == id) {
				outBuf[0] = data.frameRecords[i * 6];
				outBuf[1] = data.frameRecords[i * 6 + 1];
				outBuf[2] = data.frameRecords[i * 6 + 2];
				outBuf[3] = data.frameRecords[i * 6 + 3];
				outBuf[4] = data.frameRecords[i * 6 + 4];
				outBuf[5] = data.frameRecords[i * 6 + 5];
				found = outBuf;
			}
		}
		return found;
	}

	/**
	 * 根据key查找帧记录
	 **/
	public final short[] findFrameRecordByKey(int key) {
		// Matches the fifth field and returns the first hit, copied into the buffer the other
		// lookups share.
		for (int i = 0; i < data.frameRecords.length / 6; i++) {
			if (data.frameRecords[i * 6 + 4] == key) {
				outBuf[0] = data.frameRecords[i * 6];
				outBuf[1] = data.frameRecords[i * 6 + 1];
				outBuf[2] = data.frameRecords[i * 6 + 2];
				outBuf[3] = data.frameRecords[i * 6 + 3];
				outBuf[4] = data.frameRecords[i * 6 + 4];
				outBuf[5] = data.frameRecords[i * 6 + 5];
				return outBuf;
			}
		}
		return null;
	}

	public final int getSubRecordCount() {
		// Sub-record bounds are the third and fourth range entries of the current frame.
		return data.frameRanges[(partIndex << 2) + 3] - data.frameRanges[(partIndex << 2) + 2];
	}

	public final short[] getSubRecord(int i) {
		// i is added to the frame's first sub-record number without a bound check, so callers keep
		// it below getSubRecordCount.
		drawBuf[0] = data.pieceRecords[(((data.frameRanges[(partIndex << 2) + 2] + i) << 2))];
		drawBuf[1] = data.pieceRecords[(((data.frameRanges[(partIndex << 2) + 2] + i) << 2)) + 1];
		drawBuf[2] = data.pieceRecords[(((data.frameRanges[(partIndex << 2) + 2] + i) << 2)) + 2];
		drawBuf[3] = data.pieceRecords[(((data.frameRanges[(partIndex << 2) + 2] + i) << 2)) + 3];
		return drawBuf;
	}

	/**
	 * Uses the x and y arguments, not the player's fields.
	 */
	public final void draw(Graphics g, int x, int y) {
		int transform = 0;
		int start = data.frameRanges[partIndex << 2];
		int stop = data.frameRanges[(partIndex << 2) + 1];

		// Records are drawn from last to first, so the first record ends up on top.
		for (int i = (stop - 1); i >= start; i--) {

			int pieceX = data.partRecords[i * 9 + 0];
			int pieceY = data.partRecords[i * 9 + 1];
			int width = data.partRecords[i * 9 + 2];// 宽度从数据里面来
			int pieceHeight = data.partRecords[i * 9 + 3];
			int pieceDx = data.partRecords[i * 9 + 4];
			int pieceDy = data.partRecords[i * 9 + 5];
			int pieceId = data.partRecords[i * 9 + 6];
			int flipCode = data.partRecords[i * 9 + 7];
			int visible = data.partRecords[i * 9 + 8];
			transform = 0;
			// Piece code 1 becomes Sprite transform 2 (mirror) and code 2 becomes transform 1
			// (mirror with 180 rotation, a vertical flip).
			if (flipCode == 1) {
				transform = 2;
			} else if (flipCode == 2) {
				transform = 1;
			}
			// A horizontal player flip toggles none and mirror and moves the piece across the
			// origin: dx 5 width 10 becomes -15, so span 5..15 becomes -15..-5.
			if (flipMode == 1) {
				switch (transform) {
					case 0:
						transform = 2;
						break;
					case 2:
						transform = 0;
						break;
				}
				pieceDx = -pieceDx - width;
			} else if (flipMode == 2) {
				switch (transform) {
					case 0:
						transform = 1;
						break;
					case 1:
						transform = 0;
						break;
				}
				// Same as the horizontal case along y, toggling transforms 0 and 1.
				pieceDy = -pieceDy - pieceHeight;
			}
			// Only records with a negative visibility flag are drawn, using the cached image for
			// the record's image id.
			if (visible < 0) {
				g.drawRegion((Image) data.cache.get(data.imageNames[pieceId]), pieceX, pieceY, width, pieceHeight, transform, pieceDx + x, pieceDy + y, 0);
			}
		}
	}

	/**
	 * Type 1 data is shared through cacheE and other types through cacheD, keyed by name, so
	 * players of one animation share one AniData and its image cache.
	 */
	public static AniPlayer create(String aniName, byte type) {

		AniData rec = null;

		switch (type) {
			case 1:
				rec = (AniData) GameMap.cacheE.get(aniName);

				if (rec == null) {
					rec = AniData.load(aniName, type);
					if (rec == null) {
						System.err.println("创建ani数据加载出错");
						return null;
					}
					GameMap.cacheE.put(aniName, rec);
				}
				break;
			default:
				rec = (AniData) GameMap.cacheD.get(aniName);
				// 如果不存在的话,那么就进行加载就是了.
				if (rec == null) {
					rec = AniData.load(aniName, type);

					if (rec == null) {
						System.err.println("创建ani数据加载出错");
						return null;
					}
					GameMap.cacheD.put(aniName, rec);
				}
				break;
		}

		AniPlayer player = new AniPlayer();

		player.setData(rec);
		return player;
	}

	/** 更换动画数据 */
	public static AniPlayer reload(String aniName, byte type, AniPlayer player) {

		// Always uses cacheD and loads with type 0, whatever the player was created with; the same
		// player is reset to action 0.
		AniData rec = (AniData) GameMap.cacheD.get(aniName);
		// 如果不存在的话,那么就进行加载就是了.
		if (rec == null) {
			rec = AniData.load(aniName, (byte) 0);

			if (rec == null) {
				System.err.println("更改动画形象ani数据加载出错");
				return null;
			}
			GameMap.cacheD.put(aniName, rec);
		}
		player.setData(rec);
		return player;
	}

	/** 获取横向位移 */
	public final int getMoveX() {
		return data.partOffsets[partIndex * 3];
	}

	/** 获取纵向位移 */
	public final int getMoveY() {
		return data.partOffsets[partIndex * 3 + 1];
	}

	/** 获取图形数据翻转 */
	public final int getFlipMode() {// 返回 1.水平翻转 2.上下翻转 0.不翻转
		return flipMode;
	}

	/** 获取数据 */
	public final AniData getData() {
		return data;
	}

	/**
	 * 获取宽度
	 */
	public final int getWidth() {
		// Spans the current frame's visible records along x, mirrored when flipMode is 1; pieces
		// at x -10 width 20 and x 5 width 30 give 35 - (-10) = 45. With nothing visible the
		// sentinels remain and the result is negative.
		int start = data.frameRanges[partIndex << 2];
		int stop = data.frameRanges[(partIndex << 2) + 1];
		int maxX = -10000000;
		int minX = 10000000;
		for (int i = (stop - 1); i >= start; i--) {
			int recordId = i * 9;
			int width = data.partRecords[recordId + 2];
			int x = data.partRecords[recordId + 4];
			int visible = data.partRecords[recordId + 8];

			if (flipMode == 1) {
				x = -x - width;
			}
			if (visible < 0) {
				if (x < minX) {
					minX = x;
				}
				if ((x + width) > maxX) {
					maxX = (x + width);
				}
			}

		}
		return maxX - minX;
	}

	/**
	 * 获取高度
	 */
	public final int getHeight() {
		// Same as getWidth along y, mirrored only when flipMode is 2.
		int start = data.frameRanges[partIndex << 2];
		int stop = data.frameRanges[(partIndex << 2) + 1];
		int maxY = -1000000;
		int minY = 1000000;
		for (int i = (stop - 1); i >= start; i--) {
			int recordId = i * 9;
			int height = data.partRecords[recordId + 3];
			int y = data.partRecords[recordId + 5];
			int visible = data.partRecords[recordId + 8];

			if (flipMode == 2) {
				y = -y - height;
			}
			if (visible < 0) {
				if (y < minY) {
					minY = y;
				}
				if ((y + height) > maxY) {
					maxY = (y + height);
				}
			}

		}
		return maxY - minY;
	}

	/**
	 * 按第一个动作的起始部件计算横向范围
	 **/
	public final int getExtentX() {
		// Reads the first frame of the first action, not the current frame.
		int firstPart = data.actionIndex[0];
		int start = data.frameRanges[firstPart << 2];
		int stop = data.frameRanges[(firstPart << 2) + 1];
		int maxX = -1000000;
		int minX = 1000000;
		int bestX = 0, bestW = 0;
		for (int i = (stop - 1); i >= start; i--) {
			int recordId = i * 9;
			int width = data.partRecords[recordId + 2];
			int x = data.partRecords[recordId + 4];
			int visible = data.partRecords[recordId + 8];

			if (flipMode == 1) {
				x = -x - width;
			}
			if (visible < 0) {
				if (x < minX) {
					minX = x;
				}
				if ((x + width) > maxX) {
					maxX = (x + width);
					bestX = x;
					bestW = width;
				}
			}

		}
		// bestX + bestW is the largest right edge, so this equals maxX - minX; with nothing
		// visible it is -1000000.
		return (bestX - minX) + bestW;
	}

	/**
	 * 按第一个动作的起始部件计算纵向范围
	 **/
	public final int getExtentY() {
		// Same as getExtentX along y, mirrored only when flipMode is 2.
		int firstPart = data.actionIndex[0];
		int start = data.frameRanges[firstPart << 2];
		int stop = data.frameRanges[(firstPart << 2) + 1];
		int maxY = -1000000;
		int minY = 1000000;
		int bestY = 0, bestH = 0;
		for (int i = (stop - 1); i >= start; i--) {
			int recordId = i * 9;
			int height = data.partRecords[recordId + 3];
			int y = data.partRecords[recordId + 5];
			int visible = data.partRecords[recordId + 8];

			if (flipMode == 2) {
				y = -y - height;
			}
			if (visible < 0) {
				if (y < minY) {
					minY = y;
				}
				if ((y + height) > maxY) {
					maxY = (y + height);
					bestY = y;
					bestH = height;
				}
			}

		}
		return (bestY - minY) + bestH;
	}

	/**
	 * Only one axis is mirrored, x for flipMode 1 or y for flipMode 2; both entries stay 1000000
	 * when nothing is visible.
	 */
	public final int[] getBounds() {
		int start = data.frameRanges[partIndex << 2];
		int stop = data.frameRanges[(partIndex << 2) + 1];
		bounds[0] = 1000000; // 最小x
		bounds[1] = 1000000; // 最小y
		for (int i = (stop - 1); i >= start; i--) {
			int recordId = i * 9;
			int width = data.partRecords[recordId + 2];
			int height = data.partRecords[recordId + 3];
			int x = data.partRecords[recordId + 4];
			int y = data.partRecords[recordId + 5];
			if (flipMode == 1) {
				x = -x - width;
			} else if (flipMode == 2) {
				y = -y - height;
			}
			int visible = data.partRecords[recordId + 8];
			if (visible < 0) {
				if (x < bounds[0]) {
					bounds[0] = x;
				}
				if (y < bounds[1]) {
					bounds[1] = y;
				}
			}
		}
		return bounds;
	}

	public static void init() {
	}
	/** 动画停顿时间 */
	private int wait;
	/** 动画结束后转向的动作 */
	private int endActionId;
	/** 动画原来的方向 */
	private int oldFlipMode;

	/**
	 * 根据动作时间Time计算出wait停顿等待数值，wait减到0的时候自动恢复动作
	 */
	public final void play(int actionId, int time, int endAction, int flip) {
		// The flip before this call is saved so updateWait can restore it along with endAction.
		endActionId = endAction;
		// 保存原来的方向
		oldFlipMode = flipMode;
		// A rejected id leaves the previous action set, and the sum below then covers that action.
		setAction(actionId, flip);
		wait = 0;
		// 累计当前动作所有帧的停顿次数
		for (int i = data.actionIndex[this.actionId << 1]; i < data.actionIndex[(this.actionId << 1) + 1]; i++) {

			// Each frame adds hold + 1, matching how long advance stays on it; holds 0 and 2 give
			// 1 + 3 = 4, and time 2 makes wait 8.
			int hold = data.partOffsets[i * 3 + 2];
			if(hold==0){
				wait+=1;
			}else{
				wait=wait + (hold + 1);
			}


		}
		wait = wait * time;
	}

	/**
	 * 刷新停顿等待
	 *
	 * @return true结束， false没有结束
	 */
	public final boolean updateWait() {
		// Only a positive wait counts down; the call that reaches zero switches to endActionId
		// with the saved flip and returns true. The byte casts keep only each value's low 8 bits.
		if (wait != 0) {
			if (wait > 0) {
				wait--;
				if (wait == 0) {
					// 还原原来的方向
					setAction((byte) endActionId, (byte) oldFlipMode);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否没有处于停顿等待状态
	 *
	 * @return true没有停顿，false正在停顿
	 */
	public final boolean isIdle() {
		// Any nonzero wait, negative included, counts as busy.
		if (wait == 0) {
			return true;
		} else {
			return false;
		}
	}
}
