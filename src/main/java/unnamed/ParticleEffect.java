/*
 * Draws bursts of moving dots. emit fills one free burst of ten particles at a point with random
 * directions. update moves them each frame under a steadily growing downward pull. render draws
 * each one as a filled circle whose size and color follow its age. A particle is an int row
 * indexed by slot: 0 alive flag, 1 and 2 position, 3 and 4 velocity, 5 accumulated fall, 8 age and
 * 9 start delay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleEffect
{
	private int[] radii;
	private int mode;
	private int[][][] particles;
	private int[] colors;
	private int[] sizes;
	
	public ParticleEffect(byte colorChoice, int startColor, int endColor)
	{
		// This table also gives the per-particle slot count (12) and, through radii, the circle
		// size for each age.
		sizes = new int[] {1, 2, 3, 4, 4, 3, 2, 1, 1, 1, 1, 1};
		
		// The ramp runs from a fixed start value to endColor.
		colors = blendColors(0xFFFFF1, endColor, 8);
		this.mode = 1;
		
		int size = 0;
		int lifespan = 10;
		int particleCount = 100;
		
		switch(mode)
		{
			case 1:
				radii = sizes; 
				size = radii.length;
				break;
		}
		
		particles = new int[particleCount][lifespan][size];
	}
	
	public final void update()
	{
		int i = particles.length - 1;
		for(; i >= 0; i--)
		{
			// A burst counts as live only while its last particle's flag is set. This is the same
			// test that emit uses to find a free burst.
			if(particles[i][particles[i].length - 1][0] == 0)
				continue;			
			
			int j = particles[i].length - 1;
			for(; j >= 0; j--)
			{
				// A particle waits out its random delay before it moves or is drawn.
				if(particles[i][j][9] >= 0)
				{				
					particles[i][j][9]--;
				}
				else
				{
					particles[i][j][1] += particles[i][j][3];
					particles[i][j][2] += particles[i][j][4] + particles[i][j][5];
					particles[i][j][5]++;					
					particles[i][j][8]++;
							
					// Ages stop at 11, so a particle is drawn at ages 0 to 10. Because j walks
					// downward, clearing the last particle's flag retires the whole burst.
					if(particles[i][j][8] >= particles[i][j].length - 1)
					{
						particles[i][j][0] = 0;
						break;
					}
				}
				
			}
		}
		switch(mode) {
		    case 1:
		        break;
		            
		}
	}
	
	public final void render(Graphics g)
	{
		switch(mode)
		{
			case 1:			
				for(int i = particles.length - 1; i >= 0; i--)
				{
					if(particles[i][particles[i].length - 1][0] == 0)
						continue;			
					
					for(int j = particles[i].length - 1; j >= 0; j--)
					{
						if(particles[i][j][9] < 0)
						{
							// Ages 0 to 7 index the eight-color ramp directly. After that the
							// color alternates between the last two entries: age 8 uses colors[7],
							// age 9 uses colors[6] and age 10 uses colors[7].
							g.setColor(particles[i][j][8] < colors.length 
											? colors[particles[i][j][8]] 
											: particles[i][j][8] % 2 == 0 
												? colors[colors.length - 1]
												: colors[colors.length - 2]);			
							g.fillArc(particles[i][j][1] - (radii[particles[i][j][8]] / 2), 
										particles[i][j][2] - (radii[particles[i][j][8]] / 2), 
										radii[particles[i][j][8]] + 2, radii[particles[i][j][8]] + 2, 0, 360);
						}
					}
				}
				break;
		}
	}
	
	public final void emit(int x, int y, int minIntensity, int angleRange)
	{		
		int i = 0;
		for(; i <= particles.length - 1; i++) 
		{
			// Only the first free burst is filled; when all 100 are live, the call does nothing.
			if(particles[i][particles[i].length - 1][0] != 1)
			{
				int j = 0;
				for(; j <= particles[i].length - 1; j++)
				{
					particles[i][j][0] = 1;
					
					int rad = Display.random(0, 360);
					int intensity = Display.random(1, 3);
					
					switch(mode)
					{
					case 1:				
							particles[i][j][1] = x;
							particles[i][j][2] = y;
							particles[i][j][3] = (intensity * Display.sin(rad)) >> 12;
							particles[i][j][4] = (0 - (intensity * Display.cos(rad))) >> 8;
							particles[i][j][5] = 0;
							break;						
					}
					
					particles[i][j][8] = 0;
					particles[i][j][9] = Display.randomInt(2);					
				}
				return;
			}
		}
	}
	
	/**
	 * Builds an eight-entry ramp of 24-bit colors by adding a fixed step to each channel.
	 */
	private static int[] blendColors(int startColor, int endColor, int numStages)
	{
		int sr = startColor >> 16;
		int sg = (startColor & 65535) >> 8;
		int sb = startColor & 255;
		
		int er = endColor >> 16;
		int eg = (endColor & 65535) >> 8;
		int eb = endColor & 255;
		
		int[][] colorComponents = new int[7 + 1][3];
		int[] result = new int[7 + 1];
		
		colorComponents[0][0] = sr;
		colorComponents[0][1] = sg;
		colorComponents[0][2] = sb;
		result[0] = startColor;
		
		// Steps are truncated. Red going from 0 to 255 steps by 255 / 8 = 31, giving 0, 31 and so
		// on up to 217.
		int dr = (er - sr) / colorComponents.length;
		int dg = (eg - sg) / colorComponents.length;
		int db = (eb - sb) / colorComponents.length;
		
		int i = 1;
		for(; i < result.length; i++)
		{		
			colorComponents[i][0] = colorComponents[i - 1][0] + dr;
			colorComponents[i][1] = colorComponents[i - 1][1] + dg;
			colorComponents[i][2] = colorComponents[i - 1][2] + db;
			
			result[i] = (colorComponents[i][0] << 16) 
							+ (colorComponents[i][1] << 8) 
							+ colorComponents[i][2];
		}
		// The last entry is forced to endColor so that truncated steps still end exactly on it; in
		// the red example, 217 becomes 255.
		colorComponents[7][0] = er;
		colorComponents[7][1] = eg;
		colorComponents[7][2] = eb;
		result[7] = endColor;
		return result;
	}
}
