package com.jalverex.spring.cloud.stream.binder.apache.camel;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileUtils {
    private FileUtils() {
    }

    /**
     * Converts a path URI to a file system path using forward slashes.
     * Input that cannot be converted to a path is returned with its backslashes
     * replaced by forward slashes.
     */
    public static String normalizePath(String pathUri) {
        try {
            Path path = Paths.get(new URI(pathUri));
            // Gives "C:/data" on Windows instead of "C:\data".
            return path.toString().replace('\\', '/');
        } catch(IllegalArgumentException | FileSystemNotFoundException | URISyntaxException e) {
            return pathUri.replace('\\', '/');
        }
    }
}
