package unnamed;

public final class SpriteHolder {
	public AniPlayer sprite;

	public SpriteHolder(Battle battle, int startX, int startY, String aniName) {
		sprite = AniPlayer.create(aniName, (byte)0);
		// The start position is stored in x and y, then action 0 starts.
		sprite.x = startX;
		sprite.y = startY;
		sprite.setAction(0, 0);
		sprite.play(0, 1, 0, 0);
	}
}
