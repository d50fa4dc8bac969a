/*
 * Holds one user's rating: a free-text rating, its time as a string, and three int scores for
 * promptness, attitude and overall.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class RatingBean implements Serializable{
    public String user_name;
    /**
     * The rating_time field is text here, while OrderEntity and MaintenanceAppointmentEntity store
     * a field of the same name as an int.
     */
    public String rating_time;
    public String rating;
    public int promptness_rating;
    public int attitude_rating;
    public int overall_rating;
    public RatingBean(String user_name, String rating_time, String rating, int promptness_rating, int attitude_rating, int overall_rating) {
        this.user_name = user_name;
        this.rating_time = rating_time;
        this.rating = rating;
        this.promptness_rating = promptness_rating;
        this.attitude_rating = attitude_rating;
        this.overall_rating = overall_rating;
    }

    public RatingBean() {
    }
}
