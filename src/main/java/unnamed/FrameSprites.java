package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds image references and per-frame source rectangles read from a stream, and draws each
 * on-screen frame as an image region.
 */
public final class FrameSprites extends Layer {
	private int[][] frameData;  // 帧参数：[0]图片id [1]x [2]y [3]w [4]h [5]destX [6]destY [7]翻转
	private int frameCount;
	private String[] frameImageKeys;

	public final void load(DataInputStream dis) {
		try {
			int numImages = dis.readByte();
			for (int i = 0; i < numImages; i++) {
				String name = dis.readUTF();
				byte id = dis.readByte();
				// Images are shared through mapImages by file name, so a file already loaded
				// elsewhere is reused; frameImages maps this stream's byte id to the image.
				Image cached = (Image)GameMap.mapImages.get(name);
				if (cached == null) {
					Display.collectGarbage();
					Display.log(new StringBuffer().append("imName===").append(name).toString());
					Image img = Display.loadImage(new StringBuffer().append("/engine/imData/").append(name).toString());
					Display.collectGarbage();
					GameMap.mapImages.put(name, img);
					GameMap.frameImages.put(String.valueOf(id), img);
				} else {
					GameMap.frameImages.put(String.valueOf(id), cached);
				}
			}
			frameCount = dis.readShort();
			frameData = new int[frameCount][9];
			frameImageKeys = new String[frameCount];
			for (int i = 0; i < frameCount; i++) {
				frameData[i][0] = dis.readByte();
				// Kept as a string so the lookup in paint matches the String.valueOf(id) keys
				// written to frameImages.
				frameImageKeys[i] = String.valueOf(frameData[i][0]);
				frameData[i][1] = dis.readShort();
				frameData[i][2] = dis.readShort();
				frameData[i][3] = dis.readShort();
				frameData[i][4] = dis.readShort();
				frameData[i][5] = dis.readShort();
				frameData[i][6] = dis.readShort();
				frameData[i][7] = dis.readByte();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void update() {}

	public final void paint(Graphics g) {
		// Frames are drawn from last to first, so frame 0 ends up on top.
		for (int i = frameCount - 1; i >= 0; i--) {
			int flip = Sprite.TRANS_NONE;
			// Stored 1 becomes a horizontal mirror and stored 2 a mirror plus 180° rotation; any
			// other value draws unflipped.
			if (frameData[i][7] == 1) flip = Sprite.TRANS_MIRROR;
			else if (frameData[i][7] == 2) flip = Sprite.TRANS_MIRROR_ROT180;
			// Frames whose destination rectangle, shifted by the layer offset, lies off screen are
			// skipped.
			if (!Display.intersects(0, 0, Display.screenWidth, Display.screenHeight,
				frameData[i][5] + offsetX, frameData[i][6] + offsetY, frameData[i][3], frameData[i][4]))
				continue;
			Image img = (Image)GameMap.frameImages.get(frameImageKeys[i]);
			g.drawRegion(img, frameData[i][1], frameData[i][2], frameData[i][3], frameData[i][4],
				flip, frameData[i][5] + offsetX, frameData[i][6] + offsetY, 0);
		}
	}

	/**
	 * Only the arrays are released; the images stay in the shared caches.
	 */
	public final void dispose() {
		for (int i = 0; i < frameCount; i++) {
			frameData[i] = null;
			frameImageKeys[i] = null;
		}
		frameData = null;
		frameImageKeys = null;
	}
}
