/*
 * A mutable employee record: scalar columns (key, department id, name, login name, role number,
 * logical-delete flag) plus object links to one Role, one Department and a set of Roles. Nothing
 * in the class ties fdeptId to department.getFid(), or frole to role or roleSet; each is set on
 * its own through its setter. equals and hashCode take in every field, including the linked
 * objects, so their results also depend on Department's field-by-field equality, on Role's own
 * equals and hashCode, and on the Set's contents.
 */
package com.torsadex.kinggon.online.mall.model;

import java.util.Set;

public class Emp {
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
     * 处理角色
     */
    private int  frole;

    /**
     *  删除状态、逻辑删除标志位
     */
    private int fdelete;

    /**
     * A single linked Role, kept separately from both the numeric frole and roleSet.
     */
    private Role role;

    private Department department;

    /**
     * Holds the very Set passed to setRoleSet, and getRoleSet returns that same reference, so
     * adding to or removing from it afterwards changes this Emp's equality and hash.
     */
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

    public int getFrole() {
        return frole;
    }

    public void setFrole(int frole) {
        this.frole = frole;
    }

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

    /**
     * Comparing two Emps also compares their nested department, role and roleSet, so Emps that
     * differ only in their Department's address are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Emp emp = (Emp) o;

        if (fid != emp.fid) return false;
        if (fdeptId != emp.fdeptId) return false;
        if (frole != emp.frole) return false;
        if (fdelete != emp.fdelete) return false;
        if (fname != null ? !fname.equals(emp.fname) : emp.fname != null) return false;
        if (fuserNo != null ? !fuserNo.equals(emp.fuserNo) : emp.fuserNo != null) return false;
        if (role != null ? !role.equals(emp.role) : emp.role != null) return false;
        if (department != null ? !department.equals(emp.department) : emp.department != null) return false;
        // Set equality depends on contents, not order: two sets holding equal Role elements match
        // whatever order they were filled in.
        return roleSet != null ? roleSet.equals(emp.roleSet) : emp.roleSet == null;
    }

    /**
     * Follows the same field list as equals, nesting role, department and roleSet hashes; a null
     * link contributes 0.
     */
    @Override
    public int hashCode() {
        int result = fid;
        result = 31 * result + fdeptId;
        result = 31 * result + (fname != null ? fname.hashCode() : 0);
        result = 31 * result + (fuserNo != null ? fuserNo.hashCode() : 0);
        result = 31 * result + frole;
        result = 31 * result + fdelete;
        result = 31 * result + (role != null ? role.hashCode() : 0);
        result = 31 * result + (department != null ? department.hashCode() : 0);
        result = 31 * result + (roleSet != null ? roleSet.hashCode() : 0);
        return result;
    }
}
