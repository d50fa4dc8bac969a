/*
 * Describes one maintenance appointment along with the booking user's name and gender, the service
 * provider's name, a phone number and an address. The appointment details sit in the nested
 * MaintenanceAppointmentEntity: vehicle, plate, service type, status and the rating fields. That
 * class implements Serializable, so the outer bean can be serialized together with it.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class RepairBean implements Serializable{
    public int user_gender;
    public String user_name;
    public String service_provider_name;
    public String phone_num;
    public String address;
    /**
     * Null after the empty constructor until assigned, so callers must check it before reading
     * appointment fields.
     */
    public MaintenanceAppointmentEntity maintenance_appointment;
    public static class MaintenanceAppointmentEntity implements Serializable{
        public String remark;
        public String rating;
        public int user_id;
        public int service_provider_id;
        public int id;
        public int modified;
        public String plate_num;
        /**
         * This is the only long in the entity; every other time-like field, such as created,
         * modified and rating_time, is an int. Copying this value into one of them needs an
         * explicit cast, which can drop the high bits.
         */
        public long date;
        public String vehicle;
        public int status;
        public int service_type;
        public int created;
        public int attitude_rating;
        public int promptness_rating;
        public int rating_time;
        public int overall_rating;

        public MaintenanceAppointmentEntity(String remark, String rating, int user_id, int service_provider_id, int id, int modified, String plate_num, long date, String vehicle, int status, int service_type, int created, int attitude_rating, int promptness_rating, int rating_time, int overall_rating) {
            this.remark = remark;
            this.rating = rating;
            this.user_id = user_id;
            this.service_provider_id = service_provider_id;
            this.id = id;
            this.modified = modified;
            this.plate_num = plate_num;
            this.date = date;
            this.vehicle = vehicle;
            this.status = status;
            this.service_type = service_type;
            this.created = created;
            this.attitude_rating = attitude_rating;
            this.promptness_rating = promptness_rating;
            this.rating_time = rating_time;
            this.overall_rating = overall_rating;
        }

        public MaintenanceAppointmentEntity() {
        }
    }

    /**
     * The nested appointment is the last argument here, matching the field order.
     */
    public RepairBean(int user_gender, String user_name, String service_provider_name, String phone_num, String address, MaintenanceAppointmentEntity maintenance_appointment) {
        this.user_gender = user_gender;
        this.user_name = user_name;
        this.service_provider_name = service_provider_name;
        this.phone_num = phone_num;
        this.address = address;
        this.maintenance_appointment = maintenance_appointment;
    }

    public RepairBean() {
    }
}
