/*
 * Integer ids of view resources; four are set where declared and the other sixteen once in the
 * static block, so all are fixed when the class initializes.
 */
package Lanrodor.res;

/**
 * Ids of view resources.
 *
 */
public final class ViewIds 
{
	public static final int TEST_LiveuserId_radio = 2131230772;
	public static final int TEST_userId1_radio;
	public static final int TEST_userId_radio;
	/**
	 * Shares its name with LayoutIds.customautocomplete but holds a different id, as one names a
	 * layout and this one a view.
	 */
	public static final int customautocomplete = 2131230763;
	public static final int firstRow = 2131230766;
	public static final int lang_bg;
	public static final int lang_en = 2131230781;
	public static final int latLong_text;
	public static final int latlong_confirm_btn;
	public static final int maint_lang;
	public static final int maintenance_confirmation_btn;
	public static final int maintenance_information;
	/**
	 * Declared beside six radio ids named for the levels all, debug, error, info, none and warn.
	 */
	public static final int maintenance_tracelevel;
	public static final int maintenance_tracelevel_all_radio;
	public static final int maintenance_tracelevel_debug_radio;
	public static final int maintenance_tracelevel_error_radio;
	public static final int maintenance_tracelevel_info_radio;
	public static final int maintenance_tracelevel_none_radio;
	public static final int maintenance_tracelevel_warn_radio;
	public static final int maintenance_userId;

	/**
	 * Each blank final above gets its single assignment here; since all are constants, the order
	 * of assignment does not matter.
	 */
	static
	{
		TEST_userId1_radio = 2131230771;
		TEST_userId_radio = 2131230770;
		lang_bg = 2131230782;
		latLong_text = 2131230764;
		latlong_confirm_btn = 2131230765;
		maint_lang = 2131230780;
		maintenance_confirmation_btn = 2131230783;
		maintenance_information = 2131230768;
		maintenance_tracelevel = 2131230773;
		maintenance_tracelevel_all_radio = 2131230779;
		maintenance_tracelevel_debug_radio = 2131230776;
		maintenance_tracelevel_error_radio = 2131230775;
		maintenance_tracelevel_info_radio = 2131230778;
		maintenance_tracelevel_none_radio = 2131230774;
		maintenance_tracelevel_warn_radio = 2131230777;
		maintenance_userId = 2131230769;
	}
}
