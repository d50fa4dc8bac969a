/*
 * Serializable holder for one appointment entry, with dealer, user and contact strings, an int
 * user_gender and a nested TrialAppointmentEntity holding the appointment's status, ratings, ids
 * and timestamps.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class DrivingTestBean implements Serializable{
	public int user_gender;
	public String dealer_name;
	public TrialAppointmentEntity trial_appointment;
	public String user_name;
	public String address;
	public String phone_num;

	public DrivingTestBean() {
	}

	/**
	 * Argument order differs from field order: user_name comes second and dealer_name last.
	 */
	public DrivingTestBean(int user_gender, String user_name, TrialAppointmentEntity trial_appointment, String address, String phone_num, String dealer_name) {
		this.user_gender = user_gender;
		this.user_name = user_name;
		this.trial_appointment = trial_appointment;
		this.address = address;
		this.phone_num = phone_num;
		this.dealer_name = dealer_name;
	}

	/**
	 * Static and Serializable, so it serializes along with the outer bean.
	 */
	public static class TrialAppointmentEntity implements Serializable{
		public String remark;
		public int overall_rating;
		public String rating;
		public int rating_time;
		public int promptness_rating;
		public int user_id;
		public int dealer_id;
		public int created;
		public int attitude_rating;
		public int id;
		/**
		 * The only long timestamp; created, modified and rating_time are ints.
		 */
		public long date;
		public int status;
		public int modified;
		public String product_name;
		/**
		 * product_name sits between date and status in the argument list, though it is declared
		 * last.
		 */
		public TrialAppointmentEntity(String remark, int overall_rating, String rating, int rating_time, int promptness_rating, int user_id, int dealer_id, int created, int attitude_rating, int id, long date,String product_name, int status, int modified) {
			this.remark = remark;
			this.overall_rating = overall_rating;
			this.rating = rating;
			this.rating_time = rating_time;
			this.promptness_rating = promptness_rating;
			this.user_id = user_id;
			this.dealer_id = dealer_id;
			this.created = created;
			this.attitude_rating = attitude_rating;
			this.id = id;
			this.date = date;
			this.product_name = product_name;
			this.status = status;
			this.modified = modified;
		}
        public TrialAppointmentEntity() {
        }
	}
}
