package com.valsato.cotf.canteen.util;

import java.util.UUID;

/**
 * 每次调用生成一个新的随机 id(32 位，无 "-")
 */
public class UUIDUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
