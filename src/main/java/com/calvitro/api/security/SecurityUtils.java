package com.calvitro.api.security;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util class handles SecurityVulnerabilities in URL based vulnerabilities
 */
public final class SecurityUtils {

    private static final Logger LOG = LoggerFactory.getLogger(SecurityUtils.class);

    /**
     * Negated class: any character other than ASCII letters, digits, whitespace, "_" or "-" counts
     * as not allowed.
     */
    private static final String NOT_ALLOWED_CHARS = "[^a-zA-Z\\d\\s_-]";

    private static final String[] FILE_EXTENSIONS_WHITE_LIST = {"yaml", "json", "txt", "xml", "raml"};

    private static final Pattern NOT_ALLOWED_CHARS_PATTERN = Pattern.compile(NOT_ALLOWED_CHARS);

    /**
     * Exactly one name part and one extension part are accepted.
     */
    private static final int FILE_WITH_EXTENSION = 2;

    private static final String DOT = ".";

    //util class
    private SecurityUtils() {
    }

    /**
     * checks if sibling paths are using correct relative path operators and retrieves the normalized path
     * of the sibling.
     *
     * @param servletRootPath web application root path
     * @param requestedPath   sibling relative path under web application root path
     * @return normalized path denoting sibling requested file if it is located under servletRootPath.
     * @throws PathTraversalException if provided sibling filename is absolute path or if sibling is not relative located under web application root path.
     */
    public static Path sanitizePath(final Path servletRootPath, final Path requestedPath) throws PathTraversalException {
        // Must run before resolve, which returns an absolute argument unchanged and would drop the
        // root.
        if (requestedPath.isAbsolute()) {
            LOG.error("Not allowed to access directly absolute path " + requestedPath);
            throw new PathTraversalException("Not allowed to access directly absolute paths.");
        }

        //Calls normalize first so same sibling will be handled the same way.
        final Path normalizedRequestedPath = servletRootPath.resolve(requestedPath).normalize();
        // The root is normalized too, because startsWith compares whole name elements: a root like
        // "/web/../web" would match nothing, and "/webapp" never passes for root "/web".
        final Path normalizedServletRootPath = servletRootPath.normalize();
        if (!normalizedRequestedPath.startsWith(normalizedServletRootPath)) {
            LOG.error("Requested resource " + requestedPath + " is not relatively located inside the allowed web application "
                            + "root folder " + servletRootPath);
            throw new PathTraversalException("Requested resource is not relatively located inside the allowed web application root folder.");
        }
        return normalizedRequestedPath;
    }

    /**
     * sanitizes user provided filename
     *
     * @param requestedFileName filename
     * @return sanitized filename as provided with adding valid file extension
     */
    public static String sanitizeFileName(final String requestedFileName) throws PathTraversalException {
        // Empty tokens are skipped, so the result is rebuilt. "a..raml" becomes "a.raml", while
        // "a.b.raml" (three tokens) and "raml" (one token) are rejected.
        final StringTokenizer tokenizer = new StringTokenizer(requestedFileName, DOT);
        /*
         * The format of file name should be sibling.raml string, sibling is a sequence of alphanumeric, "_", "-", whitespace
         */
        if (tokenizer.countTokens() == FILE_WITH_EXTENSION) {
            final String fileName = tokenizer.nextToken();
            final String fileExtension = tokenizer.nextToken();

            final Matcher matcher = NOT_ALLOWED_CHARS_PATTERN.matcher(fileName);
            // A single disallowed character anywhere rejects the name, for example the "/" in
            // "a/b.raml".
            if (matcher.find()) {
                LOG.error("Given path " + fileName + " contains not allowed characters");
                // The response text leaves out the name. Only the log line carries it.
                throw new PathTraversalException("Given path  contains not allowed characters.");
            }
            return String.format("%s.%s", fileName, validateFileExtension(fileExtension));
        } else {
            LOG.error("Given filename " + requestedFileName + " contains somehow misleading or none file extension.");
            throw new PathTraversalException("Given filename  contains somehow misleading or none file extension.");
        }
    }

    /**
     * validate sibling file extension and returns file extension if there is a sibling extentions which is allowed.
     *
     * @param fileExtension sibling extension
     * @return provided sibling extension.
     */
    private static String validateFileExtension(final String fileExtension) {
        for (final String extension : FILE_EXTENSIONS_WHITE_LIST) {
            if (extension.equalsIgnoreCase(fileExtension)) {
                // Matching ignores case, but the extension is returned as given, so "RAML" stays
                // upper-case.
                return fileExtension;
            }
        }
        LOG.error("Given file.extension " + fileExtension + " is not found among allowed file types "
                        + Arrays.toString(FILE_EXTENSIONS_WHITE_LIST));
        throw new PathTraversalException("Given file type is not supported.");
    }
}
