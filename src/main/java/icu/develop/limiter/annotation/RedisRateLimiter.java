package icu.develop.limiter.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: Redis 限流 注解
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface RedisRateLimiter {

    /**
     * 定义需要添加到 RateLimiter key上的 额外预值
     * @return String
     */
    String limiterKey();

    /**
     * 限流时间
     * @return long
     */
    long timeout();

    /**
     * 限流请求数量
     * @return long
     */
    long limitCount();

}
