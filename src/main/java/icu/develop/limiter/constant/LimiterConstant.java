package icu.develop.limiter.constant;

/**
 * @description: 流量限制器 存入 key
 */
public class LimiterConstant {

    /**
     * Prefix for limiter keys; the trailing colon separates appended key parts.
     */
    public static final String REDIS_KEY_LIMIT = "prm:common:limiter:";


}
