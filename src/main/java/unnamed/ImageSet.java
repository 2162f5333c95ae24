package unnamed;

/**
 * 图源集
 * 一个部位可对应多张图片,用于换装时替换图片而不用去处理数据
 */
public class ImageSet {

	/**
	 * 图片id
	 */
	int imageId;
	/**
	 * 部位图片名
	 */
	String[] imageNames;
	/**
	 * 当前换装下标  默认0
	 */
	int suitIndex;
}
