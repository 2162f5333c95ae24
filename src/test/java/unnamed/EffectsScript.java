package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** J12's screen effects on the start map (ord 4005's blur), played inside the game. */
public final class EffectsScript {
   private EffectsScript() {
   }

   /** A reset (the game-over page's key) while a blur runs ends the blur: the next frame draws. */
   public static void resetEndsABlur() {
      Phone.newGame();
      Graphics g = Image.createImage(240, 320).getGraphics();
      ScreenEffects.startBlur(20);
      ScreenEffects.reset();
      ScreenEffects.draw(g);
   }
}
