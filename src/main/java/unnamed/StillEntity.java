/*
 * Actor subtype with empty init, input, update and draw hooks, so it adds no behavior of its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StillEntity extends Actor {

	public StillEntity(short type, int id) {
		super(type, id);
	}
	
	public final void init() {
	}

	public final void handleInput() {
	}

	protected final void updateSelf() {
	}

	protected final void drawSelf(Graphics g) {
		
	}
}
