/*
 * Runs each command-line request through path sanitizing and then file-name sanitizing, and prints
 * either the cleaned path or the rejection's status and message.
 */
package com.calvitro.api.security;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.ws.rs.core.Response;

/**
 * Example caller: sanitizes each requested path and its file name under a web application root.
 * Usage: Example ROOT REQUEST...
 */
public final class Example {

    private Example() {
    }

    public static void main(final String[] args) {
        final Path root = Paths.get(args[0]);
        for (int i = 1; i < args.length; i++) {
            try {
                final Path safePath = SecurityUtils.sanitizePath(root, Paths.get(args[i]));
                // The name is checked on its own after the path, and resolveSibling then swaps the
                // cleaned name in as the last path element.
                final String safeName = SecurityUtils.sanitizeFileName(safePath.getFileName().toString());
                System.out.println(safePath.resolveSibling(safeName));
            } catch (final PathTraversalException e) {
                final Response response = e.getResponse();
                System.out.println(response.getStatus() + " " + response.getEntity());
            }
        }
    }
}
