package com.jalverex.connector.core.validation;

/**
 * Start-up helpers of the connector programs.
 */
public final class StartupUtil {
    private StartupUtil() {
    }

    /**
     * Sets the banner that Spring Boot prints at start so that it names the application.
     */
    public static void setBanner(Class<?> application) {
        // System properties take effect only if this runs before the Spring application starts.
        System.setProperty("spring.banner.location", "classpath:connector-banner.txt");
        System.setProperty("connector.application", application.getSimpleName());
    }
}
