/*
 * Finds a four-direction path on the GameMap tile grid with A*, using a step cost of 10 and a
 * Manhattan heuristic scaled by 10. Callers set startX/startY and targetX/targetY and then call
 * findPath. On success the start is moved to the target, so the next call searches on from there.
 * The open list is a binary min-heap on f stored from index 1. The closed list only grows, so a
 * node's parent is its index in closedList, and the path is rebuilt by following those indices
 * back to the node whose g is 0. Both lists are released after each search.
 */
package unnamed;

/**
 * A* 寻路。openList/closedList/path 中的节点均为 int[6]：
 * {x, y, g, h, 父节点在关闭列表中的索引, f}。
 */
public final class PathFinder {
    
    public int startX;  // 起点X坐标
    public int startY;  // 起点Y坐标
    public int targetX; // 目标X坐标
    public int targetY; // 目标Y坐标

    // A*算法相关数据结构
    private int[][] openList;   // 开放列表：待检查的节点（最小堆，下标从1开始）
    private int[][] closedList; // 关闭列表：已检查过的节点
    private int[][] path;       // 最终生成的路径

    /**
     * 使用A*算法进行寻路
     * 返回从起点到终点的路径，未找到时返回空数组
     */
    public final int[][] findPath() {
        // The path is reset first so that a failed search returns a zero-length array rather than
        // the previous result.
        path = new int[0][];
        openList = new int[2][];  // 初始化开放列表，大小为2（用于堆操作）
        
        // 初始化起点节点，计算启发式代价H
        int heuristicCost = estimateCost(startX, startY);
        openList[0] = new int[0];  // 下标0占位，不使用
        // 起点节点：[x, y, g代价, h代价, 父节点索引, f代价]
        openList[1] = new int[]{startX, startY, 0, heuristicCost, 0, heuristicCost};
        
        closedList = new int[0][];  // 初始化关闭列表
        
        // A*主循环：当开放列表不为空时继续搜索
        while (openList.length > 1) {
            
            // 将当前最优节点从开放列表移到关闭列表
            // 先扩展closedList大小
            closedList = PathFinder.resizeArray(this.closedList, this.closedList.length, 1);
            
            // 将开放列表堆顶元素移到关闭列表末尾
            this.closedList[this.closedList.length - 1] = this.openList[1];
            
            // 缩小开放列表大小（移除堆顶元素）
            this.openList[1] = this.openList[this.openList.length - 1];
            // The last entry was just copied into slot 1, so resizing with (length - 1, -1) drops
            // the duplicate tail. With a one-node heap this leaves only the dummy slot.
            this.openList = PathFinder.resizeArray(this.openList, this.openList.length - 1, -1);
            
            // 维护最小堆性质：将堆顶元素下沉到正确位置
            int parentIndex = 1;
            
            int heapSize = this.openList.length - 1;  // 堆的有效大小
            
            // 堆化操作：比较子节点，交换父子节点使其符合最小堆性质
            while ((parentIndex << 1) <= heapSize) {
                int childIndex = parentIndex << 1;  // 左子节点索引
                int rightChildIndex = (parentIndex << 1) + 1;
                // 有右子节点时，比较左右子节点，选择F值较小的
                if (rightChildIndex <= heapSize
                        && this.openList[childIndex][5] >= this.openList[rightChildIndex][5]) {
                    // When the two children have equal f, the right child is chosen.
                    childIndex = rightChildIndex;
                }
                
                // 如果父节点的F值大于子节点，交换它们
                if (this.openList[parentIndex][5] > this.openList[childIndex][5]) {
                    int[] temp = this.openList[childIndex];
                    this.openList[childIndex] = this.openList[parentIndex];
                    this.openList[parentIndex] = temp;
                    parentIndex = childIndex;  // 移动到子节点位置继续下沉
                } else {
                    break;  // 已满足堆性质，退出
                }
            }
            
            // 检查是否到达终点
            int currentNodeIndex = this.closedList.length - 1;
            // The target is tested when it is popped, not when it is queued. Because the Manhattan
            // heuristic times 10 never overestimates a four-direction cost of 10 per step, the
            // path found is a shortest one.
            if (this.closedList[currentNodeIndex][0] == this.targetX &&
                    this.closedList[currentNodeIndex][1] == this.targetY) {
                // 找到目标，回溯路径
                Display.log("*****************我找到了！！！！！！！！");
                this.path = PathFinder.resizeArray(this.path, 0, 1);
                this.path[this.path.length - 1] = this.closedList[this.closedList.length - 1];
                
                // 从路径节点向起点回溯，直到到达起点
                while (this.path[0][2] != 0) {
                    this.path = PathFinder.resizeArray(this.path, 0, 1);
                    this.path[0] = this.closedList[this.path[1][4]];  // 父节点索引存在第4位
                }
                
                // 起点更新为终点
                this.startX = this.targetX;
                this.startY = this.targetY;
                break;
            }
            
            int currentX = this.closedList[currentNodeIndex][0];
            int currentY = this.closedList[currentNodeIndex][1];
            
            // 检查上方邻居节点
            int neighborX = currentX;
            int neighborY = currentY - 1;
            if (neighborY >= 0 && isWalkable(neighborX, neighborY)) {
                // A neighbour that is already open is only relaxed, and a closed one is skipped,
                // so a closed tile is never reopened.
                if (updateOpenNode(neighborX, neighborY, currentNodeIndex)) {
                    if (isNotClosed(neighborX, neighborY)) {
                        addOpenNode(neighborX, neighborY, currentNodeIndex);
                    }
                }
            }
            
            // 检查下方邻居节点
            neighborY = currentY + 1;
            // The map bounds are checked before isWalkable, so the map is only queried for
            // coordinates in 0..width-1 and 0..height-1.
            if (neighborY < TileLayer.getMapHeight() && isWalkable(neighborX, neighborY)) {
                if (updateOpenNode(neighborX, neighborY, currentNodeIndex)) {
                    if (isNotClosed(neighborX, neighborY)) {
                        addOpenNode(neighborX, neighborY, currentNodeIndex);
                    }
                }
            }
            
            // 检查左方邻居节点
            neighborX = currentX - 1;
            neighborY = currentY;
            if (neighborX >= 0 && isWalkable(neighborX, neighborY)) {
                if (updateOpenNode(neighborX, neighborY, currentNodeIndex)) {
                    if (isNotClosed(neighborX, neighborY)) {
                        addOpenNode(neighborX, neighborY, currentNodeIndex);
                    }
                }
            }
            
            // 检查右方邻居节点
            neighborX = currentX + 1;
            neighborY = currentY;
            if (neighborX < TileLayer.getMapWidth() && isWalkable(neighborX, neighborY)) {
                if (updateOpenNode(neighborX, neighborY, currentNodeIndex)) {
                    if (isNotClosed(neighborX, neighborY)) {
                        addOpenNode(neighborX, neighborY, currentNodeIndex);
                    }
                }
            }
        }
        Display.log("path.length=================" + path.length);
        this.openList = null;
        this.closedList = null;
        
        if (path.length == 0) {
            Display.log("*****************我没找到！！！！！！！！");
        }

        return this.path;
    }
    
    /**
     * 更新开放列表中的节点信息
     * 如果通过新父节点到达该位置的代价更小，则更新该节点
     * @return true表示该节点不在开放列表中，false表示是已存在的节点
     */
    private final boolean updateOpenNode(int nodeX, int nodeY, int parentIndex) {
        // This is a linear scan of the heap, which skips the dummy slot at index 0.
        for (int i = this.openList.length - 1; i > 0; i--) {
            if (this.openList[i][0] == nodeX && this.openList[i][1] == nodeY) {
                int newG = movementCost(nodeX, nodeY, parentIndex);
                if (newG < this.openList[i][2]) {  // 如果新路径代价更小
                    // 更新节点数据
                    this.openList[i][2] = newG;
                    this.openList[i][4] = parentIndex;
                    this.openList[i][5] = this.openList[i][2] + this.openList[i][3];  // F = G + H
                    // A cheaper g only lowers f, so moving the node up is enough to restore the
                    // heap.
                    siftUp(i);  // 向上调整堆
                }
                return false;  // 节点已存在
            }
        }
        return true;  // 是新节点
    }
    
    /**
     * 检查节点是否不在关闭列表中
     * @return true表示节点不在关闭列表中，false表示已在关闭列表中
     */
    private final boolean isNotClosed(int nodeX, int nodeY) {
        for (int i = this.closedList.length - 1; i >= 0; i--) {
            if (this.closedList[i][0] == nodeX && this.closedList[i][1] == nodeY)
                return false;
        }
        return true;
    }
    
    /**
     * 检查指定坐标是否可通行
     * @param nodeX X坐标
     * @param nodeY Y坐标
     * @return true表示可通行，false表示有障碍
     */
    private static boolean isWalkable(int nodeX, int nodeY) {
        // GameMap takes the row first, so the coordinates are passed as (y, x).
        return GameMap.instance.isTilePassable(nodeY, nodeX);
    }
    
    /**
     * 将新节点添加到开放列表
     */
    private final void addOpenNode(int nodeX, int nodeY, int parentIndex) {
        this.openList = PathFinder.resizeArray(this.openList, this.openList.length, 1);
        
        int gCost = movementCost(nodeX, nodeY, parentIndex);
        int hCost = estimateCost(nodeX, nodeY);
        
        this.openList[this.openList.length - 1] = new int[]{nodeX, nodeY, gCost, hCost, 
                parentIndex, gCost + hCost};
        siftUp(this.openList.length - 1);
    }
    
    /**
     * 向上调整堆，使节点位置符合最小堆性质
     */
    private final void siftUp(int nodeIndex) {
        int currentIndex = nodeIndex;
        while (currentIndex > 1) {
            int parentIndex = currentIndex >> 1;  // 父节点索引
            // Strict comparison, so a node with f equal to its parent's stays below it.
            if (openList[currentIndex][5] < openList[parentIndex][5]) {
                // 当前节点F值比父节点小，交换它们
                int[] temp = this.openList[currentIndex];
                this.openList[currentIndex] = this.openList[parentIndex];
                this.openList[parentIndex] = temp;
                currentIndex = parentIndex;
            } else {
                break;
            }
        }
    }
    
    /**
     * 计算从父节点到当前节点的移动代价
     * 直线移动代价为10，斜向移动代价为14
     */
    private final int movementCost(int nodeX, int nodeY, int parentIndex) {
        int parentX = this.closedList[parentIndex][0];
        int parentY = this.closedList[parentIndex][1];
        int baseCost = this.closedList[parentIndex][2];
        
        // 检查是否斜向移动（X和Y都改变）
        if ((parentX - nodeX) != 0 && (parentY - nodeY) != 0) {
            return baseCost + 14;  // 斜向移动代价较高（√2）
        }
        return baseCost + 10;  // 直线移动代价
    }
    
    /**
     * 启发式函数H：估计从当前点到终点的代价
     * 使用曼哈顿距离乘以代价因子
     */
    private final int estimateCost(int nodeX, int nodeY) {
        // Example: target (5, 2) and node (1, 4) give 4*10 + 2*10 = 60.
        return (Math.abs(this.targetX - nodeX) * 10) +
                (Math.abs(this.targetY - nodeY) * 10);
    }

    /**
     * 改变数组大小，并复制原有数据
     * @param array 原数组
     * @param from 复制起始位置
     * @param delta 需要增加的大小（负数表示缩小）
     * @return 调整大小后的新数组
     */
    private static int[][] resizeArray(int[][] array, int from, int delta) {
        // With delta > 0 this inserts delta null slots at index from. With delta < 0 it removes
        // -delta entries starting at from. For example, [a,b,c] with (0, 1) gives [null,a,b,c],
        // with (3, 1) gives [a,b,c,null], and with (1, -1) gives [a,c].
        int[][] newArray = new int[array.length + delta][];
        
        // 复制老数组的【前from个】到新数组
        System.arraycopy(array, 0, newArray, 0, from);
        
        // 然后，在复制老数组【后面】的那些到新数组【后面】，注意加上偏移量，delta！
        if (delta > 0) {  // 扩大数组
            System.arraycopy(array, from, newArray, from + delta, array.length - from);
        } else {  // 缩小数组
            // from - delta is the first index after the removed run, and the count copies the rest
            // of the tail. When the removed run is the last entry, the count is 0 and nothing is
            // copied.
            System.arraycopy(array, from - delta, newArray, from, 
                           (array.length + delta) - from);
        }
        return newArray;
    }

}
