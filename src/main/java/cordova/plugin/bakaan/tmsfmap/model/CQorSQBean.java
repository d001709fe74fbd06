/*
 * Plain record of a named area with two string ids, an integer count and x/y coordinates; each
 * setter stores its argument unchanged.
 */
package cordova.plugin.bakaan.tmsfmap.model;

public class CQorSQBean {

    private String areaname;
    /**
     * Both ids are Strings here, while CQSQBKBean uses int ids and the Csdnmap models type pareaid
     * as Object, so values cannot be passed between these types without conversion.
     */
    private String cqid;
    private String pareaid;
    private int fwcount;
    private double x;
    private double y;

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getCqid() {
        return cqid;
    }

    public void setCqid(String cqid) {
        this.cqid = cqid;
    }

    public String getPareaid() {
        return pareaid;
    }

    public void setPareaid(String pareaid) {
        this.pareaid = pareaid;
    }

    public int getFwcount() {
        return fwcount;
    }

    public void setFwcount(int fwcount) {
        this.fwcount = fwcount;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
