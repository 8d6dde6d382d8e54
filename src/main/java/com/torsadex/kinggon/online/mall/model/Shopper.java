/*
 * A mutable record shaped like Emp, but with an extra password string: key, department id, name,
 * login name, password, role number and logical-delete flag, plus Role, Department and Role-set
 * links. No code here keeps fdeptId in step with department or frole in step with role and
 * roleSet. equals and hashCode cover every field, password included, so two Shoppers that differ
 * only in fpassword are unequal and will usually hash differently. Shopper and Emp are unrelated
 * types, and the getClass() check means a Shopper never equals an Emp, even when their shared
 * fields all match.
 */
package com.torsadex.kinggon.online.mall.model;

import java.util.Set;

public class Shopper {
    /**
     * 数据库主键
     */
    private int fid;

    /**
     * 员工部门
     */
    private int fdeptId;

    /**
     * 员工名称
     */
    private String fname;

    /**
     * 员工登陆名
     */
    private String fuserNo;

    /**
     * 密码
     */
    private String fpassword;
    /**
     * 处理角色
     */
    private int    frole;
    /**
     *  删除状态、逻辑删除标志位
     */
    private int fdelete;

    private Role role;

    private Department department;

    private Set<Role> roleSet;


    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getFdeptId() {
        return fdeptId;
    }

    public void setFdeptId(int fdeptId) {
        this.fdeptId = fdeptId;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFuserNo() {
        return fuserNo;
    }

    public void setFuserNo(String fuserNo) {
        this.fuserNo = fuserNo;
    }

    public String getFpassword() {
        return fpassword;
    }

    public void setFpassword(String fpassword) {
        this.fpassword = fpassword;
    }

    public int getFrole() {
        return frole;
    }

    public void setFrole(int frole) {
        this.frole = frole;
    }

    /**
     * fdelete is a primitive int, so a newly constructed Shopper reads 0 here until setFdelete is
     * called.
     */
    public int getFdelete() {
        return fdelete;
    }

    public void setFdelete(int fdelete) {
        this.fdelete = fdelete;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public Set<Role> getRoleSet() {
        return roleSet;
    }

    public void setRoleSet(Set<Role> roleSet) {
        this.roleSet = roleSet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Rejects any other runtime class, so an Emp with identical field values is still unequal.
        if (o == null || getClass() != o.getClass()) return false;

        Shopper shopper = (Shopper) o;

        if (fid != shopper.fid) return false;
        if (fdeptId != shopper.fdeptId) return false;
        if (frole != shopper.frole) return false;
        if (fdelete != shopper.fdelete) return false;
        if (fname != null ? !fname.equals(shopper.fname) : shopper.fname != null) return false;
        if (fuserNo != null ? !fuserNo.equals(shopper.fuserNo) : shopper.fuserNo != null) return false;
        // The password takes part in equality like any other string: both must be null or both
        // must hold equal text.
        if (fpassword != null ? !fpassword.equals(shopper.fpassword) : shopper.fpassword != null) return false;
        if (role != null ? !role.equals(shopper.role) : shopper.role != null) return false;
        if (department != null ? !department.equals(shopper.department) : shopper.department != null) return false;
        // Delegates to the Set's equals, which compares elements rather than identity.
        return roleSet != null ? roleSet.equals(shopper.roleSet) : shopper.roleSet == null;
    }

    /**
     * Folds all ten fields in their declared order with the 31 multiplier, matching the fields
     * equals checks; a null reference adds 0, so equal Shoppers always hash alike.
     */
    @Override
    public int hashCode() {
        int result = fid;
        result = 31 * result + fdeptId;
        result = 31 * result + (fname != null ? fname.hashCode() : 0);
        result = 31 * result + (fuserNo != null ? fuserNo.hashCode() : 0);
        result = 31 * result + (fpassword != null ? fpassword.hashCode() : 0);
        result = 31 * result + frole;
        result = 31 * result + fdelete;
        result = 31 * result + (role != null ? role.hashCode() : 0);
        result = 31 * result + (department != null ? department.hashCode() : 0);
        result = 31 * result + (roleSet != null ? roleSet.hashCode() : 0);
        return result;
    }
}
