/*
 * Loads a count-prefixed list of Event records from a stream into one static list shared by every
 * instance, and removes entries by id. Updating and painting do nothing, and dispose empties the
 * shared list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EntryList extends Layer {
	/**
	 * Because the list is static, load appends to whatever earlier instances left, and dispose
	 * clears the list for all of them.
	 */
	public static Vector entries = new Vector();
	private int count;

	public final void load(DataInputStream dis) {
		try {
			count = dis.readInt();
			for (int i = 0; i < count; i++) {
				Event entry = new Event();
				entry.load(dis, null);
				entries.addElement(entry);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void update() {}

	public final void paint(Graphics g) {}

	public final void dispose() {
		entries.removeAllElements();
	}

	// 按id删除事件
	public static void removeById(int id) {
		int n = entries.size();
		for (int i = 0; i < n; i++) {
			Event e = (Event)entries.elementAt(i);
			if (e.eventId == id) {
				entries.removeElement(e);
				// Only the first event with a matching id is removed. Returning here also stops
				// the loop before it indexes with the bound n, which is now one larger than the
				// list.
				return;
			}
		}
	}
}
