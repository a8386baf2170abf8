/*
 * Declares native login, logout and session queries; ProtoInterface.login passes a 10,000 timeout,
 * and reportLoginData sends getReportData output to stats.
 */
package JNI.pack;

public class LoginJNI {
	
	/*
	 * @param	logintype		登录类型 ，1短信验证登录  3facebook登录 
	 * @return	void
	 */
	public native static void login(int logintype,String host, String User_Number, String code
			 ,String useragent, int timeout);
	/* 登出接口 */
	public native static void logout();


	public native static String getPersonInfo();

	public native static String getProperty(String property);

	public native static String getReportData();



	
	
}
