/*
 * Draws a five-pointed star inside a circle that turns by speed degrees and changes colour on
 * every draw call. Five angles, 72 degrees apart, are advanced each frame and turned into vertex
 * points with an integer sine table scaled by 1000, and the star is drawn by joining every second
 * vertex. The vertex arrays are reused between frames, so draw must be called with centerX and
 * centerY already set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RotatingStar {

    public static int targetX;
    public static int targetY;
    public static RotatingStar instance;
    public static short magicId;
    public int centerX;
    public int centerY;
    public boolean active;
    private int[] vertex0;
    private int[] vertex1;
    private int[] vertex2;
    private int[] vertex3;
    private int[] vertex4;
    private int angle0;
    private int angle1;
    private int angle2;
    private int angle3;
    private int angle4;
    private int radius;
    private int speed;
    private byte colorIndex;

    public RotatingStar() {
        active = false;
        vertex0 = new int[2];
        vertex1 = new int[2];
        vertex2 = new int[2];
        vertex3 = new int[2];
        vertex4 = new int[2];
        // Angles start at 90 and step down by 72 degrees, so vertex 0 begins at the top.
        angle0 = 90;
        angle1 = 18;
        angle2 = 306;
        angle3 = 234;
        angle4 = 162;
        radius = 10;
        speed = 30;
        colorIndex = 0;
    }

    public final void draw(Graphics graphics) {
        Graphics g = graphics;
        // The colour cycles red, yellow, magenta, cyan, blue, one step per call.
        switch (colorIndex) {
            case 0:
                g.setColor(16711680);
                colorIndex = 1;
                break;
            case 1:
                g.setColor(16776960);
                colorIndex = 2;
                break;
            case 2:
                g.setColor(16711935);
                colorIndex = 3;
                break;
            case 3:
                g.setColor(65535);
                colorIndex = 4;
                break;
            case 4:
                g.setColor(255);
                colorIndex = 0;
                break;
        }

        int r;
        int diameter;
        // The bounding box of the circle is radius on each side, e.g. 20 by 20 pixels around the
        // centre for radius 10.
        g.drawArc(centerX - (r = radius), centerY - r, (diameter = radius << 1), diameter, 0, 360);
        angle0 = addAngle(angle0, speed);
        angle1 = addAngle(angle1, speed);
        angle2 = addAngle(angle2, speed);
        angle3 = addAngle(angle3, speed);
        angle4 = addAngle(angle4, speed);
        computeEndpoint(vertex0, centerX, centerY, radius, angle0);
        computeEndpoint(vertex1, centerX, centerY, radius, angle1);
        computeEndpoint(vertex2, centerX, centerY, radius, angle2);
        computeEndpoint(vertex3, centerX, centerY, radius, angle3);
        computeEndpoint(vertex4, centerX, centerY, radius, angle4);

        // connect every second vertex to draw the star: 0,3 -> 3,1 -> 1,4 -> 4,2 -> 2,0
        drawSpoke(g, vertex0, vertex3);
        drawSpoke(g, vertex3, vertex1);
        drawSpoke(g, vertex1, vertex4);
        drawSpoke(g, vertex4, vertex2);
        drawSpoke(g, vertex2, vertex0);
    }

    private static int addAngle(int angle, int delta) {
        int result;
        // Only sums above 360 are reduced, so exactly 360 is kept; e.g. 342 + 30 = 372 becomes 12.
        if ((result = angle + delta) > 360) {
            result %= 360;
        }
        return result;
    }

    private static void computeEndpoint(int[] point, int centerX, int centerY, int radius, int angle) {
        int offsetAngle;
        // The cosine is taken as the sine of angle + 90, and y is subtracted because screen y
        // grows downward. Example: angle 90, radius 10 gives sin(180) = 0 and sin(90) = 1000, so
        // the point is (centerX, centerY - 10).
        if ((offsetAngle = angle + 90) > 360) {
            offsetAngle %= 360;
        }
        // Integer division truncates, so coordinates may be off by up to one pixel toward the
        // centre.
        point[0] = centerX + radius * sin(offsetAngle) / 1000;
        point[1] = centerY - radius * sin(angle) / 1000;
    }

    private static void drawSpoke(Graphics g, int[] a, int[] b) {
        g.drawLine(a[0], a[1], b[0], b[1]);
    }

    // sine in thousandths, from a table of 0..90 degrees
    private static int sin(int angle) {
        int[] sinTable = {0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500,
                    515, 530, 545, 559, 574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839,
                    848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982, 985, 988, 990,
                    993, 995, 996, 997, 998, 999, 999, 1000};
        if (angle > 360) {
            angle %= 360;
        }
        // The table covers 0 to 90 degrees; the other quadrants reuse it by symmetry, e.g. 200
        // gives -sinTable[20] = -342 and 360 gives -sinTable[0] = 0.
        if (angle >= 0 && angle <= 90) {
            return sinTable[angle];
        }
        if (angle > 90 && angle <= 180) {
            return sinTable[180 - angle];
        }
        return angle > 180 && angle <= 270 ? -sinTable[angle - 180] : -sinTable[360 - angle];
    }
}
