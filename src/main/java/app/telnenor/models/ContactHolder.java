/*
 * Holds one contact's data: an id, a name and three phone numbers, each with a getter and a
 * setter. The constructor sets only the id, name and cell number, so the work and home numbers
 * stay null until their setters are called.
 */
package app.telnenor.models;

/*
 *	Contact Holder
 */

public class ContactHolder {
	private String user_id;
	private String user_name;
	private String user_cell_phoneno;
	private String user_work_phoneno;
	private String user_home_phoneno;

	public ContactHolder(String user_id, String user_name,
			String user_cell_phoneno) {
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_cell_phoneno = user_cell_phoneno;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_cell_phoneno() {
		return user_cell_phoneno;
	}

	public void setUser_cell_phoneno(String user_cell_phoneno) {
		this.user_cell_phoneno = user_cell_phoneno;
	}

	/**
	 * Returns null unless setUser_work_phoneno has been called, because the constructor never sets
	 * this field.
	 */
	public String getUser_work_phoneno() {
		return user_work_phoneno;
	}

	public void setUser_work_phoneno(String user_work_phoneno) {
		this.user_work_phoneno = user_work_phoneno;
	}

	public String getUser_home_phoneno() {
		return user_home_phoneno;
	}

	public void setUser_home_phoneno(String user_home_phoneno) {
		this.user_home_phoneno = user_home_phoneno;
	}
}
