/*
 * Groups fixed int constants named for views, slide controls, rows, a table and sample texts; they
 * are literals and change only when edited here.
 */
package com.torberio.UI;

public final class ViewIds {
	public static final int slide_to_confirm_1 = 2131230757;
	public static final int slide2confirm_1 = 2131230756; 
	public static final int tableRow0 = 2131230754; 
	public static final int TableLayout1 = 2131230753; 
	public static final int sample_1_text = 2131230755;
	
	public static final int tableRow1 = 2131230758;
	public static final int slide_to_confirm_2 = 2131230761;
	public static final int slide2confirm_2 = 2131230760; 
	public static final int sample_2_text = 2131230759;
}
