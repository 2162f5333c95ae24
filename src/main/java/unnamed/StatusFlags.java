/*
 * Plain holder for an actor's speed (default 10), movement mode and movement and display flags;
 * PlayerActor.load rebuilds it from the save record.
 */
package unnamed;

public final class StatusFlags {
    public int speed = 10;
    public short moveMode = 0;
    public boolean noClip = false;
    public ShortPairData route;
    public boolean unbounded = false;
    public boolean hidden = false;
    public boolean showLabel = false;
    public boolean frozen = false;

    public StatusFlags() {
    }
}
