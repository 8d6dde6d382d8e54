package com.torsadex.scwsl.common;

/**
 * 数字工具
 */
public class NumberUtils {

    /**
     * 字符串转为Integer，支持十进制、十六进制（0x、#）与八进制（0）
     *
     * @param str 字符串
     * @return Integer，str为null时为null
     * @throws NumberFormatException str不是数字
     */
    public static Integer createInteger(String str) {
        return str == null ? null : Integer.decode(str);
    }
}
