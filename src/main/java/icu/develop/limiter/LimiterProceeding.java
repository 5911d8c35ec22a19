package icu.develop.limiter;

/**
 * @description: 限流程序代理接口, 定义操作
 */
public interface LimiterProceeding<T> {

    /**
     * 被限流的代码块
     * @return {@link T}
     * @throws Throwable err
     */
    T proceed() throws Throwable;

}
