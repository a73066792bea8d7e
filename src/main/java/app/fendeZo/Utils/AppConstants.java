/*
 * Holds mutable static strings for one contact's fields, plus the fixed map keys used to store
 * those fields; NfcCodeUtils.generateContactVCard reads its HashMap by these keys.
 */
package app.fendeZo.Utils;

public class AppConstants
{
	public static String id        = "";
	public static String name     = "";
	public static String email    = "";
	public static String website  = "";
	public static String cell_number  = "";
	public static String work_number  = "";
	public static String home_number  = "";
	public static String org  = "";
	public static String address  = "";
	
	
	/*******************Contact Holders*******************/
	public static final String key_name = "name";
	public static final String key_email = "email";
	/**
	 * The website key is "web", not "website", so maps must be filled using this constant.
	 */
	public static final String key_website = "web";
	public static final String key_home_number = "home_number";
	public static final String key_work_number = "work_number";
	public static final String key_cell_number = "cell_number";
	public static final String key_org = "organization";
	public static final String key_address = "address_street";
}
