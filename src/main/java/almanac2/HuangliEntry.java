/*
 * Carries one row of almanac text as a Serializable bean with public String fields and getter and
 * setter pairs, so any field added later must also be serializable.
 */
package almanac2;

import java.io.Serializable;

public class HuangliEntry implements Serializable {
    public String yi;
    public String ji;
    /**
     * getShichenList filters on gz but does not copy it into the entries it builds, so gz stays
     * null there.
     */
    public String gz;
    public String zhiXing;
    public String sanhe;
    public String jiXiong;
    public String favonian;
    public String terrible;
    /**
     * AlmanacDao.getShichenList sets this from huanglishichen.sc and fills only yi, ji and sc; the
     * other fields stay null unless a caller sets them.
     */
    public String sc;
    public String shiershen;
    public String pengzubaiji;
    public String chongsha;

    public String getZhiXing() {
        return this.zhiXing;
    }

    public String getPengzubaiji() {
        return this.pengzubaiji;
    }

    public String getGz() {
        return this.gz;
    }

    public String getJiXiong() {
        return this.jiXiong;
    }

    public String getJi() {
        return this.ji;
    }

    public String getShiershen() {
        return this.shiershen;
    }

    public String getChongsha() {
        return this.chongsha;
    }

    public String getSc() {
        return this.sc;
    }

    public String getSanhe() {
        return this.sanhe;
    }

    public String getFavonian() {
        return this.favonian;
    }

    public String getYi() {
        return this.yi;
    }

    public String getTerrible() {
        return this.terrible;
    }

    public void setZhiXing(String zhiXing) {
        this.zhiXing = zhiXing;
    }

    public void setPengzubaiji(String pengzubaiji) {
        this.pengzubaiji = pengzubaiji;
    }

    public void setGz(String gz) {
        this.gz = gz;
    }

    public void setJiXiong(String jiXiong) {
        this.jiXiong = jiXiong;
    }

    public void setJi(String ji) {
        this.ji = ji;
    }

    public void setShiershen(String shiershen) {
        this.shiershen = shiershen;
    }

    public void setChongsha(String chongsha) {
        this.chongsha = chongsha;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public void setSanhe(String sanhe) {
        this.sanhe = sanhe;
    }

    public void setFavonian(String favonian) {
        this.favonian = favonian;
    }

    public void setYi(String yi) {
        this.yi = yi;
    }

    public void setTerrible(String terrible) {
        this.terrible = terrible;
    }
}
