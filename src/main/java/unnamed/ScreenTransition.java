package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so only one transition runs at a time.
 */
public final class ScreenTransition
{
// Screen transition effect system with multiple animation styles
// Supports random transitions with cell-based wipe/fade effects

    /** Current transition style (0=none, 1-13=various effects) */
	public static int style = 0;
		
    /** Step counter, reset when a transition starts */
	public static int step = 0;
		
    /** Counts the frames filled with black before the transition is drawn */
	public static byte fadeFrames = 0;
		
    /** Whether a transition is currently active */
	private static boolean running = false;
		
    /** Cell size in pixels for grid-based transitions */
	private static int cellSize = 16;
	
    /** Number of vertical bars drawn by style 1 */
	private static int barCount=11;
		
    /** Current transition progress (0 to cellSize for most styles) */
	private static int progress = 0;

	/**
	 * Starts a new screen transition effect.
	 * 
	 * <p>Transition styles:</p>
	 * <ul>
	 *   <li>-1 - White fill</li>
	 *   <li>1 - Widening vertical black bars</li>
	 *   <li>2 / 8 - Grid cells centered in each cell</li>
	 *   <li>3 / 9 - Grid cells anchored at the cell's top-left corner</li>
	 *   <li>4 / 10 - Vertical bars centered in each column</li>
	 *   <li>5 / 11 - Horizontal bars centered in each row</li>
	 *   <li>6 / 12 - Vertical bars staggered by column</li>
	 *   <li>7 / 13 - Horizontal bars staggered by row</li>
	 * </ul>
	 * <p>Styles 2-7 cover the screen with black; 8-13 are the matching reverse effects.</p>
	 * 
	 * @param style The transition style (1-13) or -1 for a white fill
	 * @param random If true, picks a random style between 2 and 7
	 */
	public static final void start(int style, boolean random)
	{
		running = true;
		ScreenTransition.style = style;
		
		if(random)
		{
			// A random pick replaces whatever style was passed in.
			ScreenTransition.style = Display.random(2, 7);
		}
		
		step = 0;
		
		// Initialize progress based on direction and style
		switch(ScreenTransition.style)
		{
			case 8:
		    case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 1:
				progress = 0;
				break;
			
			case 3:		
			case 4:
			case 5:		
			case 2:
				progress = cellSize;
				break;
		
			case 6:
				// Starting at cellSize + columns makes every staggered bar width zero or less.
				// Column i grows i frames-worth later.
				progress = (short)(cellSize + Display.screenWidth/cellSize);
				 
				break;
		
			case 7:
				progress = (short)(cellSize + Display.screenHeight/cellSize);
				 
				break;
			
		}
	}
	
	/**
	 * Renders the current transition frame.
	 * Call once per frame from the main loop.
	 * 
	 * @param g Graphics context
	 */
	public static final void render(Graphics g)
	{						
		// Fill the screen black for the first few frames
		if(fadeFrames != 0 && fadeFrames++ < 3) {
			// Runs only while fadeFrames is non-zero and below 3 before the increment; starting at
			// 1 gives two black frames.
			g.setColor(0x000000);
			g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
			g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
		}
		
		g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
		switch (style)
		{
			case -1:
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 240, 320);
				running = false;
				break;
			
			case 1:
				g.setColor(0x000000);
				// Bars start every 16 px and widen 2 px per frame up to 16. The transition ends on
				// the ninth frame, and 11 bars cover 176 px.
				for(int i = 0; i < barCount; i++)
				{
					g.fillRect(i*cellSize, 0, progress, 320);
				}
				if(progress < cellSize) progress+=2;
				else running = false;
				break;
				
			case 3:
			case 9:
				{
					g.setColor(0x000000);
					// Only whole cells are drawn, so a 250 px width leaves the last 10 px
					// uncovered.
					for(int y = 0; y < Display.screenHeight/cellSize; y++)
					{
						for(int x = 0; x < Display.screenWidth/cellSize; x++)
						{
							g.fillRect(x*cellSize, y*cellSize, cellSize-progress, cellSize-progress);
						}
					}
				}
				break;
			
			case 2:
			case 8:
				{
					g.setColor(0x000000);
					for(int y = 0; y < Display.screenHeight/cellSize; y++)
					{
						for(int x = 0; x < Display.screenWidth/cellSize; x++)
						{
							// The progress/2 offset keeps each shrinking square centred in its
							// cell.
							g.fillRect(x*cellSize+progress/2, y*cellSize+progress/2, cellSize-progress, cellSize-progress);
						}
					}
				}
				break;
				
			case 4:
			case 10:
				{
					g.setColor(0x000000);
					for(int x = 0; x < Display.screenWidth/cellSize; x++)
					{
						g.fillRect(x*cellSize+progress/2, 0, cellSize-progress, Display.screenHeight);
					}
				}
				break;
				
			case 5:
			case 11:
				{
					g.setColor(0x000000);
					for(int y = 0; y < Display.screenHeight/cellSize; y++)
					{
						g.fillRect(0, y*cellSize+progress/2, Display.screenWidth, cellSize-progress);
					}
				}	 								
				break;
			
			case 6:
		 	case 12:
				{
					g.setColor(0x000000);
					for(int i = 0; i < Display.screenWidth/cellSize; i++)
					{
						// fillRect draws nothing for a width of zero or less, which hides columns
						// that haven't started yet.
						g.fillRect(i*cellSize, 0, 
									cellSize-progress+Display.screenWidth/cellSize - i, 
									Display.screenHeight);
					}
				}
				break;
				
			case 7:
		 	case 13:
				{
					g.setColor(0x000000);
					for(int i = 0; i < Display.screenHeight/cellSize; i++)
					{
						g.fillRect(0, i*cellSize, 
									Display.screenWidth, 
									cellSize-progress+Display.screenHeight/cellSize - i);
					}
				}
				break;
				
			default:
				running = false;
				break;
		}
		
		// Advance progress for most styles
		switch (style)
		{
			case 3:
			case 9:
			case 2:
			case 8:
			case 4:
			case 10:
			case 5:
			case 11:
			case 6:
		 	case 12:
			case 7:
		 	case 13:
				// Covering styles count down by 2 past 0. From 16 the last draw is at -2 (cells 18
				// px), and the transition ends on that tenth frame.
				if(style >= 2 && style <= 7)
				{
					if(progress >= 0) progress-=2;
					else
					{
						progress = 0;
						running = false;
						fadeFrames = 0;
					}
				}
				else if(style == 12)
				{
					if(progress <= cellSize + Display.screenWidth/cellSize) progress+=2;
					else
					{
						progress = (short)(cellSize + Display.screenWidth/cellSize);
						running = false;
						fadeFrames = 0;
					}
				}
				else if(style == 13)
				{
					if(progress <= cellSize + Display.screenHeight/cellSize) progress+=2;
					else
					{
						progress = (short)(cellSize + Display.screenHeight/cellSize);
						running = false;
						fadeFrames = 0;
					}
				}
				else
				{
					// Styles 8-11 overshoot to cellSize + 2, where nothing is drawn, then snap
					// back to cellSize and end.
					if(progress <= cellSize) progress+=2;
					else
					{
						progress = cellSize;
						running = false;
						fadeFrames = 0;
					}
				}
				break;
		}
	}
	
	/**
	 * Maps forward transition style to reverse (exit) style.
	 * 
	 * @param style The entry style (2-7)
	 * @return The corresponding exit style (8-13)
	 */
	public static byte mapStyle(int style)
	{
		// Any style outside 2-7 maps to 0, which render does not draw.
		switch (style)
		{
			case 2:
				return 8;
			case 3:
				return 9;
			case 4:
				return 10;
			case 5:
				return 11;
			case 6:
				return 12;
			case 7:
				return 13;
			default:				
				return 0; 
		}
	}
	
	/**
	 * Returns whether a transition is currently running.
	 * 
	 * @return true if transition is active
	 */
	public static final boolean isRunning()
	{
		return running;
	}
}
