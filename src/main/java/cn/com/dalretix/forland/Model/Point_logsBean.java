/*
 * Records one point-log entry: an operation on a user, who performed it, and its text and
 * explanation.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class Point_logsBean implements Serializable{
    public String id;
    /**
     * This is the only int field; every id here, including user_id and operater_id, is a String,
     * so matching them against int ids elsewhere needs conversion.
     */
    public int operation_type;
    public String created;
    public String operation;
    public String operater_id;
    public String operater_name;
    public String explanation;
    public String user_id;
    public String modified;

    public Point_logsBean(String id, int operation_type, String created, String operation, String operater_id, String operater_name, String explanation, String user_id, String modified) {
        this.id = id;
        this.operation_type = operation_type;
        this.created = created;
        this.operation = operation;
        this.operater_id = operater_id;
        this.operater_name = operater_name;
        this.explanation = explanation;
        this.user_id = user_id;
        this.modified = modified;
    }

    public Point_logsBean() {
    }
}
