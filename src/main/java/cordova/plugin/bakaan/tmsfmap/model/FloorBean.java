/*
 * Holds a count, an isover flag and a list of property entries, each entry carrying ids, a name,
 * coordinates, text fields and two flag-like fields. The accessors only store and return values,
 * so the list reference given to setList is the same one getList returns.
 */
package cordova.plugin.bakaan.tmsfmap.model;

import java.io.Serializable;
import java.util.List;

public class FloorBean {

    /**
     * count is stored apart from list, so it can differ from list.size(); nothing here keeps the
     * two equal.
     */
    private int count;
    /**
     * The boolean isover is read through isIsover(), the name the is-prefix getter convention
     * gives a field that already starts with is.
     */
    private boolean isover;
    private List<ListBean> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isIsover() {
        return isover;
    }

    public void setIsover(boolean isover) {
        this.isover = isover;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Only this entry type implements Serializable, not FloorBean, so an entry can go through Java
     * serialization on its own while the outer object cannot; every field is a primitive or a
     * String, which default serialization handles.
     */
    public static class ListBean implements Serializable {

        private int propertyid;
        private String siteid;
        private String propertyname;
        private int presel180;
        private String logo;
        /**
         * prjx/prjy are plain doubles with no range check, and an unset entry reads 0.0 for both.
         */
        private double prjx;
        private double prjy;
        private String bbs;
        private int propertystateid;
        private int avanum;
        private String commentname;
        private String comment;
        /**
         * isCheckd starts false; it is read with isCheckd() and written with setCheckd(), so the
         * setter name drops the is- prefix of the field.
         */
        private boolean isCheckd;
        /**
         * isorder is an int, not a boolean, so any integer passes through unchanged.
         */
        private int isorder;


        public boolean isCheckd() {
            return isCheckd;
        }

        public void setCheckd(boolean checkd) {
            isCheckd = checkd;
        }

        public int getIsorder() {
            return isorder;
        }

        public void setIsorder(int isorder) {
            this.isorder = isorder;
        }

        public int getPropertyid() {
            return propertyid;
        }

        public void setPropertyid(int propertyid) {
            this.propertyid = propertyid;
        }

        public String getSiteid() {
            return siteid;
        }

        public void setSiteid(String siteid) {
            this.siteid = siteid;
        }

        public String getPropertyname() {
            return propertyname;
        }

        public void setPropertyname(String propertyname) {
            this.propertyname = propertyname;
        }

        public int getPresel180() {
            return presel180;
        }

        public void setPresel180(int presel180) {
            this.presel180 = presel180;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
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

        public String getBbs() {
            return bbs;
        }

        public void setBbs(String bbs) {
            this.bbs = bbs;
        }

        public int getPropertystateid() {
            return propertystateid;
        }

        public void setPropertystateid(int propertystateid) {
            this.propertystateid = propertystateid;
        }

        public int getAvanum() {
            return avanum;
        }

        public void setAvanum(int avanum) {
            this.avanum = avanum;
        }

        public String getCommentname() {
            return commentname;
        }

        public void setCommentname(String commentname) {
            this.commentname = commentname;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }
}
