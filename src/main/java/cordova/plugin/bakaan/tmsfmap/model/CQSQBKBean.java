/*
 * Holds three lists of map entries, each entry type carrying an id, a name, listing counts and
 * several x/y coordinate pairs as plain fields. Nothing is computed or checked: every getter
 * returns exactly what its setter last stored, so a list passed to a setter is the same object a
 * later getter hands back, and changes made through either reference show up in both. Lists stay
 * null and numbers stay 0 until set, so callers must handle an object that was only partly filled.
 */
package cordova.plugin.bakaan.tmsfmap.model;

import java.util.List;

/**
 * The outer type only groups the three lists and keeps no count or link between them, so their
 * lengths and orders are independent.
 */
public class CQSQBKBean {

    /**
     * Null until setCqlist is called, so an unset list and an empty list are two different states
     * a reader has to check for separately.
     */
    private List<CqlistBean> cqlist;
    private List<SqlistBean> sqlist;
    /**
     * BklistBean entries have no parent id field, unlike SqlistBean, so nothing in this type ties
     * them to entries of the other two lists.
     */
    private List<BklistBean> bklist;

    public List<CqlistBean> getCqlist() {
        return cqlist;
    }

    public void setCqlist(List<CqlistBean> cqlist) {
        this.cqlist = cqlist;
    }

    public List<SqlistBean> getSqlist() {
        return sqlist;
    }

    public void setSqlist(List<SqlistBean> sqlist) {
        this.sqlist = sqlist;
    }

    public List<BklistBean> getBklist() {
        return bklist;
    }

    public void setBklist(List<BklistBean> bklist) {
        this.bklist = bklist;
    }

    /**
     * Entry type for cqlist; it is the only one of the three types with signprice, and it has no
     * communitynum.
     */
    public static class CqlistBean {
        /**
         * SqlistBean repeats an int field with this same name and type, the only id field that two
         * of the entry types share.
         */
        private int cqid;
        private String cqmc;
        /**
         * gisx/gisy is one of four x/y pairs on this type, alongside the esf, rent and lp pairs;
         * each pair is stored as given with no range check, so 0.0 is also what an unset pair
         * reads as.
         */
        private double gisx;
        private double gisy;
        /**
         * The four counts are plain ints with no lower bound enforced, so a negative value set
         * here is returned unchanged.
         */
        private int sellnum;
        private int rentnum;
        private int gwnum;
        private int propertynum;
        /**
         * signprice is an int, so any fractional part has to be dropped before it reaches
         * setSignprice.
         */
        private int signprice;
        /**
         * The esf, rent and lp pairs are kept separate from gisx/gisy, so one entry can carry four
         * different positions; no pair is ever derived from another.
         */
        private double esfgisx;
        private double esfgisy;
        private double rentgisx;
        private double rentgisy;
        private double lpgisx;
        private double lpgisy;

        public int getCqid() {
            return cqid;
        }

        public void setCqid(int cqid) {
            this.cqid = cqid;
        }

        public String getCqmc() {
            return cqmc;
        }

        public void setCqmc(String cqmc) {
            this.cqmc = cqmc;
        }

        public double getGisx() {
            return gisx;
        }

        public void setGisx(double gisx) {
            this.gisx = gisx;
        }

        public double getGisy() {
            return gisy;
        }

        public void setGisy(double gisy) {
            this.gisy = gisy;
        }

        public int getSellnum() {
            return sellnum;
        }

        public void setSellnum(int sellnum) {
            this.sellnum = sellnum;
        }

        public int getRentnum() {
            return rentnum;
        }

        public void setRentnum(int rentnum) {
            this.rentnum = rentnum;
        }

        public int getGwnum() {
            return gwnum;
        }

        public void setGwnum(int gwnum) {
            this.gwnum = gwnum;
        }

        public int getPropertynum() {
            return propertynum;
        }

        public void setPropertynum(int propertynum) {
            this.propertynum = propertynum;
        }

        public int getSignprice() {
            return signprice;
        }

        public void setSignprice(int signprice) {
            this.signprice = signprice;
        }

        public double getEsfgisx() {
            return esfgisx;
        }

        public void setEsfgisx(double esfgisx) {
            this.esfgisx = esfgisx;
        }

        public double getEsfgisy() {
            return esfgisy;
        }

        public void setEsfgisy(double esfgisy) {
            this.esfgisy = esfgisy;
        }

        public double getRentgisx() {
            return rentgisx;
        }

        public void setRentgisx(double rentgisx) {
            this.rentgisx = rentgisx;
        }

        public double getRentgisy() {
            return rentgisy;
        }

        public void setRentgisy(double rentgisy) {
            this.rentgisy = rentgisy;
        }

        public double getLpgisx() {
            return lpgisx;
        }

        public void setLpgisx(double lpgisx) {
            this.lpgisx = lpgisx;
        }

        public double getLpgisy() {
            return lpgisy;
        }

        public void setLpgisy(double lpgisy) {
            this.lpgisy = lpgisy;
        }
    }

    /**
     * Entry type for sqlist; it has the same count and coordinate fields as CqlistBean plus
     * communitynum and a cqid field, but no signprice.
     */
    public static class SqlistBean {
        private int sqid;
        /**
         * Same name and type as CqlistBean.cqid; nothing here checks that a cqlist entry with this
         * value exists.
         */
        private int cqid;
        private String sqmc;
        private int sellnum;
        private int rentnum;
        private int gwnum;
        private int propertynum;
        /**
         * communitynum exists only on this type, and a freshly built object reads 0 for it.
         */
        private int communitynum;
        private double esfgisx;
        private double esfgisy;
        private double rentgisx;
        private double rentgisy;
        private double lpgisx;
        private double lpgisy;
        private double gisx;
        private double gisy;

        public double getEsfgisx() {
            return esfgisx;
        }

        public void setEsfgisx(double esfgisx) {
            this.esfgisx = esfgisx;
        }

        public double getEsfgisy() {
            return esfgisy;
        }

        public void setEsfgisy(double esfgisy) {
            this.esfgisy = esfgisy;
        }

        public double getRentgisx() {
            return rentgisx;
        }

        public void setRentgisx(double rentgisx) {
            this.rentgisx = rentgisx;
        }

        public double getRentgisy() {
            return rentgisy;
        }

        public void setRentgisy(double rentgisy) {
            this.rentgisy = rentgisy;
        }

        public double getLpgisx() {
            return lpgisx;
        }

        public void setLpgisx(double lpgisx) {
            this.lpgisx = lpgisx;
        }

        public double getLpgisy() {
            return lpgisy;
        }

        public void setLpgisy(double lpgisy) {
            this.lpgisy = lpgisy;
        }

        public int getSqid() {
            return sqid;
        }

        public void setSqid(int sqid) {
            this.sqid = sqid;
        }

        public String getSqmc() {
            return sqmc;
        }

        public void setSqmc(String sqmc) {
            this.sqmc = sqmc;
        }

        public int getCqid() {
            return cqid;
        }

        public void setCqid(int cqid) {
            this.cqid = cqid;
        }

        public double getGisx() {
            return gisx;
        }

        public void setGisx(double gisx) {
            this.gisx = gisx;
        }

        public double getGisy() {
            return gisy;
        }

        public void setGisy(double gisy) {
            this.gisy = gisy;
        }

        public int getSellnum() {
            return sellnum;
        }

        public void setSellnum(int sellnum) {
            this.sellnum = sellnum;
        }

        public int getGwnum() {
            return gwnum;
        }

        public void setGwnum(int gwnum) {
            this.gwnum = gwnum;
        }

        public int getRentnum() {
            return rentnum;
        }

        public void setRentnum(int rentnum) {
            this.rentnum = rentnum;
        }

        public int getPropertynum() {
            return propertynum;
        }

        public void setPropertynum(int propertynum) {
            this.propertynum = propertynum;
        }

        public int getCommunitynum() {
            return communitynum;
        }

        public void setCommunitynum(int communitynum) {
            this.communitynum = communitynum;
        }
    }

    /**
     * Entry type for bklist; it has CqlistBean's fields except signprice, with bkid and bkmc in
     * place of cqid and cqmc.
     */
    public static class BklistBean {

        private int bkid;
        private String bkmc;
        private double gisx;
        private double gisy;
        private int sellnum;
        private int rentnum;
        private int gwnum;
        private int propertynum;
        private double esfgisx;
        private double esfgisy;
        private double rentgisx;
        private double rentgisy;
        private double lpgisx;
        private double lpgisy;

        /**
         * The accessors here are not in field order: setLpgisy sits apart from getLpgisy further
         * down, but the two still write and read the same field.
         */
        public void setLpgisy(double lpgisy) {
            this.lpgisy = lpgisy;
        }

        public double getEsfgisx() {
            return esfgisx;
        }

        public void setEsfgisx(double esfgisx) {
            this.esfgisx = esfgisx;
        }

        public double getEsfgisy() {
            return esfgisy;
        }

        public void setEsfgisy(double esfgisy) {
            this.esfgisy = esfgisy;
        }

        public double getRentgisx() {
            return rentgisx;
        }

        public void setRentgisx(double rentgisx) {
            this.rentgisx = rentgisx;
        }

        public double getRentgisy() {
            return rentgisy;
        }

        public void setRentgisy(double rentgisy) {
            this.rentgisy = rentgisy;
        }

        public double getLpgisx() {
            return lpgisx;
        }

        public void setLpgisx(double lpgisx) {
            this.lpgisx = lpgisx;
        }

        public double getLpgisy() {
            return lpgisy;
        }

        public int getBkid() {
            return bkid;
        }

        public void setBkid(int bkid) {
            this.bkid = bkid;
        }

        public String getBkmc() {
            return bkmc;
        }

        public void setBkmc(String bkmc) {
            this.bkmc = bkmc;
        }

        public double getGisx() {
            return gisx;
        }

        public void setGisx(double gisx) {
            this.gisx = gisx;
        }

        public double getGisy() {
            return gisy;
        }

        public void setGisy(double gisy) {
            this.gisy = gisy;
        }

        public int getSellnum() {
            return sellnum;
        }

        public void setSellnum(int sellnum) {
            this.sellnum = sellnum;
        }

        public int getRentnum() {
            return rentnum;
        }

        public void setRentnum(int rentnum) {
            this.rentnum = rentnum;
        }

        public int getGwnum() {
            return gwnum;
        }

        public void setGwnum(int gwnum) {
            this.gwnum = gwnum;
        }

        public int getPropertynum() {
            return propertynum;
        }

        public void setPropertynum(int propertynum) {
            this.propertynum = propertynum;
        }

    }
}
