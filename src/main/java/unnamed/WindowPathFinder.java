package unnamed;

/**
 * A* search over a window of the terrain around the start, moving in four directions. All state is
 * static, so only one search runs at a time and each call overwrites the previous result.
 */
public final class WindowPathFinder {

	// per cell: [0] state (0 none, 1 open), [1] g, [2] h, [3] f, [4] side of the parent (1 up, 2 down, 3 left, 4 right)
	public static short[][][] nodes;
	public static short targetX;
	public static short targetY;
	private static byte[][] terrain;
	private static boolean[][] closed;
	private static short closedCount = 0;
	private static short openCount = 0;
	private static short windowWidth;
	private static short windowHeight;
	private static short minX;
	private static short maxX;
	private static short minY;
	private static short maxY;
	private static short startX;
	private static short startY;

	private static void closeNode(short x, short y) {

		closed[y][x] = true;
		closedCount++;
	}

	private static void openNode(short x, short y) {

		nodes[y][x][0] = 1;
		openCount++;
	}

	/**
	 * Decrements openCount, so it must only be given a cell that is currently open, or the count
	 * stops matching the open cells.
	 */
	private static void removeOpen(short x, short y) {

		nodes[y][x][0] = 0;
		openCount--;

	}

	/**
	 * Cells outside the window, closed cells and cells whose terrain value is 1 all count as
	 * blocked, so a closed cell is never reopened.
	 */
	private static boolean isBlocked(short x, short y) {

		boolean blocked = false;

		// check bounds
		if (x < 0 || x >= windowWidth || y < 0 || y >= windowHeight) {
			return true;
		}

		// check closed
		if (closed[y][x]) {
			blocked = true;
		}

		// check obstacle
		if (terrain[y][x] == 1) {
			blocked = true;
		}

		return blocked;

	}

	private static void setDirection(short x, short y, short direction) {

		nodes[y][x][4] = direction;

	}

	/**
	 * g is the parent's g plus this cell's terrain value, h is the Manhattan distance to the
	 * target, and f = g + h. Example: parent g 10, terrain 2, cell (3,4), target (6,0) gives g 12,
	 * h 7, f 19.
	 */
	private static void updateCost(short x, short y, short targetX, short targetY) {

		//g = parent's g + terrain cost
		switch (nodes[y][x][4]) {

			// side of the parent: 1 up, 2 down, 3 left, 4 right
			case 1:
				nodes[y][x][1] = (short) (nodes[y - 1][x][1] + terrain[y][x]);
				break;
			case 2:
				nodes[y][x][1] = (short) (nodes[y + 1][x][1] + terrain[y][x]);
				break;
			case 3:
				nodes[y][x][1] = (short) (nodes[y][x - 1][1] + terrain[y][x]);
				break;
			case 4:
				nodes[y][x][1] = (short) (nodes[y][x + 1][1] + terrain[y][x]);
				break;
			// With no parent side set, g is the terrain value alone.
			default:
				nodes[y][x][1] = terrain[y][x];
				break;
		}

		//h
		nodes[y][x][2] = (short) (Math.abs(x - targetX) + Math.abs(y - targetY));

		//f
		nodes[y][x][3] = (short) (nodes[y][x][1] + nodes[y][x][2]);

	}

	/**
	 * range and rangeY are the half-widths of the search window. The result is left in nodes as
	 * parent sides relative to the window, and the return value is always true.
	 */
	public static boolean findPath(short terrainWidth, short terrainLength, byte[] terrainSlice, int range, int rangeY, short currentX, short currentY, short targetX, short targetY) {

		// The previous search's arrays and counters are dropped before the new window is built.
		closed = null;
		nodes = null;
		terrain = null;

		closedCount = 0;
		openCount = 0;

		//clamp the search window to the terrain
		if ((minX = (short) (currentX - range)) < 0) {
			minX = 0;
		}

		if ((maxX = (short) (currentX + range)) > terrainWidth - 1) {
			maxX = (short) (terrainWidth - 1);
		}

		if ((minY = (short) (currentY - rangeY)) < 0) {
			minY = 0;
		}

		if ((maxY = (short) (currentY + rangeY)) > terrainLength - 1) {
			maxY = (short) (terrainLength - 1);
		}

		// Example: currentX 5, range 8 and terrainWidth 20 give minX 0 and maxX 13, so windowWidth
		// is 14 and startX is 5.
		windowWidth = (short) (maxX - minX + 1);
		windowHeight = (short) (maxY - minY + 1);
		//start and target relative to the window
		startX = (short) (currentX - minX);
		startY = (short) (currentY - minY);

		// A target outside the window is never reached, so the search then runs until no open node
		// remains.
		WindowPathFinder.targetX = (short) (targetX - minX);
		WindowPathFinder.targetY = (short) (targetY - minY);

		terrain = new byte[windowHeight][windowWidth];
		//copy the window out of the terrain
		for (int i = minY; i < (maxY + 1); i++) {
			for (int j = minX; j < (maxX + 1); j++) {
				// terrainSlice is row-major, with terrainWidth cells per row.
				terrain[i - minY][j - minX] = terrainSlice[i * terrainWidth + j];
			}
		}

		closed = new boolean[windowHeight][windowWidth];
		nodes = new short[windowHeight][windowWidth][5];

		for (short i = 0; i < windowHeight; i++) {

			for (short j = 0; j < windowWidth; j++) {

				nodes[i][j][0] = 0; // state.
				// Every cell starts with g 10, so the start's neighbours get 10 plus their own
				// terrain value.
				nodes[i][j][1] = 10; // g cost from the start point.

				//h
				nodes[i][j][2] = (short) (Math.abs(i - WindowPathFinder.targetY) + Math.abs(j - WindowPathFinder.targetX));
				//f
				nodes[i][j][3] = (short) (nodes[i][j][1] + nodes[i][j][2]);

				//direction
				nodes[i][j][4] = 0;
			}
		}

		short bestUtility;
		short bestX;
		short bestY;

		//push in the "open" list
		openNode(startX, startY); // initial status

		//right
		if (!isBlocked((short) (startX + 1), startY)) {
			// Each neighbour of the start is opened with a parent side pointing back to the start.
			openNode((short) (startX + 1), startY);
			setDirection((short) (startX + 1), startY, (short) 3); //parent on the left
			updateCost((short) (startX + 1), startY, WindowPathFinder.targetX, WindowPathFinder.targetY);
		}

		//left
		if (!isBlocked((short) (startX - 1), startY)) {
			openNode((short) (startX - 1), startY);
			setDirection((short) (startX - 1), startY, (short) 4); //parent on the right
			updateCost((short) (startX - 1), startY, WindowPathFinder.targetX, WindowPathFinder.targetY);
		}

		//top
		if (!isBlocked(startX, (short) (startY - 1))) {
			openNode(startX, (short) (startY - 1));
			setDirection(startX, (short) (startY - 1), (short) 2);
			updateCost(startX, (short) (startY - 1), WindowPathFinder.targetX, WindowPathFinder.targetY);
		}

		//bottom
		if (!isBlocked(startX, (short) (startY + 1))) {
			openNode(startX, (short) (startY + 1));
			setDirection(startX, (short) (startY + 1), (short) 1);
			updateCost(startX, (short) (startY + 1), WindowPathFinder.targetX, WindowPathFinder.targetY);
		}
		bestX = startX;

		bestY = startY;

		// The start is opened and then at once removed and closed, so at this point openCount
		// counts only its neighbours.
		removeOpen(startX, startY);
		closeNode(startX, startY);

		// Any open node can be picked. If none is open, the start stays current.
		bestUtility = Short.MAX_VALUE; //upper bound for f

		// pick the open node with the lowest f
		for (short i = 0; i < windowHeight; i++) {

			for (short j = 0; j < windowWidth; j++) {

				if (nodes[i][j][0] == 1) {
					// The strict comparison keeps the first of equal f values in the row-major
					// scan: lowest y, then lowest x.
					if (bestUtility > nodes[i][j][3]) {
						bestUtility = nodes[i][j][3];
						bestX = j;
						bestY = i;
					}
				}
			}

		}

		short currentNodeX;
		short currentNodeY;

		currentNodeX = bestX;
		currentNodeY = bestY;


		// expand nodes until the target is reached or no open node remains
		while ((currentNodeX != WindowPathFinder.targetX || currentNodeY != WindowPathFinder.targetY) && (openCount != 0)) {


			// The current node leaves the open set before its neighbours are examined; once
			// closed, it is blocked for them.
			removeOpen(currentNodeX, currentNodeY);
			closeNode(currentNodeX, currentNodeY);

			//RIGHT
			if (!isBlocked((short) (currentNodeX + 1), currentNodeY)) {

				if (nodes[currentNodeY][currentNodeX + 1][0] == 0) { // if the node is not on any state.

					openNode((short) (currentNodeX + 1), currentNodeY);
					// The side stored is where the current node lies as seen from the neighbour,
					// so a right neighbour has its parent on the left (3).
					setDirection((short) (currentNodeX + 1), currentNodeY, (short) 3);
					updateCost((short) (currentNodeX + 1), currentNodeY, WindowPathFinder.targetX, WindowPathFinder.targetY);

				} else if (nodes[currentNodeY][currentNodeX + 1][0] == 1) { // if the node is on "open" State

					// An open neighbour is re-parented only when the current g plus its terrain
					// value is below its own g. Closed neighbours are never revisited.
					if (nodes[currentNodeY][currentNodeX][1] + terrain[currentNodeY][currentNodeX + 1] < nodes[currentNodeY][currentNodeX + 1][1]) { //reaching it from here is cheaper

						setDirection((short) (currentNodeX + 1), currentNodeY, (short) 3);
						updateCost((short) (currentNodeX + 1), currentNodeY, WindowPathFinder.targetX, WindowPathFinder.targetY);
					}
				}
			}

			//LEFT
			if (!isBlocked((short) (currentNodeX - 1), currentNodeY)) {

				if (nodes[currentNodeY][currentNodeX - 1][0] == 0) {

					openNode((short) (currentNodeX - 1), currentNodeY);
					setDirection((short) (currentNodeX - 1), currentNodeY, (short) 4);
					updateCost((short) (currentNodeX - 1), currentNodeY, WindowPathFinder.targetX, WindowPathFinder.targetY);

				} else if (nodes[currentNodeY][currentNodeX - 1][0] == 1) {

					if (nodes[currentNodeY][currentNodeX][1] + terrain[currentNodeY][currentNodeX - 1] < nodes[currentNodeY][currentNodeX - 1][1]) {

						setDirection((short) (currentNodeX - 1), currentNodeY, (short) 4);
						updateCost((short) (currentNodeX - 1), currentNodeY, WindowPathFinder.targetX, WindowPathFinder.targetY);
					}
				}
			}

			//DOWN
			if (!isBlocked(currentNodeX, (short) (currentNodeY + 1))) {

				if (nodes[currentNodeY + 1][currentNodeX][0] == 0) { // if the node is not on any state.

					openNode(currentNodeX, (short) (currentNodeY + 1));
					// The cell below has its parent above (1).
					setDirection(currentNodeX, (short) (currentNodeY + 1), (short) 1);
					updateCost(currentNodeX, (short) (currentNodeY + 1), WindowPathFinder.targetX, WindowPathFinder.targetY);

				} else if (nodes[currentNodeY + 1][currentNodeX][0] == 1) { // if the node is on "open" State

					if (nodes[currentNodeY][currentNodeX][1] + terrain[currentNodeY + 1][currentNodeX] < nodes[currentNodeY + 1][currentNodeX][1]) { //reaching it from here is cheaper

						setDirection(currentNodeX, (short) (currentNodeY + 1), (short) 1);
						updateCost(currentNodeX, (short) (currentNodeY + 1), WindowPathFinder.targetX, WindowPathFinder.targetY);
					}
				}
			}

			//UP
			if (!isBlocked(currentNodeX, (short) (currentNodeY - 1))) {

				if (nodes[currentNodeY - 1][currentNodeX][0] == 0) { // if the node is not on any state.

					openNode(currentNodeX, (short) (currentNodeY - 1));
					setDirection(currentNodeX, (short) (currentNodeY - 1), (short) 2);
					updateCost(currentNodeX, (short) (currentNodeY - 1), WindowPathFinder.targetX, WindowPathFinder.targetY);

				} else if (nodes[currentNodeY - 1][currentNodeX][0] == 1) { // if the node is on "open" State

					if (nodes[currentNodeY][currentNodeX][1] + terrain[currentNodeY - 1][currentNodeX] < nodes[currentNodeY - 1][currentNodeX][1]) { //reaching it from here is cheaper

						setDirection(currentNodeX, (short) (currentNodeY - 1), (short) 2);
						updateCost(currentNodeX, (short) (currentNodeY - 1), WindowPathFinder.targetX, WindowPathFinder.targetY);
					}
				}
			}

			// pick the open node with the lowest f
			bestUtility = Short.MAX_VALUE; //upper bound for f

			// If no node is open, the current node is left unchanged and the loop ends.
			for (short i = 0; i < windowHeight; i++) {

				for (short j = 0; j < windowWidth; j++) {

					if (nodes[i][j][0] == 1) {

						if (bestUtility > nodes[i][j][3]) {
							bestUtility = nodes[i][j][3];

							currentNodeX = j;
							currentNodeY = i;
						}
					}
				}

			}

		}

		return true;
    }
}
