/*
 * A role entity with id, number and name. Two roles are equal only when all three fields match.
 */
package com.torsadex.kinggon.online.mall.model;

/**
 * 角色实体类
 */
public class Role {
    /**
     * 角色id数据库主键
     */
    private int fid;
    /**
     * 角色编号
     */
    private String fnumber;
    /**
     * 角色名称
     */
    private String fname;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Role role = (Role) o;

        // fid is compared by value and both strings are compared null-safely; two roles whose
        // names are both null are equal.
        if (fid != role.fid) return false;
        if (fnumber != null ? !fnumber.equals(role.fnumber) : role.fnumber != null) return false;
        return fname != null ? fname.equals(role.fname) : role.fname == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals with a multiplier of 31, so equal roles hash alike.
        // For example, fid 1 with both strings null gives 31 × (31 × 1 + 0) + 0 = 961.
        int result = fid;
        result = 31 * result + (fnumber != null ? fnumber.hashCode() : 0);
        result = 31 * result + (fname != null ? fname.hashCode() : 0);
        return result;
    }
}
