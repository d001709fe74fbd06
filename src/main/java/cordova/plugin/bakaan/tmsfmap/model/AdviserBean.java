/*
 * Holds the parsed getAdviserData data: a list of adviser entries plus the name and address of one
 * community, all as plain getter and setter properties. Fields have no initialisers, so any field
 * the JSON omits keeps its Java default: null for lists, strings and the community, 0 for ints and
 * 0.0 for doubles. Nothing here validates or derives values, so callers must handle those
 * defaults.
 */
package cordova.plugin.bakaan.tmsfmap.model;

import java.io.Serializable;
import java.util.List;

/**
 * The advisers around the map centre and the community they are nearest to.
 */
public class AdviserBean {
    /**
     * The list stays null rather than empty when the response has no list, so check it before
     * iterating.
     */
    private List<ListBean> list;
    private CommunityBean community;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public CommunityBean getCommunity() {
        return community;
    }

    public void setCommunity(CommunityBean community) {
        this.community = community;
    }

    /**
     * This nested holder has only a name and an address. It is a different class from the
     * top-level CommunityBean in this package, even though the names match.
     */
    public static class CommunityBean {
        private String communityname;
        private String communityaddr;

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
    }

    /**
     * One adviser entry. It is Serializable so an instance can be placed in an Intent or Bundle as
     * an extra.
     */
    public static class ListBean implements Serializable {
        private int adviserid;
        private String realname;
        private String headimage;
        private int cscount;
        private double prjx;
        private double prjy;

        public int getAdviserid() {
            return adviserid;
        }

        public void setAdviserid(int adviserid) {
            this.adviserid = adviserid;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getHeadimage() {
            return headimage;
        }

        public void setHeadimage(String headimage) {
            this.headimage = headimage;
        }

        public int getCscount() {
            return cscount;
        }

        public void setCscount(int cscount) {
            this.cscount = cscount;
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
    }
}
