/*
 * Runs the Redis rate limiter against a live Redis, once directly through RedisLimiterProceeding
 * and once through the aspect on an annotated bean. Each test first deletes its Redisson limiter
 * so counting starts from zero, and recognises a refusal by its exact RuntimeException message.
 */
package icu.develop.limiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;

import icu.develop.limiter.annotation.RedisRateLimiter;

/**
 * @description: 限流 测试, 需要 localhost:6379 上的 Redis
 */
@SpringBootTest
class LimiterTest {

    /**
     * Must equal the message the limiter throws on refusal.
     */
    private static final String REFUSED = "超过限定速率,不能频繁操作,请稍后重试";

    @Autowired
    private RedissonClient redissonClient;

    @Autowired
    private RedisLimiterProceeding redisLimiterProceeding;

    @Autowired
    private LimitedService limitedService;

    @Test
    void limiterRunsBlockWithinCountAndRebuildsOnChangedRule() throws Throwable {
        String key = "test:direct";
        redissonClient.getRateLimiter(key).delete();
        assertEquals("ok", redisLimiterProceeding.limiter(key, 60, 1, () -> "ok"));
        // With 1 permit per 60, the first call ran and this second one is refused; the
        // AssertionError would surface if the block ran anyway.
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> redisLimiterProceeding.limiter(key, 60, 1, () -> { throw new AssertionError("block ran"); }));
        assertEquals(REFUSED, refused.getMessage());
        // Changing timeout to 30 on the same key is expected to replace the stored rule, so this
        // call passes although the old permit is spent; raising the count to 2 next does the same.
        assertEquals("timeout", redisLimiterProceeding.limiter(key, 30, 1, () -> "timeout"));
        assertEquals("count", redisLimiterProceeding.limiter(key, 30, 2, () -> "count"));
    }

    @Test
    void annotatedMethodIsRefusedPastLimitCount() {
        // Assumes the aspect's prefix turns limiterKey test:annotated into this Redis name.
        redissonClient.getRateLimiter("prm:common:limiter:test:annotated").delete();
        assertEquals(1, limitedService.call());
        assertEquals(2, limitedService.call());
        RuntimeException refused = assertThrows(RuntimeException.class, limitedService::call);
        assertEquals(REFUSED, refused.getMessage());
        // Stays at 2, proving the refused third call never entered the method.
        assertEquals(2, LimitedService.CALLS.get());
        assertTrue(redissonClient.getRateLimiter("prm:common:limiter:test:annotated").isExists());
    }

    /**
     * Lets auto-configuration supply RedissonClient and the limiter beans so LimitedService is
     * proxied by the aspect.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class TestApplication {

        @Bean
        LimitedService limitedService() {
            return new LimitedService();
        }
    }

    static class LimitedService {

        /**
         * Static, so the test can count real method entries behind the proxy.
         */
        static final AtomicInteger CALLS = new AtomicInteger();

        @RedisRateLimiter(limiterKey = "test:annotated", timeout = 60, limitCount = 2)
        public int call() {
            return CALLS.incrementAndGet();
        }
    }
}
