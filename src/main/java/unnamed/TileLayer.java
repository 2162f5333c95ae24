/*
 * Keeps the map's tile grid in static arrays and renders it through an off-screen canvas, sized to
 * the screen rounded up to whole cells plus one more cell and used as a wrap-around buffer.
 * loadFromStream reads the tileset and grid, sizes the canvas and fills it from the map origin. As
 * Layer.offsetX/Y change, update draws each newly exposed column or row into the canvas slot it
 * wraps to. paint then copies the canvas to the screen in four pieces so the wrapped content
 * appears in map order. A tile id's sign marks passability, and its absolute value picks the
 * tileset cell. Because the grid is static, only one map is held at a time.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends Layer {
    /**
     * The object returned by getInstance is separate from the instances GameMap.loadMap creates
     * with new, though both share the static grid.
     */
    private static TileLayer instance = null;
    public static TileLayer getInstance(){
        if (instance == null){
            instance = new TileLayer();
        }
        return instance;
    }

    /**
     * Canvas size in pixels and in cells; loadFromStream does the rounding.
     */
    private int viewW,viewH,colsInView,rowsInView;
    private int screenW,screenH;
    private int pad;
    private int tilesetCols;
    /**
     * Largest scroll in pixels: map size minus screen size.
     */
    private int maxScrollX,maxScrollY;
    /**
     * How far the view has scrolled into the map, in pixels; after a sync this is the negative of
     * Layer.offsetX/Y.
     */
    private int scrollX = 0, scrollY = 0;
    /**
     * Map pixel of the first column and row held in the canvas, always a multiple of cellSize.
     */
    private int loadedX,loadedY;

    public int cellSize;                                // 切片大小
    private Image canvasImage;                          // 背景的图片
    private Graphics canvasGraphics;                    // 画布的图形

    public static int mapWidth;                         // 地图的宽
    private static int mapHeight;                       // 地图的高
    /**
     * Row-major, with index row * mapWidth + col. tileFlags is 1 where the id was zero or negative
     * at load and 0 otherwise.
     */
    private static byte[] tileIds,tileFlags;            // 地图的每个点的值
    private Image tileset;                              // 地图的图片
    private static short tileW,tileH;                   // 切片的宽高
    private static int totalWidth, totalHeight;             // 地图的宽高
    /**
     * Offset seen at the last update, used to find how far it has moved since.
     */
    private int lastOffsetX = 0, lastOffsetY = 0;
    private boolean needsRedraw = false;

    /**
     * With alongRow true this fills row startY from startX to endX inclusive; otherwise it fills
     * column startX from startY to endY inclusive. sign 1 makes each id non-positive and any other
     * sign makes it non-negative, so the image stays the same.
     */
    public static void setBlockFlag(boolean alongRow, int startY, int startX, int endY, int endX, byte sign) {
        if (alongRow) {
            int totalSteps = endX - startX;
            for (int i1 = 0; i1 <= totalSteps; i1++) {
                tileFlags[startY * mapWidth + startX + i1] = sign;
                tileIds[startY * mapWidth + startX + i1] = sign == 1 ? (byte) (-Math.abs(tileIds[startY * mapWidth + startX + i1])) : (byte) Math.abs(tileIds[startY * mapWidth + startX + i1]);
            }
            return;
        } else {
            int totalSteps = endY - startY;
            for (int i1 = 0; i1 <= totalSteps; i1++) {
                tileFlags[(startY + i1) * mapWidth + startX] = sign;
                tileIds[(startY + i1) * mapWidth + startX] = sign == 1 ? (byte) (-Math.abs(tileIds[(startY + i1) * mapWidth + startX])) : (byte) Math.abs(tileIds[(startY + i1) * mapWidth + startX]);
            }
        }

        return;
    }

    /**
     * Replaces each id in the span with sign if it was positive and with -sign otherwise.
     * Passability is kept while the image becomes the cell that sign picks: with sign 5, id 3
     * becomes 5, while ids -2 and 0 become -5.
     */
    public static void flipBlockSign(boolean alongRow, int startY, int startX, int endY, int endX, byte sign) {
        if (alongRow) {
            int totalSteps = endX - startX;
            for (int i1 = 0; i1 <= totalSteps; i1++) {
                tileIds[startY * mapWidth + startX + i1] = tileIds[startY * mapWidth + startX + i1] > 0 ? sign : (byte) (-sign);
            }
            return;
        } else {
            int totalSteps = endY - startY;
            for (int idx = 0; idx <= totalSteps; idx++) {
                tileIds[(startY + idx) * mapWidth + startX] = tileIds[(startY + idx) * mapWidth + startX] > 0 ? sign : (byte) (-sign);
            }
        }

        return;
    }

    /**
     * lastOffsetX/Y hold the offset seen by the last call. needsRedraw forces one pass after
     * renderTiles even without movement.
     */
    public final void update() {
        if (needsRedraw) {
            needsRedraw = false;
        } else if (lastOffsetX == Layer.offsetX && lastOffsetY == Layer.offsetY) {
            return;
        }
        // Offset and scroll move in opposite directions: offsetX falling by 15 gives diffX = 15
        // and moves scrollX 15 pixels right.
        int diffX = lastOffsetX - Layer.offsetX, diffY = lastOffsetY - Layer.offsetY;
        int targetX = diffX + scrollX;
        int targetY = diffY + scrollY;

        // A negative target keeps the old scroll but records the offset, so that movement is
        // dropped rather than retried.
        if (targetX < 0 || targetY < 0){
            lastOffsetX = Layer.offsetX;
            lastOffsetY = Layer.offsetY;
            return;
        }
        // Past the far edge, scroll is pinned to its maximum and the call ends without drawing,
        // also skipping any vertical move this call.
        if (targetX > maxScrollX){
            scrollX = maxScrollX;
            lastOffsetX = Layer.offsetX;
            lastOffsetY = Layer.offsetY;
            return;
        }
        if (targetY > maxScrollY){
            scrollY = maxScrollY;
            lastOffsetX = Layer.offsetX;
            lastOffsetY = Layer.offsetY;
            return;
        }
        try {
            scrollX = targetX;
            scrollY = targetY;
            int nextCol;
            // Once scrolling passes the first loaded column by more than one cell, the first
            // column beyond the canvas is drawn into the slot of the column leaving on the left,
            // and then loadedX advances. At most one column and one row are drawn per call, so the
            // canvas keeps up only while each call moves by no more than a cell.
            if (scrollX > loadedX + pad && (nextCol = this.getEndCol()) < mapWidth) {
                this.drawColumn(nextCol, this.getFirstRow(), this.getRemainingRows(), this.getCanvasX(), this.getCanvasY());
                loadedX += cellSize;
            }

            // loadedX moves back first, so getFirstCol and getCanvasX name the newly exposed
            // column and the slot it takes.
            if (scrollX < loadedX) {
                loadedX -= cellSize;
                this.drawColumn(this.getFirstCol(), this.getFirstRow(), this.getRemainingRows(), this.getCanvasX(), this.getCanvasY());
            }

            int nextRow;
            if (scrollY > loadedY + pad && (nextRow = this.getEndRow()) < mapHeight) {
                this.drawRow(this.getFirstCol(), nextRow, this.getRemainingCols(), this.getCanvasX(), this.getCanvasY());
                loadedY += cellSize;
            }

            if (scrollY < loadedY) {
                loadedY -= cellSize;
                this.drawRow(this.getFirstCol(), this.getFirstRow(), this.getRemainingCols(), this.getCanvasX(), this.getCanvasY());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        lastOffsetX = Layer.offsetX;
        lastOffsetY = Layer.offsetY;
    }

    public final void paint(Graphics g) {
        if (tileIds == null) {
            Display.log("MapPlayer.paint(地图数组为空)");
            return;
        } else {
            // wOffset is the canvas column where the screen's left edge falls, and wRemain is the
            // width from there to the canvas end. With viewW 264 and scrollX 300, wOffset = 36 and
            // wRemain = 228. Screen x 0 to 227 then comes from canvas 36 to 263, and x 228 to 239
            // from canvas 0 to 11.
            int wOffset = scrollX % viewW;
            int hOffset = scrollY % viewH;
            int wRemain = viewW - wOffset;
            int hRemain = viewH - hOffset;

            int srcX,srcY,dstX,dstY,w,h;

            // The four calls fill the screen's bottom-right, bottom-left, top-right and top-left
            // in turn. The first takes the canvas top-left, where content has wrapped on both
            // axes, and the last takes the unwrapped part.
            srcX = 0;
            srcY = 0;
            dstX = wRemain;
            dstY = hRemain;
            // When wRemain exceeds screenW this width is negative, and drawTileRegion skips the
            // piece.
            w = screenW - wRemain;
            h = screenH - hRemain;
            drawTileRegion(g, srcX, srcY, w, h, dstX, dstY);

            srcX = wOffset;
            srcY = 0;
            dstX = 0;
            dstY = hRemain;
            w = wRemain;
            h = screenH - hRemain;
            drawTileRegion(g, srcX, srcY, w, h, dstX, dstY);

            srcX = 0;
            srcY = hOffset;
            dstX = wRemain;
            dstY = 0;
            w = screenW - wRemain;
            h = hRemain;
            drawTileRegion(g, srcX, srcY, w, h, dstX, dstY);

            srcX = wOffset;
            srcY = hOffset;
            dstX = 0;
            dstY = 0;
            w = wRemain;
            h = hRemain;
            drawTileRegion(g, srcX, srcY, w, h, dstX, dstY);

        }
    }

    /**
     * Brings canvas point (srcX, srcY) to (destX, destY) by clipping to the target and shifting
     * the whole image.
     */
    private void drawTileRegion(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Clamped so a piece never spans more than the display.
        if (width > screenW) width = screenW;
        if (height > screenH) height = screenH;
        g.setClip(destX, destY, width, height);
        g.drawImage(canvasImage, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
        // The clip is left at canvas size, not display size; GameMap.paint resets it each frame.
        g.setClip(0, 0, viewW, viewH);
    }

    public static byte[] getTileFlags() {
        return tileFlags;
    }

    public static byte[] getTileIds() {
        return tileIds;
    }

    public static int getMapWidth() {
        return mapWidth;
    }

    public static int getMapHeight() {
        return mapHeight;
    }

    public static int getTotalWidth() {
        return totalWidth;
    }

    public static int getTotalHeight() {
        return totalHeight;
    }

    public static int getTileW() {
        return tileW;
    }

    public static int getTileH() {
        return tileH;
    }

    /**
     * Stream layout: a UTF tileset path, one byte each for tile width and height, one short each
     * for map width and height in tiles, then one id byte per cell in row-major order.
     */
    public final void loadFromStream(DataInputStream dataInputStream) {
        try {
            String tilesetPath = dataInputStream.readUTF();
            Image cached;
            // Tilesets are shared by path through GameMap.mapImages, which unloadMap clears.
            if ((cached = (Image) GameMap.mapImages.get(tilesetPath)) == null) {
                this.tileset = null;
                Display.collectGarbage();
                this.tileset = Display.loadImage("/engine/imData/" + tilesetPath);
                GameMap.mapImages.put(tilesetPath, this.tileset);
                Display.collectGarbage();
            } else {
                this.tileset = cached;
            }

            // These are signed bytes, so tile sizes above 127 read as negative.
            tileW = dataInputStream.readByte();
            tileH = dataInputStream.readByte();
            mapWidth = dataInputStream.readShort();
            mapHeight = dataInputStream.readShort();
            tileIds = new byte[mapWidth * mapHeight];
            tileFlags = new byte[mapWidth * mapHeight];
            dataInputStream.readFully(tileIds, 0, tileIds.length);

            for (int idx = 0; idx < tileIds.length; idx++) {
                if (tileIds[idx] > 0) {
                    tileFlags[idx] = 0;
                } else {
                    tileFlags[idx] = 1;
                }
            }

            screenW = Display.width;
            screenH = Display.height;
            // The canvas uses tileW on both axes; tileH is used only for totalHeight and for
            // pixel-to-row conversion.
            this.cellSize = tileW;
            this.pad = tileW;
            int i;
            // Rounds the screen up to whole cells. With 24-pixel cells, a width of 240 gives i =
            // 240 and viewW = 264 (11 columns), while a width of 250 gives i = 264 and viewW =
            // 288.
            for (i = 0; i < screenW; i = i + cellSize) {}

            this.viewW = pad + i;

            int j;
            for (j = 0; j < screenH; j = j + cellSize) {}

            this.viewH = pad + j;
            this.colsInView = this.viewW / this.cellSize;
            this.rowsInView = this.viewH / this.cellSize;
            this.canvasImage = Image.createImage(this.viewW, this.viewH);
            this.canvasGraphics = this.canvasImage.getGraphics();
            this.maxScrollX = mapWidth * this.cellSize - screenW;
            this.maxScrollY = mapHeight * this.cellSize - screenH;
            // Tileset columns, used to turn a tile number into a source position.
            this.tilesetCols = this.tileset.getWidth() / this.cellSize;
            totalWidth = tileW * mapWidth;
            totalHeight = tileH * mapHeight;
            // Fills the canvas from the map's top-left corner.
            this.renderTiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws each canvas cell from map row and column 0 by clipping to the cell and shifting the
     * whole tileset so the wanted tile lands inside the clip.
     */
    private void renderTiles() {
        int col;
        int srcX,srcY,dstX,dstY;
        for (int row = 0; row < this.rowsInView; ++row) {
            for (col = 0; col < this.colsInView && row * mapWidth + col < tileIds.length; ++col) {
                srcX = this.tileDrawX(row, col);
                srcY = this.tileDrawY(row, col);
                dstX = col * this.cellSize;
                dstY = row * this.cellSize;
                this.canvasGraphics.setClip(dstX, dstY, this.cellSize, this.cellSize);
                this.canvasGraphics.drawImage(this.tileset, dstX - srcX, dstY - srcY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }

        this.needsRedraw = true;
    }

    /**
     * Rebuilds the canvas position for the current offset. For each cell of -offsetX it draws the
     * next column and advances loadedX, then does the same for rows. With offsetX -48 and 24-pixel
     * cells, two columns are drawn and loadedX ends at 48. Scroll and last offset are then synced
     * so the next update sees no movement.
     */
    public final void resetView() {
        this.loadedX = 0;
        this.loadedY = 0;
        int scrolled;
        int next;
        for (scrolled = 0; scrolled < -offsetX; scrolled += this.cellSize) {
            if ((next = this.getEndCol()) < mapWidth) {
                this.drawColumn(next, this.getFirstRow(), this.getRemainingRows(), this.getCanvasX(), this.getCanvasY());
                this.loadedX += this.cellSize;
            }
        }

        for (scrolled = 0; scrolled < -offsetY; scrolled += this.cellSize) {
            if ((next = this.getEndRow()) < mapHeight) {
                this.drawRow(this.getFirstCol(), next, this.getRemainingCols(), this.getCanvasX(), this.getCanvasY());
                this.loadedY += this.cellSize;
            }
        }

        this.scrollX = -offsetX;
        this.scrollY = -offsetY;
        this.lastOffsetX = offsetX;
        this.lastOffsetY = offsetY;
    }

    /**
     * Tile number |id| - 1 is read row-major across tilesetCols columns. For example, id -7 with 5
     * columns is number 6, in column 1 and row 1, so with 24-pixel cells srcX = 24 and tileDrawY
     * gives 24.
     */
    private int tileDrawX(int row, int col) {
        return (Math.abs(tileIds[row * mapWidth + col]) - 1) % this.tilesetCols * this.cellSize;
    }

    private int tileDrawY(int row, int col) {
        return (Math.abs(tileIds[row * mapWidth + col]) - 1) / this.tilesetCols * this.cellSize;
    }

    /**
     * Draws visibleRows cells from canvasY down to the canvas bottom, then the rest of rowsInView
     * wrapped to the canvas top at y 0. With viewH 288, 24-pixel cells and loadedY 48, canvasY is
     * 48: 10 rows go at y 48 to 264, then 2 rows at y 0 and 24.
     */
    private void drawColumn(int col, int startRow, int visibleRows, int canvasX, int canvasY) {
        int i1;
        int srcX;
        for (i1 = 0; i1 < visibleRows && i1 < mapHeight; ++i1) {
            srcX = this.tileDrawX(startRow + i1, col);
            int srcY = this.tileDrawY(startRow + i1, col);
            int dstY = i1 * cellSize + canvasY;
            this.canvasGraphics.setClip(canvasX, dstY, cellSize, cellSize);
            this.canvasGraphics.drawImage(this.tileset,canvasX - srcX, dstY - srcY, 0);

        }

        for (i1 = visibleRows; i1 < this.rowsInView; ++i1) {
            srcX = this.tileDrawX(startRow + i1, col);
            int srcY = this.tileDrawY(startRow + i1, col);
            int y = (i1 - visibleRows) * cellSize;
            this.canvasGraphics.setClip(canvasX, y, cellSize, cellSize);
            this.canvasGraphics.drawImage(this.tileset, canvasX - srcX, y - srcY, 0);
        }

    }

    /**
     * The row counterpart of drawColumn, wrapping across the canvas width instead.
     */
    private void drawRow(int startCol, int row, int visibleCols, int canvasX, int canvasY) {
        int i1;
        int srcX;
        for (i1 = 0; i1 < visibleCols && i1 < mapWidth; ++i1) {
            srcX = this.tileDrawX(row, startCol + i1);
            int srcY = this.tileDrawY(row, startCol + i1);
            int dstX = i1 * cellSize + canvasX;
            this.canvasGraphics.setClip(dstX, canvasY, cellSize, cellSize);
            this.canvasGraphics.drawImage(this.tileset, dstX - srcX, canvasY - srcY, 0);
        }

        for (i1 = visibleCols; i1 < this.colsInView; ++i1) {
            srcX = this.tileDrawX(row, startCol + i1);
            int srcY = this.tileDrawY(row, startCol + i1);
            int dstX = (i1 - visibleCols) * cellSize;
            this.canvasGraphics.setClip(dstX, canvasY, cellSize, cellSize);
            this.canvasGraphics.drawImage(this.tileset, dstX - srcX, canvasY - srcY, 0);
        }

    }

    private int getFirstCol() {
        return this.loadedX / this.cellSize;
    }

    private int getFirstRow() {
        return this.loadedY / this.cellSize;
    }

    private int getCanvasX() {
        return this.loadedX % this.viewW;
    }

    private int getCanvasY() {
        return this.loadedY % this.viewH;
    }

    /**
     * First map column past the canvas span: with loadedX 0, viewW 264 and 24-pixel cells, this is
     * column 11.
     */
    private int getEndCol() {
        return (this.loadedX + this.viewW) / this.cellSize;
    }

    private int getEndRow() {
        return (this.loadedY + this.viewH) / this.cellSize;
    }

    /**
     * Whole cells from the current slot to the canvas bottom, which is the point where drawColumn
     * wraps.
     */
    private int getRemainingRows() {
        return (this.viewH - this.loadedY % this.viewH) / this.cellSize;
    }

    private int getRemainingCols() {
        return (this.viewW - this.loadedX % this.viewW) / this.cellSize;
    }

    public static int toTileX(int px) {
        return px / tileW;
    }

    public static int toTileY(int py) {
        return py / tileH;
    }

    /**
     * Pixels are divided by 24 and then clamped into the grid, so a point off the map reads the
     * nearest edge tile.
     */
    public static byte getTileAt(int px, int py) {
        int row = py / 24, col = px / 24;
        int rows = getMapHeight(), cols = getMapWidth();
        if (row < 0) row = 0;
        if (col < 0) col = 0;
        if (row >= rows) row = rows - 1;
        if (col >= cols) col = cols - 1;
        return tileIds[row * mapWidth + col];
    }

    /**
     * Sign 0 makes the cell's id non-positive (blocked), and any other sign makes it non-negative;
     * tileFlags is not touched. Row and column are clamped as in getTileAt.
     */
    public static void setTileSign(int row, int col, byte sign) {
        int rows = getMapHeight(), cols = getMapWidth();
        if (row < 0) row = 0;
        if (col < 0) col = 0;
        if (row >= rows) row = rows - 1;
        if (col >= cols) col = cols - 1;
        if (sign == 0){
            tileIds[row * mapWidth + col] = (byte)-Math.abs(tileIds[row * mapWidth + col]);
            return;
        }
        tileIds[row * mapWidth + col] = (byte)Math.abs(tileIds[row * mapWidth + col]);
    }

    /**
     * Overwrites the id, so its sign also sets passability. The canvas is not redrawn here, so a
     * new image appears only when that cell is next drawn.
     */
    public static void setTileValue(int row, int col, byte value) {
        int rows = getMapHeight(), cols = getMapWidth();
        if (row < 0) row = 0;
        if (col < 0) col = 0;
        if (row >= rows) row = rows - 1;
        if (col >= cols) col = cols - 1;
        tileIds[row * mapWidth + col] = value;
    }

    /**
     * The grid is static, so disposing any instance clears it for all of them; paint then logs and
     * returns.
     */
    public final void dispose() {
        tileIds = null;
        tileset = null;
    }
}
