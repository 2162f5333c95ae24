package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Actor whose reset, init, drawing and update hooks all do nothing.
 */
public final class PlayerStub extends Actor {

    public PlayerStub(short actorIndex, int tileIndex) {
        super(actorIndex, tileIndex);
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
