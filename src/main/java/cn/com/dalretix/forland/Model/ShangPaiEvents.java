/*
 * Wraps two strings, sheng and shi, that are set once in the constructor and exposed only through
 * getsheng and getshi.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class ShangPaiEvents implements Serializable {
    private String sheng;
    private String shi;

    public ShangPaiEvents(String sheng, String shi) {
        this.sheng = sheng;
        this.shi = shi;
    }

    public String getsheng() {
        return sheng;
    }

    public String getshi() {
        return shi;
    }

}
