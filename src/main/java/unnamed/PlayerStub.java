/*
 * Actor subclass whose input, init, drawing and update hooks all do nothing; it only passes its
 * type and id to Actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerStub extends Actor {

    public PlayerStub(short type, int id) {
        super(type, id);
    }

    public final void handleInput() {
    }

    public final void init() {
    }

    public final void drawSelf(Graphics g) {
    }

    protected final void updateSelf() {
    }
}
