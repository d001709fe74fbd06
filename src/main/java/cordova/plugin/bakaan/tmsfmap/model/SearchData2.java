/*
 * Holds the getSearchData2 result, which the API returns unwrapped rather than inside
 * BaseResponseModel. Each hit has a name, a linktype that selects what kind of object linkid
 * refers to, two double coordinates and the hostry flag. Because linkid is a String, ids of every
 * link type fit without numeric parsing.
 */
package cordova.plugin.bakaan.tmsfmap.model;

import java.io.Serializable;
import java.util.List;

/**
 * Keyword search hits. linktype: 1 property, 2 community, 3 region, 4 block, 5 sub-area,
 * 6 subway line, 7 adviser.
 */
public class SearchData2 {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        private String name;
        /**
         * linktype stays 0 when the JSON omits it, which matches none of the types 1 to 7, so
         * callers need a fallback for that case.
         */
        private int linktype;
        private String linkid;
        private double prjx;
        private double prjy;
        private boolean hostry;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getLinktype() {
            return linktype;
        }

        public void setLinktype(int linktype) {
            this.linktype = linktype;
        }

        public String getLinkid() {
            return linkid;
        }

        public void setLinkid(String linkid) {
            this.linkid = linkid;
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

        public boolean isHostry() {
            return hostry;
        }

        public void setHostry(boolean hostry) {
            this.hostry = hostry;
        }
    }
}
