/*
 * Flat record of one entry with its line name, ids, name and coordinates, usable directly as a
 * picker item because getPickerViewText returns subname.
 */
package cordova.plugin.bakaan.tmsfmap.model;

import com.contrarywind.interfaces.IPickerViewData;

public class SubwayStationModel implements IPickerViewData {

    /**
     * linename is kept on the entry itself, so a flat list of these carries its grouping without a
     * parent object, unlike the nested ListBean in SubwayAllModel.
     */
    private String linename;
    private String subid;
    private String subname;
    private String psubid;
    private double prjx;
    private double prjy;

    public String getLinename() {
        return linename;
    }

    public void setLinename(String linename) {
        this.linename = linename;
    }

    public double getPrjx() {
        return prjx;
    }

    public void setPrjx(double prjx) {
        this.prjx = prjx;
    }

    public double getPrjy() {
        return prjy;
    }

    public void setPrjy(double prjy) {
        this.prjy = prjy;
    }

    public String getSubid() {
        return subid;
    }

    public void setSubid(String subid) {
        this.subid = subid;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getPsubid() {
        return psubid;
    }

    public void setPsubid(String psubid) {
        this.psubid = psubid;
    }

    @Override
    public String getPickerViewText() {
        return subname;
    }
}
