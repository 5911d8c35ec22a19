/*
 * Registers the limiter beans for Spring Boot auto-configuration. The aspect is built on the
 * RedisLimiterProceeding bean, so annotated methods and direct callers share one limiter.
 */
package icu.develop.limiter.config;

import org.redisson.api.RedissonClient;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;

import icu.develop.limiter.RedisLimiterProceeding;
import icu.develop.limiter.aspect.RedisRateLimiterAspect;

/**
 * @description: 限流器 自动配置
 */
@AutoConfiguration
public class LimiterAutoConfiguration {

    @Bean
    public RedisLimiterProceeding redisLimiterProceeding(RedissonClient redissonClient) {
        return new RedisLimiterProceeding(redissonClient);
    }

    @Bean
    public RedisRateLimiterAspect redisRateLimiterAspect(RedisLimiterProceeding redisLimiterProceeding) {
        return new RedisRateLimiterAspect(redisLimiterProceeding);
    }
}
