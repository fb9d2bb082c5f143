/*
 * JUnit tests that pin the exact accepted outputs of SecurityUtils and its rejections; every
 * rejection must be a PathTraversalException whose response is 404 with a fixed message.
 */
package com.calvitro.api.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class SecurityUtilsTest {

    private static final Path ROOT = Paths.get("/web");

    private static final String OUTSIDE_ROOT =
                    "Requested resource is not relatively located inside the allowed web application root folder.";

    /**
     * Expected text is compared exactly, so the double space in this message must match character
     * for character.
     */
    private static final String MISLEADING_EXTENSION = "Given filename  contains somehow misleading or none file extension.";

    /**
     * Shared check for all rejections: the call must throw, the status must be 404 and the entity
     * must equal the message.
     */
    private static void assertRejected(final String message, final Executable call) {
        final PathTraversalException e = assertThrows(PathTraversalException.class, call);
        assertEquals(404, e.getResponse().getStatus());
        assertEquals(message, e.getResponse().getEntity());
    }

    @Test
    void sanitizePathReturnsNormalizedPathUnderRoot() {
        assertEquals(Paths.get("/web/b/c.raml"), SecurityUtils.sanitizePath(ROOT, Paths.get("a/../b/c.raml")));
        // The root itself is normalized, so "/web/../web" acts as "/web".
        assertEquals(Paths.get("/web/a.raml"), SecurityUtils.sanitizePath(Paths.get("/web/../web"), Paths.get("a.raml")));
    }

    @Test
    void sanitizePathRejectsAbsoluteAndOutsidePaths() {
        assertRejected("Not allowed to access directly absolute paths.",
                        () -> SecurityUtils.sanitizePath(ROOT, Paths.get("/web/a.raml")));
        assertRejected(OUTSIDE_ROOT, () -> SecurityUtils.sanitizePath(ROOT, Paths.get("../x")));
        // "../webapp/a" becomes "/webapp/a", which starts with the text "/web" but is still
        // rejected.
        assertRejected(OUTSIDE_ROOT, () -> SecurityUtils.sanitizePath(ROOT, Paths.get("../webapp/a")));
    }

    @Test
    void sanitizeFileNameReturnsPlainNameWithAllowedExtension() {
        assertEquals("my api_v-1.raml", SecurityUtils.sanitizeFileName("my api_v-1.raml"));
        // A doubled dot collapses, so "a..raml" yields "a.raml".
        assertEquals("a.raml", SecurityUtils.sanitizeFileName("a..raml"));
        // The extension check ignores case.
        assertEquals("api.RAML", SecurityUtils.sanitizeFileName("api.RAML"));
    }

    @Test
    void sanitizeFileNameRejectsBadCharactersPartsAndTypes() {
        assertRejected("Given path  contains not allowed characters.", () -> SecurityUtils.sanitizeFileName("a/b.raml"));
        assertRejected(MISLEADING_EXTENSION, () -> SecurityUtils.sanitizeFileName("a.b.raml"));
        // A name with no dot gets the same message as one with two extensions.
        assertRejected(MISLEADING_EXTENSION, () -> SecurityUtils.sanitizeFileName("raml"));
        assertRejected("Given file type is not supported.", () -> SecurityUtils.sanitizeFileName("a.exe"));
    }

    @Test
    void pathTraversalExceptionWithCauseCarries404AndKeepsCause() {
        final Throwable cause = new IllegalStateException();
        final PathTraversalException e = new PathTraversalException("denied", cause);
        // The lambda rethrows the prebuilt exception, showing that the cause-taking constructor
        // also yields 404.
        assertRejected("denied", () -> {
            throw e;
        });
        assertSame(cause, e.getCause());
    }
}
