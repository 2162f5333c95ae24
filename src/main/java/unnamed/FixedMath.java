/*
 * Integer fixed-point arithmetic with 12 fractional bits, so 4096 stands for 1.0. Whole numbers
 * enter through toFixed and leave through toIntRounded. fixedDiv and sqrt take and return the
 * scaled form, and sqrt calls fixedDiv in each Newton step.
 */
package unnamed;

public abstract class FixedMath
{
	private static final int FIXED_BITS = 12;
	private static final int FIXED_SCALE = 1 << FIXED_BITS;   // 4096
	private static final int FIXED_HALF  = 1 << (FIXED_BITS - 1); // 2048
	
	static final int[] SINE_TABLE = {
		0,    71,   142,  214,  285,  357,  428,  499,  570,  641,
		711,  781,  851,  921,  990,  1060, 1128, 1197, 1265, 1333,
		1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985,
		2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577,
		2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091,
		3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510,
		3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823,
		3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020,
		4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096
	};
	
	public static int toFixed(int value)
	{
		return value << FIXED_BITS;
	}
	
	public static int toIntRounded(int fixed)
	{
		// Rounds half away from zero, and negatives are mirrored because >> floors toward minus
		// infinity: 6144 (1.5) gives (6144 + 2048) >> 12 = 2, and -6144 gives -2.
		return fixed >= 0 ? (fixed + FIXED_HALF) >> FIXED_BITS
				: -((FIXED_HALF - fixed) >> FIXED_BITS);
	}
	
	public static int fixedDiv(int a, int b)
	{
		if (b == FIXED_SCALE)
			return a;
		
		// A divisor with no fractional bits is a whole number, so plain integer division is
		// enough: b = 8192 (2.0) makes the result a / 2.
		if ((b & (FIXED_SCALE - 1)) == 0)
			return a / (b >> FIXED_BITS);
		
		boolean negA = false;
		if (a < 0) { a = -a; negA = true; }
		if (b < 0) { b = -b; negA = !negA; }
		
		int shift = 0;
		// Larger dividends take a larger shift so that a << (12 - shift) stays within int. Half of
		// 1 << shift is added to both operands so that shifting b right rounds instead of
		// truncating.
		if (a > 413695) shift = 3;
		if (a > 4100095) shift = 4;
		if (a > 8257535) shift = 6;
		if (a > 32833535) shift = 8;
		if (a > 132120575) shift = 10;
		
		if (shift > 0) {
			int adj = (1 << (shift - 1));
			a += adj;
			b += adj;
		}
		
		int result = (a << (FIXED_BITS - shift)) / (b >> shift);
		return negA ? -result : result;
	}
	
	// Fixed-point square root by Newton's iteration
	public static int sqrt(int value)
	{
		int iterations = 8;
		if (value > 409600) iterations = 12;
		if (value > 4096000) iterations = 16;
		
		if (value < 0)
			throw new ArithmeticException("Input Error");
		if (value == 0)
			return 0;
		
		// The first guess is (value + 1.0) / 2, and larger inputs get more iterations. For 16384
		// (4.0), the guess 10240 becomes (10240 + 6553) >> 1 = 8396, moving toward 8192.
		int guess = (value + FIXED_SCALE) >> 1;
		for (int i = 0; i < iterations; i++)
			guess = (guess + fixedDiv(value, guess)) >> 1;
		return guess;
	}
}
