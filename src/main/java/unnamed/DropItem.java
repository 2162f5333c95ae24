package unnamed;

/**
 * A coin or item dropped by a killed actor (Battle.dropLoot). Battle draws it at (x, y) in map
 * pixels, moves it toward the player after a short delay and picks it up on contact. The battle
 * argument is not stored.
 */
public final class DropItem {
	/** Item id, or -1 for a coin */
	public int itemId;

	/** X position in map pixels */
	public int x;

	/** Y position in map pixels */
	public int y;

	public DropItem(Battle battle, int itemId, int x, int y)
	{
		this.itemId = itemId;
		this.x = x;
		this.y = y;
	}
}
