/*
 * Serializable public-field holder for a version record, with version text and code, platform,
 * upgrade flag, url and detail, plus int timestamps.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class AppVersion implements Serializable {

    public int id;
    public String version;
    public int created;
    public int version_code;
    public int platform;
    public boolean major_upgrade;
    public int modified;
    public String url;
    public String detail;
}
