/*
 * Reads name, title, position and size records from the mapData.md resource into a static table
 * keyed by name, and find looks them up there. Until loadAll has run, the table stays empty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class NpcInfo {
	// 从mapData.md加载的信息
	private String name;
	private String title;
	private int x, y, width, height;

	public final String getName() { return name; }
	public final String getTitle() { return title; }
	public final int getX() { return x; }
	public final int getY() { return y; }
	public final int getWidth() { return width; }
	public final int getHeight() { return height; }

	private static ImageTable cache = new ImageTable();

	// 按名字查找信息
	public static NpcInfo find(String name) {
		return (NpcInfo)cache.get(name);
	}

	public static void loadAll() {
		InputStream is = new Object().getClass().getResourceAsStream("/engine/mapGameData/mapData.md");
		// A missing resource is only logged, and the table is left as it was.
		if (is == null) { Display.log("加载对话npc名字为空"); return; }
		DataInputStream dis = new DataInputStream(is);
		try {
			short n = dis.readShort();
			for (int i = 0; i < n; i++) {
				NpcInfo info = new NpcInfo();
				info.name = dis.readUTF();
				info.title = dis.readUTF();
				// One int field of each record is read and discarded so that the next fields line
				// up.
				dis.readInt();
				info.x = dis.readInt();
				info.y = dis.readInt();
				info.width = dis.readInt();
				info.height = dis.readInt();
				// Name is the key, so find needs the exact string that was read from the stream.
				cache.put(info.name, info);
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
