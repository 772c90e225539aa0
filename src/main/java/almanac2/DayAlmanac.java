/*
 * Holds one day's almanac values as public fields with getters and setters.
 * AlmanacDao.findDaysInRange fills only day. getDayInfo fills sixteen text fields plus count, and
 * fillAdvice overwrites taishen and sets favonian and terrible on an existing instance. Text
 * fields that getDayInfo found empty hold the placeholder 无 rather than null.
 */
package almanac2;

public class DayAlmanac {
    public String caishen;
    public String chongsha;
    /**
     * The number of non-empty columns found by getDayInfo, taken from AlmanacDao.matchCount.
     */
    public int count;
    /**
     * No AlmanacDao method sets dayGanZhi, zhiXing, jiXiong or sanhe; they stay null unless a
     * caller sets them.
     */
    public String dayGanZhi;
    public String fushen;
    public String zhiXing;
    public String jiXiong;
    public String ji;
    public String jishi;
    /**
     * Set only by AlmanacDao.fillAdvice from the advices favonian column; terrible likewise comes
     * from the terrible column.
     */
    public String favonian;
    public String sanhe;
    public String pengzubaiji;
    public String shiershen;
    /**
     * getDayInfo fills this from huangli.taishen, and fillAdvice replaces it with advices.fetus
     * when it finds a row, so the value depends on which of the two ran last.
     */
    public String taishen;
    /**
     * Date packed as yyyyMMdd, for example 20240315, matching the huangli day column.
     */
    public int day;
    public String riwuxing;
    public String xi;
    public String xishen;
    public String xingxiu;
    public String yi;
    public String yangguishen;
    public String yinguishen;
    public String cai;
    public String terrible;

    public String getCai() {
        return this.cai;
    }

    public String getCaishen() {
        return this.caishen;
    }

    public String getChongsha() {
        return this.chongsha;
    }

    public int getCount() {
        return this.count;
    }

    public String getDayGanZhi() {
        return this.dayGanZhi;
    }

    public String getFushen() {
        return this.fushen;
    }

    public String getZhiXing() {
        return this.zhiXing;
    }

    public String getJiXiong() {
        return this.jiXiong;
    }

    public String getJi() {
        return this.ji;
    }

    public String getJishi() {
        return this.jishi;
    }

    public String getFavonian() {
        return this.favonian;
    }

    public String getSanhe() {
        return this.sanhe;
    }

    public String getPengzubaiji() {
        return this.pengzubaiji;
    }

    public String getShiershen() {
        return this.shiershen;
    }

    public String getTaishen() {
        return this.taishen;
    }

    public int getDay() {
        return this.day;
    }

    public String getRiwuxing() {
        return this.riwuxing;
    }

    public String getXi() {
        return this.xi;
    }

    public String getXishen() {
        return this.xishen;
    }

    public String getXingxiu() {
        return this.xingxiu;
    }

    public String getTerrible() {
        return this.terrible;
    }

    public String getYangguishen() {
        return this.yangguishen;
    }

    public String getYi() {
        return this.yi;
    }

    public String getYinguishen() {
        return this.yinguishen;
    }

    public void setChongsha(String chongsha) {
        this.chongsha = chongsha;
    }

    /**
     * AlmanacDao passes its running matchCount, so this holds the counter's value at the moment
     * getDayInfo finished.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setDayGanZhi(String dayGanZhi) {
        this.dayGanZhi = dayGanZhi;
    }

    public void setFushen(String fushen) {
        this.fushen = fushen;
    }

    public void setZhiXing(String zhiXing) {
        this.zhiXing = zhiXing;
    }

    public void setJiXiong(String jiXiong) {
        this.jiXiong = jiXiong;
    }

    public void setJi(String ji) {
        this.ji = ji;
    }

    public void setJishi(String jishi) {
        this.jishi = jishi;
    }

    public void setFavonian(String favonian) {
        this.favonian = favonian;
    }

    public void setSanhe(String sanhe) {
        this.sanhe = sanhe;
    }

    public void setPengzubaiji(String pengzubaiji) {
        this.pengzubaiji = pengzubaiji;
    }

    public void setShiershen(String shiershen) {
        this.shiershen = shiershen;
    }

    public void setTaishen(String taishen) {
        this.taishen = taishen;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setRiwuxing(String riwuxing) {
        this.riwuxing = riwuxing;
    }

    public void setXi(String xi) {
        this.xi = xi;
    }

    public void setXishen(String xishen) {
        this.xishen = xishen;
    }

    public void setXingxiu(String xingxiu) {
        this.xingxiu = xingxiu;
    }

    public void setTerrible(String terrible) {
        this.terrible = terrible;
    }

    public void setYangguishen(String yangguishen) {
        this.yangguishen = yangguishen;
    }

    public void setYi(String yi) {
        this.yi = yi;
    }

    public void setYinguishen(String yinguishen) {
        this.yinguishen = yinguishen;
    }

    public void setCai(String cai) {
        this.cai = cai;
    }

    public void setCaishen(String caishen) {
        this.caishen = caishen;
    }
}
