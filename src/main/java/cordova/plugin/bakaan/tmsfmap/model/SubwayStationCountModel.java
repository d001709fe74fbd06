/*
 * Holds the parsed getSubwayLineData data as a list of station entries. Each entry has a String
 * subid and psubid, a name, two double coordinates and four int counts. The ids are Strings, so
 * comparisons between them need equals, not ==. Fields the JSON omits keep Java defaults.
 */
package cordova.plugin.bakaan.tmsfmap.model;

import java.io.Serializable;
import java.util.List;

/**
 * The stations of one subway line, each with the counts of houses near it per mode.
 */
public class SubwayStationCountModel {
    /**
     * Null rather than empty when the response has no list, so check it before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Serializable so a station can be passed as an Intent or Bundle extra.
     */
    public static class ListBean implements Serializable {
        private String subid;
        private String psubid;
        private String subname;
        private double prjx;
        private double prjy;
        /**
         * Each of the four counts defaults to 0, so a station whose count is missing from the JSON
         * reads as having none.
         */
        private int propertycount;
        private int fycount;
        private int rentcount;
        private int gwcount;

        public String getSubid() {
            return subid;
        }

        public void setSubid(String subid) {
            this.subid = subid;
        }

        public String getPsubid() {
            return psubid;
        }

        public void setPsubid(String psubid) {
            this.psubid = psubid;
        }

        public String getSubname() {
            return subname;
        }

        public void setSubname(String subname) {
            this.subname = subname;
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

        public int getPropertycount() {
            return propertycount;
        }

        public void setPropertycount(int propertycount) {
            this.propertycount = propertycount;
        }

        public int getFycount() {
            return fycount;
        }

        public void setFycount(int fycount) {
            this.fycount = fycount;
        }

        public int getRentcount() {
            return rentcount;
        }

        public void setRentcount(int rentcount) {
            this.rentcount = rentcount;
        }

        public int getGwcount() {
            return gwcount;
        }

        public void setGwcount(int gwcount) {
            this.gwcount = gwcount;
        }
    }
}
