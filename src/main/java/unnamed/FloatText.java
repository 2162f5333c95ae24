package unnamed;

/**
 * A plain position holder. The manager argument is not stored, and FloatTextManager moves y.
 */
public final class FloatText {
	/** Text to display */
	public String text;
	
	/** X position in pixels */
	public int x;
	
	/** Y position in pixels */
	public int y;
	
	/**
	 * Creates a floating text at the specified position.
	 * 
	 * @param manager The owning FloatTextManager
	 * @param text The text to display
	 * @param x X position in pixels
	 * @param y Y position in pixels
	 */
	public FloatText(FloatTextManager manager, String text, int x, int y)
	{
		// Position
		this.x = x;
		this.y = y;
		
		// Content
		this.text = text;
	}
}
