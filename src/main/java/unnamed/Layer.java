/*
 * Base type of every map layer. GameMap sets layerType and layerId, then paints, updates and
 * disposes layers only through these members, and all layers share the static scroll offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Layer {
    public static int offsetX,offsetY;                          // 坐标偏移
    public byte layerType;                                      // 图层类型
    public int layerId;                                         // 图层id


    public abstract void paint(Graphics g);                     // 绘制图像
    public abstract void update();                              // 更新图层
    public abstract void dispose();                             // 销毁图层
}
