/*
 * Holds the parsed getXQData data as a single list of community entries. Each entry has an int id,
 * a name, an address, two double coordinates, an int price and rent, and three separate int
 * counts. The class is plain getters and setters with no validation. Fields the JSON omits keep
 * Java defaults: null for the list and strings, 0 for the ints and 0.0 for the doubles.
 */
package cordova.plugin.bakaan.tmsfmap.model;

import java.io.Serializable;
import java.util.List;

/**
 * Communities in the viewport, with their counts for sale (cs), for rent (cz) and of advisers (gw).
 */
public class CommunityBean {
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
     * Serializable so an entry can travel as an Intent or Bundle extra. This class has more fields
     * than AdviserBean.CommunityBean, which holds only a name and an address.
     */
    public static class ListBean implements Serializable {
        private int communityid;
        private String communityname;
        private String communityaddr;
        private double prjx;
        private double prjy;
        /**
         * Price and rent are ints, so they hold whole numbers only.
         */
        private int price;
        private int rent;
        /**
         * The three counts are independent, not parts of a total: cscount 12, czcount 3 and
         * gwcount 0 are kept as three separate numbers.
         */
        private int cscount;
        private int czcount;
        private int gwcount;

        public int getCommunityid() {
            return communityid;
        }

        public void setCommunityid(int communityid) {
            this.communityid = communityid;
        }

        public String getCommunityname() {
            return communityname;
        }

        public void setCommunityname(String communityname) {
            this.communityname = communityname;
        }

        public String getCommunityaddr() {
            return communityaddr;
        }

        public void setCommunityaddr(String communityaddr) {
            this.communityaddr = communityaddr;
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

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getRent() {
            return rent;
        }

        public void setRent(int rent) {
            this.rent = rent;
        }

        public int getCscount() {
            return cscount;
        }

        public void setCscount(int cscount) {
            this.cscount = cscount;
        }

        public int getCzcount() {
            return czcount;
        }

        public void setCzcount(int czcount) {
            this.czcount = czcount;
        }

        public int getGwcount() {
            return gwcount;
        }

        public void setGwcount(int gwcount) {
            this.gwcount = gwcount;
        }
    }
}
