package com.valsato.cotf.canteen.util;

import java.math.BigDecimal;

/**
 * description: 数据格式化相关算法
 */

public class DataFormatUtils {
    /**
     * 保留某些位小数(10进制)
     * @param keepDecimal   保留小数位数
     * @param number        需要取整的数字
     */
    public static float formatFloatLeft(int keepDecimal, float number) {
        // Built from the float's decimal text, so 2.675f rounds HALF_UP to 2.68, not from its exact
        // binary value 2.67499995..., which would give 2.67.
        BigDecimal bigDecimal = new BigDecimal(Float.toString(number));
        return bigDecimal.setScale(keepDecimal, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 格式化金额公用(输出为10进制，保留两位小数的字符串)
     * @param number        需要格式化的数字
     */
    public static String formatFloat(float number) {
        // Uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", number);
    }

}
