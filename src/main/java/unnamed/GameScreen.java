/*
 * Screen contract implemented by TitleScreen; game is an implicit static final that reads
 * GameMidlet.canvas once.
 */
package unnamed;

import com.hf.base.GameMidlet;

import javax.microedition.lcdui.Graphics;

public interface GameScreen {
	GameCanvas game = GameMidlet.canvas;

	void enter();
	void exit();

	void logic();

	void tick(long time);
	void render(Graphics g);

}
