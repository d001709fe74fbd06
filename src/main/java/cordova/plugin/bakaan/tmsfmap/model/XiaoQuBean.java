/*
 * Plain record of one entry with a name, a string id, an integer count, x/y coordinates and a fylx
 * string, each stored exactly as given.
 */
package cordova.plugin.bakaan.tmsfmap.model;

public class XiaoQuBean {

    private String xqmc;
    private String communityid;
    private int fwcount;
    /**
     * x and y are doubles that default to 0.0, so an entry whose coordinates were never set cannot
     * be told apart from one set to 0.0.
     */
    private double x;
    private double y;
    private String fylx;

    public String getCommunityid() {
        return communityid;
    }

    public void setCommunityid(String communityid) {
        this.communityid = communityid;
    }

    public int getFwcount() {
        return fwcount;
    }

    public void setFwcount(int fwcount) {
        this.fwcount = fwcount;
    }

    public String getFylx() {
        return fylx;
    }

    public void setFylx(String fylx) {
        this.fylx = fylx;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }


    public String getXqmc() {
        return xqmc;
    }

    public void setXqmc(String xqmc) {
        this.xqmc = xqmc;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
