/*
 * A mutable department record holding a numeric key, a code, a name, a parent id, a type, an
 * address, a phone number, a contact and a remark. equals and hashCode both use all nine fields,
 * so two separately built instances with identical values are equal and share a hash. Because
 * every field has a setter and takes part in hashCode, changing any field after the object has
 * been put in a hash-based set or used as a map key leaves it filed under its old hash.
 */
package com.torsadex.kinggon.online.mall.model;

/**
 * 部门实体类
 */
public class Department {
    /**
     * 部门id数据库主键
     */
    private  int fid;
    /**
     * 部门编号
     */
    private  String fnumber;
    /**
     * 部门名称
     */
    private String fname;
    /**
     * 部门父ID
     */
    private  int fparentId;
    /**
     * 类型
     */
    private String fdeptType;
    /**
     * 地址
     */
    private  String fadress;
    /**
     * 联系电话
     */
    private String ftelephone;
    /**
     * 联系人
     */
    private String fcontact;
    /**
     * 说明
     */
    private String aux;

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

    /**
     * fparentId is a primitive int, so a Department whose parent was never set reads 0 here, the
     * same as one explicitly given 0.
     */
    public int getFparentId() {
        return fparentId;
    }

    public void setFparentId(int fparentId) {
        this.fparentId = fparentId;
    }

    public String getFdeptType() {
        return fdeptType;
    }

    public void setFdeptType(String fdeptType) {
        this.fdeptType = fdeptType;
    }

    public String getFadress() {
        return fadress;
    }

    public void setFadress(String fadress) {
        this.fadress = fadress;
    }

    public String getFtelephone() {
        return ftelephone;
    }

    public void setFtelephone(String ftelephone) {
        this.ftelephone = ftelephone;
    }

    public String getFcontact() {
        return fcontact;
    }

    public void setFcontact(String fcontact) {
        this.fcontact = fcontact;
    }

    public String getAux() {
        return aux;
    }

    public void setAux(String aux) {
        this.aux = aux;
    }

    /**
     * Value equality over every field: two Departments are equal only if all two ints and all
     * seven strings match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof means a subclass instance is never equal to a plain
        // Department, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Department that = (Department) o;

        // The int fields are checked first because they are cheap and can end the comparison
        // before any string is touched.
        if (fid != that.fid) return false;
        if (fparentId != that.fparentId) return false;
        // Each string pair counts as equal when both are null or when String.equals says so;
        // exactly one null makes the objects differ.
        if (fnumber != null ? !fnumber.equals(that.fnumber) : that.fnumber != null) return false;
        if (fname != null ? !fname.equals(that.fname) : that.fname != null) return false;
        if (fdeptType != null ? !fdeptType.equals(that.fdeptType) : that.fdeptType != null) return false;
        if (fadress != null ? !fadress.equals(that.fadress) : that.fadress != null) return false;
        if (ftelephone != null ? !ftelephone.equals(that.ftelephone) : that.ftelephone != null) return false;
        if (fcontact != null ? !fcontact.equals(that.fcontact) : that.fcontact != null) return false;
        return aux != null ? aux.equals(that.aux) : that.aux == null;
    }

    /**
     * Uses the same nine fields as equals, so equal objects always produce equal hashes.
     */
    @Override
    public int hashCode() {
        int result = fid;
        // Each step multiplies the running value by 31 and adds the next field's hash, with 0 for
        // a null string; for example, fid 5 with a null fnumber gives 31*5+0 = 155 after this
        // line.
        result = 31 * result + (fnumber != null ? fnumber.hashCode() : 0);
        result = 31 * result + (fname != null ? fname.hashCode() : 0);
        result = 31 * result + fparentId;
        result = 31 * result + (fdeptType != null ? fdeptType.hashCode() : 0);
        result = 31 * result + (fadress != null ? fadress.hashCode() : 0);
        result = 31 * result + (ftelephone != null ? ftelephone.hashCode() : 0);
        result = 31 * result + (fcontact != null ? fcontact.hashCode() : 0);
        result = 31 * result + (aux != null ? aux.hashCode() : 0);
        return result;
    }
}
