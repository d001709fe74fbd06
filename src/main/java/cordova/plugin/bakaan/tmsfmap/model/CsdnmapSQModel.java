/*
 * Holds the same six fields with the same types as CsdnmapCQModel: an area name, a string id, an
 * untyped parent value, a count and x/y coordinates.
 */
package cordova.plugin.bakaan.tmsfmap.model;

public class CsdnmapSQModel {

    private String areaname;
    private String cqid;
    /**
     * Typed Object like its counterpart in CsdnmapCQModel, so getPareaid returns whatever was set
     * and any cast is left to the caller.
     */
    private Object pareaid;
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

    public Object getPareaid() {
        return pareaid;
    }

    public void setPareaid(Object pareaid) {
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
