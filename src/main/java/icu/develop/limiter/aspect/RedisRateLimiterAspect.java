/*
 * Intercepts every method carrying RedisRateLimiter and builds a Redis key from the limit prefix
 * plus the annotation's limiterKey. It then hands that key, the annotation's timeout and
 * limitCount, and the method's own invocation to RedisLimiterProceeding, which decides whether the
 * call runs.
 */
package icu.develop.limiter.aspect;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

import icu.develop.limiter.RedisLimiterProceeding;
import icu.develop.limiter.annotation.RedisRateLimiter;
import icu.develop.limiter.constant.LimiterConstant;

/**
 * @description: Redis 限流 切面, 处理 {@link RedisRateLimiter} 注解
 */
@Aspect
public class RedisRateLimiterAspect {

    private final RedisLimiterProceeding redisLimiterProceeding;

    public RedisRateLimiterAspect(RedisLimiterProceeding redisLimiterProceeding) {
        this.redisLimiterProceeding = redisLimiterProceeding;
    }

    /**
     * The pointcut binds the annotation to the parameter of the same name, so each method's own
     * settings are read on every call.
     */
    @Around("@annotation(redisRateLimiter)")
    public Object around(ProceedingJoinPoint point, RedisRateLimiter redisRateLimiter) throws Throwable {
        String key = LimiterConstant.REDIS_KEY_LIMIT + redisRateLimiter.limiterKey();
        // point::proceed is the block, so the real method runs only when the limiter allows it,
        // and its result is what the caller gets.
        return redisLimiterProceeding.limiter(key, redisRateLimiter.timeout(), redisRateLimiter.limitCount(), point::proceed);
    }
}
