/*
 * A mutable customer record combining identity and contact strings, int status and flag fields,
 * long time values, a string start time, back-end request credentials, and links to a Shopper and
 * an Emp. equals and hashCode both take in all 24 fields, including the nested Shopper and Emp, so
 * comparing or hashing a User also reaches into their departments, roles and role sets. The int
 * flags fshopper and fservice are separate from the shopper and emp objects, and nothing in the
 * class keeps them consistent. Every field is settable, so a User's hash changes whenever any
 * field changes, including fields changed inside a linked Shopper or Emp.
 */
package com.torsadex.kinggon.online.mall.model;

/**
 * 终端 C端 用户 实体类
 */
public class User {

    /**
     * 数据库主键
     */
    private int fid;
    /**
     * 用户卡号
     */
    private String fnumber;
    /**
     * 用户名
     */
    private String fname;
    /**
     * 证件类型
     */
    private String fcardType;
    /**
     * 证件号码
     */
    private String fcard;
    /**
     *  性别
     */
    private int fsex;
    /**
     * 截止日期
     */
    private long fenddate;
    /**
     * QQ
     */
    private String fqq;
    /**
     * 邮箱
     */
    private String fmail;
    /**
     * 生日
     */
    private long fbirthday;
    /**
     * 会员类型
     */
    private String fviptype;
    /**
     * 会员状态
     */
    private int fstatus;
    /**
     * 是否服务员
     */
    private int fservice;
    /**
     * 是否导购
     */
    private int fshopper;
    /**
     * 是否代客销售
     */
    private int fsales;

    /**
     * 是否开通手机号
     */
    private int fistelephone;
    /**
     * 营业开始时间
     */
    private String fsodate;
    /**
     * 开始时间
     */
    private long fstdate;
    /**
     * 手机开启时间
     */
    private long fstelephonedate;
    /**
     * 手机号
     */
    private String ftelephone;

    /**
     * 请求后台系统 用户
     */
    private String fappuser;
    /**
     * 请求后台系统 密钥
     */
    private String fappkey;
    /**
     * 导购员信息
     */
    private Shopper shopper;
    /**
     * 服务员信息
     */
    private Emp emp;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getFnumber() {
        return fnumber;
    }

    public void setFnumber(String fnumber) {
        this.fnumber = fnumber;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFcardType() {
        return fcardType;
    }

    public void setFcardType(String fcardType) {
        this.fcardType = fcardType;
    }

    public String getFcard() {
        return fcard;
    }

    public void setFcard(String fcard) {
        this.fcard = fcard;
    }

    public int getFsex() {
        return fsex;
    }

    public void setFsex(int fsex) {
        this.fsex = fsex;
    }

    /**
     * The long time fields carry no unit or time zone in this class; one that was never set reads
     * 0.
     */
    public long getFenddate() {
        return fenddate;
    }

    public void setFenddate(long fenddate) {
        this.fenddate = fenddate;
    }

    public String getFqq() {
        return fqq;
    }

    public void setFqq(String fqq) {
        this.fqq = fqq;
    }

    public String getFmail() {
        return fmail;
    }

    public void setFmail(String fmail) {
        this.fmail = fmail;
    }

    public long getFbirthday() {
        return fbirthday;
    }

    public void setFbirthday(long fbirthday) {
        this.fbirthday = fbirthday;
    }

    public String getFviptype() {
        return fviptype;
    }

    public void setFviptype(String fviptype) {
        this.fviptype = fviptype;
    }

    public int getFstatus() {
        return fstatus;
    }

    public void setFstatus(int fstatus) {
        this.fstatus = fstatus;
    }

    public int getFservice() {
        return fservice;
    }

    public void setFservice(int fservice) {
        this.fservice = fservice;
    }

    /**
     * This int flag is independent of the shopper object field; setting one leaves the other
     * untouched.
     */
    public int getFshopper() {
        return fshopper;
    }

    public void setFshopper(int fshopper) {
        this.fshopper = fshopper;
    }

    public int getFsales() {
        return fsales;
    }

    public void setFsales(int fsales) {
        this.fsales = fsales;
    }

    public int getFistelephone() {
        return fistelephone;
    }

    public void setFistelephone(int fistelephone) {
        this.fistelephone = fistelephone;
    }

    /**
     * Unlike the other time fields, fsodate is a String, so equals and hashCode treat it as text.
     */
    public String getFsodate() {
        return fsodate;
    }

    public void setFsodate(String fsodate) {
        this.fsodate = fsodate;
    }

    public long getFstdate() {
        return fstdate;
    }

    public void setFstdate(long fstdate) {
        this.fstdate = fstdate;
    }

    public long getFstelephonedate() {
        return fstelephonedate;
    }

    public void setFstelephonedate(long fstelephonedate) {
        this.fstelephonedate = fstelephonedate;
    }

    public String getFtelephone() {
        return ftelephone;
    }

    public void setFtelephone(String ftelephone) {
        this.ftelephone = ftelephone;
    }

    public String getFappuser() {
        return fappuser;
    }

    public void setFappuser(String fappuser) {
        this.fappuser = fappuser;
    }

    /**
     * Returns the stored key as it was set; the same value is also included in equals and
     * hashCode.
     */
    public String getFappkey() {
        return fappkey;
    }

    public void setFappkey(String fappkey) {
        this.fappkey = fappkey;
    }

    /**
     * Returns the linked Shopper reference itself, so changes made through it alter this User's
     * equality and hash.
     */
    public Shopper getShopper() {
        return shopper;
    }

    public void setShopper(Shopper shopper) {
        this.shopper = shopper;
    }

    public Emp getEmp() {
        return emp;
    }

    public void setEmp(Emp emp) {
        this.emp = emp;
    }

    /**
     * Checks the eleven primitive fields first, then the eleven strings with null-safe comparison,
     * and last the nested Shopper and Emp, whose own equals go down into Department, Role and the
     * role sets.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (fid != user.fid) return false;
        if (fsex != user.fsex) return false;
        // The long fields must match exactly; they are compared with != and are not rounded to any
        // coarser unit.
        if (fenddate != user.fenddate) return false;
        if (fbirthday != user.fbirthday) return false;
        if (fstatus != user.fstatus) return false;
        if (fservice != user.fservice) return false;
        if (fshopper != user.fshopper) return false;
        if (fsales != user.fsales) return false;
        if (fistelephone != user.fistelephone) return false;
        if (fstdate != user.fstdate) return false;
        if (fstelephonedate != user.fstelephonedate) return false;
        if (fnumber != null ? !fnumber.equals(user.fnumber) : user.fnumber != null) return false;
        if (fname != null ? !fname.equals(user.fname) : user.fname != null) return false;
        if (fcardType != null ? !fcardType.equals(user.fcardType) : user.fcardType != null) return false;
        if (fcard != null ? !fcard.equals(user.fcard) : user.fcard != null) return false;
        if (fqq != null ? !fqq.equals(user.fqq) : user.fqq != null) return false;
        if (fmail != null ? !fmail.equals(user.fmail) : user.fmail != null) return false;
        if (fviptype != null ? !fviptype.equals(user.fviptype) : user.fviptype != null) return false;
        if (fsodate != null ? !fsodate.equals(user.fsodate) : user.fsodate != null) return false;
        if (ftelephone != null ? !ftelephone.equals(user.ftelephone) : user.ftelephone != null) return false;
        if (fappuser != null ? !fappuser.equals(user.fappuser) : user.fappuser != null) return false;
        if (fappkey != null ? !fappkey.equals(user.fappkey) : user.fappkey != null) return false;
        // Shopper.equals compares every Shopper field, including its password, so two Users whose
        // linked Shoppers differ only in the password are unequal.
        if (shopper != null ? !shopper.equals(user.shopper) : user.shopper != null) return false;
        return emp != null ? emp.equals(user.emp) : user.emp == null;
    }

    /**
     * Folds the 24 fields in declaration order with the 31 multiplier, using 0 for nulls, so equal
     * Users always hash alike.
     */
    @Override
    public int hashCode() {
        int result = fid;
        result = 31 * result + (fnumber != null ? fnumber.hashCode() : 0);
        result = 31 * result + (fname != null ? fname.hashCode() : 0);
        result = 31 * result + (fcardType != null ? fcardType.hashCode() : 0);
        result = 31 * result + (fcard != null ? fcard.hashCode() : 0);
        result = 31 * result + fsex;
        // A long is folded to an int by XORing its high 32 bits into its low 32 and then
        // truncating; for example, fenddate = 2^32 + 7 gives (2^32 + 7) ^ 1 = 2^32 + 6, whose low
        // 32 bits are 6.
        result = 31 * result + (int) (fenddate ^ (fenddate >>> 32));
        result = 31 * result + (fqq != null ? fqq.hashCode() : 0);
        result = 31 * result + (fmail != null ? fmail.hashCode() : 0);
        result = 31 * result + (int) (fbirthday ^ (fbirthday >>> 32));
        result = 31 * result + (fviptype != null ? fviptype.hashCode() : 0);
        result = 31 * result + fstatus;
        result = 31 * result + fservice;
        result = 31 * result + fshopper;
        result = 31 * result + fsales;
        result = 31 * result + fistelephone;
        result = 31 * result + (fsodate != null ? fsodate.hashCode() : 0);
        result = 31 * result + (int) (fstdate ^ (fstdate >>> 32));
        result = 31 * result + (int) (fstelephonedate ^ (fstelephonedate >>> 32));
        result = 31 * result + (ftelephone != null ? ftelephone.hashCode() : 0);
        result = 31 * result + (fappuser != null ? fappuser.hashCode() : 0);
        result = 31 * result + (fappkey != null ? fappkey.hashCode() : 0);
        // Both links add their own recursive hashes, so a change deep inside the Shopper's
        // Department or the Emp's role set changes this User's hash too.
        result = 31 * result + (shopper != null ? shopper.hashCode() : 0);
        result = 31 * result + (emp != null ? emp.hashCode() : 0);
        return result;
    }
}
