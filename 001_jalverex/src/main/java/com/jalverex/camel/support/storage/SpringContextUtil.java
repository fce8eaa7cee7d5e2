package com.jalverex.camel.support.storage;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives objects that Spring does not create, such as Debezium's offset store, the application's beans.
 */
public class SpringContextUtil implements ApplicationContextAware {
    /**
     * Static, so instances that Spring did not create see the context that Spring gave to the
     * registered bean.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    /**
     * Fails with a NullPointerException if Spring has not set the context yet.
     */
    public static <T> T getBean(Class<T> type) {
        return applicationContext.getBean(type);
    }
}
