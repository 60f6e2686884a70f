/*
 * Reads a whole file at a path into memory; failures surface as IOException.
 */
package com.zenroro.club.sv.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    public static byte[] readBytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }
}
