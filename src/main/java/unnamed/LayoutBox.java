/*
 * Holds a box's screen position, size and focus flag. applyAnchor places a box on the screen from
 * an anchor code using Display.screenWidth and Display.screenHeight, so width and height must be
 * set before it is called.
 */
package unnamed;

public class LayoutBox {
    public int posX;
    public int posY;
    public int width;
    public int height;
    private boolean visible = false;
    public boolean focus = false;

    /**
     * Reports only width, height and focus, each after a comma; position and visibility are left
     * out.
     */
    public String toString() {
        return new StringBuffer().append(",w=").append(this.width).append(",h=").append(this.height).append(",focus=").append(this.focus).toString();
    }

    /**
     * Codes 0 to 8 form a three-by-three grid from top-left to bottom-right, and 9 and 10 are
     * offset centres. Codes outside 0 to 10 leave posX and posY unchanged. Example for 4 on a
     * 240x320 screen with a 100x60 box: posX 70, posY 130.
     */
    public static final void applyAnchor(LayoutBox box, int anchor) {
        switch (anchor) {
            case 10: {
                // Centre moved 5 left and 53 up: with the same screen and box this gives posX 65
                // and posY 77, and any posY of 10 or less is raised to 10.
                box.posX = (Display.screenWidth - box.width) / 2 - 5;
                box.posY = (Display.screenHeight - box.height) / 2 - 53;
                if (box.posY > 10) break;
                box.posY = 10;
                break;
            }
            case 9: {
                // Subtraction binds tighter than >>, so this is (screenWidth - width) >> 1, which
                // rounds a negative difference down where / 2 would round toward zero.
                box.posX = Display.screenWidth - box.width >> 1;
                box.posY = (Display.screenHeight - box.height >> 1) + 40;
                break;
            }
            case 8: {
                box.posX = Display.screenWidth - box.width;
                box.posY = Display.screenHeight - box.height;
                break;
            }
            case 7: {
                box.posX = Display.screenWidth - box.width >> 1;
                box.posY = Display.screenHeight - box.height;
                break;
            }
            case 6: {
                box.posX = 0;
                box.posY = Display.screenHeight - box.height;
                break;
            }
            case 5: {
                box.posX = Display.screenWidth - box.width;
                box.posY = Display.screenHeight - box.height >> 1;
                break;
            }
            case 4: {
                box.posX = (Display.screenWidth - box.width) / 2;
                box.posY = (Display.screenHeight - box.height) / 2;
                if (box.posY > 10) break;
                box.posY = 10;
                break;
            }
            case 3: {
                box.posX = 0;
                box.posY = Display.screenHeight - box.height >> 1;
                break;
            }
            case 2: {
                box.posX = Display.screenWidth - box.width;
                box.posY = 0;
                break;
            }
            case 1: {
                box.posX = Display.screenWidth - box.width >> 1;
                box.posY = 0;
                break;
            }
            case 0: {
                box.posX = 0;
                box.posY = 0;
            }
        }
    }
}
