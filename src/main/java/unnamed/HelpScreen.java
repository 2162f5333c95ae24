/*
 * Loads a logo image and two UTF strings from a bundled resource, then wraps one of them into the
 * shared TextLayout, chosen by the constructor flag. The constructor fills the layout's text,
 * lineBounds, top and topOffset, and paint reads them back to draw each wrapped line, so paint
 * relies on the constructor having run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen {

    public boolean dismissed;
    private Image logoImage;
    private boolean showHelpText;
    private int logoHeight;
    TextLayout textLayout;
    private String helpText;
    private String aboutText;

    public HelpScreen(boolean showHelp) {
        textLayout = new TextLayout(this);
        showHelpText = showHelp;
        dismissed = false;
        try {
            logoImage = Image.createImage("/c.png");
            logoHeight = logoImage.getHeight();
            logoImage.getWidth();
        } catch (Exception e) {
            // Without the logo, 14 pixels are still reserved for it when the text box height is
            // computed below.
            logoHeight = 14;
        }

        try {
            InputStream in = getClass().getResourceAsStream("/engine/systemdata/helpabout.bin");
            DataInputStream dis = new DataInputStream(in);
            helpText = dis.readUTF();
            // Only the help text after its first 100 characters is kept for display.
            helpText = helpText.substring(100);
            aboutText = dis.readUTF();
            dis.close();
        } catch (Exception e) {
        }

        if (showHelpText) {
            // Example: on a 320-pixel-high screen with a 14-pixel logo the box is 266 pixels high,
            // and at 13 pixels per line the layout shows 20 lines.
            textLayout.setText(helpText, 60, 30, Display.screenWidth - 20, Display.screenHeight - 40 - logoHeight, 1, 16763994, 6, true);
        } else {
            textLayout.setText(aboutText, 20, 55, Display.screenWidth - 20, Display.screenHeight - 40 - logoHeight, 1, 16763994, 6, true);
        }
    }

    public final void paint(Graphics g) {
        TextLayout tl = textLayout;
        // During drawing the clip is held to 240 pixels wide, then widened to the full screen at
        // the end.
        g.setClip(0, 0, 240, Display.screenHeight);
        g.setColor(tl.color);
        Display.setTextColors(-1, tl.color);
        int lineY = tl.top + tl.topOffset;
        for (int i = 0; i < tl.visibleLines; i++) {
            if (i >= tl.lineCount) {
                break;
            }
            // lineBounds holds a start and end index per line, so line i spans text[start, end).
            String sub = tl.text.substring(tl.lineBounds[i * 2], tl.lineBounds[i * 2 + 1]);
            // The first two lines are skipped. Later lines are drawn 12 pixels apart, starting at
            // tl.top + topOffset + 15.
            if (i > 1) {
                Display.drawText(g, sub, 42, lineY + 15, 20);
                lineY += 12;
            }
        }
        g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
    }
}
