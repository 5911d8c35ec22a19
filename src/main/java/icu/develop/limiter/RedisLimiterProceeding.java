package icu.develop.limiter;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RRateLimiter;
import org.redisson.api.RateIntervalUnit;
import org.redisson.api.RateLimiterConfig;
import org.redisson.api.RateType;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: Redis 限流执行 操作
 */
public class RedisLimiterProceeding {

    private static final Logger log = LoggerFactory.getLogger(RedisLimiterProceeding.class);

    private final RedissonClient redissonClient;

    public RedisLimiterProceeding(RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
    }

    /**
     * 分布式限流操作 方式
     *
     * @param limiterKey 限流器 key
     * @param timeout 限流时间
     * @param count 限流请求数量
     * @param proceeding 执行语句
     * @return <T> T
     * @throws Throwable 抛出异常
     */
    public <T> T limiter(String limiterKey, long timeout, long count, LimiterProceeding<T> proceeding) throws Throwable {
        // 配置限流器 可以动态修改
        RRateLimiter rateLimiter = getRateLimiter(limiterKey, count, timeout);
        // 尝试获取限流许可
        boolean limitSuccess = rateLimiter.tryAcquire();
        // tryAcquire never waits; with no free permit the call fails at once.
        if (limitSuccess) {
            // 限流通过，执行代码块
            return proceeding.proceed();
        } else {
            // 执行限流逻辑
            throw new RuntimeException("超过限定速率,不能频繁操作,请稍后重试");
        }
    }

    /**
     * 获取一个 redis 分布式限流器，根据配置的规则
     *
     * @param limiterKey           指定key
     * @param count                取样数量
     * @param timeout              取样时间
     * @return {@link RRateLimiter}
     */
    private RRateLimiter getRateLimiter(String limiterKey, long count, long timeout) {
        RRateLimiter rateLimiter = redissonClient.getRateLimiter(limiterKey);
        // OVERALL shares one permit pool per key across all clients.
        if (!rateLimiter.isExists()) {
            rateLimiter.trySetRate(RateType.OVERALL, count, timeout, RateIntervalUnit.SECONDS);
        }

        RateLimiterConfig rateLimiterConfig = rateLimiter.getConfig();
        Long rateInterval = rateLimiterConfig.getRateInterval();
        Long rate = rateLimiterConfig.getRate();
        // Redisson stores the interval in milliseconds, so the seconds value is converted first,
        // e.g. timeout 10 becomes 10000. A mismatch in rate or interval rebuilds the limiter.
        if (TimeUnit.MILLISECONDS.convert(timeout, TimeUnit.SECONDS) != rateInterval
                || count != rate) {
            // trySetRate leaves an existing rate untouched, so the old config is deleted first to
            // let the new values apply.
            rateLimiter.delete();
            rateLimiter.trySetRate(RateType.OVERALL, count, timeout, RateIntervalUnit.SECONDS);
        }
        return rateLimiter;
    }
}
