package unnamed;

public final class MoveParams {
	public int x, y, z;
	public int value;
	public byte kind;
	public byte step;
	public byte barHeight;

	/**
	 * bouncePath is always applied to the battle; risePath is added only when riseStraight is 1.
	 * barHeight is copied from the battle afterwards.
	 */
	public MoveParams(Battle b, int x, int y, int z, byte numberKind, byte chainDepth, byte goToFront, byte riseStraight) {
		this.value = x;
		this.x = y;
		this.y = z;
		this.kind = numberKind;
		step = 0;
		byte[][] bouncePath = {{0, -3}, {2, -10}, {3, -16}, {4, -20}, {5, 4}, {6, 5}, {0, 5}, {0, 5}, {0, 5}, {0, 5}, {0, 5}, {0, 5}, {2, -5}, {2, -5}, {2, -5}, {0, 5}, {0, 5}, {0, 5}};
		byte[][] risePath = {{0, -2}, {0, -3}, {0, -3}, {0, -5}, {0, -5}, {0, -5}, {0, -5}, {0, -5}, {0, -5}, {0, -5}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
		b.setMovementTable(bouncePath);
		if (riseStraight == 1) b.setMovementTable(risePath);
		this.barHeight = b.effectFrames;
	}

	/**
	 * Applies the same tables as the first constructor but never sets the barHeight field, so it stays
	 * 0.
	 */
	public MoveParams(Battle b, int x, int y, byte numberKind, byte chainDepth, byte goToFront, byte riseStraight) {
		this.x = x;
		this.y = y;
		kind = numberKind;
		step = 0;
		byte[][] bouncePath = {{0, -3}, {2, -10}, {3, -16}, {4, -20}, {5, 4}, {6, 5}, {0, 5}, {0, 5}, {0, 5}, {0, 5}, {0, 5}, {0, 5}, {2, -5}, {2, -5}, {2, -5}, {0, 5}, {0, 5}, {0, 5}};
		byte[][] risePath = {{0, -2}, {0, -3}, {0, -3}, {0, -5}, {0, -5}, {0, -5}, {0, -5}, {0, -5}, {0, -5}, {0, -5}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
		b.setMovementTable(bouncePath);
		if (riseStraight == 1) b.setMovementTable(risePath);
	}
}
