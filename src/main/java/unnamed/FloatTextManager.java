package unnamed;

import java.util.Vector;

public final class FloatTextManager
{
    public Vector<FloatText> texts = new Vector<>();

    /**
     * A new line starts at the bottom centre. If the last line has not yet risen 20 px, it goes 20
     * px below that line so they don't overlap.
     */
    public final void addText(String text)
	{
		int centerX = Display.screenWidth / 2;
		int bottomY = Display.screenHeight;
		
		// Empty list: place at bottom
		if (texts.size() == 0) {
			texts.addElement(new FloatText(this, text, centerX, bottomY));
			return;
		}
		
		// If the last text has risen far enough, place at bottom, otherwise stack below it
		FloatText last = texts.lastElement();
		int lastY = last.y;
		if (lastY < bottomY - 20) {
			texts.addElement(new FloatText(this, text, centerX, bottomY));
			return;
		}
		
		texts.addElement(new FloatText(this, text, centerX, lastY + 20));
	}

    /**
     * Each call moves every line up 5 px and drops it once it is more than 120 px above the
     * bottom, after about 25 calls.
     */
    public final void scrollTexts()
	{
		if (texts.size() == 0)
			return;
		
		for (int i = 0; i < texts.size(); i++) {
			FloatText ft = texts.elementAt(i);
			ft.y -= 5;
			if (ft.y < Display.screenHeight - 120) {
				// The i-- keeps the loop on the element that shifted into the removed slot.
				texts.removeElementAt(i--);
			}
		}
	}
}
