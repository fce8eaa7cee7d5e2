package com.jalverex.connector.core.validation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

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
        try {
            Path banner = Files.createTempFile("banner", ".txt");
            banner.toFile().deleteOnExit();
            Files.writeString(banner, "\n  :: " + application.getSimpleName() + " ::${application.formatted-version:}\n");
            System.setProperty("spring.banner.location", banner.toUri().toString());
        } catch(IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
