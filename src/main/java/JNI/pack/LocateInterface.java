package JNI.pack;

/**
 * Nearby-user search. Page size is set in setPosQueryOpt, and executePosQuery only picks the page
 * number.
 */
public class LocateInterface {

	/**
	 * @brief设置用户的位置，询附近的人时使用
	 * @param lat 纬度
	 * @param lon 经度
	 */
	public static native void SetLocateInfo(double lat, double lon, int accurary);
	
	/**
	 * @brief 设置查询的性别
	 * @param sex 0 不限，1 只查询男生，2 只查询女生
	 */
	public static native void PosLocateSetSex(int sex);


	/**
	 * @brief 设置查询选项
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param range 范围半径
	 * @param age_start 年龄起始
	 * @param age_end 年龄截至
	 */
	public static native void setPosQueryOpt(double longitude, double latitude, int range, int page_size, int age_start,
			int age_end);

	public static native void executePosQuery(int pageno);

}
