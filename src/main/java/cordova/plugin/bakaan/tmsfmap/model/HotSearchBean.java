/*
 * Groups five lists that share one entry type, each entry holding numeric ids, counters, an enable
 * value, a path string and a tag name. The accessors only store and return the list references
 * they are given, so any of the five can be null, empty or even the same list object.
 */
package cordova.plugin.bakaan.tmsfmap.model;

import java.util.List;

public class HotSearchBean {

    /**
     * All five fields use ListBean, so entries can move between lists or be compared across them
     * without conversion.
     */
    private List<ListBean> gwlist;
    private List<ListBean> xflist;
    private List<ListBean> esflist;
    private List<ListBean> zflist;
    private List<ListBean> xqlist;

    public List<ListBean> getGwlist() {
        return gwlist;
    }

    public void setGwlist(List<ListBean> gwlist) {
        this.gwlist = gwlist;
    }

    public List<ListBean> getXflist() {
        return xflist;
    }

    public void setXflist(List<ListBean> xflist) {
        this.xflist = xflist;
    }

    public List<ListBean> getEsflist() {
        return esflist;
    }

    public void setEsflist(List<ListBean> esflist) {
        this.esflist = esflist;
    }

    public List<ListBean> getZflist() {
        return zflist;
    }

    public void setZflist(List<ListBean> zflist) {
        this.zflist = zflist;
    }

    public List<ListBean> getXqlist() {
        return xqlist;
    }

    public void setXqlist(List<ListBean> xqlist) {
        this.xqlist = xqlist;
    }

    /**
     * Every field is an int or a String, and nothing here checks ranges, so zero is both the
     * default and a value a caller may set.
     */
    public static class ListBean{

        private int apptype;
        private int clickcounts;
        /**
         * isenable is an int, not a boolean; the code keeps whatever integer is set rather than
         * reducing it to true or false.
         */
        private int isenable;
        private int keytype;
        /**
         * orderid is only stored; the lists are not sorted by it here, so any ordering has to come
         * from the caller.
         */
        private int orderid;
        private String readpath;
        private int source;
        private int tagid;
        private String tagname;

        public int getApptype() {
            return apptype;
        }

        public void setApptype(int apptype) {
            this.apptype = apptype;
        }

        public int getClickcounts() {
            return clickcounts;
        }

        public void setClickcounts(int clickcounts) {
            this.clickcounts = clickcounts;
        }

        public int getIsenable() {
            return isenable;
        }

        public void setIsenable(int isenable) {
            this.isenable = isenable;
        }

        public int getKeytype() {
            return keytype;
        }

        public void setKeytype(int keytype) {
            this.keytype = keytype;
        }

        public int getOrderid() {
            return orderid;
        }

        public void setOrderid(int orderid) {
            this.orderid = orderid;
        }

        public String getReadpath() {
            return readpath;
        }

        public void setReadpath(String readpath) {
            this.readpath = readpath;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public int getTagid() {
            return tagid;
        }

        public void setTagid(int tagid) {
            this.tagid = tagid;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }
    }


}
