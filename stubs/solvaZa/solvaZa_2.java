// Stand-in for the sign-on cookie library, which is not available here: it decodes nothing
// and hands the cookie value back as given.
package solvaZa;

public class solvaZa_2 {

	public static String solvaZa(String cookie, String app, String env) {
		return cookie;
	}
}
