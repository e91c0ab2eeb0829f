/*
 * Integer ids of string resources, resolved into text at runtime through an Android Context; six
 * are set where declared and the other fifteen in the static block.
 */
package Lanrodor.res;

/**
 * Ids of string resources.
 *
 */
public final class StringIds 
{
	/**
	 * Both geocoders pass this id to getString on the app context to get the key sent as the
	 * apikey argument of every request.
	 */
	public static final int GENERAL_API_KEY1;
	public static final int MAINT_MAGIC;
	public static final int MAP_REQUEST_URL;
	public static final int Maintenance_mode_activated = 2131165242;
	public static final int POINT_OF_SELL_URL;
	public static final int TEST_PAYMENT;
	public static final int TEST_userId;
	public static final int TEST_userId1;
	public static final int Valencia = 2131165224;
	public static final int ValenciaPlusCode;
	public static final int app_name;
	public static final int general_info_maintenance;
	public static final int torberio_domain;
	public static final int keyCurrentItem = 2131165241;
	public static final int keyCurrentLocation = 2131165235;
	public static final int keyCurrentLocationGenInfo = 2131165236;
	public static final int keyLastServiceState = 2131165239;
	public static final int keyPaidRecently;
	public static final int keyPaymentOngoing;
	public static final int keyPaymentcheckoutLink;
	public static final int trusted_domain;

	/**
	 * Assigns each blank final declared above exactly once; leaving one out, or assigning one
	 * twice, stops compilation.
	 */
	static
	{
		GENERAL_API_KEY1 = 2131165226;
		MAINT_MAGIC = 2131165230;
		MAP_REQUEST_URL = 2131165227;
		POINT_OF_SELL_URL = 2131165228;
		TEST_PAYMENT = 2131165229;
		TEST_userId = 2131165231;
		TEST_userId1 = 2131165232;
		ValenciaPlusCode = 2131165225;
		app_name = 2131165222;
		general_info_maintenance = 2131165223;
		torberio_domain = 2131165234;
		keyPaidRecently = 2131165237;
		keyPaymentOngoing = 2131165240;
		keyPaymentcheckoutLink = 2131165238;
		trusted_domain = 2131165233;
	}
}
